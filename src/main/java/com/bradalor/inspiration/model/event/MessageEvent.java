/*
 * Carries one immutable String message that is fixed at construction.
 */
package com.bradalor.inspiration.model.event;

public class MessageEvent {

	public final String message;

	public MessageEvent(String message) {
		this.message = message;
	}
}
