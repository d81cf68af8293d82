package com.bradalor.inspiration.model.V2.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A named group of destination sections on the yellow page of a destination.
 */
public class DestinationGrouping {
    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("sections")
    public List<DestinationGroupingSection> sections;
}
