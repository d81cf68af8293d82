/*
 * Represents one day of a plan, with its title, owning plan id, ordering and its points, and makes
 * it parcelable so it can travel between Android components together with its PlanPoint list.
 */
package com.bradalor.inspiration.model.V2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlanDay implements Parcelable {


    /**
     * title :
     * id : 169035
     * plan_id : 3
     * position : null
     */

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("id")
    @Expose
    public long id;

    @SerializedName("plan_id")
    @Expose
    public long plan_id;

    /**
     * Boxed Long because the server can send position as null, as the sample above shows;
     * writeValue and readValue in the parcel code keep that null.
     */
    @SerializedName("position")
    @Expose
    public Long position;

    @SerializedName("points")
    @Expose
    public List<PlanPoint> points;

    @SerializedName("isFake")
    @Expose
    public boolean isFake;

    @SerializedName("index")
    @Expose
    public int index;


    public PlanDay() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here differs from declaration order; the Parcel constructor reads in exactly
        // this sequence, so the two must change together.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeLong(this.plan_id);
        dest.writeValue(this.position);
        // Each point is written through PlanPoint's own writeToParcel and rebuilt with
        // PlanPoint.CREATOR; a null list round-trips as null.
        dest.writeTypedList(points);
        dest.writeByte(this.isFake ? (byte) 1 : (byte) 0);
        dest.writeInt(this.index);
    }

    protected PlanDay(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.plan_id = in.readLong();
        this.position = (Long) in.readValue(Long.class.getClassLoader());
        points = in.createTypedArrayList(PlanPoint.CREATOR);
        this.isFake = in.readByte() != 0;
        this.index = in.readInt();
    }

    public static final Parcelable.Creator<PlanDay> CREATOR = new Parcelable.Creator<PlanDay>() {
        public PlanDay createFromParcel(Parcel source) {
            return new PlanDay(source);
        }

        public PlanDay[] newArray(int size) {
            return new PlanDay[size];
        }
    };
}
