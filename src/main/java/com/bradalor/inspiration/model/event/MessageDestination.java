/*
 * Carries one long id, which is set by the constructor and stays publicly mutable.
 */
package com.bradalor.inspiration.model.event;

public class MessageDestination {
	public long id;

	public MessageDestination(long id) {
		this.id = id;
	}
}
