/*
 * Represents one user activity post, read from JSON by Gson and passed between components as a
 * Parcelable. It holds text, counters, photos, districts, categories, a POI, an author and a
 * linked inspiration activity. Helper methods parse the made_at and created_at strings as UTC
 * timestamps and pick districts from the list. getTags builds one ordered, mixed list of category,
 * district, POI and month tags on first use and caches it in a field that is never parcelled, so
 * it is rebuilt after unparcelling. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.bradalor.inspiration.model.V1;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V1.destination.District;
import com.bradalor.inspiration.model.V2.InspirationActivity;
import com.bradalor.inspiration.utils.DateUtils;
import com.bradalor.inspiration.utils.StringUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserActivityModel implements Parcelable {

    @SerializedName("id")
    @Expose
    public long id;

    @SerializedName("made_at")
    @Expose
    public String madeAt;

    @SerializedName("topic")
    @Expose
    public String topic;

    @SerializedName("summary")
    @Expose
    public String summary;
    @SerializedName("description")
    @Expose
    public String desc;

    @SerializedName("contents_count")
    @Expose
    public long contentsCount;
    @SerializedName("district_id")
    @Expose
    public long district_id;
    /**
     * Boxed, unlike district_id, so a missing poi_id stays null; for that reason it is written
     * with writeValue rather than writeLong.
     */
    @SerializedName("poi_id")
    @Expose
    public Long poi_id;
    @SerializedName("created_at")
    @Expose
    public String created_at;

    @SerializedName("photo")
    @Expose
    public Photo photo;

    @SerializedName("contents")
    @Expose
    public List<Photo> photos;
    @SerializedName("districts")
    @Expose
    public List<District> districts;
    @SerializedName("categories")
    @Expose
    public List<Category> categories;
    @SerializedName("user")
    @Expose
    public UserModel user;

    @SerializedName("inspiration_activity_id")
    @Expose
    public long inspiration_activity_id;

    @SerializedName("likes_count")
    @Expose
    public long likesCount;
    @SerializedName("comments_count")
    @Expose
    public long commentsCount;

    @SerializedName("favorites_count")
    @Expose
    public long favorites_count;

    @SerializedName("current_user_liked")
    @Expose
    public boolean current_user_liked;

    @SerializedName("current_user_commented")
    @Expose
    public boolean current_user_commented;

    @SerializedName("current_user_favorited")
    @Expose
    public boolean current_user_favorited;

    @SerializedName("poi")
    @Expose
    public POIModel poi;

    @SerializedName("inspiration_activity")
    @Expose
    public InspirationActivity inspiration_activity;

    public String fromView;

    @SerializedName("from")
    @Expose
    public String from;

    @SerializedName("district")
    @Expose
    public District district;

    @SerializedName("parent_district_id")
    @Expose
    public long parent_district_id;

    @SerializedName("parent_district_count")
    @Expose
    public long parent_district_count;

    /**
     * Cache for getTags; null until the first call and never parcelled.
     */
    private List<Object> tags;

    public String listDisplayDestination;

    /**
     * True only when the parent count exceeds 1 and the district list is non-empty. For example,
     * count 2 with one district gives true, and count 1 gives false whatever the list holds.
     */
    public boolean hasMoreTrips(){
        return parent_district_count > 1 && getFirstDistrict() != null;
    }

    /**
     * Null for a null or empty list; getLastDistrict below follows the same rule.
     */
    public District getFirstDistrict() {
        return districts != null && districts.size() != 0 ? districts.get(0) : null;
    }

    public District getLastDistrict() {
        return districts != null && districts.size() != 0 ? districts.get(districts.size() - 1) : null;
    }

    /**
     * Expects an ISO form with milliseconds and a literal Z, read in UTC. getTags treats a null
     * result as no month tag.
     */
    public Date getMadeAtDate(){
        return DateUtils.stringtoDate(madeAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC");
    }
    /**
     * Same parse as getMadeAtDate, reduced to epoch milliseconds; a null parse result gives 0
     * instead of null.
     */
    public long getMadeTime(){
        Date date = DateUtils.stringtoDate(madeAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC");
        return date != null ?date.getTime():0;
    }

    /**
     * Same conversion for created_at, also 0 when the parse gives null.
     */
    public long getCreateTime(){
        Date date = DateUtils.stringtoDate(created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC");
        return date != null ?date.getTime():0;
    }

    public UserActivityModel(){}

    /**
     * Built once and cached. tags is private and never reset in this class, so changes to
     * categories, districts, poi or madeAt after the first call are not reflected.
     */
    public List<Object> getTags(){
        if (tags == null) {
            tags = new ArrayList<>();
            List<Object> activities = new ArrayList<>();
            List<Object> officials = new ArrayList<>();
            List<Object> customizes = new ArrayList<>();
            if (categories != null) {
                for (Category category : categories) {
                    // Normalises a null or empty type to an empty string in place. This changes
                    // the Category object inside categories and keeps the equalsIgnoreCase calls
                    // below from hitting null.
                    if (StringUtil.emptyOrNull(category.category_type)) {
                        category.category_type = "";
                    }
                    // Matching ignores case, so "Activity" or "OFFICIAL" are grouped too; any
                    // other type, including the empty one, goes to customizes.
                    if (category.category_type.equalsIgnoreCase("activity")) {
                        activities.add(category);
                    } else if (category.category_type.equalsIgnoreCase("official")) {
                        officials.add(category);
                    } else {
                        customizes.add(category);
                    }
                }
            }
            // The final order is activity categories, every district, the POI, official
            // categories, other categories, then the month tag. For example, one official
            // category, two districts and no POI give district, district, official, month.
            tags.addAll(activities);
            if (districts != null) {
                tags.addAll(districts);
            }
            if (poi != null) {
                tags.add(poi);
            }
            tags.addAll(officials);
            tags.addAll(customizes);
            Date date = getMadeAtDate();
            if (date != null) {
                // The month number is whatever DateUtils.getMonth returns for the date and becomes
                // the synthetic category's id. Its name is the int overload's result with a fixed
                // suffix appended.
                int month = DateUtils.getMonth(date);
                Category category = new Category();
                category.category_type = "month";
                category.id = month;
                category.name = String.format("%s月", DateUtils.getMonth(month));
                tags.add(category);
            }
        }
        return tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.madeAt);
        dest.writeString(this.topic);
        dest.writeString(this.summary);
        dest.writeString(this.desc);
        dest.writeLong(this.contentsCount);
        dest.writeLong(this.district_id);
        dest.writeValue(this.poi_id);
        dest.writeString(this.created_at);
        dest.writeParcelable(this.photo, flags);
        // writeTypedList accepts null lists and createTypedArrayList reads them back as null, so
        // an absent list stays absent rather than becoming empty.
        dest.writeTypedList(this.photos);
        dest.writeTypedList(this.districts);
        dest.writeTypedList(this.categories);
        dest.writeParcelable(this.user, flags);
        dest.writeLong(this.inspiration_activity_id);
        dest.writeLong(this.likesCount);
        dest.writeLong(this.commentsCount);
        dest.writeLong(this.favorites_count);
        dest.writeByte(current_user_liked ? (byte) 1 : (byte) 0);
        dest.writeByte(current_user_commented ? (byte) 1 : (byte) 0);
        dest.writeByte(current_user_favorited ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.poi, flags);
        dest.writeParcelable(this.inspiration_activity, flags);
        dest.writeString(this.fromView);
        dest.writeString(this.from);
        dest.writeParcelable(this.district, flags);
        dest.writeLong(this.parent_district_id);
        dest.writeLong(this.parent_district_count);
        // listDisplayDestination is the last value written; a new field appended after it must be
        // read at the same point at the end of the constructor.
        dest.writeString(this.listDisplayDestination);
    }

    protected UserActivityModel(Parcel in) {
        this.id = in.readLong();
        this.madeAt = in.readString();
        this.topic = in.readString();
        this.summary = in.readString();
        this.desc = in.readString();
        this.contentsCount = in.readLong();
        this.district_id = in.readLong();
        // Pairs with writeValue; the cast is needed because readValue returns Object.
        this.poi_id = (Long) in.readValue(Long.class.getClassLoader());
        this.created_at = in.readString();
        this.photo = in.readParcelable(Photo.class.getClassLoader());
        this.photos = in.createTypedArrayList(Photo.CREATOR);
        this.districts = in.createTypedArrayList(District.CREATOR);
        this.categories = in.createTypedArrayList(Category.CREATOR);
        this.user = in.readParcelable(UserModel.class.getClassLoader());
        this.inspiration_activity_id = in.readLong();
        this.likesCount = in.readLong();
        this.commentsCount = in.readLong();
        this.favorites_count = in.readLong();
        this.current_user_liked = in.readByte() != 0;
        this.current_user_commented = in.readByte() != 0;
        this.current_user_favorited = in.readByte() != 0;
        this.poi = in.readParcelable(POIModel.class.getClassLoader());
        this.inspiration_activity = in.readParcelable(InspirationActivity.class.getClassLoader());
        this.fromView = in.readString();
        this.from = in.readString();
        this.district = in.readParcelable(District.class.getClassLoader());
        this.parent_district_id = in.readLong();
        this.parent_district_count = in.readLong();
        this.listDisplayDestination = in.readString();
    }

    public static final Parcelable.Creator<UserActivityModel> CREATOR = new Parcelable.Creator<UserActivityModel>() {
        @Override
        public UserActivityModel createFromParcel(Parcel source) {
            return new UserActivityModel(source);
        }

        @Override
        public UserActivityModel[] newArray(int size) {
            return new UserActivityModel[size];
        }
    };
}
