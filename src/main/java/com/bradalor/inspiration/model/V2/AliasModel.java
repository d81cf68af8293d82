/*
 * Alias record made of an id and an alias name. Gson decodes it, and it moves between components
 * as a Parcelable, written and read in the order id, then name.
 */
package com.bradalor.inspiration.model.V2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AliasModel implements Parcelable {

	@Expose
	@SerializedName("id")
	public long id;

	/**
	 * The JSON key "alias_name" maps to this field, so the Java name differs from the wire name.
	 */
	@Expose
	@SerializedName("alias_name")
	public String name;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.name);
	}

	public AliasModel() {
	}

	protected AliasModel(Parcel in) {
		this.id = in.readLong();
		this.name = in.readString();
	}

	public static final Parcelable.Creator<AliasModel> CREATOR = new Parcelable.Creator<AliasModel>() {
		@Override
		public AliasModel createFromParcel(Parcel source) {
			return new AliasModel(source);
		}

		@Override
		public AliasModel[] newArray(int size) {
			return new AliasModel[size];
		}
	};
}
