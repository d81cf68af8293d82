/*
 * Holds one search result as a flat set of optional fields: names, text, counts, ids, coordinates,
 * photos, a wiki destination and plan days. Gson fills whichever of these the JSON carries.
 * getDestination copies the place fields into a new Destination. writeToParcel and the protected
 * Parcel constructor move all 29 fields in one shared fixed order, and CREATOR hands that
 * constructor to the framework.
 */
package com.bradalor.inspiration.model.V2.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.wiki.WikiDestination;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchBaseItem implements Parcelable {

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("name_zh_cn")
    public String name_zh_cn;

    /**
     * WIKI 存储背景图的字段
     */
    @Expose
    @SerializedName("image_url")
    public String image_url;

    @Expose
    @SerializedName("name_en")
    public String name_en;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("summary")
    public String summary;

    @Expose
    @SerializedName("category_type")
    public int category_type;

    @Expose
    @SerializedName("authors_count")
    public int authors_count;

    @Expose
    @SerializedName("wiki_destination")
    public WikiDestination wiki_destination;


    @Expose
    @SerializedName("photo")
    public Photo photo;

    @Expose
    @SerializedName("photo_url")
    public String photo_url;

    @Expose
    @SerializedName("inspiration_activities_count")
    public int inspiration_activities_count;

    @Expose
    @SerializedName("activity_collections_count")
    public int activity_collections_count;

    @Expose
    @SerializedName("wishes_count")
    public int wishes_count;

    @Expose
    @SerializedName("topic")
    public String topic;

    /**
     * This list is bound to the JSON key "contents", not to its Java name. Its Photo elements are
     * parcelled through Photo.CREATOR.
     */
    @Expose
    @SerializedName("contents")
    public List<Photo> userActivityPhotos;

    @Expose
    @SerializedName("gender")
    public int gender;

    @Expose
    @SerializedName("level")
    public int level;

    @Expose
    @SerializedName("introduce")
    public String introduce;

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("parent_id")
    public long parent_id;

    @Expose
    @SerializedName("district_id")
    public long district_id;

    @Expose
    @SerializedName("destination_id")
    public long destination_id;

    @Expose
    @SerializedName("name")
    public String name;

    /**
     * lat and lng are boxed Doubles, so a coordinate absent from the JSON stays null rather than
     * becoming 0.0. writeValue keeps that null through the parcel.
     */
    @Expose
    @SerializedName("lat")
    public Double lat;

    @Expose
    @SerializedName("lng")
    public Double lng;

    @Expose
    @SerializedName("time_cost")
    public String time_cost;

    /**
     * days_count is a String, both in the JSON binding and in the parcel.
     */
    @Expose
    @SerializedName("days_count")
    public String days_count;

    @Expose
    @SerializedName("days")
    public List<PlanDay> days;

    public Destination getDestination() {
        // Builds a new Destination on every call from only id, name, name_en and photo_url.
        // destination_id, the coordinates and all other item fields are not copied. The
        // Destination's other fields keep whatever its no-argument constructor sets.
        Destination destination = new Destination();
        destination.id = this.id;
        destination.name = this.name;
        destination.name_en = this.name_en;
        destination.photo_url = this.photo_url;
        return destination;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order follows the field declarations except for name_en, which comes right after
        // name, not after name_zh_cn. The Parcel constructor reads name_en at that same later
        // spot, so both must move together.
        dest.writeString(this.title);
        dest.writeString(this.name_zh_cn);
        dest.writeString(this.image_url);
        dest.writeString(this.description);
        dest.writeString(this.summary);
        dest.writeInt(this.category_type);
        dest.writeInt(this.authors_count);
        // wiki_destination and photo are nested Parcelables. writeParcelable stores their class so
        // the reader can use each class's loader, and null values come back as null.
        dest.writeParcelable(this.wiki_destination, flags);
        dest.writeParcelable(this.photo, flags);
        dest.writeString(this.photo_url);
        dest.writeInt(this.inspiration_activities_count);
        dest.writeInt(this.activity_collections_count);
        dest.writeInt(this.wishes_count);
        dest.writeString(this.topic);
        // writeTypedList writes a null list as length -1. So a null userActivityPhotos or days
        // comes back null, not empty.
        dest.writeTypedList(this.userActivityPhotos);
        dest.writeInt(this.gender);
        dest.writeInt(this.level);
        dest.writeString(this.introduce);
        // The four ids are primitive longs, so an id missing from the JSON is parcelled as 0.
        dest.writeLong(this.id);
        dest.writeLong(this.parent_id);
        dest.writeLong(this.district_id);
        dest.writeLong(this.destination_id);
        dest.writeString(this.name);
        dest.writeString(this.name_en);
        dest.writeValue(this.lat);
        dest.writeValue(this.lng);
        dest.writeString(this.time_cost);
        dest.writeString(this.days_count);
        dest.writeTypedList(this.days);
    }

    public SearchBaseItem() {
    }

    /**
     * Reads the same 29 values in the same order as writeToParcel. A skipped or reordered line
     * makes every later field take the wrong data.
     */
    protected SearchBaseItem(Parcel in) {
        this.title = in.readString();
        this.name_zh_cn = in.readString();
        this.image_url = in.readString();
        this.description = in.readString();
        this.summary = in.readString();
        this.category_type = in.readInt();
        this.authors_count = in.readInt();
        this.wiki_destination = in.readParcelable(WikiDestination.class.getClassLoader());
        this.photo = in.readParcelable(Photo.class.getClassLoader());
        this.photo_url = in.readString();
        this.inspiration_activities_count = in.readInt();
        this.activity_collections_count = in.readInt();
        this.wishes_count = in.readInt();
        this.topic = in.readString();
        this.userActivityPhotos = in.createTypedArrayList(Photo.CREATOR);
        this.gender = in.readInt();
        this.level = in.readInt();
        this.introduce = in.readString();
        this.id = in.readLong();
        this.parent_id = in.readLong();
        this.district_id = in.readLong();
        this.destination_id = in.readLong();
        this.name = in.readString();
        this.name_en = in.readString();
        this.lat = (Double) in.readValue(Double.class.getClassLoader());
        this.lng = (Double) in.readValue(Double.class.getClassLoader());
        this.time_cost = in.readString();
        this.days_count = in.readString();
        this.days = in.createTypedArrayList(PlanDay.CREATOR);
    }

    public static final Creator<SearchBaseItem> CREATOR = new Creator<SearchBaseItem>() {
        @Override
        public SearchBaseItem createFromParcel(Parcel source) {
            return new SearchBaseItem(source);
        }

        @Override
        public SearchBaseItem[] newArray(int size) {
            return new SearchBaseItem[size];
        }
    };
}
