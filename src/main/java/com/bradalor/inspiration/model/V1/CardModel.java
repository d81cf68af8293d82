/*
 * Holds one inspiration card as read from JSON and passed between screens. Gson sets the exposed
 * fields by their serialized names. writeToParcel and the Parcel constructor copy the fields in
 * one fixed order, and CREATOR is what Android calls to rebuild a card from a Parcel.
 */
package com.bradalor.inspiration.model.V1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Inspiration card as listed (nearby cards, card lists, share). Gson fills the exposed fields, and
 * Parcelable carries it between screens.
 */
public class CardModel implements Parcelable {

    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("topic")
    @Expose
    public String topic;
    @SerializedName("summary")
    @Expose
    public String summary;
    @SerializedName("introduce")
    @Expose
    public String introduce;
    @SerializedName("visit_tip")
    @Expose
    public String visit_tip;
    @SerializedName("cropping_url")
    @Expose
    public String cropping_url;
    /**
     * Written as a nested Parcelable that carries its class name, so reading it back needs Photo's
     * class loader.
     */
    @SerializedName("photo")
    @Expose
    public Photo photo;
    @SerializedName("wishes_count")
    @Expose
    public int wishes_count;
    @SerializedName("user_activities_count")
    @Expose
    public int user_activities_count;
    @SerializedName("icon_type")
    @Expose
    public int icon_type;
    /**
     * Sent with writeTypedList and read back with POIModel.CREATOR, so a null list comes back null
     * and each element must be a POIModel.
     */
    @SerializedName("pois")
    @Expose
    public List<POIModel> pois;

    /**
     * An empty card that can be filled field by field; Gson can also create instances through it.
     */
    public CardModel() {
    }

    /**
     * Returns null instead of throwing when pois is null or empty.
     */
    public POIModel getFirstPoi() {
        return pois == null || pois.size() == 0 ? null : pois.get(0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor field for field.
        dest.writeLong(this.id);
        dest.writeString(this.topic);
        dest.writeString(this.summary);
        dest.writeString(this.introduce);
        dest.writeString(this.visit_tip);
        dest.writeString(this.cropping_url);
        dest.writeParcelable(this.photo, flags);
        dest.writeInt(this.wishes_count);
        dest.writeInt(this.user_activities_count);
        dest.writeInt(this.icon_type);
        dest.writeTypedList(this.pois);
    }

    /**
     * Builds a new card from the values written by writeToParcel; photo and pois come back as new
     * objects rebuilt from the parcel, not the ones that were written.
     */
    protected CardModel(Parcel in) {
        this.id = in.readLong();
        this.topic = in.readString();
        this.summary = in.readString();
        this.introduce = in.readString();
        this.visit_tip = in.readString();
        this.cropping_url = in.readString();
        this.photo = in.readParcelable(Photo.class.getClassLoader());
        this.wishes_count = in.readInt();
        this.user_activities_count = in.readInt();
        this.icon_type = in.readInt();
        this.pois = in.createTypedArrayList(POIModel.CREATOR);
    }

    public static final Creator<CardModel> CREATOR = new Creator<CardModel>() {
        @Override
        public CardModel createFromParcel(Parcel source) {
            return new CardModel(source);
        }

        @Override
        public CardModel[] newArray(int size) {
            // Returns an empty array of the requested size for the framework to fill.
            return new CardModel[size];
        }
    };
}
