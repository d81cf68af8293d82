/*
 * Splits a destination's plan into days plus invalid and removed points, and counts them together.
 */
package com.bradalor.inspiration.model.V2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DestinationPlans {

    @SerializedName("plan")
    @Expose
    public List<PlanDay> days;

    @SerializedName("invalid_points")
    @Expose
    public List<PlanPoint> invalid_points;

    @SerializedName("removed_points")
    @Expose
    public List<PlanPoint> removed_points;

    /**
     * Adds the sizes of both side lists, skipping either when null, then each day's points; a
     * day's points list is read without a null check, so every day here needs one. Example: 2
     * removed, 1 invalid and days of 3 and 4 points give 10.
     */
    public int getTotalPointCount() {
        int totalCount = 0;

        if (removed_points != null) {
            totalCount = totalCount + removed_points.size();
        }
        if (invalid_points != null) {
            totalCount = totalCount + invalid_points.size();
        }
        if (days != null) {
            for (PlanDay item : days) {
                totalCount = totalCount + item.points.size();
            }
        }
        return totalCount;
    }


}
