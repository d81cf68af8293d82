/*
 * Wraps a List of Category objects and keeps the same reference the constructor receives.
 */
package com.bradalor.inspiration.model.event;

import com.bradalor.inspiration.model.V1.Category;

import java.util.List;

public class TagEvent {
    public List<Category> data;
    public TagEvent(List<Category> data) {
        this.data = data;
    }
}
