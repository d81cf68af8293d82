/*
 * Gson mapping that pairs one district with its list of wishes, plus a display limit.
 */
package com.bradalor.inspiration.model.V1;

import com.bradalor.inspiration.model.V1.destination.District;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WishObject {
	@Expose
	@SerializedName("district")
	public District district;
	@Expose
	@SerializedName("wishes")
	public List<WishModel> wishes;

	public int max_display_count = 3;
}
