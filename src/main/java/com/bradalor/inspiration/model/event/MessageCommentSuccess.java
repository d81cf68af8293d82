/*
 * Carries one immutable String message that is fixed at construction.
 */
package com.bradalor.inspiration.model.event;

public class MessageCommentSuccess {
	public final String message;

	public MessageCommentSuccess(String message) {
		this.message = message;
	}
}
