/*
 * Place search result with a name, a formatted address and a geometry. Gson decodes it, and it
 * passes between Android components as a Parcelable in the order name, address, geometry.
 */
package com.bradalor.inspiration.model.V2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GoogleResultItem implements Parcelable {
	@SerializedName("name")
	@Expose
	public String name;

	/**
	 * The JSON key "formatted_address" lands in address.
	 */
	@SerializedName("formatted_address")
	@Expose
	public String address;

	@SerializedName("geometry")
	@Expose
	public Geometry geometry;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.address);
		// Geometry must itself be Parcelable. Its class name is stored with it, and a null
		// geometry reads back as null.
		dest.writeParcelable(this.geometry, flags);
	}

	public GoogleResultItem() {
	}

	protected GoogleResultItem(Parcel in) {
		this.name = in.readString();
		this.address = in.readString();
		this.geometry = in.readParcelable(Geometry.class.getClassLoader());
	}

	public static final Parcelable.Creator<GoogleResultItem> CREATOR = new Parcelable.Creator<GoogleResultItem>() {
		@Override
		public GoogleResultItem createFromParcel(Parcel source) {
			return new GoogleResultItem(source);
		}

		@Override
		public GoogleResultItem[] newArray(int size) {
			return new GoogleResultItem[size];
		}
	};
}
