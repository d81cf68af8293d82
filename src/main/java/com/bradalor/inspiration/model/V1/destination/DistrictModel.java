/*
 * Gson response that holds districts as nested lists, on top of the BaseModel fields.
 */
package com.bradalor.inspiration.model.V1.destination;

import com.bradalor.inspiration.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DistrictModel extends BaseModel {
	/**
	 * Each inner list is one JSON array of districts inside the outer "data" array.
	 */
	@Expose
	@SerializedName("data")
	public List<List<District>> data;
}
