/*
 * Describes one wiki destination by id, Chinese and English names, child count and image, and
 * passes it between components as a Parcelable.
 */
package com.bradalor.inspiration.model.V2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WikiDestination implements Parcelable {


    /**
     * name_zh_cn : 奥斯陆
     * id : 7958
     * name_en : Oslo
     * children_count : 0
     */
    @SerializedName("id")
    @Expose
    public long id;

    @SerializedName("name_zh_cn")
    @Expose
    public String name_zh_cn;
    @SerializedName("name_en")
    @Expose
    public String name_en;
    @SerializedName("children_count")
    @Expose
    public int children_count;
    @SerializedName("image_url")
    @Expose
    public String image_url;


    public WikiDestination() {
    }


    /**
     * Reads id, both names, image_url and then children_count, which is the order writeToParcel
     * uses rather than the field declaration order; swapping any pair of strings would silently
     * exchange their values.
     */
    protected WikiDestination(Parcel in) {
        this.id = in.readLong();
        this.name_zh_cn = in.readString();
        this.name_en = in.readString();
        this.image_url = in.readString();
        this.children_count = in.readInt();
    }

    public static final Creator<WikiDestination> CREATOR = new Creator<WikiDestination>() {
        @Override
        public WikiDestination createFromParcel(Parcel in) {
            return new WikiDestination(in);
        }

        @Override
        public WikiDestination[] newArray(int size) {
            return new WikiDestination[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor exactly; children_count comes last here even though
        // it is declared before image_url.
        dest.writeLong(id);
        dest.writeString(this.name_zh_cn);
        dest.writeString(this.name_en);
        dest.writeString(this.image_url);
        dest.writeInt(this.children_count);
    }
}
