package com.bradalor.inspiration.model.V1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Tag or category of a trip or card. category_type is, for example, "activity", "official" or the
 * local "month" tag built by UserActivityModel.getTags.
 */
public class Category implements Parcelable {

    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("category_type")
    @Expose
    public String category_type;

    public Category() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.category_type);
    }

    protected Category(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.category_type = in.readString();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * The name: TripCreateFragment joins the chosen tags with StringUtil.join.
     */
    @Override
    public String toString() {
        return name;
    }
}
