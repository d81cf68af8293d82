/*
 * Pairs a follow flag with a user id, both set by the constructor.
 */
package com.bradalor.inspiration.model.event;

public class FollowEvent {
	public boolean follow;
    public long user_id;
	public FollowEvent(boolean follow, long user_id) {
		this.follow = follow;
		this.user_id = user_id;
	}
}
