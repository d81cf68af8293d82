/*
 * Gson model of a goods entry that Android components can also pass as a Parcelable. writeToParcel
 * writes title, photo_url and summary, and the Parcel constructor, reached through CREATOR, reads
 * them back in the same order.
 */
package com.bradalor.inspiration.model.V3;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GoodsEntry  implements Parcelable{
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("photo_url")
    @Expose
    public String photo_url;
    @SerializedName("summary")
    @Expose
    public String[] summary;
    @SerializedName("destination_id")
    @Expose
    public long destinationId;


    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.photo_url);
        dest.writeStringArray(this.summary);
    }

    public GoodsEntry() {
    }

    /**
     * Reads must keep the exact order of the writes in writeToParcel; swapping the two string
     * reads would put each value in the other's field.
     */
    protected GoodsEntry(Parcel in) {
        this.title = in.readString();
        this.photo_url = in.readString();
        this.summary = in.createStringArray();
    }

    public static final Parcelable.Creator<GoodsEntry> CREATOR = new Parcelable.Creator<GoodsEntry>() {
        public GoodsEntry createFromParcel(Parcel source) {
            return new GoodsEntry(source);
        }

        public GoodsEntry[] newArray(int size) {
            return new GoodsEntry[size];
        }
    };
}
