/*
 * Pairs an event_type string with the UserModel and UserActivityModel it concerns. Gson reads it,
 * and it is passed between components as a Parcelable.
 */
package com.bradalor.inspiration.model.V1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomeUserActivityModel implements Parcelable {

    @SerializedName("event_type")
    @Expose
    public String event_type;
    @SerializedName("user")
    @Expose
    public UserModel user;
    @SerializedName("activity")
    @Expose
    public UserActivityModel activity;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes event_type, then user, then activity. Each nested object is written with flags 0
     * rather than the flags passed in. The Parcel constructor must read in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.event_type);
        dest.writeParcelable(this.user, 0);
        dest.writeParcelable(this.activity, 0);
    }

    public HomeUserActivityModel() {
    }

    /**
     * Each nested object is read with its own class's loader and comes back null if it was null
     * when written.
     */
    protected HomeUserActivityModel(Parcel in) {
        this.event_type = in.readString();
        this.user = in.readParcelable(UserModel.class.getClassLoader());
        this.activity = in.readParcelable(UserActivityModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<HomeUserActivityModel> CREATOR = new Parcelable.Creator<HomeUserActivityModel>() {
        @Override
        public HomeUserActivityModel createFromParcel(Parcel source) {
            return new HomeUserActivityModel(source);
        }

        @Override
        public HomeUserActivityModel[] newArray(int size) {
            return new HomeUserActivityModel[size];
        }
    };
}
