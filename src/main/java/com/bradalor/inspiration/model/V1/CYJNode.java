/*
 * Groups the CYJNote entries of one trip day under trip_day_date and a title.
 */
package com.bradalor.inspiration.model.V1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CYJNode {

    @SerializedName("trip_day_date")
    @Expose
    public String trip_day_date;
    @SerializedName("notes")
    @Expose
    public List<CYJNote> notes;

    @SerializedName("title")
    @Expose
    public String title;

    public long dataToken;
}
