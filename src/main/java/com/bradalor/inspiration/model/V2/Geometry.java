/*
 * Holds the location of a map search result as Gson parses it and lets it travel in a Parcel:
 * Geometry writes its nested Location as a Parcelable, and Location writes its two floats, so
 * reading back nests the same way.
 */
package com.bradalor.inspiration.model.V2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "geometry" object of a map search result; callers read location.lat and location.lng.
 */
public class Geometry implements Parcelable {
    @SerializedName("location")
    @Expose
    public Location location;

    public Geometry() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the fields, so a null location is written
        // too and comes back as null.
        dest.writeParcelable(this.location, flags);
    }

    protected Geometry(Parcel in) {
        // The class loader lets readParcelable resolve the class name written above to Location.
        this.location = in.readParcelable(Location.class.getClassLoader());
    }

    public static final Creator<Geometry> CREATOR = new Creator<Geometry>() {
        @Override
        public Geometry createFromParcel(Parcel source) {
            return new Geometry(source);
        }

        @Override
        public Geometry[] newArray(int size) {
            return new Geometry[size];
        }
    };

    /**
     * Coordinates are floats because the custom-point request takes floats.
     */
    public static class Location implements Parcelable {
        @SerializedName("lat")
        @Expose
        public float lat;
        @SerializedName("lng")
        @Expose
        public float lng;

        public Location() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Lat goes before lng, matching the order in which the Parcel constructor reads them.
            dest.writeFloat(this.lat);
            dest.writeFloat(this.lng);
        }

        protected Location(Parcel in) {
            this.lat = in.readFloat();
            this.lng = in.readFloat();
        }

        /**
         * Parcel finds a nested Location through this field when readParcelable rebuilds it.
         */
        public static final Creator<Location> CREATOR = new Creator<Location>() {
            @Override
            public Location createFromParcel(Parcel source) {
                return new Location(source);
            }

            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
        };
    }
}
