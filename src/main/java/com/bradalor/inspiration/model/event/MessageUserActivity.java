/*
 * Pairs a user activity id with an int upload state; the constructor takes the id first, then the
 * state.
 */
package com.bradalor.inspiration.model.event;

public class MessageUserActivity {
	public long userActivityId;
	public int upload_state;
	public MessageUserActivity(long activityId,int upload_state) {
		this.upload_state = upload_state;
		this.userActivityId = activityId;
	}
}
