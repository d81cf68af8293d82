package com.bradalor.inspiration.model.V2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Product of a card's POI (CardDetailModel.poi_products). Its callers only carry the list through
 * a Parcel and read no member of it, so nothing is stored.
 */
public class ProductModel implements Parcelable {

    public ProductModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected ProductModel(Parcel in) {
    }

    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel source) {
            return new ProductModel(source);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };
}
