/*
 * Drives a destination's wiki screens. A destination page opens the wiki list and the related
 * content screen, and from those come pages, related pages, the attraction map and the photo
 * viewer. Each step reads the intent the previous activity recorded through Robolectric's shadow
 * and starts the next activity from it with Screens.start, so screens pass data only through
 * intents. Two tests build DestinationWikiAdapter from inline JSON to check how section rows list
 * places and which map they open. Every test runs at one fixed screen size set by the Config
 * qualifiers.
 */
package com.bradalor.inspiration.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.image.wiki.WikiSingleImageActivity;
import com.bradalor.inspiration.activities.v2.destination.HomeDestinationActivity;
import com.bradalor.inspiration.activities.v2.wiki.DestinationWikiDetailActivity;
import com.bradalor.inspiration.activities.v2.wiki.WikiCategoryActivity;
import com.bradalor.inspiration.activities.v2.wiki.WikiAttractionMapActivity;
import com.bradalor.inspiration.activities.v2.wiki.WikiListActivity;
import com.bradalor.inspiration.activities.v2.wiki.WikiRelatedContentActivity;
import com.bradalor.inspiration.adapter.wiki.DestinationWikiAdapter;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.map.MapScreensTest;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V2.wiki.WikiPageChild;
import com.bradalor.inspiration.view.imageview.ProgressablePhotoView;
import com.bradalor.map.ui.Map;
import com.bradalor.map.ui.MapFragment;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;

