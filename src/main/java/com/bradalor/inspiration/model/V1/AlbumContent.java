/*
 * Element type of AlbumDetail.items. Each entry holds display text, a photo, a title and URL, a
 * target_type and target_id pair, and an embedded user activity.
 */
package com.bradalor.inspiration.model.V1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlbumContent {

    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("entry_text")
    @Expose
    public String entry_text;
    @SerializedName("photo")
    @Expose
    public Photo photo;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("description")
    @Expose
    public String description;
    /**
     * Both target fields are kept as raw strings and are not parsed here.
     */
    @SerializedName("target_type")
    @Expose
    public String target_type;
    @SerializedName("target_id")
    @Expose
    public String target_id;
    @SerializedName("user_activity")
    @Expose
    public UserActivityModel user_activity;
}
