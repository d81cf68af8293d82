/*
 * Header of a search results section: title, button text, a type string and a count, bound from
 * JSON by Gson. It implements Parcelable by writing the four fields in declaration order and
 * reading them back in that order in the protected constructor. SearchSection reuses that
 * constructor through super.
 */
package com.bradalor.inspiration.model.V2.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchBaseSection implements Parcelable {

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("button_text")
    public String button_text;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("count")
    public int count;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.button_text);
        dest.writeString(this.type);
        dest.writeInt(this.count);
    }

    public SearchBaseSection() {
    }

    protected SearchBaseSection(Parcel in) {
        this.title = in.readString();
        this.button_text = in.readString();
        this.type = in.readString();
        this.count = in.readInt();
    }
}
