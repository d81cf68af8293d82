package com.bradalor.inspiration.model.V1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One wish of the user's wish list: the inspiration activity that was wished.
 */
public class WishModel {
    @SerializedName("inspiration_activity")
    @Expose
    public InspirationActivity inspiration_activity;
}
