/*
 * Shared base for simple server records read by Gson and passed as a Parcelable, holding an id,
 * message, status, name, parameter type and category type. writeToParcel and the Parcel
 * constructor move the six fields in one fixed order: id first as a long, then five strings.
 * CREATOR rebuilds a BaseModel from that stream.
 */
package com.bradalor.inspiration.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseModel implements Parcelable {
    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("status")
    @Expose
    public String status;
    /**
     * Filled from the JSON key name, not aliasName.
     */
    @SerializedName("name")
    @Expose
    public String aliasName;
    @SerializedName("paramsType")
    @Expose
    public String paramsType;
    @SerializedName("category_type")
    @Expose
    public String category_type;

    public BaseModel(long id, String aliasName, String paramsType) {
        this.id = id;
        this.aliasName = aliasName;
        this.paramsType = paramsType;
    }

    public BaseModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor must read the same fields in this exact order. Adding or moving a
     * field on one side only would shift every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.message);
        dest.writeString(this.status);
        dest.writeString(this.aliasName);
        dest.writeString(this.paramsType);
        dest.writeString(this.category_type);
    }

    protected BaseModel(Parcel in) {
        this.id = in.readLong();
        this.message = in.readString();
        this.status = in.readString();
        this.aliasName = in.readString();
        this.paramsType = in.readString();
        this.category_type = in.readString();
    }

    public static final Creator<BaseModel> CREATOR = new Creator<BaseModel>() {
        @Override
        public BaseModel createFromParcel(Parcel source) {
            return new BaseModel(source);
        }

        @Override
        public BaseModel[] newArray(int size) {
            return new BaseModel[size];
        }
    };

}