import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A destination's wiki: categories, a page, related pages, the map and the photo viewer. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WikiTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Test
    public void wikiCategoriesOpenAPageAndItsRelatedPage() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens destination 12, whose page shows the "view Kyoto guide" link waited for below.
        ActivityController.openHomeDestinationDetailActivity(from, 12);
        HomeDestinationActivity kyoto = Screens.start(HomeDestinationActivity.class, shadowOf(from).getNextStartedActivity());
        Screens.awaitText(kyoto, "查看Kyoto攻略");
        kyoto.findViewById(R.id.wikiLayout).performClick();
        // The wiki click records two starts. This one, a WikiRelatedContentActivity (the one
        // openKyotoBasics uses), is skipped; the second opens the wiki list.
        shadowOf(kyoto).getNextStartedActivity();
        Intent toList = shadowOf(kyoto).getNextStartedActivity();
        WikiListActivity list = Screens.start(WikiListActivity.class, toList);
        Screens.awaitText(list, "Kyoto food");
        // Tapping the category row by its text opens that category's detail page.
        Screens.withText(list.getWindow().getDecorView(), "Kyoto food").performClick();
        Intent toPage = shadowOf(list).getNextStartedActivity();
        assertEquals(DestinationWikiDetailActivity.class.getName(), toPage.getComponent().getClassName());
        DestinationWikiDetailActivity page = Screens.start(DestinationWikiDetailActivity.class, toPage);
        Screens.awaitText(page, "Try a short ceremony.");
        // The page's text begins with the category title, ahead of its sections.
        assertTrue(Screens.texts(page).startsWith("Kyoto food"));

        // A related page named in the section opens on its own.
        Screens.withText(page.getWindow().getDecorView(), "Kyoto basics").performClick();
        Intent toRelatedPage = shadowOf(page).getNextStartedActivity();
        assertEquals(WikiRelatedContentActivity.class.getName(), toRelatedPage.getComponent().getClassName());
        WikiRelatedContentActivity related = Screens.start(WikiRelatedContentActivity.class, toRelatedPage);
        Screens.awaitText(related, "Buses reach every shrine; walk the lanes.");
        assertTrue(Screens.texts(related).contains("Where to stay"));
    }

    @Test
    public void theWikiCategoryScreenShowsTheCategoriesOfTheDestinationsWiki() throws Exception {
        Destination japan = new Destination();
        japan.id = 1;
        japan.name = "Japan";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WikiCategoryActivity.class);
        // The Destination is built in code and passed in the extra that WikiCategoryActivity
        // reads.
        intent.putExtra(WikiCategoryActivity.DESTINATION_EXTRA, japan);
        // With this flag set the test expects the header to be the name plus the "guide" suffix,
        // "Japan攻略", as checked below.
        intent.putExtra("needDisplaySuffix", true);
        WikiCategoryActivity wiki = Screens.start(WikiCategoryActivity.class, intent);
        // Japan's only wiki destination is Kyoto, so its categories open directly in the page.
        Screens.awaitText(wiki, "Kyoto food");
        String shown = Screens.texts(wiki);
        assertTrue(shown, shown.startsWith("Japan攻略\n") && shown.contains("Kyoto basics"));
        // The preloading view is gone once the categories have loaded.
        assertEquals(View.GONE, wiki.findViewById(R.id.pre_loadingView).getVisibility());
    }

    @Test
    public void aSectionsPlacesShowOnTheMapAndOpenInAMapApp() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WikiRelatedContentActivity related = openKyotoBasics(from);
        // Tapping the section title, shown with its "travellers say:" prefix, opens the attraction
        // map.
        Screens.withText(related.getWindow().getDecorView(), "旅行者说：By bus and on foot").performClick();
        Intent toMap = shadowOf(related).getNextStartedActivity();
        assertEquals(WikiAttractionMapActivity.class.getName(), toMap.getComponent().getClassName());
        WikiAttractionMapActivity map = Screens.start(WikiAttractionMapActivity.class, toMap);
        // Reads the Map behind the map fragment. Markers are placed after a delay, so the test
        // polls until one has its info window shown.
        final Map shown = ((MapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        Screens.await(() -> shown.getInfoWindowMarker() != null);
        assertEquals("Fushimi Inari Taisha", shown.getInfoWindowMarker().getTitle());

        // The intent for an outside map app carries a geo URI with the marker's coordinates and
        // its title in parentheses, for example 34.9671,135.7727.
        assertEquals("geo:0,0?q=34.9671,135.7727(Fushimi Inari Taisha)", MapScreensTest.openInMapApp(map, shown).getDataString());
    }

    /** Places without coordinates get no marker: the map of such a section opens empty, for attractions and for hotels. */
    @Test
    public void aSectionWhosePlacesLackCoordinatesOpensAnEmptyMap() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Two sections, neither place with lat/lng: Walks holds one attraction and Stays one
        // hotel.
        List<WikiPageChild> pages = GsonHelper.jsonArrayToTypeList(new JSONArray("[{\"id\":1,\"title\":\"Sights\",\"sections\":["
                + "{\"title\":\"Walks\",\"attractions\":[{\"name\":\"Old gate\"}],\"hotels\":[]},"
                + "{\"title\":\"Stays\",\"attractions\":[],\"hotels\":[{\"id\":1,\"name\":\"Old inn\"}]}]}]"), WikiPageChild.class);
        DestinationWikiAdapter adapter = new DestinationWikiAdapter(screen, pages);
        // i selects the child section; the isLastChild argument is true only for i = 1, the last
        // of the two.
        for (int i = 0; i < 2; i++) {
            // Builds the section row and taps its title, which records a WikiAttractionMapActivity
            // start on the plain activity.
            adapter.getChildView(0, i, i == 1, null, new android.widget.FrameLayout(screen)).findViewById(R.id.destination_wiki_page_section_title).performClick();
            WikiAttractionMapActivity map = Screens.start(WikiAttractionMapActivity.class, shadowOf(screen).getNextStartedActivity());
            Screens.settle(); // the markers are placed a second after the map has loaded
            // The map screen is titled with the section's title.
            assertEquals(i == 0 ? "Walks" : "Stays", map.getTitle());
            assertEquals(null, ((MapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getInfoWindowMarker());
        }
    }

    @Test
    public void aWikiPhotoOpensInTheViewerAndSavesToTheGallery() throws Exception {
        // Marks external storage as mounted so the image can be saved under the public Pictures
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WikiRelatedContentActivity related = openKyotoBasics(from);
        // Finds the horizontal photo strip on the related page; tapping its first item opens the
        // viewer.
        HListView strip = Screens.find(related.getWindow().getDecorView(), HListView.class);
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        Intent toViewer = shadowOf(related).getNextStartedActivity();
        assertEquals(WikiSingleImageActivity.class.getName(), toViewer.getComponent().getClassName());
        WikiSingleImageActivity viewer = Screens.start(WikiSingleImageActivity.class, toViewer);
        final ProgressablePhotoView photo = (ProgressablePhotoView) viewer.findViewById(R.id.single_image_viewpager).findViewById(R.id.single_image);
        // The image loads asynchronously; a BitmapDrawable in the view means it has arrived.
        Screens.await(() -> photo.getImageView().getDrawable() instanceof BitmapDrawable);

        viewer.findViewById(R.id.moreButton).performClick();
        // The more button's menu lives in its own window, so the list is searched there rather
        // than in the viewer's views.
        AdapterView<?> menu = Screens.find(topWindow(), AdapterView.class);
        menu.performItemClick(menu.getChildAt(0), 0, 0); // "save image"
        // Saving asks the media scanner to scan the file; the first broadcast is that request, and
        // its data URI holds the saved file's path.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertTrue(saved.length() > 0);
        // The saved file is not empty and sits under the public Pictures directory.
        assertTrue(saved.getPath().startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
    }

    @Test
    public void aSectionsPlacesShowInTheirOrder() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<WikiPageChild> pages = GsonHelper.jsonArrayToTypeList(new JSONArray("[{\"id\":1,\"title\":\"Sights\",\"sections\":[{\"title\":\"Walks\","
                + "\"attractions\":[{\"name\":\"First gate\",\"lat\":\"35.0\",\"lng\":\"135.7\"},{\"name\":\"Second gate\",\"lat\":\"35.1\",\"lng\":\"135.8\"},"
                + "{\"name\":\"Third gate\",\"lat\":\"35.2\",\"lng\":\"135.9\"}],\"hotels\":[]}]}]"), WikiPageChild.class);
        DestinationWikiAdapter adapter = new DestinationWikiAdapter(screen, pages);
        // Builds the only section row, marked as the last child.
        View section = adapter.getChildView(0, 0, true, null, new android.widget.FrameLayout(screen));
        String shown = Screens.texts(section);
        // The place names appear one per line, in the order the JSON gives them.
        assertTrue(shown, shown.contains("First gate\nSecond gate\nThird gate\n"));
    }

    /** The last window added, e.g. a popup menu's. */
    private static View topWindow() throws Exception {
        // WindowManagerGlobal is not public API, so it is reached by reflection. Its singleton
        // lists the root view names in the order the windows were added, and the last name is the
        // newest window. With no windows the names array is empty and the index throws.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        String[] names = (String[]) global.getMethod("getViewRootNames").invoke(instance);
        return (View) global.getMethod("getRootView", String.class).invoke(instance, names[names.length - 1]);
    }

    /**
     * Opens destination 12, taps its wiki link and starts the first recorded intent, the related
     * content screen, then waits for that page's body text.
     */
    private WikiRelatedContentActivity openKyotoBasics(Activity from) throws Exception {
        ActivityController.openHomeDestinationDetailActivity(from, 12);
        HomeDestinationActivity kyoto = Screens.start(HomeDestinationActivity.class, shadowOf(from).getNextStartedActivity());
        Screens.awaitText(kyoto, "查看Kyoto攻略");
        kyoto.findViewById(R.id.wikiLayout).performClick();
        WikiRelatedContentActivity related = Screens.start(WikiRelatedContentActivity.class, shadowOf(kyoto).getNextStartedActivity());
        Screens.awaitText(related, "Buses reach every shrine; walk the lanes.");
        return related;
    }
}
