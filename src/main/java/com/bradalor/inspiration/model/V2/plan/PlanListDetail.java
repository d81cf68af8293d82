/*
 * Gson target for a plan's whole itinerary: its days, the points set apart as invalid or removed,
 * flags, destination and the user's existing plan days. getTotalPointCount adds up the points
 * across days, invalid points and removed points.
 */
package com.bradalor.inspiration.model.V2.plan;

import com.bradalor.inspiration.model.V1.Destination;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlanListDetail {

    @Expose
    @SerializedName("id")
    public long id;
    /**
     * 全路程天数列表
     */
    @Expose
    @SerializedName("days")
    public List<PlanDay> days;

    @Expose
    @SerializedName("invalid_points")
    public List<PlanPoint> invalid_points;

    @Expose
    @SerializedName("removed_points")
    public List<PlanPoint> removed_points;

    @Expose
    @SerializedName("official")
    public boolean official;
    /**
     * 是否为缩略模式
     */
    @Expose
    @SerializedName("mixed")
    public boolean mixed;
    /**
     * 目的地
     */
    @Expose
    @SerializedName("destination")
    public Destination destination;

    @Expose
    @SerializedName("user_exist_plan")
    public List<PlanDay> user_exist_plan;

    @Expose
    @SerializedName("plan_day_points_count")
    public int plan_day_points_count;

    /**
     * @return 获取该计划所有景点数量
     */
    public int getTotalPointCount() {
        // Adds the removed and invalid point counts, skipping either list when it is null, then
        // every day's points. Each PlanDay in days needs a non-null points list. With 2 removed, 1
        // invalid and days of 3 and 4 points, the result is 10.
        int count = 0;
        if (removed_points != null) count += removed_points.size();
        if (invalid_points != null) count += invalid_points.size();
        if (days != null) {
            for (PlanDay planDay : days) {
                count += planDay.points.size();
            }
        }
        return count;
    }

}
