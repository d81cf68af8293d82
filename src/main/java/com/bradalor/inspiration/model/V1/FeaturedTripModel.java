/*
 * Featured trip from the server. It holds the BaseModel fields plus a district and two lists of
 * UserActivityModel, read from the keys activities and user_activities.
 */
package com.bradalor.inspiration.model.V1;

import com.bradalor.inspiration.model.BaseModel;
import com.bradalor.inspiration.model.V1.destination.District;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeaturedTripModel extends BaseModel {

    @SerializedName("activities")
    @Expose
    public List<UserActivityModel> activities;

    @SerializedName("district")
    @Expose
    public District district;

    @SerializedName("user_activities")
    @Expose
    public List<UserActivityModel> user_activities;

    /**
     * Not bound to a JSON key by annotation; each instance starts at 3.
     */
    public int max_display_count = 3;
}
