/*
 * Gson target for a destination search detail: the matched Destination, a list of more Destination
 * objects and a list of DestinationGrouping entries.
 */
package com.bradalor.inspiration.model.V2.search;

import com.bradalor.inspiration.model.V1.Destination;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchDestinationDetail {

    @Expose
    @SerializedName("destination")
    public Destination destination;

    @Expose
    @SerializedName("destinations")
    public List<Destination> destinations;

    @Expose
    @SerializedName("groupings")
    public List<DestinationGrouping> groupings;

}
