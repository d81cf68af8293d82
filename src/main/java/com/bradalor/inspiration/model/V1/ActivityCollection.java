/*
 * Describes one activity collection: an id, a topic, and the Destination and Category it belongs
 * to. Gson reads it from JSON, and it is passed between components as a Parcelable.
 */
package com.bradalor.inspiration.model.V1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivityCollection implements Parcelable {
    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("destination")
    @Expose
    public Destination destination;
    @SerializedName("activity_category")
    @Expose
    public Category activity_category;
    @SerializedName("topic")
    @Expose
    public String topic;

    public ActivityCollection() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is id, topic, destination, activity_category, which differs from the field
     * declaration order. The Parcel constructor mirrors it, so both must change together. Nested
     * objects are written with flags 0 and read back with their own class loaders, and a null
     * nested value round-trips as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.topic);
        dest.writeParcelable(this.destination, 0);
        dest.writeParcelable(this.activity_category, 0);
    }

    protected ActivityCollection(Parcel in) {
        this.id = in.readLong();
        this.topic = in.readString();
        this.destination = in.readParcelable(Destination.class.getClassLoader());
        this.activity_category = in.readParcelable(Category.class.getClassLoader());
    }

    public static final Parcelable.Creator<ActivityCollection> CREATOR = new Parcelable.Creator<ActivityCollection>() {
        @Override
        public ActivityCollection createFromParcel(Parcel source) {
            return new ActivityCollection(source);
        }

        @Override
        public ActivityCollection[] newArray(int size) {
            return new ActivityCollection[size];
        }
    };
}
