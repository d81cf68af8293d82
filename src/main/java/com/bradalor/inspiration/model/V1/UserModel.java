/*
 * Describes a user profile as Gson reads it from JSON: identity, avatar, follow counts and flags,
 * an introduction, a header photo and the latest activity. As a Parcelable it writes and reads
 * seventeen values in one fixed order, which writeToParcel and the Parcel constructor must both
 * keep.
 */
package com.bradalor.inspiration.model.V1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserModel implements Parcelable {

    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("gender")
    @Expose
    public int gender;
    @SerializedName("level")
    @Expose
    public int level;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("encrypted_token")
    @Expose
    public String encrypted_token;

    @SerializedName("photo_url")
    @Expose
    public String photoUrl;
    /**
     * Has no Gson annotations, unlike its neighbours, yet is parcelled right after photoUrl.
     */
    public String localPhotoUrl;


    @SerializedName("followers_count")
    @Expose
    public int followers_count;
    @SerializedName("followings_count")
    @Expose
    public int followings_count;
    @SerializedName("user_activities_count")
    @Expose
    public int user_activities_count;
    @SerializedName("wishes_count")
    @Expose
    public int wishes_count;

    /**
     * The JSON key is is_follow though the field is named followed.
     */
    @SerializedName("is_follow")
    @Expose
    public boolean followed;

    @SerializedName("introduce")
    @Expose
    public String introduce;

    @SerializedName("header_photo")
    @Expose
    public Photo headerPhoto;

    /**
     * Nests a UserActivityModel, which itself holds a UserModel author. Parcelling a user
     * therefore also writes that activity and its author.
     */
    @SerializedName("latest_activity")
    @Expose
    public UserActivityModel latest_activity;

    @SerializedName("follow_each_other")
    @Expose
    public boolean follow_each_other;

    public UserModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.gender);
        dest.writeInt(this.level);
        dest.writeString(this.email);
        dest.writeString(this.encrypted_token);
        dest.writeString(this.photoUrl);
        dest.writeString(this.localPhotoUrl);
        dest.writeInt(this.followers_count);
        dest.writeInt(this.followings_count);
        dest.writeInt(this.user_activities_count);
        dest.writeInt(this.wishes_count);
        dest.writeByte(followed ? (byte) 1 : (byte) 0);
        dest.writeString(this.introduce);
        // These two nested objects are written with flags 0 rather than the flags passed in; a
        // null one is read back as null.
        dest.writeParcelable(this.headerPhoto, 0);
        dest.writeParcelable(this.latest_activity, 0);
        dest.writeByte(follow_each_other ? (byte) 1 : (byte) 0);
    }

    protected UserModel(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.gender = in.readInt();
        this.level = in.readInt();
        this.email = in.readString();
        this.encrypted_token = in.readString();
        this.photoUrl = in.readString();
        this.localPhotoUrl = in.readString();
        this.followers_count = in.readInt();
        this.followings_count = in.readInt();
        this.user_activities_count = in.readInt();
        this.wishes_count = in.readInt();
        this.followed = in.readByte() != 0;
        this.introduce = in.readString();
        // The class loaders of Photo and UserActivityModel let readParcelable find each nested
        // type's CREATOR.
        this.headerPhoto = in.readParcelable(Photo.class.getClassLoader());
        this.latest_activity = in.readParcelable(UserActivityModel.class.getClassLoader());
        // follow_each_other is the last byte written, 1 for true; any non-zero value reads as
        // true.
        this.follow_each_other = in.readByte() != 0;
    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
