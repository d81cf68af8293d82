/*
 * Gson mapping for a destination detail response: the destination, its parent, an airport link,
 * search sections and wiki data. It has no Parcel support, so it is only used as decoded.
 */
package com.bradalor.inspiration.model.V2;

import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V2.search.SearchSection;
import com.bradalor.inspiration.model.V2.wiki.PageObject;
import com.bradalor.inspiration.model.V2.wiki.WikiDestination;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DestinationDetailModel {
	@SerializedName("destination")
	@Expose
	public Destination destination;

	/**
	 * A second Destination, decoded the same way, for the destination that encloses this one.
	 */
	@SerializedName("parent_destination")
	@Expose
	public Destination parent_destination;

	/**
	 * Kept as a plain string; nothing here checks or opens it.
	 */
	@SerializedName("ctrip_airport_url")
	@Expose
	public String ctrip_airport_url;

	@SerializedName("sections")
	@Expose
	public List<SearchSection> sections;

	@SerializedName("wiki_page")
	@Expose
	public PageObject wiki_page;

	@SerializedName("wiki_destination")
	@Expose
	public WikiDestination wiki_destination;
}
