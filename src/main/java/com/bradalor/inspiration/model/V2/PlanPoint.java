/*
 * Represents one point in a plan, carrying its POI, linked inspiration activity, detail text and
 * placement data such as position and dayIndex, plus a fake flag with its own title. It travels as
 * JSON through Gson and between components as a Parcelable whose write and read sequences must
 * stay identical.
 */
package com.bradalor.inspiration.model.V2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V1.POIModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlanPoint implements Parcelable {


    @SerializedName("candidate")
    @Expose
    public boolean candidate;
    @SerializedName("id")
    @Expose
    public long id;
    /**
     * A null position is kept as null through the parcel by writeValue and the matching readValue
     * cast.
     */
    @SerializedName("position")
    @Expose
    public Long position;

    @SerializedName("dayIndex")
    @Expose
    public int dayIndex;

    @SerializedName("isFake")
    @Expose
    public boolean isFake;

    @SerializedName("fake_title")
    @Expose
    public String fake_title;

    @SerializedName("poi")
    @Expose
    public POIModel poi;

    @SerializedName("inspiration_activity")
    @Expose
    public InspirationActivity inspiration_activity;

    @SerializedName("detail")
    @Expose
    public String detail;


    public PlanPoint() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // Both booleans go out as single bytes, 1 or 0, and come back true for any nonzero byte.
        dest.writeByte(this.candidate ? (byte) 1 : (byte) 0);
        dest.writeValue(this.position);
        dest.writeInt(this.dayIndex);
        dest.writeByte(isFake ?(byte) 1:(byte) 0);
        dest.writeString(this.fake_title);
        // Nested objects are written with their class name by writeParcelable, so either may be
        // null; the reader supplies each class's loader to recreate them.
        dest.writeParcelable(this.poi, 0);
        dest.writeParcelable(this.inspiration_activity, 0);
        dest.writeString(this.detail);
    }

    protected PlanPoint(Parcel in) {
        this.id = in.readLong();
        this.candidate = in.readByte() != 0;
        this.position = (Long) in.readValue(Long.class.getClassLoader());
        this.dayIndex = in.readInt();
        this.isFake = in.readByte() !=0;
        this.fake_title = in.readString();
        this.poi = in.readParcelable(POIModel.class.getClassLoader());
        this.inspiration_activity = in.readParcelable(InspirationActivity.class.getClassLoader());
        this.detail = in.readString();
    }

    public static final Parcelable.Creator<PlanPoint> CREATOR = new Parcelable.Creator<PlanPoint>() {
        public PlanPoint createFromParcel(Parcel source) {
            return new PlanPoint(source);
        }

        public PlanPoint[] newArray(int size) {
            return new PlanPoint[size];
        }
    };
}
