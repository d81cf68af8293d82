/*
 * Gson-mapped travel entry with an id, a title and a publish date string. travelId is a boxed
 * Long, so it stays null when the key is absent.
 */
package com.bradalor.inspiration.model.V1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CtripTripModel {

    @SerializedName("TravelId")
    @Expose
    public Long travelId;
    @SerializedName("TravelTitle")
    @Expose
    public String travelTitle;
    @SerializedName("PublishDateStr")
    @Expose
    public String publishDateStr;

}
