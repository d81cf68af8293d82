/*
 * Plain holder for one upload: a numeric id, a token string, an error counter and a list of
 * BasePhoto items, each exposed through a getter and a setter with no checks.
 */
package com.bradalor.inspiration.activitys.Logic;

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

    /**
     * The list is stored and returned as the same reference, so changes made through either side
     * are seen by the other.
     */
    public void setPhotoList(List<BasePhoto> photoList) {
        this.photoList = photoList;
    }


}
