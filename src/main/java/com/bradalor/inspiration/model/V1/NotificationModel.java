/*
 * Holds one notification entry as Gson reads it from JSON and lets it cross Android component
 * boundaries as a Parcelable. writeToParcel and the Parcel constructor are a matched pair: they
 * write and read the same ten values in the same order. Adding or moving a field means changing
 * both, or every later value is read into the wrong field.
 */
package com.bradalor.inspiration.model.V1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationModel implements Parcelable {

    @SerializedName("comment_id")
    @Expose
    public long comment_id;
    @SerializedName("user")
    @Expose
    public UserModel user;
    @SerializedName("text")
    @Expose
    public String text;
    @SerializedName("created_at")
    @Expose
    public String created_at;
    @SerializedName("target_id")
    @Expose
    public String target_id;
    @SerializedName("target_type")
    @Expose
    public String target_type;
    @SerializedName("category_type")
    @Expose
    public String category_type;
    @SerializedName("target_title")
    @Expose
    public String target_title;
    /**
     * The JSON key is target_photo_url while the field is named photo_url; renaming the field does
     * not change what Gson reads.
     */
    @SerializedName("target_photo_url")
    @Expose
    public String photo_url;
    @SerializedName("manageable")
    @Expose
    public boolean manageable;

    public NotificationModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.comment_id);
        // Nested parcelable; a null user is written as null and read back as null.
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.text);
        dest.writeString(this.created_at);
        dest.writeString(this.target_id);
        dest.writeString(this.target_type);
        dest.writeString(this.category_type);
        dest.writeString(this.target_title);
        dest.writeString(this.photo_url);
        // The flag is stored as a single byte, 1 for true and 0 for false; the constructor reads
        // any non-zero byte as true.
        dest.writeByte(manageable ? (byte) 1 : (byte) 0);
    }

    protected NotificationModel(Parcel in) {
        this.comment_id = in.readLong();
        // UserModel's class loader is passed so the nested object's CREATOR can be found while
        // reading.
        this.user = in.readParcelable(UserModel.class.getClassLoader());
        this.text = in.readString();
        this.created_at = in.readString();
        this.target_id = in.readString();
        this.target_type = in.readString();
        this.category_type = in.readString();
        this.target_title = in.readString();
        this.photo_url = in.readString();
        this.manageable = in.readByte() != 0;
    }

    public static final Parcelable.Creator<NotificationModel> CREATOR = new Parcelable.Creator<NotificationModel>() {
        @Override
        public NotificationModel createFromParcel(Parcel source) {
            return new NotificationModel(source);
        }

        @Override
        public NotificationModel[] newArray(int size) {
            return new NotificationModel[size];
        }
    };
}
