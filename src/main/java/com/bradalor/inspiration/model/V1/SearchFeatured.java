/*
 * Gson-read featured search result holding destination and user lists; a list is null when its
 * JSON key is absent.
 */
package com.bradalor.inspiration.model.V1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchFeatured {

    @SerializedName("destinations")
    @Expose
    public List<Destination> destinations;
    @SerializedName("users")
    @Expose
    public List<UserModel> users;

}
