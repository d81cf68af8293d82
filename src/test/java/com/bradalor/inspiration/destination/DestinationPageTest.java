/*
 * Opens destination screens from a bare host activity and checks them mostly by the text they
 * display. For destination 1 it checks the section headings and that sub-destination photos are
 * square. It also checks that the more entry opens the grouped sub-destinations page. For
 * destination 12 it checks that the sub-destination section is hidden and that neighbouring
 * destinations are listed. It then checks that the wiki entry starts two screens.
 */
package com.bradalor.inspiration.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.v2.destination.DestinationYellowPageActivity;
import com.bradalor.inspiration.activities.v2.destination.HomeDestinationActivity;
import com.bradalor.inspiration.activities.v2.wiki.WikiListActivity;
import com.bradalor.inspiration.activities.v2.wiki.WikiRelatedContentActivity;
import com.bradalor.inspiration.manager.ActivityController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** A destination's page with its sections, and its grouped sub-destinations page. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DestinationPageTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    /**
     * Starts the destination screen from the intent that ActivityController recorded on a fresh
     * host activity.
     */
    private HomeDestinationActivity openDestination(long id) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController.openHomeDestinationDetailActivity(from, id);
        return Screens.start(HomeDestinationActivity.class, shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void destinationPageShowsItsSectionsAndMoreOpensTheGroupedPage() throws Exception {
        HomeDestinationActivity page = openDestination(1);
        Screens.awaitText(page, "Plans");
        String shown = Screens.texts(page);
        // The newlines in the joined text pin the order, so Tokyo must be the line right after the
        // Destinations heading.
        assertTrue(shown, shown.contains("Destinations\nTokyo\n") && shown.contains("Kyoto"));
        // The Plans heading must be followed directly by the plan entry's text.
        assertTrue(shown, shown.contains("Collections") && shown.contains("Trips") && shown.contains("Plans\n2日行程"));
        // The sub-destinations' photos are square.
        View firstCell = ((ViewGroup) page.findViewById(R.id.destinationLayout).findViewById(R.id.childListView)).getChildAt(0);
        ViewGroup.LayoutParams photo = firstCell.findViewById(R.id.photo_item_image).getLayoutParams();
        // The height must also be positive, so two zero sizes do not pass as square.
        assertTrue(photo.height > 0 && photo.height == photo.width);

        page.findViewById(R.id.destinationLayout).findViewById(R.id.moreItemLayout).performClick();
        Intent toGroups = shadowOf(page).getNextStartedActivity();
        assertEquals(DestinationYellowPageActivity.class.getName(), toGroups.getComponent().getClassName());
        DestinationYellowPageActivity groups = Screens.start(DestinationYellowPageActivity.class, toGroups);
        Screens.awaitText(groups, "Kanto");
        String groupsShown = Screens.texts(groups);
        // The group page must show the second group name and a count line for a group.
        assertTrue(groupsShown, groupsShown.contains("Kansai") && groupsShown.contains("2个目的地"));
    }

    @Test
    public void aSubDestinationShowsItsNeighboursAndItsWikiEntry() throws Exception {
        HomeDestinationActivity page = openDestination(12);
        // Waits for the wiki entry, whose text includes the destination's name.
        Screens.awaitText(page, "查看Kyoto攻略");
        String shown = Screens.texts(page);
        // A sub-destination has no sub-destination section of its own, so that layout is gone.
        assertEquals(View.GONE, page.findViewById(R.id.destinationLayout).getVisibility());
        assertTrue(shown, Screens.texts(page.findViewById(R.id.childDestinations)).contains("Tokyo"));
        page.findViewById(R.id.wikiLayout).performClick();
        // The wiki entry opens the wiki page and the destination's wiki categories.
        assertEquals(WikiRelatedContentActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Recorded intents are read in start order: the first is the wiki page, the next the wiki
        // list.
        assertEquals(WikiListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
