/*
 * Checks the two map screens through the map wrapper held by the googleMap fragment. The
 * single-point test opens MapActivity through ActivityController with one MapPoint and expects an
 * info window open on that point. The route test logs in, starts SpecialCardMapActivity with one
 * POI and destination 12, and expects the user's planned point and the card's place as markers,
 * with the card's info window open. Both tests end with openInMapApp, which taps the info window,
 * picks the sheet's first entry and returns the geo intent that entry starts.
 */
package com.bradalor.inspiration.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.map.MapActivity;
import com.bradalor.inspiration.activities.map.SpecialCardMapActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.POIModel;
import com.bradalor.inspiration.model.V2.MapPoint;
import com.bradalor.map.model.MarkerWrap;
import com.bradalor.map.ui.Map;
import com.bradalor.map.ui.MapFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The single-point map and the card route map; nothing in this version opens the route map, so it is started directly. */
@RunWith(AppTestRunner.class)
public class MapScreensTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    /**
     * Reaches the map through the fragment with id googleMap, which must already be attached once
     * the screen is started.
     */
    private static Map mapOf(android.support.v4.app.FragmentActivity screen) {
        return ((MapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMap();
    }

    /** Taps the open info window, then the sheet's one entry, and returns the intent it starts. */
    public static Intent openInMapApp(Activity screen, Map map) {
        // Taps the marker whose info window is open; the screen answers with a dialog sheet.
        map.performInfoWindowClick(map.getInfoWindowMarker());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Takes the first AdapterView found under the dialog's decor view.
        AdapterView<?> items = Screens.find(sheet.getWindow().getDecorView(), AdapterView.class);
        // performItemClick needs the view, position and id together; the id is taken from the
        // adapter for position 0.
        items.performItemClick(items.getChildAt(0), 0, items.getAdapter().getItemId(0));
        // The intent is recorded on the screen's shadow, not on the dialog's.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aSinglePointShowsWithItsInfoWindowAndOpensInAMapApp() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MapPoint point = new MapPoint();
        point.name = "Nishiki Market";
        point.lat = 35.005f;
        point.lng = 135.765f;
        ActivityController.openMapActivity(from, point);
        MapActivity screen = Screens.start(MapActivity.class, shadowOf(from).getNextStartedActivity());
        final Map map = mapOf(screen);
        // Polls until some marker has an open info window.
        Screens.await(() -> map.getInfoWindowMarker() != null);
        assertEquals("Nishiki Market", map.getInfoWindowMarker().getTitle());
        // The name and coordinates form a geo URI query, e.g. 35.005,135.765 followed by the name
        // in parentheses.
        assertEquals("geo:0,0?q=35.005,135.765(Nishiki Market)", openInMapApp(screen, map).getDataString());
    }

    @Test
    public void theRouteMapShowsMyPlannedPointsAndTheCardsPlace() throws Exception {
        // Logged in so the route map can show this user's planned points.
        Screens.logInAsLin();
        POIModel touched = new POIModel();
        touched.name = "Camellia Tea House";
        touched.lat = 34.9983f;
        touched.lng = 135.7812f;
        // cardId ties this POI to card 1004.
        touched.cardId = 1004;
        ArrayList<POIModel> pois = new ArrayList<>();
        pois.add(touched);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialCardMapActivity.class);
        Bundle bundle = new Bundle();
        // This screen reads the key destination_id, with an underscore, unlike the destinationId
        // used by other screens.
        bundle.putLong("destination_id", 12);
        bundle.putParcelableArrayList("pois", pois);
        intent.putExtras(bundle);

        SpecialCardMapActivity screen = Screens.start(SpecialCardMapActivity.class, intent);
        final Map map = mapOf(screen);
        Screens.await(() -> map.getInfoWindowMarker() != null);
        assertEquals("Camellia Tea House", map.getInfoWindowMarker().getTitle());
        List<String> titles = new ArrayList<>();
        for (MarkerWrap marker : markers(screen)) {
            titles.add(marker.getTitle());
        }
        // The planned point comes first and the card's place second, in the order the markers list
        // holds them.
        assertEquals("[Fushimi Inari Taisha, Camellia Tea House]", titles.toString());
        // The info window is open on the card's place, so the sheet opens that place.
        assertEquals("geo:0,0?q=34.9983,135.7812(Camellia Tea House)", openInMapApp(screen, map).getDataString());
    }

    @SuppressWarnings("unchecked")
    private static List<MarkerWrap> markers(SpecialCardMapActivity screen) throws Exception {
        java.lang.reflect.Field field = SpecialCardMapActivity.class.getDeclaredField("markers");
        field.setAccessible(true);
        return (List<MarkerWrap>) field.get(screen);
    }
}
