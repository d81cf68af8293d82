package com.bradalor.inspiration.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.map.MapActivity;
import com.bradalor.inspiration.activities.map.SpecialCardMapActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.POIModel;
import com.bradalor.inspiration.model.V2.MapPoint;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;
import com.bradalor.map.model.MarkerWrap;
import com.bradalor.map.ui.Map;
import com.bradalor.map.ui.MapFragment;

import ctrip.business.login.CTLoginManager;
import ctrip.business.login.sender.LoginService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The single-point map and the card route map; nothing in this version opens the route map, so it is started directly. */
@RunWith(AppTestRunner.class)
public class MapScreensTest {

    @Before
    public void setUp() throws Exception {
        Screens.freshServer();
    }

    /** The login store outlives the test's application: leave it empty, as a fresh install has it. */
    @After
    public void tearDown() {
        CTLoginManager.getInstance().logOut();
        SharedSqlite.getInstance().getWritableDatabase().delete("shared_values", null, null);
    }

    private static Map mapOf(android.support.v4.app.FragmentActivity screen) {
        return ((MapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMap();
    }

    /** Taps the open info window, then the sheet's one entry, and returns the intent it starts. */
    private static Intent openInMapApp(Activity screen, Map map) {
        map.performInfoWindowClick(map.getInfoWindowMarker());
        Dialog sheet = ShadowDialog.getLatestDialog();
        AdapterView<?> items = find(sheet.getWindow().getDecorView(), AdapterView.class);
        items.performItemClick(items.getChildAt(0), 0, items.getAdapter().getItemId(0));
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
        Screens.await(() -> map.getInfoWindowMarker() != null);
        assertEquals("Nishiki Market", map.getInfoWindowMarker().getTitle());
        assertEquals("geo:0,0?q=35.005,135.765(Nishiki Market)", openInMapApp(screen, map).getDataString());
    }

    @Test
    public void theRouteMapShowsMyPlannedPointsAndTheCardsPlace() throws Exception {
        CTLoginManager.getInstance().init(RuntimeEnvironment.getApplication(), "YOUR_CTRIP_APP_ID");
        LoginService.getInstance().sendLogin("lin", "secret");
        SharedSqliteUtils.addEncryptedToken("tok-lin-0001");
        SharedSqliteUtils.addCYUserId(1);
        POIModel touched = new POIModel();
        touched.name = "Camellia Tea House";
        touched.lat = 34.9983f;
        touched.lng = 135.7812f;
        touched.cardId = 1004;
        ArrayList<POIModel> pois = new ArrayList<>();
        pois.add(touched);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialCardMapActivity.class);
        Bundle bundle = new Bundle();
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
        assertEquals("[Fushimi Inari Taisha, Camellia Tea House]", titles.toString());
        assertEquals("geo:0,0?q=34.9983,135.7812(Camellia Tea House)", openInMapApp(screen, map).getDataString());
    }

    @SuppressWarnings("unchecked")
    private static List<MarkerWrap> markers(SpecialCardMapActivity screen) throws Exception {
        java.lang.reflect.Field field = SpecialCardMapActivity.class.getDeclaredField("markers");
        field.setAccessible(true);
        return (List<MarkerWrap>) field.get(screen);
    }

    private static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
