/*
 * Holds a single public, mutable int count inside an event object.
 */
package com.bradalor.inspiration.model.event;

public class FansCount {
    public int count;

    public FansCount(int count) {
        this.count = count;
    }

}
