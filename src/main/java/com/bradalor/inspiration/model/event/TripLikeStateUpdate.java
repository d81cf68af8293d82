/*
 * Pairs a long id with a boolean state taken from isLiked.
 */
package com.bradalor.inspiration.model.event;

public class TripLikeStateUpdate {
	public long id;
	public boolean state;

	public TripLikeStateUpdate(long id, boolean isLiked) {
		this.id = id;
		this.state = isLiked;
	}
}
