/*
 * Gson mapping for a named region group and the destinations it lists. It has no Parcel support,
 * so it is only used as decoded.
 */
package com.bradalor.inspiration.model.V2;

import com.bradalor.inspiration.model.V1.Destination;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DestinationCategory {

	@Expose
	@SerializedName("region")
	public String region;

	@Expose
	@SerializedName("name")
	public String name;

	@Expose
	@SerializedName("destinations")
	public List<Destination> destinations;
}
