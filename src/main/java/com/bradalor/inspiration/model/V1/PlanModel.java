/*
 * Holds one plan point parsed from JSON, with Gson mapping each key onto a field, and carries it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor walk the
 * same fixed field sequence, so adding or reordering a field means changing both together. Nested
 * user_plans reuse this class's own CREATOR, so a plan and its sub-plans flatten into one parcel
 * recursively.
 */
package com.bradalor.inspiration.model.V1;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V2.InspirationActivity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 攻略城市的POI点实体
 */
public class PlanModel implements Parcelable {


    @SerializedName("distanceFromFirstPoint")
    @Expose
    public double distanceFromFirstPoint;
    @SerializedName("poi_type")
    @Expose
    public String poi_type;
    @SerializedName("wishes_count")
    @Expose
    public int wishes_count;

    @SerializedName("visit_tip")
    @Expose
    public String visit_tip;
    @SerializedName("id")
    @Expose
    public long id;

    /**
     * Boxed Double, like lat below, so a missing coordinate stays null; the parcel code uses
     * writeValue and readValue so that null survives too.
     */
    @SerializedName("lng")
    @Expose
    public Double lng;
    @SerializedName("h5_url")
    @Expose
    public String h5_url;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("lat")
    @Expose
    public Double lat;

    @SerializedName("poi_id")
    @Expose
    public long poiId;

    @SerializedName("user_plans")
    @Expose
    public List<PlanModel> user_plans;
    @SerializedName("business_id")
    @Expose
    public long business_id;

    @SerializedName("planned")
    @Expose
    public boolean planned;


    @SerializedName("related_user_plan_ids")
    @Expose
    public List<Long> related_user_plan_ids;

    @SerializedName("inspiration_activities")
    @Expose
    public List<InspirationActivity> inspiration_activities;

    @SerializedName("position")
    @Expose
    public int position;

    @SerializedName("inspiration_activity_id")
    @Expose
    public long inspiration_activity_id;

    public @SerializedName("district_id")
    @Expose
    long districtId;


    public PlanModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: each write needs a read of the same type at the same
        // place in the Parcel constructor, or every later field is read from the wrong bytes.
        dest.writeLong(this.id);
        dest.writeLong(this.inspiration_activity_id);
        dest.writeInt(this.position);
        // Stored as one byte, 1 for true and 0 for false; the reader treats any nonzero byte as
        // true.
        dest.writeByte(planned ? (byte) 1 : (byte) 0);
        dest.writeInt(this.wishes_count);
        dest.writeString(this.visit_tip);
        dest.writeValue(this.lat);
        dest.writeValue(this.lng);
        dest.writeString(this.name);
        dest.writeString(this.poi_type);
        dest.writeString(this.h5_url);
        dest.writeLong(this.poiId);
        dest.writeLong(this.districtId);
        dest.writeLong(this.business_id);
        dest.writeDouble(this.distanceFromFirstPoint);
        // writeTypedList records a null list as length -1, which createTypedArrayList turns back
        // into null, so absent lists survive the round trip.
        dest.writeTypedList(inspiration_activities);
        dest.writeTypedList(user_plans);
        dest.writeList(related_user_plan_ids);
    }

    protected PlanModel(Parcel in) {
        this.id = in.readLong();
        this.inspiration_activity_id = in.readLong();
        this.position = in.readInt();
        this.planned = in.readByte() != 0;
        this.wishes_count = in.readInt();
        this.visit_tip = in.readString();
        this.lat = (Double) in.readValue(Double.class.getClassLoader());
        this.lng = (Double) in.readValue(Double.class.getClassLoader());
        this.name = in.readString();
        this.poi_type = in.readString();
        this.h5_url = in.readString();
        this.poiId = in.readLong();
        this.districtId = in.readLong();
        this.business_id = in.readLong();
        this.distanceFromFirstPoint = in.readDouble();
        this.inspiration_activities = in.createTypedArrayList(InspirationActivity.CREATOR);
        this.user_plans = in.createTypedArrayList(PlanModel.CREATOR);
        // readList only appends to an existing list, so a fresh ArrayList is made first; a null
        // list written above comes back as this empty list rather than null.
        this.related_user_plan_ids = new ArrayList<Long>();
        in.readList(this.related_user_plan_ids, List.class.getClassLoader());
    }

    public static final Parcelable.Creator<PlanModel> CREATOR = new Parcelable.Creator<PlanModel>() {
        public PlanModel createFromParcel(Parcel source) {
            return new PlanModel(source);
        }

        public PlanModel[] newArray(int size) {
            return new PlanModel[size];
        }
    };
}
