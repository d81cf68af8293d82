/*
 * Holds one district as Gson fills it from JSON and carries it between screens as a Parcelable;
 * writeToParcel and the protected Parcel constructor handle the same seven fields in the same
 * order, and CREATOR is how Parcel rebuilds it.
 */
package com.bradalor.inspiration.model.V1.destination;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * District of a trip or card. When is_valid_destination is true, destination_id names the
 * destination page that belongs to it.
 */
public class District implements Parcelable {

    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("name")
    @Expose
    public String name;
    /**
     * Boxed so that a district without coordinates keeps null here.
     */
    @SerializedName("lat")
    @Expose
    public Double lat;
    @SerializedName("lng")
    @Expose
    public Double lng;
    @SerializedName("destination_id")
    @Expose
    public long destination_id;
    @SerializedName("is_valid_destination")
    @Expose
    public boolean is_valid_destination;
    @SerializedName("during")
    @Expose
    public String during;

    public District() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        // writeValue tags the value with its type, so a null lat or lng is written and read back
        // as null, where writeDouble would fail on unboxing a null Double.
        dest.writeValue(this.lat);
        dest.writeValue(this.lng);
        dest.writeLong(this.destination_id);
        // The flag goes as one byte, 1 for true and 0 for false, and the constructor reads any
        // nonzero byte back as true.
        dest.writeByte(is_valid_destination ? (byte) 1 : (byte) 0);
        dest.writeString(this.during);
    }

    protected District(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.lat = (Double) in.readValue(Double.class.getClassLoader());
        this.lng = (Double) in.readValue(Double.class.getClassLoader());
        this.destination_id = in.readLong();
        this.is_valid_destination = in.readByte() != 0;
        this.during = in.readString();
    }

    /**
     * Parcel looks up this public static field to rebuild a District, and newArray serves typed
     * arrays of them.
     */
    public static final Creator<District> CREATOR = new Creator<District>() {
        @Override
        public District createFromParcel(Parcel source) {
            return new District(source);
        }

        @Override
        public District[] newArray(int size) {
            return new District[size];
        }
    };
}
