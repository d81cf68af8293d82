/*
 * Pairs a matched Destination with a parent Destination. Gson reads it from JSON, and it is passed
 * between components as a Parcelable.
 */
package com.bradalor.inspiration.model.V2.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V1.Destination;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchHitted implements Parcelable {

    @Expose
    @SerializedName("destination")
    public Destination destination;

    @Expose
    @SerializedName("parent")
    public Destination parent;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The destination is written before the parent, and the Parcel constructor reads them in
        // that order; swapping only one side gives each field the other's value. Either may be
        // null, since writeParcelable stores a null marker that readParcelable returns as null.
        dest.writeParcelable(this.destination, flags);
        dest.writeParcelable(this.parent, flags);
    }

    public SearchHitted() {
    }

    protected SearchHitted(Parcel in) {
        this.destination = in.readParcelable(Destination.class.getClassLoader());
        this.parent = in.readParcelable(Destination.class.getClassLoader());
    }

    public static final Parcelable.Creator<SearchHitted> CREATOR = new Parcelable.Creator<SearchHitted>() {
        @Override
        public SearchHitted createFromParcel(Parcel source) {
            return new SearchHitted(source);
        }

        @Override
        public SearchHitted[] newArray(int size) {
            return new SearchHitted[size];
        }
    };
}
