/*
 * Gson model of one goods record: each public string field is filled from the JSON key named in
 * its SerializedName annotation.
 */
package com.bradalor.inspiration.model.V3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Good {
    @SerializedName("photo_url")
    @Expose
    public String photo_url;
    @SerializedName("price")
    @Expose
    public String price;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("summary")
    @Expose
    public String summary;
}
