/*
 * Wraps a List of Photo objects and keeps the same reference the constructor receives.
 */
package com.bradalor.inspiration.model.event;

import com.bradalor.inspiration.model.V1.Photo;

import java.util.List;

public class MessagePhotoList {
	public List<Photo> list;

	public MessagePhotoList(List<Photo> list) {
		this.list = list;
	}

}
