/*
 * Carries the interaction counters for one item and whether the current user has commented on,
 * liked or favorited it, as Gson reads them from JSON. Absent keys leave counts at 0 and flags
 * false.
 */
package com.bradalor.inspiration.model.V1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusModel {

    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("favorites_count")
    @Expose
    public long favorites_count;
    @SerializedName("comments_count")
    @Expose
    public long comments_count;
    @SerializedName("likes_count")
    @Expose
    public long likes_count;
    @SerializedName("current_user_commented")
    @Expose
    public boolean current_user_commented;
    @SerializedName("current_user_liked")
    @Expose
    public boolean current_user_liked;
    @SerializedName("current_user_favorited")
    @Expose
    public boolean current_user_favorited;

    public StatusModel() {
    }
}
