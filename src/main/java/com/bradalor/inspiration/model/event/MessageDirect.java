/*
 * Carries one final boolean, isUp, taken from the constructor's message argument.
 */
package com.bradalor.inspiration.model.event;

public class MessageDirect {

	public final boolean isUp;

	public MessageDirect(boolean message) {
		this.isUp = message;
	}
}
