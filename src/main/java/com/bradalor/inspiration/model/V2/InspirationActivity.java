/*
 * Inspiration activity with its text, price, time cost, counts, destination, district,
 * collections, points of interest and photo. Gson decodes it, and it is carried between Android
 * components as a Parcelable. getFirstPoi and getLastPoi give null-safe access to the two ends of
 * the POI list. writeToParcel and the protected constructor handle the same sixteen fields in
 * declaration order, so a field added in one method must be added at the same place in the other.
 */
package com.bradalor.inspiration.model.V2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V1.ActivityCollection;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.POIModel;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V1.destination.District;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InspirationActivity implements Parcelable {

	@Expose
	@SerializedName("id")
	public long id;

	@Expose
	@SerializedName("topic")
	public String topic;

	@Expose
	@SerializedName("summary")
	public String summary;

	@Expose
	@SerializedName("visit_tip")
	public String visit_tip;

	@Expose
	@SerializedName("introduce")
	public String introduce;

	@Expose
	@SerializedName("price")
	public String price;

	@Expose
	@SerializedName("cropping_url")
	public String cropping_url;

	@Expose
	@SerializedName("time_cost")
	public long time_cost;

	@Expose
	@SerializedName("wishes_count")
	public int wishes_count;

	@Expose
	@SerializedName("user_activities_count")
	public int user_activities_count;

	@Expose
	@SerializedName("destination")
	public Destination destination;

	@Expose
	@SerializedName("activity_collections")
	public List<ActivityCollection> activity_collections;

	@Expose
	@SerializedName("district")
	public District district;
	@Expose
	@SerializedName("pois")
	public List<POIModel> pois;

	/**
	 * Returns null for a null or empty list, otherwise the last item. With three POIs it returns
	 * index 2. With one POI it returns the same item as getFirstPoi.
	 */
	public POIModel getLastPoi() {
		return pois == null || pois.size() == 0 ? null : pois.get(pois.size() - 1);
	}

	/**
	 * Uses the same null and empty checks as getLastPoi, then returns index 0.
	 */
	public POIModel getFirstPoi() {
		return pois == null || pois.size() == 0 ? null : pois.get(0);
	}

	@Expose
	@SerializedName("icon_type")
	public int icon_type;

	@Expose
	@SerializedName("photo")
	public Photo photo;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.topic);
		dest.writeString(this.summary);
		dest.writeString(this.visit_tip);
		dest.writeString(this.introduce);
		dest.writeString(this.price);
		dest.writeString(this.cropping_url);
		dest.writeLong(this.time_cost);
		dest.writeInt(this.wishes_count);
		dest.writeInt(this.user_activities_count);
		// writeParcelable records the class of each nested object, so the constructor rebuilds
		// Destination, District and Photo through their class loaders. A null stays null.
		dest.writeParcelable(this.destination, flags);
		// Typed lists carry no class names, so the constructor reads them with
		// ActivityCollection.CREATOR and POIModel.CREATOR. A null list comes back null.
		dest.writeTypedList(this.activity_collections);
		dest.writeParcelable(this.district, flags);
		dest.writeTypedList(this.pois);
		dest.writeInt(this.icon_type);
		dest.writeParcelable(this.photo, flags);
	}

	public InspirationActivity() {
	}

	/**
	 * Reads each field in the exact write order. Inserting a field in only one of the two methods
	 * shifts every later value and corrupts the object.
	 */
	protected InspirationActivity(Parcel in) {
		this.id = in.readLong();
		this.topic = in.readString();
		this.summary = in.readString();
		this.visit_tip = in.readString();
		this.introduce = in.readString();
		this.price = in.readString();
		this.cropping_url = in.readString();
		this.time_cost = in.readLong();
		this.wishes_count = in.readInt();
		this.user_activities_count = in.readInt();
		this.destination = in.readParcelable(Destination.class.getClassLoader());
		this.activity_collections = in.createTypedArrayList(ActivityCollection.CREATOR);
		this.district = in.readParcelable(District.class.getClassLoader());
		// A null pois list is restored as null, which the POI helpers above already treat as
		// empty.
		this.pois = in.createTypedArrayList(POIModel.CREATOR);
		this.icon_type = in.readInt();
		this.photo = in.readParcelable(Photo.class.getClassLoader());
	}

	public static final Parcelable.Creator<InspirationActivity> CREATOR = new Parcelable.Creator<InspirationActivity>() {
		@Override
		public InspirationActivity createFromParcel(Parcel source) {
			return new InspirationActivity(source);
		}

		@Override
		public InspirationActivity[] newArray(int size) {
			return new InspirationActivity[size];
		}
	};
}
