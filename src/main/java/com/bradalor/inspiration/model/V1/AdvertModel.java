/*
 * Gson-mapped advertisement record. It holds what to show (topic, photo, description) and where it
 * leads (a target id, per-platform URLs, and whether to open in a browser).
 */
package com.bradalor.inspiration.model.V1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdvertModel {

    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("topic")
    @Expose
    public String topic;
    @SerializedName("target_id")
    @Expose
    public String target_id;
    @SerializedName("android_url")
    @Expose
    public String android_url;
    @SerializedName("ios_url")
    @Expose
    public String ios_url;
    @SerializedName("photo")
    @Expose
    public Photo photo;
    @SerializedName("open_in_browser")
    @Expose
    public boolean open_in_browser;
    @SerializedName("advert_type")
    @Expose
    public String advert_type;
    /**
     * Filled from the JSON key description. open_in_browser stays false when its key is absent.
     */
    @SerializedName("description")
    @Expose
    public String desc;
}
