/*
 * Category card data that Gson reads from JSON and that moves between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, starting with the BaseModel part. Android rebuilds instances through CREATOR.
 */
package com.bradalor.inspiration.model.V1.destination;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InspirationCategory extends BaseModel implements Parcelable {
	@Expose
	@SerializedName("topic")
	public String topic;
	@Expose
	@SerializedName("title")
	public String title;
	@Expose
	@SerializedName("summary")
	public String summary;
	@Expose
	@SerializedName("inspiration_activities_count")
	public int inspiration_activities_count;
	@Expose
	@SerializedName("photo_url")
	public String photo_url;

	/**
	 * Returns 0 because no file descriptors are carried.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base-class fields go first. The protected constructor reads them back first through
		// super(in), so both sides must keep this order.
		super.writeToParcel(dest, flags);
		dest.writeString(this.topic);
		dest.writeString(this.title);
		dest.writeString(this.summary);
		dest.writeInt(this.inspiration_activities_count);
		dest.writeString(this.photo_url);
	}

	public InspirationCategory() {
	}

	/**
	 * Reads in exactly the write order: the base part, then topic, title, summary, count and
	 * photo_url. A mismatch shifts every later value.
	 */
	protected InspirationCategory(Parcel in) {
		super(in);
		this.topic = in.readString();
		this.title = in.readString();
		this.summary = in.readString();
		this.inspiration_activities_count = in.readInt();
		this.photo_url = in.readString();
	}

	public static final Parcelable.Creator<InspirationCategory> CREATOR = new Parcelable.Creator<InspirationCategory>() {
		@Override
		public InspirationCategory createFromParcel(Parcel source) {
			return new InspirationCategory(source);
		}

		@Override
		public InspirationCategory[] newArray(int size) {
			return new InspirationCategory[size];
		}
	};
}
