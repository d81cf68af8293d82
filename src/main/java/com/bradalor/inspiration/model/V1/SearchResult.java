package com.bradalor.inspiration.model.V1;

import com.bradalor.inspiration.model.V2.search.SearchHitted;
import com.bradalor.inspiration.model.V2.search.SearchSection;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Search response: the hit destination (with its parent) when the query names one, the result
 * sections, and the destination list of a destination search.
 */
public class SearchResult {
    @SerializedName("hitted")
    @Expose
    public SearchHitted hitted;

    @SerializedName("sections")
    @Expose
    public List<SearchSection> sections;

    @SerializedName("destinations")
    @Expose
    public List<Destination> destinations;
}
