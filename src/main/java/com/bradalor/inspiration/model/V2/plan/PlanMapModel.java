/*
 * Gson target for a plan's map view. It holds a map from Long destination ids to MapNameless
 * entries, the days read from the JSON key "plan", and a mixed flag.
 */
package com.bradalor.inspiration.model.V2.plan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class PlanMapModel {

    /**
     * 当前天目的地的collection
     */
    @Expose
    @SerializedName("destinations")
    public HashMap<Long, MapNameless> destinations;

    /**
     * 同城市计划列表
     */
    @Expose
    @SerializedName("plan")
    public List<PlanDay> days;

    /**
     * 是否为缩略模式
     */
    @Expose
    @SerializedName("mixed")
    public boolean mixed;


    /**
     * @return 获取该计划所有景点数量
     */
    public int getTotalPointCount() {
        // Counts only the points inside days and returns 0 when days is null. Days of 2 and 5
        // points give 7.
        int count = 0;
        if (days != null) {
            for (PlanDay planDay : days) {
                count += planDay.points.size();
            }
        }
        return count;
    }

}
