/*
 * Adds a Gson-filled list of Category entries, under the key data, to the BaseModel fields.
 */
package com.bradalor.inspiration.model.V1;

import com.bradalor.inspiration.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActivityCategoryModel extends BaseModel {
    @SerializedName("data")
    @Expose
    public List<Category> data;
}
