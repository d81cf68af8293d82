/*
 * Holds a single public, mutable int count inside an event object.
 */
package com.bradalor.inspiration.model.event;

public class FriendCount {
    public int count;

    public FriendCount(int count) {
        this.count = count;
    }

}
