/*
 * Gson-mapped album with an id, a title and a summary, and its entries in items as AlbumContent
 * objects. items is null when the key is missing.
 */
package com.bradalor.inspiration.model.V1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumDetail {

    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("summary")
    @Expose
    public String summary;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("items")
    @Expose
    public List<AlbumContent> items;

}
