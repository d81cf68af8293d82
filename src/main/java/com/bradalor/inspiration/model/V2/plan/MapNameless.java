/*
 * Holds one map entry: a Long array of sub-destination ids and a list of InspirationCategory
 * collections. Gson fills both from their JSON keys.
 */
package com.bradalor.inspiration.model.V2.plan;

import com.bradalor.inspiration.model.V1.destination.InspirationCategory;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MapNameless {

    @Expose
    @SerializedName("sub_destinations")
    public Long[] sub_destinations;

    @Expose
    @SerializedName("collections")
    public List<InspirationCategory> collections;

}
