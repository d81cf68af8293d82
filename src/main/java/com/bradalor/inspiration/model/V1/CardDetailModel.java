/*
 * Full detail of one card as returned by the server. It holds text fields, a photo, location
 * (district, destination, address), counts, the current user's wish and completion flags, and
 * related lists of collections, POIs, wiki pages and products. Gson fills it from JSON, and the
 * hand-written Parcelable code lets it be passed whole between Android components. writeToParcel
 * and the Parcel constructor walk the fields in the same sequence, which is the declaration order,
 * and that sequence is the only thing tying the two together.
 */
package com.bradalor.inspiration.model.V1;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V1.destination.District;
import com.bradalor.inspiration.model.V2.ProductModel;
import com.bradalor.inspiration.model.V2.wiki.PageObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardDetailModel implements Parcelable {
    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("wishes_count")
    @Expose
    public int wishes_count;
    @SerializedName("photo")
    @Expose
    public Photo photo;
    @SerializedName("cropping_url")
    @Expose
    public String cropping_url;
    @SerializedName("topic")
    @Expose
    public String topic;
    @SerializedName("summary")
    @Expose
    public String summary;
    @SerializedName("introduce")
    @Expose
    public String introduce;
    @SerializedName("tip")
    @Expose
    public String tip;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("district")
    @Expose
    public District district;
    @SerializedName("destination")
    @Expose
    public Destination destination;
    @SerializedName("user_activities_count")
    @Expose
    public int user_activities_count;
    @SerializedName("highlight_user_activities_count")
    @Expose
    public int highlight_user_activities_count;
    @SerializedName("user_activity")
    @Expose
    public UserActivityModel user_activity;
    @SerializedName("wished")
    @Expose
    public boolean wished;
    @SerializedName("user")
    @Expose
    public UserModel user;
    @SerializedName("activity_collections")
    @Expose
    public List<ActivityCollection> activity_collections;
    @SerializedName("activity_category")
    @Expose
    public Category activity_category;
    @SerializedName("pois")
    @Expose
    public List<POIModel> pois;
    @SerializedName("wiki_pages")
    @Expose
    public List<PageObject> wiki_pages;
    @SerializedName("visit_tip")
    @Expose
    public String visit_tip;
    @SerializedName("current_user_completed")
    @Expose
    public boolean current_user_completed;
    @SerializedName("poi_products")
    @Expose
    public List<ProductModel> poi_products;

    public CardDetailModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each nested object is written with writeParcelable, which records its class name so that
     * readParcelable can find the matching CREATOR; the flags argument is passed on unchanged.
     * Lists use writeTypedList, which writes a count and then each element, or -1 for a null list.
     * As a result, createTypedArrayList returns null for a list that was null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.wishes_count);
        dest.writeParcelable(this.photo, flags);
        dest.writeString(this.cropping_url);
        dest.writeString(this.topic);
        dest.writeString(this.summary);
        dest.writeString(this.introduce);
        dest.writeString(this.tip);
        dest.writeString(this.address);
        dest.writeParcelable(this.district, flags);
        dest.writeParcelable(this.destination, flags);
        dest.writeInt(this.user_activities_count);
        dest.writeInt(this.highlight_user_activities_count);
        dest.writeParcelable(this.user_activity, flags);
        // Booleans travel as one byte, 1 for true and 0 for false. The constructor treats any
        // non-zero byte as true.
        dest.writeByte(wished ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.user, flags);
        dest.writeTypedList(activity_collections);
        dest.writeParcelable(this.activity_category, flags);
        dest.writeTypedList(pois);
        dest.writeTypedList(wiki_pages);
        dest.writeString(this.visit_tip);
        dest.writeByte(this.current_user_completed ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.poi_products);
    }

    /**
     * Rebuilds the card from a parcel written by writeToParcel, so each read must match the write
     * at the same position. For example, swapping summary and introduce on one side only would put
     * the introduction text into summary with no error. Reading an int where a string was written
     * misaligns every later field.
     */
    protected CardDetailModel(Parcel in) {
        this.id = in.readLong();
        this.wishes_count = in.readInt();
        this.photo = in.readParcelable(Photo.class.getClassLoader());
        this.cropping_url = in.readString();
        this.topic = in.readString();
        this.summary = in.readString();
        this.introduce = in.readString();
        this.tip = in.readString();
        this.address = in.readString();
        // Nested objects are looked up with the class loader of their declared type.
        this.district = in.readParcelable(District.class.getClassLoader());
        this.destination = in.readParcelable(Destination.class.getClassLoader());
        this.user_activities_count = in.readInt();
        this.highlight_user_activities_count = in.readInt();
        this.user_activity = in.readParcelable(UserActivityModel.class.getClassLoader());
        this.wished = in.readByte() != 0;
        this.user = in.readParcelable(UserModel.class.getClassLoader());
        // Element types are rebuilt through their own CREATOR, so ActivityCollection, POIModel,
        // PageObject and ProductModel must each implement Parcelable.
        this.activity_collections = in.createTypedArrayList(ActivityCollection.CREATOR);
        this.activity_category = in.readParcelable(Category.class.getClassLoader());
        this.pois = in.createTypedArrayList(POIModel.CREATOR);
        this.wiki_pages = in.createTypedArrayList(PageObject.CREATOR);
        this.visit_tip = in.readString();
        this.current_user_completed = in.readByte() != 0;
        this.poi_products = in.createTypedArrayList(ProductModel.CREATOR);
    }

    public static final Parcelable.Creator<CardDetailModel> CREATOR = new Parcelable.Creator<CardDetailModel>() {
        @Override
        public CardDetailModel createFromParcel(Parcel source) {
            return new CardDetailModel(source);
        }

        @Override
        public CardDetailModel[] newArray(int size) {
            return new CardDetailModel[size];
        }
    };
}
