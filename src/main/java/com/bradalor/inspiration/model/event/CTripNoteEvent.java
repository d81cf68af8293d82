/*
 * Wraps an insertion-ordered set of Photo objects; dataToken stays 0 unless assigned after
 * construction.
 */
package com.bradalor.inspiration.model.event;

import com.bradalor.inspiration.model.V1.Photo;

import java.util.LinkedHashSet;

public class CTripNoteEvent {
	public LinkedHashSet<Photo> list;
	public long dataToken;

	public CTripNoteEvent(LinkedHashSet<Photo> list) {
		this.list = list;
	}
}
