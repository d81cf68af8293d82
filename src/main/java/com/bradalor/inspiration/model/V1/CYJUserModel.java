/*
 * Gson-mapped user profile. It holds counters for favorites, fans, friends, likes and trips,
 * identity fields such as name and image URLs, a token, and the user's trips as Trip objects.
 */
package com.bradalor.inspiration.model.V1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CYJUserModel {
    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("favorites_count")
    @Expose
    public int favoritesCount;
    @SerializedName("attraction_favorites_count")
    @Expose
    public int attractionFavoritesCount;
    @SerializedName("fans_count")
    @Expose
    public int fansCount;
    @SerializedName("friends_count")
    @Expose
    public int friendsCount;
    /**
     * Starts at -1 so that a response without gender can be told apart from 0. Gson keeps this
     * initializer because the class has a no-argument constructor.
     */
    @SerializedName("gender")
    @Expose
    public int gender = -1;
    @SerializedName("poi_favorites_count")
    @Expose
    public int poiFavoritesCount;
    @SerializedName("likes_count")
    @Expose
    public int likesCount;
    @SerializedName("token")
    @Expose
    public String token;
    /**
     * tripsCount comes from its own key and is not derived from the size of this list.
     */
    @SerializedName("trips")
    @Expose
    public List<Trip> trips;
    @SerializedName("trips_count")
    @Expose
    public int tripsCount;
    @SerializedName("image_large")
    @Expose
    public String imageLargeUrl;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("state")
    @Expose
    public String state;
    @SerializedName("image")
    @Expose
    public String imageUrl;
    @SerializedName("url")
    @Expose
    public String url;
}
