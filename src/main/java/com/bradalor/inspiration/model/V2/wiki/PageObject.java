/*
 * Holds a page record that Gson binds from the snake_case JSON keys named in @SerializedName, and
 * that is passed between Android components as a Parcelable. A page refers to its destination both
 * by destinationId and by an embedded WikiDestination. getCategoryRes turns the numeric
 * categoryType into a drawable icon. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, and Android uses CREATOR to rebuild instances.
 */
package com.bradalor.inspiration.model.V2.wiki;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageObject implements Parcelable {
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("destination_id")
    private long destinationId;

    @Expose
    @SerializedName("category_type")
    private int categoryType;

    @Expose
    @SerializedName("destination")
    private WikiDestination wikiDestination;

    @Expose
    @SerializedName("alias_name")
    private String aliasName;

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    /**
     * Maps categoryType values 0 through 10 to tip icons, so 7 gives tips_food. Any other value,
     * including negatives and 11 or more, gets tips_more.
     */
    public int getCategoryRes(){
        int imgRes = R.drawable.tips_more;
        switch (categoryType){
            case 0:
                imgRes = R.drawable.tips_overview;
                break;
            case 1:
                imgRes = R.drawable.tips_note;
                break;
            case 2:
                imgRes = R.drawable.tips_arrive;
                break;
            case 3:
                imgRes = R.drawable.tips_traffic;
                break;
            case 4:
                imgRes = R.drawable.tips_scenicspots;
                break;
            case 5:
                imgRes = R.drawable.tips_entertainment;
                break;
            case 6:
                imgRes = R.drawable.tips_stay;
                break;
            case 7:
                imgRes = R.drawable.tips_food;
                break;
            case 8:
                imgRes = R.drawable.tips_shopping;
                break;
            case 9:
                imgRes = R.drawable.tips_departure;
                break;
            case 10:
                imgRes = R.drawable.tips_author;
                break;
            default:
                imgRes = R.drawable.tips_more;
        }

        return imgRes;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(long destinationId) {
        this.destinationId = destinationId;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public WikiDestination getWikiDestination() {
        return wikiDestination;
    }

    public void setWikiDestination(WikiDestination wikiDestination) {
        this.wikiDestination = wikiDestination;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, destinationId, title, aliasName, categoryType, then the
        // destination. PageObject(Parcel) reads in this exact sequence, so changing one side alone
        // shifts every later field.
        dest.writeLong(this.id);
        dest.writeLong(this.destinationId);
        dest.writeString(this.title);
        dest.writeString(this.aliasName);
        dest.writeInt(this.categoryType);
        // writeParcelable also accepts a null destination, and readParcelable gives it back as
        // null.
        dest.writeParcelable(this.wikiDestination, flags);
    }

    public PageObject() {
    }

    protected PageObject(Parcel in) {
        this.id = in.readLong();
        this.destinationId = in.readLong();
        this.title = in.readString();
        this.aliasName = in.readString();
        this.categoryType = in.readInt();
        // Passing WikiDestination's class loader lets the nested object's class, and its CREATOR,
        // be found when reading.
        this.wikiDestination = in.readParcelable(WikiDestination.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild PageObjects, and arrays of them, from
     * a Parcel; WikiSection's createTypedArrayList uses it for page lists.
     */
    public static final Parcelable.Creator<PageObject> CREATOR = new Parcelable.Creator<PageObject>() {
        public PageObject createFromParcel(Parcel source) {
            return new PageObject(source);
        }

        // Returns an array of nulls of the requested size, which the caller fills.
        public PageObject[] newArray(int size) {
            return new PageObject[size];
        }
    };
}
