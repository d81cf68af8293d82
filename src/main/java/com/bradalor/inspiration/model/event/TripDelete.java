/*
 * Carries one long id, which is set by the constructor and stays publicly mutable.
 */
package com.bradalor.inspiration.model.event;

public class TripDelete {
	public long id;

	public TripDelete(long id) {
		this.id = id;
	}
}
