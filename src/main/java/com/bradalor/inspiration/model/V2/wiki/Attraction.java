/*
 * Holds one attraction as Gson fills it from a wiki section and hands its id, name and coordinates
 * to map code through MapObjectInterface, whose setters let callers change them. It also crosses
 * screens as a Parcelable: writeToParcel and the Parcel constructor go through all six fields in
 * one order (id, name, lat, lng, type, url), and any field added must join both at the same place.
 */
package com.bradalor.inspiration.model.V2.wiki;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Attraction named in a wiki section. Latitude and longitude are strings, as MapObjectInterface
 * has them; the map screen parses them.
 */
public class Attraction implements Parcelable, MapObjectInterface {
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
     * The kind of attraction, for example "restaurant", "shopping", "transport" or "activity",
     * which picks the map marker icon.
     */
    @Expose
    @SerializedName("attraction_type")
    private String attractioType;

    @Expose
    @SerializedName("ctrip_url")
    private String ctrip_url;

    /**
     * The entry type of every attraction marker.
     */
    public static DestinationPOIType getDefaultType() {
        // Static, so the type is known without an instance, and every attraction gives the same
        // value.
        return DestinationPOIType.Attraction;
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

    public String getAttractioType() {
        return attractioType;
    }

    /**
     * Read-only, like the type: neither has a setter, so only Gson or the Parcel constructor sets
     * them.
     */
    public String getCtrip_url() {
        return ctrip_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written as a long and the rest as strings; a null string survives the round
        // trip as null.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
        dest.writeString(this.attractioType);
        dest.writeString(this.ctrip_url);
    }

    public Attraction() {
    }

    protected Attraction(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.lat = in.readString();
        this.lng = in.readString();
        this.attractioType = in.readString();
        this.ctrip_url = in.readString();
    }

    /**
     * Parcel looks up this public static field to rebuild an Attraction from the written fields.
     */
    public static final Parcelable.Creator<Attraction> CREATOR = new Parcelable.Creator<Attraction>() {
        public Attraction createFromParcel(Parcel source) {
            return new Attraction(source);
        }

        public Attraction[] newArray(int size) {
            return new Attraction[size];
        }
    };
}
