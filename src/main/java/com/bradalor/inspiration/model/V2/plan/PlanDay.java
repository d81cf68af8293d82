/*
 * Models one day of a plan. Gson fills it from JSON, and Android components pass it between each
 * other as a Parcelable. A Parcel carries no field names, so writeToParcel and the protected
 * Parcel constructor must handle the same fields in the same order. CREATOR gives that constructor
 * to the framework. The day's points are Parcelable PlanPoint objects, so the nested list is
 * rebuilt through PlanPoint.CREATOR.
 */
package com.bradalor.inspiration.model.V2.plan;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V2.wiki.PageObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlanDay implements Parcelable {

    @Expose
    @SerializedName("isFake")
    public boolean isFake;

    @Expose
    @SerializedName("id")
    public Long id;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("description")
    public String description;

    /**
     * plan_id is a primitive long, so an unset value is 0, never null. The boxed id and position
     * can be null.
     */
    @Expose
    @SerializedName("plan_id")
    public long plan_id;

    @Expose
    @SerializedName("position")
    public Long position;

    @Expose
    @SerializedName("points")
    public List<PlanPoint> points;

    @Expose
    @SerializedName("mixed")
    public boolean mixed;

    /**
     * 第几天
     */
    @Expose
    @SerializedName("index")
    public int index;

    /**
     * 临时目的地
     */
    @Expose
    @SerializedName("destination")
    public Destination destination;

    @Expose
    @SerializedName("inspiration_activities_count")
    public int inspiration_activities_count;

    @Expose
    @SerializedName("days_count")
    public int days_count;


    @Expose
    @SerializedName("wiki_pages")
    public List<PageObject> wiki_pages;

    /**
     * 组装所用目的地名
     */
    @Expose
    @SerializedName("destination_names")
    public String[] destination_names;

    /**
     * Starts points as an empty list so a locally built day can be added to or sized at once.
     * getTotalPointCount in PlanListDetail and PlanMapModel calls points.size() on each day.
     */
    public PlanDay(Destination destination){
        this.destination = destination;
        points = new ArrayList<PlanPoint>();
    }

    public PlanDay() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boxed id and position go through writeValue, which writes a type tag and so keeps a
        // null value across the round trip.
        dest.writeValue(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeLong(this.plan_id);
        dest.writeValue(this.position);
        dest.writeTypedList(this.points);
        // Each boolean is stored as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isFake ? (byte) 1 : (byte) 0);
        dest.writeByte((byte) (this.mixed ? 1 : 0));
        dest.writeInt(this.index);
        // writeParcelable stores the nested class, so the reader must pass a class loader that can
        // find Destination. A null destination comes back as null.
        dest.writeParcelable(this.destination, flags);
        dest.writeInt(this.inspiration_activities_count);
        dest.writeInt(this.days_count);
        dest.writeStringArray(this.destination_names);
    }

    /**
     * Reads in exactly the write order: id, title, description, plan_id, position, points, isFake,
     * mixed, index, destination, the two counts, then destination_names. Moving a line here
     * without the matching write shifts every later field.
     */
    protected PlanDay(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.title = in.readString();
        this.description = in.readString();
        this.plan_id = in.readLong();
        this.position = (Long) in.readValue(Long.class.getClassLoader());
        this.points = in.createTypedArrayList(PlanPoint.CREATOR);
        this.isFake = in.readByte() != 0;
        this.mixed = in.readByte() != 0;
        this.index = in.readInt();
        this.destination = in.readParcelable(Destination.class.getClassLoader());
        this.inspiration_activities_count = in.readInt();
        this.days_count = in.readInt();
        this.destination_names = in.createStringArray();
    }

    public static final Parcelable.Creator<PlanDay> CREATOR = new Parcelable.Creator<PlanDay>() {
        @Override
        public PlanDay createFromParcel(Parcel source) {
            return new PlanDay(source);
        }

        @Override
        public PlanDay[] newArray(int size) {
            return new PlanDay[size];
        }
    };
}
