/*
 * Gson-mapped record of an inspiration activity (id, topic, cropping URL, collections and
 * district) that can travel between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor form a pair and must read and write the same fields in the same order.
 * CREATOR rebuilds instances through that constructor.
 */
package com.bradalor.inspiration.model.V1;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V1.destination.District;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InspirationActivity implements Parcelable {

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("topic")
    public String topic;

    @Expose
    @SerializedName("cropping_url")
    public String cropping_url;

    @Expose
    @SerializedName("activity_collections")
    public List<ActivityCollection> activity_collections;

    @Expose
    @SerializedName("district")
    public District district;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order long, String, String, list, District must match the Parcel constructor
        // exactly; a new field has to be inserted at the same position in both.
        dest.writeLong(this.id);
        dest.writeString(this.topic);
        dest.writeString(this.cropping_url);
        // A null list is written as a -1 length, which createTypedArrayList reads back as null.
        dest.writeTypedList(activity_collections);
        dest.writeParcelable(this.district, 0);
    }

    public InspirationActivity() {
    }

    protected InspirationActivity(Parcel in) {
        this.id = in.readLong();
        this.topic = in.readString();
        this.cropping_url = in.readString();
        // Rebuilds each element through ActivityCollection's own CREATOR.
        this.activity_collections = in.createTypedArrayList(ActivityCollection.CREATOR);
        // District's class loader is passed so that the Parcelable type can be resolved when
        // unparcelling.
        this.district = in.readParcelable(District.class.getClassLoader());
    }

    public static final Parcelable.Creator<InspirationActivity> CREATOR = new Parcelable.Creator<InspirationActivity>() {
        public InspirationActivity createFromParcel(Parcel source) {
            return new InspirationActivity(source);
        }

        public InspirationActivity[] newArray(int size) {
            return new InspirationActivity[size];
        }
    };
}
