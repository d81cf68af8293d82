/*
 * Pairs a Destination with its list of PlanModel plans from JSON.
 */
package com.bradalor.inspiration.model.V2.search;

import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.plan.PlanModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DestinationGroupingSection {

    @Expose
    @SerializedName("destination")
    public Destination destination;

    @Expose
    @SerializedName("plans")
    public List<PlanModel> plans;

    public boolean disPlayFakeTitle;

    public String fakeTitle;

    public long fakeId;

}
