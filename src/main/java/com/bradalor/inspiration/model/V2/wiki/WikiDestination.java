/*
 * Holds a destination record whose public fields Gson binds from the snake_case JSON keys named in
 * @SerializedName. It is a Parcelable so it can be nested inside PageObject parcels. Its fields
 * are written and read in one fixed order.
 */
package com.bradalor.inspiration.model.V2.wiki;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WikiDestination implements Parcelable {
    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("summary")
    public String summary;

    @Expose
    @SerializedName("name_zh_cn")
    public String name_zh_cn;

    @Expose
    @SerializedName("name_en")
    public String name_en;

    @Expose
    @SerializedName("image_url")
    public String image_url;

    @Expose
    @SerializedName("children_count")
    public int children_count;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, title, summary, name_zh_cn, name_en, image_url, children_count.
        // The Parcel constructor must read this same sequence, or later fields get the wrong
        // values.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeString(this.name_zh_cn);
        dest.writeString(this.name_en);
        dest.writeString(this.image_url);
        dest.writeInt(this.children_count);
    }

    public WikiDestination() {
    }

    /**
     * Protected, so CREATOR and subclasses can build an instance from a Parcel; it reads the
     * fields back in writeToParcel's order.
     */
    protected WikiDestination(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.summary = in.readString();
        this.name_zh_cn = in.readString();
        this.name_en = in.readString();
        this.image_url = in.readString();
        this.children_count = in.readInt();
    }

    /**
     * Android finds this field by name; PageObject's readParcelable goes through it to rebuild the
     * nested destination.
     */
    public static final Parcelable.Creator<WikiDestination> CREATOR = new Parcelable.Creator<WikiDestination>() {
        public WikiDestination createFromParcel(Parcel source) {
            return new WikiDestination(source);
        }

        public WikiDestination[] newArray(int size) {
            return new WikiDestination[size];
        }
    };
}
