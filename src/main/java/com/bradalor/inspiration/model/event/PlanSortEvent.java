/*
 * Carries one destination_id, which is set from the constructor's id argument.
 */
package com.bradalor.inspiration.model.event;

public class PlanSortEvent {
	public long destination_id;;

	public PlanSortEvent(long id) {
		this.destination_id = id;
	}
}
