/*
 * Carries one immutable String message that is fixed at construction.
 */
package com.bradalor.inspiration.model.event;

public class MessageProfileUpdate {

	public final String message;

	public MessageProfileUpdate(String message) {
		this.message = message;
	}
}
