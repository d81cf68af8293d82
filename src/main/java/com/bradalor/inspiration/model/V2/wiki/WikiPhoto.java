/*
 * Describes one photo: its pixel width and height, image URL and description, plus two long ids
 * read from note_id and trip_id. Gson binds it from JSON, and it is passed between components as a
 * Parcelable. The fields are protected, so subclasses can reach them directly. WikiSection parcels
 * whole lists of these through writeTypedList and this class's CREATOR.
 */
package com.bradalor.inspiration.model.V2.wiki;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WikiPhoto implements Parcelable {

    /**
     * Width and height are ints that stay 0 when the JSON leaves them out.
     */
    @Expose
    @SerializedName("image_width")
    protected int imageWidth;

    @Expose
    @SerializedName("image_height")
    protected int imageHeight;

    @Expose
    @SerializedName("image_url")
    protected String imageUrl;

    @Expose
    @SerializedName("description")
    protected String description;

    /**
     * The note and trip ids are longs and likewise stay 0 when absent.
     */
    @Expose
    @SerializedName("note_id")
    protected long noteId;

    @Expose
    @SerializedName("trip_id")
    protected long tripId;

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the two ints, then the two strings, then the two longs. WikiPhoto(Parcel) reads
        // in the same order, so any new field must be added to both at the same position.
        dest.writeInt(this.imageWidth);
        dest.writeInt(this.imageHeight);
        dest.writeString(this.imageUrl);
        dest.writeString(this.description);
        dest.writeLong(this.noteId);
        dest.writeLong(this.tripId);
    }

    public WikiPhoto() {
    }

    /**
     * Used by CREATOR; it reads fields back in writeToParcel's order.
     */
    protected WikiPhoto(Parcel in) {
        this.imageWidth = in.readInt();
        this.imageHeight = in.readInt();
        this.imageUrl = in.readString();
        this.description = in.readString();
        this.noteId = in.readLong();
        this.tripId = in.readLong();
    }

    /**
     * WikiSection's createTypedArrayList calls this to rebuild its photo list element by element.
     */
    public static final Parcelable.Creator<WikiPhoto> CREATOR = new Parcelable.Creator<WikiPhoto>() {
        public WikiPhoto createFromParcel(Parcel source) {
            return new WikiPhoto(source);
        }

        public WikiPhoto[] newArray(int size) {
            return new WikiPhoto[size];
        }
    };
}
