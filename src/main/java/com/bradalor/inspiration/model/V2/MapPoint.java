package com.bradalor.inspiration.model.V2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named point put on a map, built locally (for example by POIModel.getMapPoi) and passed to the
 * map and trip list screens as a Parcelable.
 */
public class MapPoint implements Parcelable {
    public String name;
    public String snippet;
    public float lat;
    public float lng;

    public MapPoint() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.snippet);
        dest.writeFloat(this.lat);
        dest.writeFloat(this.lng);
    }

    protected MapPoint(Parcel in) {
        this.name = in.readString();
        this.snippet = in.readString();
        this.lat = in.readFloat();
        this.lng = in.readFloat();
    }

    public static final Creator<MapPoint> CREATOR = new Creator<MapPoint>() {
        @Override
        public MapPoint createFromParcel(Parcel source) {
            return new MapPoint(source);
        }

        @Override
        public MapPoint[] newArray(int size) {
            return new MapPoint[size];
        }
    };
}
