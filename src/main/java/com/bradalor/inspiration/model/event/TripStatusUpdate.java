/*
 * Carries one long id, which is set by the constructor and stays publicly mutable.
 */
package com.bradalor.inspiration.model.event;

public class TripStatusUpdate {
	public long id;

	public TripStatusUpdate(long id) {
		this.id = id;
	}
}
