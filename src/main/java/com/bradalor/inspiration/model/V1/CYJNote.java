/*
 * One note within a CYJNode day: its description, a CYJPhoto, and the trip day date it belongs to,
 * all read by Gson.
 */
package com.bradalor.inspiration.model.V1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CYJNote {
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("photo")
    @Expose
    public CYJPhoto photo;
    @SerializedName("trip_day_date")
    @Expose
    public String trip_day_date;
}
