/*
 * Checks the model rules that screens rely on. Each test builds a model from JSON through
 * GsonHelper, or by hand, and then asserts on a derived value: a destination's location, its
 * Parcel round trip and home-row mapping, the more-trips rule of a user activity, a search
 * section's untyped models read as two classes, and a photo's URL fallback. The tests share no
 * state.
 */
package com.bradalor.inspiration.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.V2.search.SearchSection;
import com.google.android.gms.maps.model.LatLng;

import com.bradalor.inspiration.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The model rules that screens compute with. */
@RunWith(AppTestRunner.class)
public class ModelRulesTest {

    @Test
    public void destinationLocationNeedsBothCoordinates() {
        // Both lat and lng are present, so hasLocation is true and location() returns a LatLng
        // built from exactly the two JSON values.
        Destination d = GsonHelper.jsonToType("{\"id\":7,\"name\":\"Kyoto\",\"lat\":35.01,\"lng\":135.76}", Destination.class);
        assertTrue(d.hasLocation());
        assertEquals(new LatLng(35.01, 135.76), d.location());

        // With lng absent from the JSON, hasLocation is false and location() is null rather than a
        // LatLng with a default longitude.
        Destination noLng = GsonHelper.jsonToType("{\"id\":8,\"lat\":35.01}", Destination.class);
        assertFalse(noLng.hasLocation());
        assertNull(noLng.location());
    }

    @Test
    public void destinationSurvivesAParcelAndMapsToTheHomeRow() {
        Destination d = GsonHelper.jsonToType("{\"id\":7,\"name\":\"Kyoto\",\"name_en\":\"Kyoto\",\"lat\":35.01,\"lng\":135.76,"
                + "\"photo_url\":\"http://x/p.png\",\"inspiration_activities_count\":4}", Destination.class);
        Parcel parcel = Parcel.obtain();
        d.writeToParcel(parcel, 0);
        // The read position must go back to 0 before reading, because writing leaves it at the end
        // of the written data.
        parcel.setDataPosition(0);
        Destination back = Destination.CREATOR.createFromParcel(parcel);
        // Besides equality, the name, the location rebuilt from the restored coordinates and the
        // home-row mapping are checked on the copy read back from the parcel.
        assertEquals(d, back);
        assertEquals("Kyoto", back.name);
        assertEquals(d.location(), back.location());
        // getHomeDestination maps to a row model that keeps the same id and name, here 7 and
        // Kyoto.
        assertEquals(7, back.getHomeDestination().id);
        assertEquals("Kyoto", back.getHomeDestination().name);
    }

    @Test
    public void moreTripsNeedAParentCountAboveOneAndADistrict() {
        // There are three cases of hasMoreTrips. A parent count of 1 with a district gives false,
        // and 3 with a district gives true. 3 with no districts key gives false, so both
        // conditions are needed.
        UserActivityModel single = GsonHelper.jsonToType("{\"id\":1,\"parent_district_count\":1,\"districts\":[{\"id\":3,\"name\":\"Gion\"}]}", UserActivityModel.class);
        UserActivityModel many = GsonHelper.jsonToType("{\"id\":2,\"parent_district_count\":3,\"districts\":[{\"id\":3,\"name\":\"Gion\"}]}", UserActivityModel.class);
        UserActivityModel noDistrict = GsonHelper.jsonToType("{\"id\":3,\"parent_district_count\":3}", UserActivityModel.class);
        assertFalse(single.hasMoreTrips());
        assertTrue(many.hasMoreTrips());
        assertFalse(noDistrict.hasMoreTrips());
    }

    @Test
    public void searchSectionMapsItsUntypedModels() {
        // The entries in models carry no type of their own. Each getter reads the same untyped
        // entries into its own class.
        SearchSection section = GsonHelper.jsonToType("{\"title\":\"People\",\"type\":\"User\",\"models\":["
                + "{\"id\":11,\"name\":\"Lin\"},{\"id\":12,\"name\":\"Marco\"}]}", SearchSection.class);
        List<UserModel> users = section.getUsers();
        assertEquals(2, users.size());
        // Order is kept: the second JSON entry, id 12, is the second user.
        assertEquals(12, users.get(1).id);
        assertEquals("Marco", users.get(1).name);
        // The same entries read as destinations still yield their name, even though the section's
        // type is User.
        List<Destination> asDestinations = section.getDestinations();
        assertEquals("Lin", asDestinations.get(0).name);
    }

    @Test
    public void photoFallsBackToTheSavedFileUntilUploaded() {
        // A hand-made Photo has no photo_url, so getUrl falls back to the local savedPath.
        Photo photo = new Photo();
        photo.savedPath = "/sdcard/a.jpg";
        assertEquals("/sdcard/a.jpg", photo.getUrl());
        // Once photo_url is present, it is returned even though savedPath is set as well.
        photo = GsonHelper.jsonToType("{\"photo_url\":\"http://x/a.jpg\",\"savedPath\":\"/sdcard/a.jpg\"}", Photo.class);
        assertEquals("http://x/a.jpg", photo.getUrl());
    }
}
