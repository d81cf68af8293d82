/*
 * Models one section of wiki content: a title, a description with a map of user ids, a travel
 * date, lists of pages, attractions, hotels and photos, and a user. Gson binds the exposed fields
 * from JSON. The section then travels as a Parcelable, and each nested list is rebuilt through its
 * element type's CREATOR. A rendered Spanned copy of the description is held in a separate field
 * that is not parcelled.
 */
package com.bradalor.inspiration.model.V2.wiki;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.bradalor.inspiration.model.V1.UserModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WikiSection implements Parcelable {
    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * Typed as HashMap so that writeSerializable can write it and the constructor's cast back to
     * HashMap holds after reading.
     */
    @Expose
    @SerializedName("description_user_ids")
    private HashMap<String, String> descriptionUserIds;

    @Expose
    @SerializedName("travel_date")
    private String travelDate;

    @Expose
    @SerializedName("pages")
    private List<PageObject> mPages;

    @Expose
    @SerializedName("attractions")
    private List<Attraction> attractions;

    @Expose
    @SerializedName("hotels")
    private List<Hotel> hotels;

    @Expose
    @SerializedName("photos")
    private List<WikiPhoto> photos;

    @Expose
    @SerializedName("user")
    private UserModel user;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored map itself, typed as Map, so any change a caller makes shows up in this
     * section.
     */
    public Map<String, String> getDescriptionUserIds() {
        return descriptionUserIds;
    }

    public void setDescriptionUserIds(HashMap<String, String> descriptionUserIds) {
        this.descriptionUserIds = descriptionUserIds;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public List<Attraction> getAttractions() {
        return attractions;
    }

    public void setAttractions(List<Attraction> attractions) {
        this.attractions = attractions;
    }

    public List<Hotel> getHotels() {
        return hotels;
    }

    public void setHotels(List<Hotel> hotels) {
        this.hotels = hotels;
    }

    public List<WikiPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(List<WikiPhoto> photos) {
        this.photos = photos;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    /**
     * Not written to the Parcel, so a section rebuilt from one has this set to null until
     * setDescriptionSpanned is called again.
     */
    private Spanned descriptionSpanned;

    public void setDescriptionSpanned(Spanned descriptionSpanned){
        this.descriptionSpanned = descriptionSpanned;
    }

    public Spanned getDescriptionSpanned(){
        return descriptionSpanned;
    }

    public List<PageObject> getmPages() {
        return mPages;
    }

    public void setmPages(List<PageObject> mPages) {
        this.mPages = mPages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is title, description, user id map, travel date, attractions, pages,
        // hotels, photos, user. Pages come after attractions here, unlike the field declarations,
        // and WikiSection(Parcel) must follow this exact order.
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeSerializable(this.descriptionUserIds);
        dest.writeString(this.travelDate);
        // writeTypedList writes a null list as length -1, and createTypedArrayList reads that back
        // as null, so absent lists stay null.
        dest.writeTypedList(this.attractions);
        dest.writeTypedList(this.mPages);
        dest.writeTypedList(this.hotels);
        dest.writeTypedList(this.photos);
        // The user is written with flags 0 rather than the flags passed in.
        dest.writeParcelable(this.user, 0);
    }

    public WikiSection() {
    }

    /**
     * Reads in writeToParcel's order; the unchecked cast works because writeToParcel only ever
     * serializes the HashMap field.
     */
    protected WikiSection(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.descriptionUserIds = (HashMap<String, String>) in.readSerializable();
        this.travelDate = in.readString();
        this.attractions = in.createTypedArrayList(Attraction.CREATOR);
        this.mPages = in.createTypedArrayList(PageObject.CREATOR);
        this.hotels = in.createTypedArrayList(Hotel.CREATOR);
        this.photos = in.createTypedArrayList(WikiPhoto.CREATOR);
        // Passing UserModel's class loader lets the nested user's class, and its CREATOR, be found
        // when reading.
        this.user = in.readParcelable(UserModel.class.getClassLoader());
    }

    /**
     * Android finds this field by name to rebuild WikiSection instances and arrays of them from a
     * Parcel.
     */
    public static final Parcelable.Creator<WikiSection> CREATOR = new Parcelable.Creator<WikiSection>() {
        public WikiSection createFromParcel(Parcel source) {
            return new WikiSection(source);
        }

        public WikiSection[] newArray(int size) {
            return new WikiSection[size];
        }
    };
}
