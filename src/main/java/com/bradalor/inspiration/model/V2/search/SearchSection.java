/*
 * Extends the section header with a models list whose element type depends on the section, and
 * turns that list into typed lists on demand. getModelJSONArray writes models as JSON text with
 * the shared Gson instance and parses that text into an org.json JSONArray. Each typed getter
 * passes that array to GsonHelper.jsonArrayToTypeList with one target class. writeToParcel and the
 * Parcel constructor hand off to SearchBaseSection.
 */
package com.bradalor.inspiration.model.V2.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.V1.destination.InspirationCategory;
import com.bradalor.inspiration.model.V1.plan.PlanModel;
import com.bradalor.inspiration.model.V2.plan.PlanDetailModel;
import com.bradalor.inspiration.model.V2.wiki.WikiDestination;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchSection extends SearchBaseSection {

    /**
     * With no target class, Gson reads each element as generic maps, lists and primitives. The
     * typed getters rebuild model objects from them.
     */
    @Expose
    @SerializedName("models")
    public List<Object> models;

    public JSONArray getModelJSONArray() {
        // Writing to JSON and parsing it again builds a new array on every call, so each getter
        // repeats this work. If parsing throws JSONException, the stack trace is printed and null
        // is returned.
        JSONArray result = null;
        try {
            result = new JSONArray(GsonHelper.getGsonInstance().toJson(models));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Nothing here checks the section's type string. The caller picks the getter whose class
     * matches what the section holds, and every getter converts the same models list the same way.
     */
    public List<Destination> getDestinations() {
        return GsonHelper.jsonArrayToTypeList(getModelJSONArray(), Destination.class);
    }

    public List<PlanModel> getPlanModels() {
        return GsonHelper.jsonArrayToTypeList(getModelJSONArray(), PlanModel.class);
    }

    public List<InspirationCategory> getInspirationCategory() {
        return GsonHelper.jsonArrayToTypeList(getModelJSONArray(), InspirationCategory.class);
    }

    public List<UserActivityModel> getUserActivityModels() {
        return GsonHelper.jsonArrayToTypeList(getModelJSONArray(), UserActivityModel.class);
    }

    public List<UserModel> getUsers() {
        return GsonHelper.jsonArrayToTypeList(getModelJSONArray(), UserModel.class);
    }

    public List<WikiDestination> getWikis() {
        return GsonHelper.jsonArrayToTypeList(getModelJSONArray(), WikiDestination.class);
    }

    public List<PlanDetailModel> getPlanDetailModels() {
        return GsonHelper.jsonArrayToTypeList(getModelJSONArray(), PlanDetailModel.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public SearchSection() {
    }

    protected SearchSection(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SearchSection> CREATOR = new Parcelable.Creator<SearchSection>() {
        @Override
        public SearchSection createFromParcel(Parcel source) {
            return new SearchSection(source);
        }

        @Override
        public SearchSection[] newArray(int size) {
            return new SearchSection[size];
        }
    };
}
