/*
 * Plan item for a place, decoded by Gson and carried between Android components as a Parcelable.
 * writeToParcel writes the fields in declaration order, and the protected constructor reads them
 * back in that same order, so adding or moving a field means changing both methods together.
 * Nested activities are parceled through InspirationActivity.CREATOR. user_plans nests further
 * PlanModel objects through this class's own CREATOR.
 */
package com.bradalor.inspiration.model.V1.plan;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V2.InspirationActivity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlanModel implements Parcelable {

	@Expose
	@SerializedName("id")
	public long id;
	@Expose
	@SerializedName("summary")
	public String summary;
	@Expose
	@SerializedName("position")
	public int position;
	@Expose
	@SerializedName("photo")
	public Photo photo;
	@Expose
	@SerializedName("photo_url")
	public String photo_url;
	@Expose
	@SerializedName("planned")
	public boolean planned;
	@Expose
	@SerializedName("inspiration_activity_id")
	public long inspiration_activity_id;
	@Expose
	@SerializedName("poi_id")
	public long poiId;
	@Expose
	@SerializedName("wishes_count")
	public int wishes_count;
	@Expose
	@SerializedName("visit_tip")
	public String visit_tip;
	/**
	 * Gson accepts either "name" or "title" from JSON. When serializing, it writes "name".
	 */
	@Expose
	@SerializedName(value = "name", alternate = "title")
	public String name;
	@Expose
	@SerializedName("poi_type")
	public String poi_type;
	/**
	 * Boxed Double, so a missing coordinate stays null instead of becoming 0.0.
	 */
	@Expose
	@SerializedName("lat")
	public Double lat;
	@Expose
	@SerializedName("lng")
	public Double lng;
	@Expose
	@SerializedName("district_id")
	public long districtId;
	@Expose
	@SerializedName("business_id")
	public long business_id;
	@Expose
	@SerializedName("type")
	public String type;
	@Expose
	@SerializedName("h5_url")
	public String h5_url;
	@Expose
	@SerializedName("distanceFromFirstPoint")
	public double distanceFromFirstPoint;
	@Expose
	@SerializedName("inspiration_activities")
	public List<InspirationActivity> inspiration_activities;
	@Expose
	@SerializedName("user_plans")
	public List<PlanModel> user_plans;
	@Expose
	@SerializedName("related_user_plan_ids")
	public List<Long> related_user_plan_ids;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.summary);
		dest.writeInt(this.position);
		dest.writeParcelable(this.photo, flags);
		dest.writeString(this.photo_url);
		// The boolean goes into the Parcel as one byte, 1 or 0. The constructor decodes it with
		// readByte() != 0.
		dest.writeByte(planned ? (byte) 1 : (byte) 0);
		dest.writeLong(this.inspiration_activity_id);
		dest.writeLong(this.poiId);
		dest.writeInt(this.wishes_count);
		dest.writeString(this.visit_tip);
		dest.writeString(this.name);
		dest.writeString(this.poi_type);
		// writeValue tags the value with its type, so a null lat or lng survives the round trip.
		// The constructor must use the matching readValue call.
		dest.writeValue(this.lat);
		dest.writeValue(this.lng);
		dest.writeLong(this.districtId);
		dest.writeLong(this.business_id);
		dest.writeString(this.type);
		dest.writeString(this.h5_url);
		dest.writeDouble(this.distanceFromFirstPoint);
		// Typed lists write only their items and no class names, so the reader must name the
		// CREATOR. A null list writes a -1 length and reads back as null.
		dest.writeTypedList(this.inspiration_activities);
		dest.writeTypedList(this.user_plans);
		// The generic list form tags each Long with its type, so the reader supplies a class
		// loader instead of a CREATOR.
		dest.writeList(this.related_user_plan_ids);
	}

	public PlanModel() {
	}

	/**
	 * Each read mirrors one write above, in the same order. A single mismatch shifts every later
	 * field.
	 */
	protected PlanModel(Parcel in) {
		this.id = in.readLong();
		this.summary = in.readString();
		this.position = in.readInt();
		this.photo = in.readParcelable(Photo.class.getClassLoader());
		this.photo_url = in.readString();
		this.planned = in.readByte() != 0;
		this.inspiration_activity_id = in.readLong();
		this.poiId = in.readLong();
		this.wishes_count = in.readInt();
		this.visit_tip = in.readString();
		this.name = in.readString();
		this.poi_type = in.readString();
		this.lat = (Double) in.readValue(Double.class.getClassLoader());
		this.lng = (Double) in.readValue(Double.class.getClassLoader());
		this.districtId = in.readLong();
		this.business_id = in.readLong();
		this.type = in.readString();
		this.h5_url = in.readString();
		this.distanceFromFirstPoint = in.readDouble();
		this.inspiration_activities = in.createTypedArrayList(InspirationActivity.CREATOR);
		// Recursive: user_plans is rebuilt with this class's own CREATOR, one level per nested
		// plan list.
		this.user_plans = in.createTypedArrayList(CREATOR);
		// A fresh list is filled in place, so related_user_plan_ids is never null after
		// unparceling.
		this.related_user_plan_ids = new ArrayList<Long>();
		in.readList(this.related_user_plan_ids, Long.class.getClassLoader());
	}

	public static final Parcelable.Creator<PlanModel> CREATOR = new Parcelable.Creator<PlanModel>() {
		@Override
		public PlanModel createFromParcel(Parcel source) {
			return new PlanModel(source);
		}

		@Override
		public PlanModel[] newArray(int size) {
			return new PlanModel[size];
		}
	};
}
