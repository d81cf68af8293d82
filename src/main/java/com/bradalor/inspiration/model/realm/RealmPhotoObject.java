/*
 * Realm-persisted record of one photo, keyed uniquely by photoId, holding a saved file path, an
 * int upload state and the image height and width. Every member is a plain getter or setter with
 * no validation. The photo refers back to its activity only through a stored userActivityId
 * number, not through a Realm link.
 */
package com.bradalor.inspiration.model.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmPhotoObject extends RealmObject {

	/**
	 * Plain long with no Realm link, so nothing enforces that a matching RealmActivityObject
	 * exists.
	 */
	private long userActivityId;
	/**
	 * Primary key; saving a second photo with the same photoId conflicts with the existing row.
	 */
	@PrimaryKey
	private long photoId;
	private String savedPath;
	private int uploadState;

	/**
	 * Both dimensions default to 0 until their setters are called.
	 */
	private int imageHeight;
	private int imageWidth;

	public long getUserActivityId() {
		return userActivityId;
	}

	public void setUserActivityId(long userActivityId) {
		this.userActivityId = userActivityId;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public String getSavedPath() {
		return savedPath;
	}

	public void setSavedPath(String savedPath) {
		this.savedPath = savedPath;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
}
