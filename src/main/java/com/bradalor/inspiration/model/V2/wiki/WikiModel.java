package com.bradalor.inspiration.model.V2.wiki;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One wiki category of a destination (category_type 0 overview through 10 author) with its pages.
 * Gson fills it from the bare array of the destination wiki request.
 */
public class WikiModel {
    @Expose
    @SerializedName("category_type")
    private int categoryType;

    @Expose
    @SerializedName("pages")
    private List<WikiPage> pages;

    public int getCategoryType() {
        return categoryType;
    }

    public List<WikiPage> getPages() {
        return pages;
    }
}
