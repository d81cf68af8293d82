/*
 * Carries one destination_id, which is set from the constructor's id argument.
 */
package com.bradalor.inspiration.model.event;

public class PlanAddPoint {

	public long destination_id;

	public PlanAddPoint(long id) {
		this.destination_id = id;
	}
}
