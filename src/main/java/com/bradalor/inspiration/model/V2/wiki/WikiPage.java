package com.bradalor.inspiration.model.V2.wiki;

import com.bradalor.inspiration.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One wiki page of a category, holding the child pages shown on its detail screen.
 */
public class WikiPage {
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("title")
    private String title;

    /**
     * The category of the WikiModel that holds the page; the detail screen copies it in with
     * setCategoryType.
     */
    @Expose
    @SerializedName("category_type")
    private int categoryType;

    /**
     * An ArrayList because it is put into a Bundle with putParcelableArrayList.
     */
    @Expose
    @SerializedName("children")
    private ArrayList<WikiPageChild> children;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public ArrayList<WikiPageChild> getChildren() {
        return children;
    }

    /**
     * The string resource naming the page's category, from 0 (overview) through 10 (author). Any
     * other value gives the "other" name.
     */
    public int getSelfCategory() {
        switch (categoryType) {
            case 0:
                return R.string.destination_overview_cn;
            case 1:
                return R.string.destination_note_cn;
            case 2:
                return R.string.destination_arrive_cn;
            case 3:
                return R.string.destination_traffic_cn;
            case 4:
                return R.string.destination_attraction_cn;
            case 5:
                return R.string.destination_entertainment_cn;
            case 6:
                return R.string.destination_hotel_cn;
            case 7:
                return R.string.destination_food_cn;
            case 8:
                return R.string.destination_shopping_cn;
            case 9:
                return R.string.destination_departure_cn;
            case 10:
                return R.string.destination_author_cn;
            default:
                return R.string.destination_other_cn;
        }
    }
}
