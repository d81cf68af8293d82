/*
 * Three Gson-filled lists of InterestDestination, under the keys china, world and category. Any
 * list missing from the JSON stays null.
 */
package com.bradalor.inspiration.model.V1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InterestModel {
    @SerializedName("china")
    @Expose
    public List<InterestDestination> china;

    @SerializedName("world")
    @Expose
    public List<InterestDestination> world;

    @SerializedName("category")
    @Expose
    public List<InterestDestination> category;
}
