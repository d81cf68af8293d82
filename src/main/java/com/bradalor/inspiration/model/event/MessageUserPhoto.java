/*
 * Carries one immutable String message that is fixed at construction.
 */
package com.bradalor.inspiration.model.event;

public class MessageUserPhoto {

    public final String message;

    public MessageUserPhoto(String message) {
        this.message = message;
    }
}
