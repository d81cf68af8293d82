/*
 * Models one point inside a plan day. Gson reads it from JSON, and it moves between Android
 * components as a Parcelable. It may carry a POIModel, an InspirationActivity and wiki
 * PageObjects, each parcelled through its own Parcelable support. writeToParcel and the protected
 * Parcel constructor must keep the same field order, and PlanDay rebuilds its points list through
 * CREATOR.
 */
package com.bradalor.inspiration.model.V2.plan;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V1.POIModel;
import com.bradalor.inspiration.model.V2.InspirationActivity;
import com.bradalor.inspiration.model.V2.wiki.PageObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlanPoint implements Parcelable {

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("candidate")
    public boolean candidate;

    /**
     * 在同一天内的position 值越小 在列表中的位置越靠前
     */
    @Expose
    @SerializedName("position")
    public Long position;

    @Expose
    @SerializedName("dayIndex")
    public int dayIndex;

    @Expose
    @SerializedName("isFake")
    public boolean isFake;

    @Expose
    @SerializedName("is_custom")
    public boolean is_custom;

    @Expose
    @SerializedName("fake_title")
    public String fake_title;

    @Expose
    @SerializedName("poi")
    public POIModel poi;

    @Expose
    @SerializedName("inspiration_activity")
    public InspirationActivity inspiration_activity;


    @Expose
    @SerializedName("detail")
    public String detail;


    @Expose
    @SerializedName("wiki_pages")
    public List<PageObject> wiki_pages;

    public PlanPoint() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, candidate, position, dayIndex, isFake, is_custom, fake_title, poi,
        // inspiration_activity, detail, wiki_pages. The Parcel constructor reads in this same
        // order, so the two must change together.
        dest.writeLong(this.id);
        dest.writeByte(this.candidate ? (byte) 1 : (byte) 0);
        // position is boxed and written with writeValue, so a null position survives the round
        // trip.
        dest.writeValue(this.position);
        dest.writeInt(this.dayIndex);
        dest.writeByte(this.isFake ? (byte) 1 : (byte) 0);
        dest.writeByte((byte) (this.is_custom ? 1 : 0));
        dest.writeString(this.fake_title);
        // writeParcelable stores the nested class name, which is why the reader passes each
        // class's own loader. A null poi or activity is read back as null.
        dest.writeParcelable(this.poi, flags);
        dest.writeParcelable(this.inspiration_activity, flags);
        dest.writeString(this.detail);
        // A null wiki_pages list is written as length -1, which createTypedArrayList reads back as
        // null, not as an empty list.
        dest.writeTypedList(this.wiki_pages);
    }

    protected PlanPoint(Parcel in) {
        this.id = in.readLong();
        this.candidate = in.readByte() != 0;
        this.position = (Long) in.readValue(Long.class.getClassLoader());
        this.dayIndex = in.readInt();
        this.isFake = in.readByte() != 0;
        this.is_custom = in.readByte() != 0;
        this.fake_title = in.readString();
        this.poi = in.readParcelable(POIModel.class.getClassLoader());
        this.inspiration_activity = in.readParcelable(InspirationActivity.class.getClassLoader());
        this.detail = in.readString();
        this.wiki_pages = in.createTypedArrayList(PageObject.CREATOR);
    }

    public static final Parcelable.Creator<PlanPoint> CREATOR = new Parcelable.Creator<PlanPoint>() {
        @Override
        public PlanPoint createFromParcel(Parcel source) {
            return new PlanPoint(source);
        }

        @Override
        public PlanPoint[] newArray(int size) {
            return new PlanPoint[size];
        }
    };
}
