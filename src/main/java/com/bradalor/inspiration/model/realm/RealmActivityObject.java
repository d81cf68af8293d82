/*
 * Realm-persisted record of one user activity's upload, keyed uniquely by userActivityId. It
 * stores error, success and total counts as longs, an int upload state, and a RealmList of the
 * activity's photo records. Each field is read and written only through its getter and setter
 * pair, with no checks or derived values between them. So nothing ties successCount plus
 * errorCount to totalCount; callers must keep them consistent.
 */
package com.bradalor.inspiration.model.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmActivityObject extends RealmObject {

	/**
	 * As the Realm primary key, no two stored RealmActivityObject rows may share this id.
	 */
	@PrimaryKey
	private long userActivityId;
	private long errorCount;
	private long successCount;
	private long totalCount;
	private int uploadState;

	public long getUserActivityId() {
		return userActivityId;
	}

	public void setUserActivityId(long userActivityId) {
		this.userActivityId = userActivityId;
	}

	public long getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(long errorCount) {
		this.errorCount = errorCount;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public RealmList<RealmPhotoObject> getPhotos() {
		return photos;
	}

	public void setPhotos(RealmList<RealmPhotoObject> photos) {
		this.photos = photos;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public long getSuccessCount() {
		return successCount;
	}

	public void setSuccessCount(long successCount) {
		this.successCount = successCount;
	}

	/**
	 * Links to RealmPhotoObject rows directly, while each photo separately stores a userActivityId
	 * value that this class never checks against its own id.
	 */
	private RealmList<RealmPhotoObject> photos;
}
