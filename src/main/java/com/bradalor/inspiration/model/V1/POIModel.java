/*
 * Describes a point of interest read from JSON and converts it for map use: location() gives a
 * LatLng for the Google Maps API, and getMapPoi() copies it into the app's MapPoint type. It is
 * also Parcelable. writeToParcel and the Parcel constructor handle fourteen values in one fixed
 * order, which both must keep.
 */
package com.bradalor.inspiration.model.V1;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V2.MapPoint;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class POIModel implements Parcelable {

    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("h5_url")
    @Expose
    public String h5_url;
    @SerializedName("poi_type")
    @Expose
    public String poi_type;
    /**
     * Coordinates are floats, so they carry less precision than the doubles that LatLng and
     * Photo's EXIF fields use.
     */
    @SerializedName("lat")
    @Expose
    public float lat;
    @SerializedName("lng")
    @Expose
    public float lng;
    @SerializedName("district_id")
    @Expose
    public long district_id;

    @SerializedName("business_id")
    @Expose
    public long business_id;
    /**
     * This JSON key is camelCase, unlike the snake_case keys around it, so it must be matched
     * exactly.
     */
    @SerializedName("cardId")
    @Expose
    public long cardId;

    @SerializedName("local_name")
    @Expose
    public String local_name;
    @SerializedName("name_zh")
    @Expose
    public String name_zh;
    @SerializedName("location_name")
    @Expose
    public String location_name;
    @SerializedName("local_address_name")
    @Expose
    public String local_address_name;
    @SerializedName("address")
    @Expose
    public String  address;


    /**
     * Builds a new LatLng on every call from the float fields widened to double. lat and lng
     * default to 0 when absent from the JSON, which yields the point 0,0.
     */
    public LatLng location() {
        return new LatLng(lat, lng);
    }

    public POIModel() {
    }

    /**
     * Copies only lng, lat and name; id, type, addresses and the other fields are not carried
     * over. Later reassignments on this POI do not reach the returned MapPoint.
     */
    public MapPoint getMapPoi(){
        MapPoint poi = new MapPoint();
        poi.lng = lng;
        poi.lat = lat;
        poi.name = name;
        return poi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.h5_url);
        dest.writeString(this.poi_type);
        // lat and lng must stay between poi_type and district_id here and in the constructor,
        // since Parcel values carry no names.
        dest.writeFloat(this.lat);
        dest.writeFloat(this.lng);
        dest.writeLong(this.district_id);
        dest.writeLong(this.business_id);
        dest.writeLong(this.cardId);
        dest.writeString(this.local_name);
        dest.writeString(this.name_zh);
        dest.writeString(this.location_name);
        dest.writeString(this.local_address_name);
        dest.writeString(this.address);
    }

    protected POIModel(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.h5_url = in.readString();
        this.poi_type = in.readString();
        this.lat = in.readFloat();
        this.lng = in.readFloat();
        this.district_id = in.readLong();
        this.business_id = in.readLong();
        this.cardId = in.readLong();
        this.local_name = in.readString();
        this.name_zh = in.readString();
        this.location_name = in.readString();
        this.local_address_name = in.readString();
        this.address = in.readString();
    }

    public static final Creator<POIModel> CREATOR = new Creator<POIModel>() {
        @Override
        public POIModel createFromParcel(Parcel source) {
            return new POIModel(source);
        }

        @Override
        public POIModel[] newArray(int size) {
            return new POIModel[size];
        }
    };
}
