/*
 * Seeds Realm with drafts in the form the app stores them, opens the drafts box, and follows a
 * tapped draft into the create screen. draft() fills an ActivityObject by reflection and writes it
 * in a Realm transaction, and drafts() counts the stored drafts. Saving the reopened draft is
 * checked on both sides: the server lists the trip, and one fewer draft is left in Realm. tearDown
 * removes every ActivityObject, so no drafts carry into later tests.
 */
package com.bradalor.inspiration.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.user.trip.CreateTripActivity;
import com.bradalor.inspiration.activities.user.trip.DraftsBoxActivity;
import com.bradalor.inspiration.model.realm.ActivityObject;
import com.bradalor.inspiration.utils.RealmHelper;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The drafts box reopens a draft in the create screen, and saving it posts the trip and drops the draft. */
@RunWith(AppTestRunner.class)
public class DraftsTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Before
    public void setUp() throws Exception {
        Screens.logInAsLin();
    }

    @After
    public void tearDown() throws Exception {
        // Realm query results can change as objects are removed, so the loop runs over a copied
        // list.
        for (ActivityObject left : new java.util.ArrayList<>(RealmHelper.getInstance().getRealm().where(ActivityObject.class).findAll())) {
            RealmHelper.getInstance().removeObject(left);
        }
    }

    /** A draft as the app keeps it: a UserActivityModel's JSON in a Realm ActivityObject. */
    private void draft(long id, String title, String json, long addTime) throws Exception {
        // The fields are set by reflection in the order of the two arrays, so values[i] goes to
        // names[i].
        ActivityObject object = new ActivityObject();
        Object[] values = {id, "UserActivityModel", json, title, addTime};
        String[] names = {"id", "objectType", "objectJson", "title", "addTime"};
        for (int i = 0; i < names.length; i++) {
            Field f = ActivityObject.class.getDeclaredField(names[i]);
            f.setAccessible(true);
            f.set(object, values[i]);
        }
        Realm realm = RealmHelper.getInstance().getRealm();
        realm.beginTransaction();
        // copyToRealmOrUpdate runs inside the transaction, so a second draft with the same id
        // replaces the first instead of adding another.
        realm.copyToRealmOrUpdate(object);
        realm.commitTransaction();
    }

    private static int drafts() {
        // Only objects whose objectType is UserActivityModel count as drafts.
        return RealmHelper.getInstance().getRealm().where(ActivityObject.class).equalTo("objectType", "UserActivityModel").findAll().size();
    }

    @Test
    public void aDraftReopensInTheCreateScreenAndSavingPostsItAndDropsTheDraft() throws Exception {
        draft(11, "Snow in Reykjavik", "{\"topic\":\"Snow in Reykjavik\",\"description\":\"Dark by four.\","
                + "\"made_at\":\"2016-01-05T10:00:00.000Z\",\"district\":{\"id\":41,\"name\":\"Reykjavik\"}}", 2000L);
        // A second draft with an empty title and an older addTime; the box must show it under its
        // placeholder title.
        draft(12, "", "{\"topic\":\"\"}", 1000L);
        DraftsBoxActivity box = Screens.start(DraftsBoxActivity.class, new Intent(RuntimeEnvironment.getApplication(), DraftsBoxActivity.class));
        Screens.awaitText(box, "Snow in Reykjavik");
        Screens.awaitText(box, "无标题游记");
        ListView list = (ListView) box.findViewById(R.id.listView);
        // Row 0 is the Reykjavik draft, as the localTripId of 11 in the started intent confirms.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent toCreate = shadowOf(box).getNextStartedActivity();
        assertEquals(11L, toCreate.getLongExtra("localTripId", 0));
        CreateTripActivity create = Screens.start(CreateTripActivity.class, toCreate);
        String shown = Screens.texts(create);
        // The create screen shows the draft's district, the day of made_at and its description,
        // all read from objectJson.
        assertTrue(shown, shown.contains("Reykjavik") && shown.contains("2016-01-05") && shown.contains("Dark by four."));
        shadowOf(create).clickMenuItem(R.id.upload);
        Screens.await(create::isFinishing);
        // One draft is left, the empty-titled draft 12, because posting draft 11 dropped it.
        assertEquals(1, drafts());
        JSONArray trips = new JSONObject(Screens.http("GET", "api/users/1/user_activities.json", null, null)).getJSONArray("data");
        assertEquals("Snow in Reykjavik", trips.getJSONObject(0).getString("topic"));
        assertEquals("Reykjavik", trips.getJSONObject(0).getJSONObject("district").getString("name"));
    }
}
