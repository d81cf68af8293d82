package com.bradalor.inspiration.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.card.NearbyCardListActivity;
import com.bradalor.inspiration.activities.v2.destination.NearbyDestinationActivity;
import com.bradalor.inspiration.adapter.V2.ExpandCardListAdapter;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;

import ctrip.business.login.CTLoginManager;
import ctrip.business.login.sender.LoginService;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Nearby destinations from the home tab, and the nearby cards with the wished ones marked. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NearbyTest {

    @Before
    public void setUp() throws Exception {
        Screens.freshServer();
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // Saved location: Kyoto.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(res.getString(R.string.latitude), "35.01")
                .putString(res.getString(R.string.longitude), "135.77")
                .putString(res.getString(R.string.user_location), "35.01,135.77")
                .commit();
    }

    /** The login store outlives the test's application: leave it empty, as a fresh install has it. */
    @After
    public void tearDown() {
        CTLoginManager.getInstance().logOut();
        SharedSqlite.getInstance().getWritableDatabase().delete("shared_values", null, null);
    }

    /** Aiko, as the login stores her (after the home screen has set up the Ctrip login). */
    private void logInAsAiko() {
        LoginService.getInstance().sendLogin("aiko", "secret");
        SharedSqliteUtils.addEncryptedToken("tok-aiko-0003");
        SharedSqliteUtils.addCYUserId(3);
    }

    @Test
    public void homeNearbyMoreListsDestinationsByDistanceThenNearbyCards() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomeActivity home = Screens.start(HomeActivity.class, launch);
        logInAsAiko();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        final View tab = ((ViewPager) home.findViewById(R.id.viewPager)).getChildAt(1);
        Screens.await(() -> tab.findViewById(R.id.nearbyDestinationView).getVisibility() == View.VISIBLE);
        // The header's "more" hands the shown destinations to the nearby list.
        tab.findViewById(R.id.moreView).performClick();
        Intent toList = shadowOf(home).getNextStartedActivity();
        assertEquals(NearbyDestinationActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals(3, toList.getParcelableArrayListExtra("nearbyDestinations").size());
        Screens.awaitText(Screens.start(NearbyDestinationActivity.class, toList), "Reykjavik");

        tab.findViewById(R.id.moreDestinationView).performClick();
        Intent toNearby = shadowOf(home).getNextStartedActivity();
        assertEquals(NearbyDestinationActivity.class.getName(), toNearby.getComponent().getClassName());

        NearbyDestinationActivity nearby = Screens.start(NearbyDestinationActivity.class, toNearby);
        Screens.awaitText(nearby, "Reykjavik");
        String shown = Screens.texts(nearby);
        assertTrue(shown, shown.indexOf("Kyoto") < shown.indexOf("Tokyo") && shown.indexOf("Tokyo") < shown.indexOf("Paris"));

        ListView list = (ListView) nearby.findViewById(R.id.mListView);
        list.getChildAt(0).performClick();
        Intent toCards = shadowOf(nearby).getNextStartedActivity();
        assertEquals(NearbyCardListActivity.class.getName(), toCards.getComponent().getClassName());
        NearbyCardListActivity cards = Screens.start(NearbyCardListActivity.class, toCards);
        Screens.await(() -> cards.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        String cardsShown = Screens.texts(cards);
        assertTrue(cardsShown, cardsShown.startsWith("附近旅行灵感\nPickles at Nishiki Market\n距离0.7公里\n\nMatcha tea ceremony\n"));
        // Aiko's wished card is marked.
        final ExpandCardListAdapter adapter = (ExpandCardListAdapter) ((ExpandableListView) cards.findViewById(R.id.card_list)).getExpandableListAdapter();
        Screens.await(() -> adapter.ids.size() > 0);
        assertEquals(Collections.singleton(1003L), adapter.ids);
    }
}
