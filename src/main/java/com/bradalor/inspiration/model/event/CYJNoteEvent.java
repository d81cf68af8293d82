/*
 * Wraps an insertion-ordered set of CYJNote objects; dataToken stays 0 unless assigned after
 * construction.
 */
package com.bradalor.inspiration.model.event;

import com.bradalor.inspiration.model.V1.CYJNote;

import java.util.LinkedHashSet;

public class CYJNoteEvent {
	public LinkedHashSet<CYJNote> list;
	public long dataToken;

	public CYJNoteEvent(LinkedHashSet<CYJNote> list) {
		this.list = list;
	}
}
