/*
 * Gson mapping for a home category: button text, region, name and its list of HomeDestination
 * entries. It has no Parcel support.
 */
package com.bradalor.inspiration.model.V2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeDestinationCategory {

	@Expose
	@SerializedName("button_text")
	public String button_text;

	@Expose
	@SerializedName("region")
	public String region;

	@Expose
	@SerializedName("name")
	public String name;

	@Expose
	@SerializedName("destinations")
	public List<HomeDestination> destinations;
}
