/*
 * Destination entry for a home category list, decoded by Gson and carried between Android
 * components as a Parcelable. getDestination converts it into the shared Destination type.
 * writeToParcel and the protected constructor must cover the same nine fields in the same order.
 */
package com.bradalor.inspiration.model.V2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V1.Destination;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomeDestination implements Parcelable {
	@Expose
	@SerializedName("id")
	public long id;

	@Expose
	@SerializedName("name")
	public String name;

	@Expose
	@SerializedName("name_en")
	public String name_en;

	@Expose
	@SerializedName("photo_url")
	public String photo_url;

	/**
	 * Boxed Float, so an absent coordinate stays null. writeValue and readValue keep that null
	 * through a Parcel.
	 */
	@Expose
	@SerializedName("lat")
	public Float lat;

	@Expose
	@SerializedName("lng")
	public Float lng;

	@Expose
	@SerializedName("summary")
	public String summary;

	@Expose
	@SerializedName("is_in_grouping")
	public boolean is_in_grouping;

	@Expose
	@SerializedName("inspiration_activities_count")
	public int inspiration_activities_count;

	/**
	 * Builds a new Destination on each call from id, name, name_en, photo_url and is_in_grouping.
	 * lat, lng, summary and the activity count are not carried over, and later field assignments
	 * on one object do not show in the other.
	 */
	public Destination getDestination() {
		Destination destination = new Destination();
		destination.id = id;
		destination.name = name;
		destination.name_en = name_en;
		destination.photo_url = photo_url;
		destination.is_in_grouping = is_in_grouping;
		return destination;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.name);
		dest.writeString(this.name_en);
		dest.writeString(this.photo_url);
		dest.writeValue(this.lat);
		dest.writeValue(this.lng);
		dest.writeString(this.summary);
		// Stored as byte 1 or 0. The constructor maps any nonzero byte back to true.
		dest.writeByte(is_in_grouping ? (byte) 1 : (byte) 0);
		dest.writeInt(this.inspiration_activities_count);
	}

	public HomeDestination() {
	}

	/**
	 * Mirrors writeToParcel field by field. lat and lng are cast back from the boxed values that
	 * readValue returns.
	 */
	protected HomeDestination(Parcel in) {
		this.id = in.readLong();
		this.name = in.readString();
		this.name_en = in.readString();
		this.photo_url = in.readString();
		this.lat = (Float) in.readValue(Float.class.getClassLoader());
		this.lng = (Float) in.readValue(Float.class.getClassLoader());
		this.summary = in.readString();
		this.is_in_grouping = in.readByte() != 0;
		this.inspiration_activities_count = in.readInt();
	}

	public static final Parcelable.Creator<HomeDestination> CREATOR = new Parcelable.Creator<HomeDestination>() {
		@Override
		public HomeDestination createFromParcel(Parcel source) {
			return new HomeDestination(source);
		}

		@Override
		public HomeDestination[] newArray(int size) {
			return new HomeDestination[size];
		}
	};
}
