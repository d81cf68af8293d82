/*
 * Walks the card screens against the test server and checks wishes both on screen and on the
 * server. Screens are opened through ActivityController from a bare host activity. Each next
 * screen is started from the intent Robolectric recorded, after its target class is asserted. The
 * tests cover four paths: going from a destination's categories to a collection's cards to a card
 * and wishing it, and removing a wish. They also log out while the home wish tab is shown, and
 * wish while logged out on a card detail screen that has been recreated.
 */
package com.bradalor.inspiration.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.SettingActivity;
import com.bradalor.inspiration.activities.UserWishListActivity;
import com.bradalor.inspiration.activities.card.CardCategoryActivity;
import com.bradalor.inspiration.activities.card.CardDetailActivity;
import com.bradalor.inspiration.activities.login.LoginActivity;
import com.bradalor.inspiration.activities.card.CardListActivity;
import com.bradalor.inspiration.activities.card.DestinationCategoryActivity;
import com.bradalor.inspiration.fragment.home.HomeWishFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A destination's card categories, a collection's cards, a card, and wishing it onto the wish list. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CardsAndWishesTest {

    /**
     * Source activity for intents. It sets no login, so each test logs in as it needs.
     */
    private Activity from;

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Before
    public void setUp() throws Exception {
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * getChildAt counts only laid-out rows, so the row at the position must be on screen.
     */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void categoriesToCardsToDetailThenWishShowsOnTheWishList() throws Exception {
        Screens.logInAsLin();
        ActivityController.openAliasModelCardCategoryActivity(from, 1, "Japan");
        DestinationCategoryActivity categories = Screens.start(DestinationCategoryActivity.class, shadowOf(from).getNextStartedActivity());
        Screens.awaitText(categories, "Tokyo bites and sights");
        TabLayout tabs = (TabLayout) categories.findViewById(R.id.tabLayout);
        // The destination must have two tabs, and the second must read Kyoto.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Kyoto", tabs.getTabAt(1).getText().toString());

        // Looked up through the view pager, so this is the first list in its view tree.
        ListView collections = (ListView) categories.findViewById(R.id.viewPager).findViewById(R.id.mListView);
        tapRow(collections, 0);
        Intent toList = shadowOf(categories).getNextStartedActivity();
        assertEquals(CardListActivity.class.getName(), toList.getComponent().getClassName());
        CardListActivity cards = Screens.start(CardListActivity.class, toList);
        Screens.awaitText(cards, "Cross Shibuya at rush hour");
        assertTrue(Screens.texts(cards).contains("Sushi breakfast at Tsukiji"));

        tapRow((ListView) cards.findViewById(R.id.listView), 0);
        Intent toDetail = shadowOf(cards).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        CardDetailActivity detail = Screens.start(CardDetailActivity.class, toDetail);
        Screens.awaitText(detail, "Sushi breakfast at Tsukiji");
        shadowOf(detail).clickMenuItem(R.id.action_fav);
        // The wish is checked on the server with the user's token, polling until it appears.
        Screens.await(() -> Screens.http("GET", "api/i/wishes.json", "tok-lin-0001", null).contains("Sushi breakfast at Tsukiji"));

        // The wish list screen is started fresh, so it must load the new wish from the server.
        UserWishListActivity wishes = Screens.start(UserWishListActivity.class, new Intent(from, UserWishListActivity.class));
        Screens.awaitText(wishes, "Sushi breakfast at Tsukiji");
    }

    @Test
    public void unwishingACardTakesItOffTheWishList() throws Exception {
        // A second account whose wish list already holds the card the test removes.
        Screens.logIn("M0002", "tok-marco-0002", 2);
        UserWishListActivity wishes = Screens.start(UserWishListActivity.class, new Intent(from, UserWishListActivity.class));
        final View wishList = wishes.findViewById(R.id.mListView);
        Screens.await(() -> Screens.texts(wishList).contains("An evening at the Louvre"));

        // The detail is opened from the wish list screen, which stays created, so the wait below
        // sees that list drop the card after the unwish.
        ActivityController.openCardDetailActivity(wishes, 1005);
        CardDetailActivity detail = Screens.start(CardDetailActivity.class, shadowOf(wishes).getNextStartedActivity());
        Screens.awaitText(detail, "An evening at the Louvre");
        shadowOf(detail).clickMenuItem(R.id.action_fav);
        Screens.await(() -> !Screens.texts(wishList).contains("An evening at the Louvre"));
        assertTrue(!Screens.http("GET", "api/i/wishes.json", "tok-marco-0002", null).contains("Louvre"));
    }

    @Test
    public void loggingOutEmptiesTheHomeWishTabAndStopsItsPullToRefresh() throws Exception {
        Screens.logIn("M0002", "tok-marco-0002", 2);
        HomeActivity home = Screens.startHome();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Lets the tab switch finish so the wish fragment has its view before it is searched for.
        Screens.settle();
        View wishTab = null;
        // The wish tab is found by type among the attached fragments. wishTab stays null if it is
        // absent.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof HomeWishFragment) {
                wishTab = page.getView();
            }
        }
        final View wishList = wishTab.findViewById(R.id.mPullToRefreshListView);
        Screens.await(() -> Screens.texts(wishList).contains("An evening at the Louvre"));

        // Settings is started with an empty intent. Logging out there must still reach the wish
        // list held by the home screen.
        SettingActivity settings = Screens.start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.bt_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After confirming, the list must lose the wish and its pull to refresh must be disabled.
        Screens.settle();
        assertFalse(Screens.texts(wishList), Screens.texts(wishList).contains("An evening at the Louvre"));
        assertFalse(((PullToRefreshListView) wishList).getRefreshLayout().isEnabled());
    }

    @Test
    public void aDestinationsCardCategoryListsItsCollectionsAndWishingNeedsALogin() throws Exception {
        // Opens the category of destination 12 while logged out. Only its own collections should
        // be shown.
        ActivityController.openCardCategoryActivity(from, "Kyoto", 12, 0);
        CardCategoryActivity category = Screens.start(CardCategoryActivity.class, shadowOf(from).getNextStartedActivity());
        Screens.awaitText(category, "Kyoto shrines and tea");
        assertTrue(!Screens.texts(category).contains("Tokyo bites and sights"));

        ActivityController.openCardDetailActivity(from, 1003);
        // Built directly instead of through Screens.start, so the same controller can recreate the
        // activity below.
        org.robolectric.android.controller.ActivityController<CardDetailActivity> screen =
                Robolectric.buildActivity(CardDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        Screens.awaitText(screen.get(), "Walk the Fushimi Inari gates");
        // A rotation recreates the screen, and the system recreates its fragment.
        CardDetailActivity detail = screen.recreate().get();
        Screens.awaitText(detail, "Walk the Fushimi Inari gates");
        // Wishing while logged out starts the login screen.
        shadowOf(detail).clickMenuItem(R.id.action_fav);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Reads card 1003 without a token. The trailing comma pins the count to exactly 1, so a
        // value such as 10 would not match and the failed wish left the count unchanged.
        assertTrue(Screens.http("GET", "api/inspiration_activities/1003.json", "", null).contains("\"wishes_count\":1,"));
    }
}
