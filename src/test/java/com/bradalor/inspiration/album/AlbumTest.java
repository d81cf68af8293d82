/*
 * Checks that tapping the album advert in the home screen's banner opens the album screen, and
 * that the album then shows its title, an item and three list entries. The test logs in and starts
 * the home screen, then selects the second tab. It finds the banner pager by searching the view
 * tree, picks the first advert of type album and clicks that advert's cover. It reads the intent
 * Robolectric recorded and starts the album screen with it.
 */
package com.bradalor.inspiration.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.AlbumActivity;
import com.bradalor.inspiration.adapter.BannerImageAdapter;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;

/** The album page from the home banner. */
@RunWith(AppTestRunner.class)
public class AlbumTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    /**
     * Depth-first search that returns the first ViewPager whose adapter is a BannerImageAdapter,
     * or null if the tree holds none. Checking the adapter type keeps any other pager in the tree
     * from matching.
     */
    private static ViewPager banner(View view) {
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() instanceof BannerImageAdapter) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = banner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theAlbumBannerOpensTheAlbumWithItsItems() throws Exception {
        Screens.logInAsLin();
        final HomeActivity home = Screens.startHome();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The banner is looked up again on each check because the pager may not exist yet. The
        // null test comes first, so getAdapter is never called on a missing banner.
        Screens.await(() -> banner(home.getWindow().getDecorView()) != null
                && banner(home.getWindow().getDecorView()).getAdapter().getCount() == 3);
        ViewPager pager = banner(home.getWindow().getDecorView());
        BannerImageAdapter adverts = (BannerImageAdapter) pager.getAdapter();
        int album = 0;
        // Scans from position 0 and stops at the first advert of type album, so the banner must
        // hold one.
        while (!"album".equals(adverts.getItemContent(album).advert_type)) {
            album++;
        }
        // getView builds a fresh row with no recycled view. Clicking its cover should start the
        // album screen, which Robolectric records instead of launching.
        adverts.getView(album, null, pager).findViewById(R.id.activity_banner_item_cover).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        AlbumActivity page = Screens.start(AlbumActivity.class, intent);
        Screens.awaitText(page, "Spring picks");
        Screens.awaitText(page, "Red gates at dawn");
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.mPullToRefreshListView)).getListView();
        // The list's adapter is wrapped in a HeaderViewListAdapter, so the wrapped adapter is
        // counted to get only the album items.
        assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }
}
