/*
 * Gson model pairing an activity id with its photos, which the JSON carries under the key
 * contents.
 */
package com.bradalor.inspiration.model.V1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpLoadUserActivityModel {
    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("contents")
    @Expose
    public List<Photo> photos;
}
