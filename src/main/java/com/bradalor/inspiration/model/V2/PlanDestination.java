/*
 * Pairs a Destination with the plan points chosen there plus display counts and names, and
 * flattens them into a Parcel. Unlike its sibling models it has no no-argument constructor: code
 * builds it from a Destination, and the Parcel constructor rebuilds it from a parcel in the same
 * field order used by writeToParcel.
 */
package com.bradalor.inspiration.model.V2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V1.Destination;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlanDestination  implements Parcelable{

    /**
     * inspiration_activities_count : 105
     * destination_names : ["日本","东京"]
     * points : []
     * days_count : 0
     */

    @SerializedName("inspiration_activities_count")
    @Expose
    public int inspiration_activities_count;
    @SerializedName("destination")
    @Expose
    public Destination destination;
    @SerializedName("days_count")
    @Expose
    public int days_count;

    @SerializedName("destination_names")
    @Expose
    public String[] destination_names;

    @SerializedName("points")
    @Expose
    public List<PlanPoint> points;



    /**
     * Starts points as an empty list so callers can add to it at once; the counts stay 0 and
     * destination_names stays null until filled.
     */
    public PlanDestination(Destination destination) {
        this.destination = destination;
        this.points = new ArrayList<PlanPoint>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(points);
        // The destination is written with its class name by writeParcelable and read back with
        // Destination's class loader, so a null destination also round-trips.
        dest.writeParcelable(destination, 0);
        dest.writeInt(this.inspiration_activities_count);
        dest.writeInt(this.days_count);
        dest.writeStringArray(this.destination_names);
    }

    protected PlanDestination(Parcel in) {
        points = in.createTypedArrayList(PlanPoint.CREATOR);
        this.destination = in.readParcelable(Destination.class.getClassLoader());
        this.inspiration_activities_count = in.readInt();
        this.days_count = in.readInt();
        this.destination_names = in.createStringArray();
    }

    public static final Parcelable.Creator<PlanDestination> CREATOR = new Parcelable.Creator<PlanDestination>() {
        public PlanDestination createFromParcel(Parcel source) {
            return new PlanDestination(source);
        }

        public PlanDestination[] newArray(int size) {
            return new PlanDestination[size];
        }
    };
}
