/*
 * Gson target for a plan's detail payload: creation time, id, title, main destination and photo,
 * the list of PlanDay entries and point totals. Every field maps to the JSON key named in its
 * annotation.
 */
package com.bradalor.inspiration.model.V2.plan;

import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.Photo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlanDetailModel{

    @Expose
    @SerializedName("created_at")
    public String created_at;

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("destination")
    public Destination destination;

    @Expose
    @SerializedName("photo")
    public Photo photo;

    @Expose
    @SerializedName("days")
    public List<PlanDay> days;

    /**
     * days_count is a String here, while PlanDay holds days_count as an int.
     */
    @Expose
    @SerializedName("days_count")
    public String days_count;

    @Expose
    @SerializedName("plan_day_points_count")
    public int plan_day_points_count;

    @Expose
    @SerializedName("destination_id")
    public long destination_id;

}
