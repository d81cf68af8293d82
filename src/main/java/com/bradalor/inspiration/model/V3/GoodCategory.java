package com.bradalor.inspiration.model.V3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One category of goods for a destination (for example type "AirTicket"), with its items and an
 * optional "more" button that opens url.
 */
public class GoodCategory {
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("button_text")
    @Expose
    public String button_text;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("items")
    @Expose
    public List<Good> items;
}
