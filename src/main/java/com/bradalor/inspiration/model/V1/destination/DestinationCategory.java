/*
 * Gson-mapped destination category holding a topic, an activity count and a photo URL, plus the id
 * it inherits from BaseModel. It can be passed between Android components as a Parcelable.
 * writeToParcel and the protected Parcel constructor must stay in the same field order, and
 * CREATOR builds instances only through that constructor.
 */
package com.bradalor.inspiration.model.V1.destination;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DestinationCategory extends BaseModel implements Parcelable {


    @Expose
    @SerializedName("topic")
    public String topic;

    @Expose
    @SerializedName("inspiration_activities_count")
    public int inspiration_activities_count;

    @Expose
    @SerializedName("photo_url")
    public String photo_url;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited id is written first, and the reads below mirror the order long, String,
        // int, String; a mismatch would shift every later value.
        dest.writeLong(this.id);
        dest.writeString(this.topic);
        dest.writeInt(this.inspiration_activities_count);
        dest.writeString(this.photo_url);
    }

    /**
     * Fills the inherited id and the three mapped fields from the Parcel in the same order that
     * writeToParcel wrote them.
     */
    protected DestinationCategory(Parcel in) {
        this.id = in.readLong();
        this.topic = in.readString();
        this.inspiration_activities_count = in.readInt();
        this.photo_url = in.readString();
    }

    public static final Parcelable.Creator<DestinationCategory> CREATOR = new Parcelable.Creator<DestinationCategory>() {
        public DestinationCategory createFromParcel(Parcel source) {
            return new DestinationCategory(source);
        }

        public DestinationCategory[] newArray(int size) {
            return new DestinationCategory[size];
        }
    };
}
