/*
 * Checks a destination's goods screen by starting GoodCategoryActivity from an intent built by
 * hand. openGoods puts the destination id, a fixed title, an entry name and the from_day flag into
 * the extras. The first test reads the sections for destination 11 and clicks a good to open its
 * web page. The second opens id 1 with from_day set and checks that the hotel section is left out.
 * clickText climbs from a text view to the nearest ancestor with a click listener, so a row can be
 * clicked by its text.
 */
package com.bradalor.inspiration.good;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.WebActivity;
import com.bradalor.inspiration.activities.good.GoodCategoryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A destination's goods by category; nothing in this version opens the screen, so it is started directly. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class GoodsTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    /**
     * Packs the extras into one Bundle under the keys destinationId, title, entry and from_day,
     * then copies them into the intent.
     */
    private GoodCategoryActivity openGoods(long destinationId, boolean fromDay, String entry) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodCategoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("destinationId", destinationId);
        bundle.putString("title", "Goods");
        bundle.putString("entry", entry);
        bundle.putBoolean("from_day", fromDay);
        intent.putExtras(bundle);
        return Screens.start(GoodCategoryActivity.class, intent);
    }

    @Test
    public void goodsOfADestinationBySectionAndAGoodOpensItsPage() throws Exception {
        // Opened as a destination entry, with from_day false.
        GoodCategoryActivity goods = openGoods(11, false, "destination");
        Screens.awaitText(goods, "Gion Garden Hotel");
        String shown = Screens.texts(goods);
        // The expected text fixes the order within a section: name, subtitle and price, then the
        // next good.
        assertTrue(shown, shown.contains("Tickets and passes\nRail pass, 7 days\nAll JR lines\n￥260\nTokyo metro, 72 hours"));
        // The hotels section also carries a link for more hotels.
        assertTrue(shown, shown.contains("Hotels\nGion Garden Hotel") && shown.contains("More hotels"));

        clickText(goods.getWindow().getDecorView(), "Rail pass, 7 days");
        Intent page = shadowOf(goods).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // Only the URL's ending is checked, so any leading part of the address can differ.
        assertTrue(page.getStringExtra("url").endsWith("goods/japan/railpass"));
    }

    @Test
    public void aDaysGoodsLeaveOutTheSectionsMadeOnlyForTheDestination() throws Exception {
        // Opened with from_day true and the entry day; the id still travels under destinationId.
        GoodCategoryActivity goods = openGoods(1, true, "day");
        Screens.awaitText(goods, "Tickets and passes");
        // The hotel section must be absent from the whole screen text.
        assertTrue(!Screens.texts(goods).contains("Hotels"));
    }

    /** Clicks the row holding the text (the text view's nearest clickable parent). */
    private static void clickText(android.view.View root, String text) {
        android.view.View v = Screens.withText(root, text);
        // Stops at the first view with a click listener, which may be the text view itself.
        while (!v.hasOnClickListeners()) {
            v = (android.view.View) v.getParent();
        }
        v.performClick();
    }
}
