/*
 * Groups destinations into four region lists (asia, europe, china and other). Gson fills them, and
 * the object is carried between components as a Parcelable.
 */
package com.bradalor.inspiration.model.V1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DestinationTempObject implements Parcelable {
    @SerializedName("asia")
    @Expose
    public List<Destination> asia;
    @SerializedName("europe")
    @Expose
    public List<Destination> europe;
    @SerializedName("china")
    @Expose
    public List<Destination> china;
    @SerializedName("other")
    @Expose
    public List<Destination> other;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four lists in declaration order with writeTypedList. The Parcel constructor reads
     * them back in that same order with Destination.CREATOR, and a null list comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(asia);
        dest.writeTypedList(europe);
        dest.writeTypedList(china);
        dest.writeTypedList(other);
    }

    /**
     * This is the only constructor declared, and it is protected, so other code gets instances
     * through CREATOR or Gson.
     */
    protected DestinationTempObject(Parcel in) {
        this.asia = in.createTypedArrayList(Destination.CREATOR);
        this.europe = in.createTypedArrayList(Destination.CREATOR);
        this.china = in.createTypedArrayList(Destination.CREATOR);
        this.other = in.createTypedArrayList(Destination.CREATOR);
    }

    public static final Parcelable.Creator<DestinationTempObject> CREATOR = new Parcelable.Creator<DestinationTempObject>() {
        @Override
        public DestinationTempObject createFromParcel(Parcel in) {
            return new DestinationTempObject(in);
        }

        @Override
        public DestinationTempObject[] newArray(int size) {
            return new DestinationTempObject[size];
        }
    };
}
