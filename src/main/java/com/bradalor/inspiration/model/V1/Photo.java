/*
 * Describes one image, with its size, EXIF location and time, remote and local paths, caption and
 * ordering, as Gson reads it from JSON. It is passed between components as a Parcelable. getUrl
 * picks which path to use, and getRatio gives width divided by height. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.bradalor.inspiration.model.V1;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.utils.StringUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Photo implements Parcelable {
    @SerializedName("isPlaceHolder")
    @Expose
    public boolean isPlaceHolder = false;

    @SerializedName("id")
    @Expose
    public long id;
    /**
     * Boxed so a missing width or height stays null rather than 0; getRatio and the parcel code
     * both rely on that.
     */
    @SerializedName("width")
    @Expose
    public Integer imageWidth;
    @SerializedName("height")
    @Expose
    public Integer imageHeight;
    @SerializedName("exif_lat")
    @Expose
    public double exifLat;
    @SerializedName("exif_lng")
    @Expose
    public double exifLng;
    @SerializedName("exif_date_time_original")
    @Expose
    public long exifDateTimeOriginal;
    @SerializedName("photo_url")
    @Expose
    public String url;

    @SerializedName("aliasName")
    @Expose
    public String aliasName;
    @SerializedName("caption")
    @Expose
    public String caption;
    @SerializedName("position")
    @Expose
    public int position;
    @SerializedName("savedPath")
    @Expose
    public String savedPath;
    @SerializedName("originalUrl")
    @Expose
    public String originalUrl;
    @SerializedName("dateToken")
    @Expose
    public long dateToken;

    @SerializedName("orientation")
    @Expose
    public int orientation;

    public Photo() {
    }

    /**
     * Prefers the remote url. When url is null or empty by StringUtil.emptyOrNull, it falls back
     * to savedPath, which may itself be null.
     */
    public String getUrl(){
        return StringUtil.emptyOrNull(url)?savedPath:url;
    }

    /**
     * Missing sides count as 1: 1200 by 800 gives 1.5, and a null width with height 2 gives 0.5.
     * With a height of 0, float division gives Infinity, or NaN when width is also 0; no exception
     * is thrown.
     */
    public float getRatio() {
        float w = imageWidth != null ? imageWidth : 1.0f;
        float h = imageHeight != null ? imageHeight : 1.0f;
        return w * 1.0f / h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // writeValue records a type tag, so a null Integer survives the round trip; the
        // constructor must read these two with readValue at the same place.
        dest.writeValue(this.imageWidth);
        dest.writeValue(this.imageHeight);
        dest.writeDouble(this.exifLat);
        dest.writeDouble(this.exifLng);
        dest.writeLong(this.exifDateTimeOriginal);
        dest.writeString(this.url);
        dest.writeString(this.aliasName);
        dest.writeString(this.caption);
        dest.writeInt(this.position);
        dest.writeString(this.savedPath);
        dest.writeString(this.originalUrl);
        dest.writeLong(this.dateToken);
        // isPlaceHolder and orientation are the last two values, after dateToken, so the
        // constructor reads them last as well.
        dest.writeByte(isPlaceHolder ? (byte) 1 : (byte) 0);
        dest.writeInt(orientation);
    }

    protected Photo(Parcel in) {
        this.id = in.readLong();
        this.imageWidth = (Integer) in.readValue(Integer.class.getClassLoader());
        this.imageHeight = (Integer) in.readValue(Integer.class.getClassLoader());
        this.exifLat = in.readDouble();
        this.exifLng = in.readDouble();
        this.exifDateTimeOriginal = in.readLong();
        this.url = in.readString();
        this.aliasName = in.readString();
        this.caption = in.readString();
        this.position = in.readInt();
        this.savedPath = in.readString();
        this.originalUrl = in.readString();
        this.dateToken = in.readLong();
        this.isPlaceHolder = in.readByte() != 0;
        orientation = in.readInt();
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
