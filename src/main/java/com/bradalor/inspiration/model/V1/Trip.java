/*
 * Holds a trip summary Gson reads from JSON, with the id key mapped to remoteId. The boxed Long
 * and Integer fields stay null when their key is absent, where primitives would default to 0.
 */
package com.bradalor.inspiration.model.V1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Trip {
    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("serial_id")
    @Expose
    public Long serialId;
    @SerializedName("start_date")
    @Expose
    public String startDate;
    @SerializedName("id")
    @Expose
    public Long remoteId;
    @SerializedName("serial_position")
    @Expose
    public Integer serialPosition;

}
