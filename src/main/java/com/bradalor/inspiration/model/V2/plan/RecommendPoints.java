/*
 * Gson target holding recommended plan points in two lists, read from the keys "foods" and
 * "sights".
 */
package com.bradalor.inspiration.model.V2.plan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendPoints {
    @Expose
    @SerializedName("foods")
    public List<PlanPoint> foods;
    @Expose
    @SerializedName("sights")
    public List<PlanPoint> sights;
}
