/*
 * Holds a wiki child page, its title and its sections, as Gson reads them, and flattens the whole
 * list of sections into a Parcel along with it so the detail fragment receives them together.
 */
package com.bradalor.inspiration.model.V2.wiki;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Child page of a wiki page: a titled group of sections. It travels to the detail fragment as a
 * Parcelable.
 */
public class WikiPageChild implements Parcelable {
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("sections")
    private List<WikiSection> sections;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<WikiSection> getSections() {
        return sections;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        // writeTypedList writes each section through its own writeToParcel without class names,
        // and a null list as a marker that reads back as null.
        dest.writeTypedList(this.sections);
    }

    public WikiPageChild() {
    }

    protected WikiPageChild(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        // WikiSection.CREATOR is needed here because the typed list carries no class names.
        this.sections = in.createTypedArrayList(WikiSection.CREATOR);
    }

    /**
     * Parcel looks up this field to rebuild the child page.
     */
    public static final Parcelable.Creator<WikiPageChild> CREATOR = new Parcelable.Creator<WikiPageChild>() {
        public WikiPageChild createFromParcel(Parcel source) {
            return new WikiPageChild(source);
        }

        public WikiPageChild[] newArray(int size) {
            return new WikiPageChild[size];
        }
    };
}
