/*
 * Holds one hotel as Gson fills it from a wiki section, exposing id, name and string coordinates
 * through MapObjectInterface. As a Parcelable it writes only these four fields, id, name, lat and
 * lng, and the Parcel constructor reads them back in the same order.
 */
package com.bradalor.inspiration.model.V2.wiki;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Hotel named in a wiki section. Its id builds the hotel page url. Latitude and longitude are
 * strings, as MapObjectInterface has them.
 */
public class Hotel implements Parcelable, MapObjectInterface {
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("lat")
    private String lat;

    @Expose
    @SerializedName("lng")
    private String lng;

    /**
     * The type name of a hotel, "Hotel".
     */
    public String getDefaultType() {
        // An instance method that turns the enum constant into its name, unlike Attraction's
        // static method, which returns the enum value itself.
        return DestinationPOIType.Hotel.toString();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getLat() {
        return lat;
    }

    @Override
    public void setLat(String lat) {
        this.lat = lat;
    }

    @Override
    public String getLng() {
        return lng;
    }

    @Override
    public void setLng(String lng) {
        this.lng = lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order without changing the constructor below would put the name into lat
        // and so on, since a Parcel keeps no field names.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
    }

    public Hotel() {
    }

    protected Hotel(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.lat = in.readString();
        this.lng = in.readString();
    }

    /**
     * Parcel looks up this public static field to rebuild a Hotel.
     */
    public static final Parcelable.Creator<Hotel> CREATOR = new Parcelable.Creator<Hotel>() {
        public Hotel createFromParcel(Parcel source) {
            return new Hotel(source);
        }

        public Hotel[] newArray(int size) {
            return new Hotel[size];
        }
    };
}
