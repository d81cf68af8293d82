/*
 * Pairs a long id with a boolean state taken from isLiked.
 */
package com.bradalor.inspiration.model.event;

public class TripCollectStateUpdate {
	public long id;
	public boolean state;

	public TripCollectStateUpdate(long id, boolean isLiked) {
		this.id = id;
		this.state = isLiked;
	}
}
