/*
 * Holds one destination as read from JSON and passed between screens. Gson sets the exposed
 * fields, and writeToParcel and the Parcel constructor copy them in one fixed order. The nullable
 * coordinates and poi id go through writeValue and readValue so that null survives the round trip.
 * location and getHomeDestination build a map point and a home-screen record from the same fields,
 * and equality in lists and sets depends on id alone.
 */
package com.bradalor.inspiration.model.V1;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V2.HomeDestination;
import com.bradalor.inspiration.model.V2.wiki.PageObject;
import com.bradalor.inspiration.model.V2.wiki.WikiDestination;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Destination from the API (search hits, plans, cards, wiki). Gson fills the exposed fields, and
 * Parcelable carries it between screens. Two destinations are equal when their ids are equal.
 */
public class Destination implements Parcelable {

    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("name_en")
    @Expose
    public String name_en;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("summary")
    @Expose
    public String summary;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("photo_url")
    @Expose
    public String photo_url;
    @SerializedName("photo")
    @Expose
    public Photo photo;
    /**
     * Boxed so that a destination without coordinates keeps null here; hasLocation tells the two
     * cases apart.
     */
    @SerializedName("lat")
    @Expose
    public Double lat;
    @SerializedName("lng")
    @Expose
    public Double lng;
    /**
     * A primitive, so a value missing from the JSON stays 0 rather than null.
     */
    @SerializedName("district_id")
    @Expose
    public long district_id;
    /**
     * Boxed so that a missing poi id stays null, as in UserActivityModel.poi_id.
     */
    @SerializedName("poi_id")
    @Expose
    public Long poi_id;
    @SerializedName("inspiration_activities_count")
    @Expose
    public int inspiration_activities_count;
    @SerializedName("is_in_grouping")
    @Expose
    public boolean is_in_grouping;
    @SerializedName("travel_tip")
    @Expose
    public String travel_tip;
    @SerializedName("visit_tip")
    @Expose
    public String visit_tip;
    @SerializedName("wiki_page")
    @Expose
    public PageObject wiki_page;
    /**
     * Sent with writeTypedList, so a null list comes back null and each element must be a
     * WikiDestination.
     */
    @SerializedName("wiki_destinations")
    @Expose
    public List<WikiDestination> wiki_destinations;
    /**
     * The query text of a search hint row.
     */
    @SerializedName("q")
    @Expose
    public String q;

    public Destination() {
    }

    /**
     * True when both coordinates are present.
     */
    public boolean hasLocation() {
        return lat != null && lng != null;
    }

    /**
     * The coordinates as a LatLng, or null when hasLocation is false.
     */
    public LatLng location() {
        return hasLocation() ? new LatLng(lat, lng) : null;
    }

    /**
     * Builds a new HomeDestination with the fields the home history row shows.
     */
    public HomeDestination getHomeDestination() {
        // Only the fields set below are copied; title, description, photo, tips, district_id,
        // poi_id and the wiki fields are not carried over.
        HomeDestination homeDestination = new HomeDestination();
        homeDestination.id = id;
        homeDestination.name = name;
        homeDestination.name_en = name_en;
        homeDestination.photo_url = photo_url;
        // The coordinates are narrowed from double to float, which keeps about seven significant
        // digits, and a missing coordinate is passed on as null.
        homeDestination.lat = lat != null ? lat.floatValue() : null;
        homeDestination.lng = lng != null ? lng.floatValue() : null;
        homeDestination.summary = summary;
        homeDestination.is_in_grouping = is_in_grouping;
        homeDestination.inspiration_activities_count = inspiration_activities_count;
        return homeDestination;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain Destination, even with the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Only id is compared, so two copies of one destination with different names or photos
        // still match in contains, indexOf and remove.
        return id == ((Destination) o).id;
    }

    @Override
    public int hashCode() {
        // Mixes the two halves of id the way Long.hashCode does, which keeps it consistent with
        // equals. For example, id 5 gives 5, and id 4294967297 (2^32 + 1) gives 4294967297 ^ 1 =
        // 4294967296, whose low 32 bits are 0.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor field for field.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.name_en);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeString(this.description);
        dest.writeString(this.photo_url);
        dest.writeParcelable(this.photo, flags);
        // writeValue stores a type tag before each value, so readValue gives back null for a null
        // coordinate or poi id instead of 0.
        dest.writeValue(this.lat);
        dest.writeValue(this.lng);
        dest.writeLong(this.district_id);
        dest.writeValue(this.poi_id);
        dest.writeInt(this.inspiration_activities_count);
        // The flag is sent as one byte; the reader treats any non-zero byte as true.
        dest.writeByte(is_in_grouping ? (byte) 1 : (byte) 0);
        dest.writeString(this.travel_tip);
        dest.writeString(this.visit_tip);
        dest.writeParcelable(this.wiki_page, flags);
        dest.writeTypedList(this.wiki_destinations);
        dest.writeString(this.q);
    }

    /**
     * Each read matches the kind of write: readValue for the boxed fields, readByte for the flag,
     * and readParcelable with the matching class loader for photo and wiki_page.
     */
    protected Destination(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.name_en = in.readString();
        this.title = in.readString();
        this.summary = in.readString();
        this.description = in.readString();
        this.photo_url = in.readString();
        this.photo = in.readParcelable(Photo.class.getClassLoader());
        this.lat = (Double) in.readValue(Double.class.getClassLoader());
        this.lng = (Double) in.readValue(Double.class.getClassLoader());
        this.district_id = in.readLong();
        this.poi_id = (Long) in.readValue(Long.class.getClassLoader());
        this.inspiration_activities_count = in.readInt();
        this.is_in_grouping = in.readByte() != 0;
        this.travel_tip = in.readString();
        this.visit_tip = in.readString();
        this.wiki_page = in.readParcelable(PageObject.class.getClassLoader());
        this.wiki_destinations = in.createTypedArrayList(WikiDestination.CREATOR);
        this.q = in.readString();
    }

    /**
     * Android calls this to rebuild a Destination from a Parcel, for example when one arrives in
     * an Intent or a Bundle.
     */
    public static final Creator<Destination> CREATOR = new Creator<Destination>() {
        @Override
        public Destination createFromParcel(Parcel source) {
            return new Destination(source);
        }

        @Override
        public Destination[] newArray(int size) {
            return new Destination[size];
        }
    };
}
