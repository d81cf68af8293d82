/*
 * Holds the state of one photo upload: a numeric upload id, an upload token string, an errotCount
 * tally and the BasePhoto list involved, exposed only through plain getters and setters that
 * validate nothing. The list is kept as the same reference the caller passes in.
 */
package com.bradalor.inspiration.activities.Logic;

import com.bradalor.inspiration.model.V1.BasePhoto;

import java.util.List;

public class UploadModel {
    private long uploadId;
    private String uploadToken;
    private long errotCount;
    private List<BasePhoto> photoList;

    public long getUploadId() {
        return uploadId;
    }

    public void setUploadId(long uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public long getErrotCount() {
        return errotCount;
    }

    public void setErrotCount(long errotCount) {
        this.errotCount = errotCount;
    }

    public List<BasePhoto> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<BasePhoto> photoList) {
        this.photoList = photoList;
    }
}
