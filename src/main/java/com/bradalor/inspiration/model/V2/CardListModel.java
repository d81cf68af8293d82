/*
 * List of inspiration cards under one topic, with its destination, photo and wiki page. Gson
 * decodes it, and it passes between Android components as a Parcelable. writeToParcel and the
 * protected constructor cover the same eight fields in the same order. Nested objects go through
 * writeParcelable or a typed list, so each of their classes must itself be Parcelable.
 */
package com.bradalor.inspiration.model.V2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.model.V1.CardModel;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V2.wiki.PageObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardListModel implements Parcelable {

	@Expose
	@SerializedName("id")
	public long id;

	@Expose
	@SerializedName("inspiration_activities_count")
	public int inspiration_activities_count;

	@Expose
	@SerializedName("description")
	public String description;

	@Expose
	@SerializedName("topic")
	public String topic;

	@Expose
	@SerializedName("destination")
	public Destination destination;

	@Expose
	@SerializedName("photo")
	public Photo photo;

	@Expose
	@SerializedName("inspirations")
	public List<CardModel> inspirations;

	/**
	 * The JSON key "wiki_page" maps to wikiPage.
	 */
	@Expose
	@SerializedName("wiki_page")
	public PageObject wikiPage;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeInt(this.inspiration_activities_count);
		dest.writeString(this.description);
		dest.writeString(this.topic);
		// writeParcelable stores the class name with each object, so the reader rebuilds it
		// through a class loader. A null writes a marker and reads back as null.
		dest.writeParcelable(this.destination, flags);
		dest.writeParcelable(this.photo, flags);
		// The typed list leaves out class names, so the constructor must read it with
		// CardModel.CREATOR. A null list comes back null.
		dest.writeTypedList(this.inspirations);
		dest.writeParcelable(this.wikiPage, flags);
	}

	public CardListModel() {
	}

	/**
	 * Reads in write order: id, count, description, topic, destination, photo, cards, wiki page.
	 * Any change must match writeToParcel.
	 */
	protected CardListModel(Parcel in) {
		this.id = in.readLong();
		this.inspiration_activities_count = in.readInt();
		this.description = in.readString();
		this.topic = in.readString();
		this.destination = in.readParcelable(Destination.class.getClassLoader());
		this.photo = in.readParcelable(Photo.class.getClassLoader());
		this.inspirations = in.createTypedArrayList(CardModel.CREATOR);
		this.wikiPage = in.readParcelable(PageObject.class.getClassLoader());
	}

	public static final Parcelable.Creator<CardListModel> CREATOR = new Parcelable.Creator<CardListModel>() {
		@Override
		public CardListModel createFromParcel(Parcel source) {
			return new CardListModel(source);
		}

		@Override
		public CardListModel[] newArray(int size) {
			return new CardListModel[size];
		}
	};
}
