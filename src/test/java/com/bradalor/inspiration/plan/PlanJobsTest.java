/*
 * Runs the trip plan screens end to end on a fresh stub server with the main user logged in. Each
 * test opens a screen as ActivityController would, captured through opened(), or from a hand-built
 * intent. It then acts on the screen as a user or a touch helper would, and reads the plan back
 * from api/v2/plans/detail.json. Most checks compare days(), which flattens the stored plan into
 * nested arrays of card ids, so every move, drag, merge or delete is judged by the server's order.
 * wish and toCandidates change the plan directly through the API. clickText, pointMenu, dayMenu
 * and tapBottomItem find views by their shown text, and markers reaches the map's marker list by
 * reflection.
 */
package com.bradalor.inspiration.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.app.Dialog;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.plan.PlanCandidateActivity;
import com.bradalor.inspiration.activities.plan.PlanDestinationSortActivity;
import com.bradalor.inspiration.activities.v2.plan.PlanListActivity;
import com.bradalor.inspiration.activities.v2.plan.PlanMapActivity;
import com.bradalor.inspiration.activities.v2.plan.SearchHotelActivity;
import com.bradalor.inspiration.activities.v2.plan.CustomPlanMapActivity;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.model.V2.GoogleResultItem;
import com.bradalor.inspiration.model.V2.PlanDestination;
import org.json.JSONArray;
import com.bradalor.inspiration.activities.v2.plan.ClassicsPlanActivity;
import com.bradalor.inspiration.model.V1.plan.PlanModel;
import com.bradalor.inspiration.activities.v2.plan.PlanWishActivity;
import com.bradalor.inspiration.activities.v2.plan.SortPlanDayListActivity;
import com.bradalor.inspiration.activities.v2.plan.SortPlanListActivity;
import com.bradalor.map.model.MarkerWrap;
import com.bradalor.map.ui.Map;
import com.bradalor.map.ui.MapFragment;
import android.support.v4.app.FragmentActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.PlanMapManager;
import com.bradalor.inspiration.manager.ShareManager;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The plan jobs, each started as the program starts it, against the stub server. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w800dp-h1600dp")
public class PlanJobsTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Before
    public void setUp() throws Exception {
        // Lin's Japan plan: DAY1 Fushimi Inari; DAY2 the tea ceremony. Wishing a card adds it to the last day.
        Screens.logInAsLin();
    }

    @Test
    public void itineraryLoadsDaysSyncsADragMovesAPointToCandidatesAndSharesToWechat() throws Exception {
        // Wishing appends to the last day, so DAY2 becomes 1004, 1001, 1002 while DAY1 keeps 1003.
        wish(1001);
        wish(1002);
        PlanListActivity screen = Screens.start(PlanListActivity.class, opened(from ->
                ActivityController.openPlanListActivity(from, japan(), false)));
        // The itinerary loads asynchronously. The topic of card 1001 appearing shows that the
        // wished points are in.
        Screens.awaitText(screen, "Sushi breakfast at Tsukiji");
        String shown = Screens.texts(screen);
        // The summary counts 2 days and 4 points: 1003 on DAY1, and 1004, 1001 and 1002 on DAY2.
        assertTrue(shown, shown.contains("DAY1:") && shown.contains("DAY2:") && shown.contains("2天，4条旅行计划"));

        // Drag the tea ceremony (DAY2's first point) up under DAY1's point, as the touch helper does.
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.mRecyclerView);
        // These are called in the order the touch helper uses: start, each single move, then the
        // drop. Positions count the day rows as well as points. One step from 4 to 3 takes the tea
        // ceremony out of DAY2 and onto the end of DAY1.
        screen.mAdapter.onStartDrag();
        screen.mAdapter.onItemMove(4, 3);
        screen.mAdapter.onDrop(4, 3);
        // The server's order is polled rather than read once, since the move reaches it
        // asynchronously.
        Screens.await(() -> days().equals("[[1003,1004],[1001,1002]]"));

        // The point's menu: back to the candidates.
        pointMenu(list, "Sushi breakfast at Tsukiji", "移到候选");
        // Card 1001 leaves the days but stays wished, so the summary drops from 4 points to 3
        // while the two days remain.
        Screens.await(() -> days().equals("[[1003,1004],[1002]]"));
        assertTrue(Screens.texts(screen).contains("2天，3条旅行计划"));

        // Share to a WeChat friend.
        installWechat(screen);
        // The share menu opens a popup. Its WeChat friend entry sends a request that lastWechatReq
        // reads back.
        shadowOf(screen).clickMenuItem(R.id.action_card_share);
        Screens.clickPopupItem("分享给微信好友");
        Screens.await(() -> lastWechatReq() != null);
        SendMessageToWX.Req req = lastWechatReq();
        // The friend entry uses the session scene, not the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The title names the destination and the day count, then the cities in plan order joined
        // by a dash.
        assertEquals("我亲手制作的Japan2天行程：Kyoto-Tokyo", req.message.title);
        // The shared link ends with the plan's id, read back from the server.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/plans/" + planId() + ".html"));
    }

    @Test
    public void planMapShowsTheDaysAsMarkersAddsARecommendedFoodAndAutoSorts() throws Exception {
        // With 1008 wished the plan is [[1003],[1004,1008]], so the map starts with one marker per
        // point: three.
        wish(1008);
        PlanMapActivity screen = Screens.start(PlanMapActivity.class, opened(from ->
                ActivityController.openDestinationPlanMapActivity(from, 1, -1)));
        Screens.awaitText(screen, "Arashiyama Bamboo Grove");
        assertEquals(3, markers(screen).size());
        assertTrue(Screens.texts(screen).contains("DAY2"));

        // DAY1 alone, then its nearby foods: Nishiki Market's card goes into DAY1.
        tapBottomItem(screen, "DAY1");
        // With DAY1 alone selected, the food view changes the markers. Reaching two markers is the
        // sign that card 1009 has one to click.
        screen.foodView.performClick();
        Screens.await(() -> markers(screen).size() == 2);
        // markerOf finds the marker by the card id of its PlanPoint tag. Clicking it shows the
        // card, whose add button appends 1009 to the selected DAY1.
        map(screen).performMarkerClick(markerOf(screen, 1009));
        Screens.awaitText(screen, "Pickles at Nishiki Market");
        clickText(screen.cardRecyclerView, "加入旅行计划");
        Screens.await(() -> days().equals("[[1003,1009],[1004,1008]]"));

        // The whole plan, then the shortest route: from Fushimi Inari always to the nearest next point.
        screen.planLayout.performClick();
        // Auto sort asks for confirmation in a dialog; the dialog's confirm button is clicked
        // next.
        screen.autoSortView.performClick();
        clickDialogButton("优化");
        // The day sizes stay two and two; only the order of the four points across the days
        // changes.
        Screens.await(() -> days().equals("[[1003,1004],[1009,1008]]"));
    }

    @Test
    public void sortingMovesAPointIntoANewDayThenMovesThatDayFirst() throws Exception {
        wish(1001);
        wish(1002);
        PlanListActivity plan = Screens.start(PlanListActivity.class, opened(from ->
                ActivityController.openPlanListActivity(from, japan(), false)));
        Screens.awaitText(plan, "Cross Shibuya at rush hour");
        // The day menu's entry records an intent for SortPlanListActivity, which the test then
        // starts itself.
        dayMenu(plan, "DAY1:", "新增或移动一天");
        SortPlanListActivity sort = Screens.start(SortPlanListActivity.class, shadowOf(plan).getNextStartedActivity());
        Screens.awaitText(sort, "Cross Shibuya at rush hour");

        // Content: DAY1 1003 +day DAY2 1004 1001 1002 +day +point. Shibuya goes below DAY2's "new day".
        sort.mAdapter.onStartDrag();
        // Per the content listed above, position 6 is 1002 and position 7 is DAY2's new-day row.
        // Moving past that row creates a third day holding only 1002.
        sort.mAdapter.onItemMove(6, 7);
        sort.mAdapter.onDrop(6, 7);
        Screens.await(() -> days().equals("[[1003],[1004,1001],[1002]]"));

        // This entry records an intent for the day sort screen, started the same way.
        clickText(sort.getWindow().getDecorView(), "日期排序");
        SortPlanDayListActivity sortDays = Screens.start(SortPlanDayListActivity.class, shadowOf(sort).getNextStartedActivity());
        Screens.awaitText(sortDays, "DAY3");
        // Two single steps bring the third day from index 2 to 0. onDrop reports the whole move
        // from 2 to 0, so the order becomes the old DAY3, DAY1, DAY2.
        sortDays.mAdapter.onItemMove(2, 1);
        sortDays.mAdapter.onItemMove(1, 0);
        sortDays.mAdapter.onDrop(2, 0);
        Screens.await(() -> days().equals("[[1002],[1003],[1004,1001]]"));
    }

    @Test
    public void wishedPointsOutOfThePlanAreListedAndOneIsRemoved() throws Exception {
        // Both cards are wished and then moved to candidates through the API, which makes them
        // wished points outside the days.
        wish(1001);
        wish(1002);
        toCandidates(1001);
        toCandidates(1002);
        PlanListActivity plan = Screens.start(PlanListActivity.class, opened(from ->
                ActivityController.openPlanListActivity(from, japan(), false)));
        // The footer lists both candidate topics, one per line, in their order on the server.
        Screens.awaitText(plan, "Sushi breakfast at Tsukiji\nCross Shibuya at rush hour");
        plan.wishFooterView.performClick();
        PlanWishActivity wishes = Screens.start(PlanWishActivity.class, shadowOf(plan).getNextStartedActivity());
        Screens.awaitText(wishes, "Cross Shibuya at rush hour");

        RecyclerView list = (RecyclerView) wishes.findViewById(R.id.mRecyclerView);
        // The first row is card 1001. Deleting it leaves only the Shibuya row.
        list.getChildAt(0).findViewById(R.id.contentMore).performClick();
        Screens.clickPopupItem("删除");
        // The list is checked at once, without waiting: the row is gone on screen before the
        // server state is polled.
        assertEquals("Cross Shibuya at rush hour\nTokyo · Tokyo bites and sights\n", Screens.texts(list));
        // On the server, one point stays among the candidates and the deleted one is counted in
        // removed_points.
        Screens.await(() -> plan().getAsJsonArray("invalid_points").size() == 1
                && plan().getAsJsonArray("removed_points").size() == 1);
        // The itinerary's footer follows.
        assertEquals("Cross Shibuya at rush hour", plan.wishFooterView.getTextViewInfo().getText().toString());
    }

    @Test
    public void officialPlanPreviewsTheMergeDeletesADayMergesAndShares() throws Exception {
        // With 1008 wished, the user's own plan is [[1003],[1004,1008]].
        wish(1008);
        // Only id and name are set; the screen loads the plan by id 601.
        PlanModel official = new PlanModel();
        official.id = 601;
        official.name = "Kyoto and Tokyo in two days";
        ClassicsPlanActivity screen = Screens.start(ClassicsPlanActivity.class, opened(from ->
                ActivityController.openClassicsPlanActivity(from, official)));
        Screens.awaitText(screen, "Cross Shibuya at rush hour");

        // The preview: my two days, then the official plan as one entry of two days.
        screen.addToPlanView.performClick();
        // The add button opens a sheet dialog, read as the latest dialog through ShadowDialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        View sheetView = sheet.getWindow().getDecorView();
        // The user's two days come first, so the official plan's two days are numbered Day3-4.
        Screens.await(() -> Screens.texts(sheetView).contains("Day3-4\nKyoto and Tokyo in two days"));
        assertTrue(Screens.texts(sheetView), Screens.texts(sheetView).contains("Day1\n") && Screens.texts(sheetView).contains("Day2\n"));

        // Delete my first day (Fushimi Inari), then merge: the tea ceremony is planned already and is dropped.
        ListView rows = (ListView) sheet.findViewById(R.id.listView);
        // Header rows are skipped to reach the first day row.
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.contentMore).performClick();
        Screens.clickPopupItem("删除");
        // Deleting Day1 removes 1003 and its day, leaving one day.
        Screens.await(() -> days().equals("[[1004,1008]]"));
        clickText(sheetView, "确定");
        // The official days follow the user's remaining day. With 1004 dropped, the first of them
        // holds only 1003, and the second brings 1001 and 1002.
        Screens.await(() -> days().equals("[[1004,1008],[1003],[1001,1002]]"));
        // Acknowledging the result dialog records an intent for PlanListActivity.
        clickDialogButton("知道了");
        assertEquals(PlanListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        installWechat(screen);
        shadowOf(screen).clickMenuItem(R.id.action_card_share);
        Screens.clickPopupItem("分享到朋友圈");
        Screens.await(() -> lastWechatReq() != null);
        // The moments entry uses the timeline scene, and the title is the official plan's name.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWechatReq().scene);
        assertEquals("Kyoto and Tokyo in two days", lastWechatReq().message.title);
        assertTrue(((WXWebpageObject) lastWechatReq().message.mediaObject).webpageUrl.endsWith("/plans/601.html"));
    }

    /** Nothing in this version opens the custom-point map: it is started directly, with a searched place. */
    @Test
    public void customPointMapAddsASearchedPlaceToADay() throws Exception {
        // The search result is turned into an org.json array. GsonHelper.jsonArrayToTypeList can
        // then read the first place as a GoogleResultItem for the intent.
        JSONArray found = new JSONArray(call("GET", "api/maps/search.json?q=Gion", null).getAsJsonArray("results").toString());
        GoogleResultItem place = GsonHelper.jsonArrayToTypeList(found, GoogleResultItem.class).get(0);
        // The day id is read from the server. Nothing is wished, so this first day holds only
        // 1003.
        long firstDay = plan().getAsJsonArray("days").get(0).getAsJsonObject().get("id").getAsLong();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPlanMapActivity.class);
        intent.putExtra("destination_id", 1L);
        intent.putExtra("dayId", firstDay);
        intent.putExtra("GoogleResultItem", place);
        CustomPlanMapActivity screen = Screens.start(CustomPlanMapActivity.class, intent);
        Screens.awaitText(screen, "Gion Garden Hotel");
        // Only the searched place has a marker.
        assertEquals(1, markers(screen).size());

        clickText(screen.cardRecyclerView, "加入旅行计划");
        Screens.await(screen::isFinishing);
        JsonArray days = plan().getAsJsonArray("days");
        assertEquals(2, days.size());
        JsonArray points = days.get(0).getAsJsonObject().getAsJsonArray("points");
        // The place is appended after 1003 and flagged is_custom. Its topic is the place name.
        assertEquals(2, points.size());
        assertTrue(points.get(1).getAsJsonObject().get("is_custom").getAsBoolean());
        assertEquals("Gion Garden Hotel", points.get(1).getAsJsonObject().getAsJsonObject("inspiration_activity").get("topic").getAsString());
    }

    /** Nothing in this version opens the hotel search: it is started directly, for the plan's second day. */
    @Test
    public void hotelSearchAttachesAHotelToTwoDays() throws Exception {
        wish(1008);
        // With 1008 wished, the plan has two days; the second one's id goes into the intent.
        JsonArray planDays = plan().getAsJsonArray("days");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchHotelActivity.class);
        intent.putExtra("destinationId", 1L);
        intent.putExtra("dayId", planDays.get(1).getAsJsonObject().get("id").getAsLong());
        SearchHotelActivity screen = Screens.start(SearchHotelActivity.class, intent);
        screen.searchView.setQuery("Gion", true);
        Screens.awaitText(screen, "Gion Garden Hotel");

        clickText(screen.mListView, "添加");
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView days = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Each day row shows its number and city; both days are in Kyoto.
        assertEquals("Day1\nKyoto\nDay2\nKyoto\n", Screens.texts(days));
        // Clicking row 0 selects Day1. Day2, named by the intent's dayId, is already selected, so
        // both days get the hotel.
        days.performItemClick(days.getChildAt(0), 0, 0);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Screens.await(screen::isFinishing);
        // Every day then carries exactly one attachment, the hotel with poi_id 811.
        for (JsonElement day : plan().getAsJsonArray("days")) {
            JsonArray attachments = day.getAsJsonObject().getAsJsonArray("attachments");
            assertEquals(1, attachments.size());
            assertEquals(811, attachments.get(0).getAsJsonObject().get("poi_id").getAsLong());
        }
    }

    // ---- rules and error paths these jobs rest on --------------------------------------------

    /** A point's menu: "delete" unwishes its card; "to the candidates" keeps it wished (a wished point out of the days). */
    @Test
    public void itineraryDeleteUnwishesTheCardWhileCandidatesKeepItWished() throws Exception {
        wish(1001);
        PlanListActivity screen = Screens.start(PlanListActivity.class, opened(from ->
                ActivityController.openPlanListActivity(from, japan(), false)));
        Screens.awaitText(screen, "Sushi breakfast at Tsukiji");
        pointMenu(screen.mRecyclerView, "Sushi breakfast at Tsukiji", "删除");
        pointMenu(screen.mRecyclerView, "Matcha tea ceremony", "移到候选");
        // Only 1003 is left in the days. DAY2 lost both its points and is no longer listed.
        Screens.await(() -> days().equals("[[1003]]"));
        assertEquals(1004, plan().getAsJsonArray("invalid_points").get(0).getAsJsonObject().getAsJsonObject("inspiration_activity").get("id").getAsLong());
        assertEquals(1001, plan().getAsJsonArray("removed_points").get(0).getAsJsonObject().getAsJsonObject("inspiration_activity").get("id").getAsLong());
    }

    /** The candidates screen (nothing opens it in this version), started with the plan's removed points: one goes back. */
    @Test
    public void candidatesScreenListsTheRemovedPointsAndPutsOneBackIntoThePlan() throws Exception {
        wish(1001);
        toCandidates(1001);
        // After this step, 1001 is among removed_points, which is what the screen is started with.
        call("POST", "api/wishes.json", "wishable_type=InspirationActivity&wishable_id=1001&op=remove");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanCandidateActivity.class);
        intent.putExtra("destination_id", 1L);
        // The points are read as the V2 PlanPoint class and passed as a parcelable list. This is a
        // different PlanPoint from the v2.plan one used for marker tags.
        intent.putParcelableArrayListExtra("removed_points", GsonHelper.getGsonInstance().fromJson(plan().get("removed_points"),
                new TypeToken<ArrayList<com.bradalor.inspiration.model.V2.PlanPoint>>() { }.getType()));
        PlanCandidateActivity screen = Screens.start(PlanCandidateActivity.class, intent);
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.contains("备选计划\nSushi breakfast at Tsukiji\nTokyo · 建议玩Closed on Wednesdays\n"));

        pointMenu((RecyclerView) screen.findViewById(R.id.mRecyclerView), "Sushi breakfast at Tsukiji", "添加");
        // Adding puts 1001 back at the end of the last day, and its row leaves the candidates
        // list.
        Screens.await(() -> days().equals("[[1003],[1004,1001]]"));
        assertTrue(!Screens.texts(screen).contains("Sushi breakfast at Tsukiji"));
    }

    /** The city sort screen (nothing opens it in this version), started with the plan's points grouped by city. */
    @Test
    public void citySortScreenShowsEachCityWithItsDistanceFromThePreviousOne() throws Exception {
        wish(1001);
        ArrayList<PlanDestination> cities = new ArrayList<>();
        for (JsonElement day : plan().getAsJsonArray("days")) {
            for (JsonElement json : day.getAsJsonObject().getAsJsonArray("points")) {
                com.bradalor.inspiration.model.V2.PlanPoint point = GsonHelper.getGsonInstance().fromJson(json, com.bradalor.inspiration.model.V2.PlanPoint.class);
                // A new group starts whenever a point's destination id differs from the last
                // group's. Here Kyoto's 1003 and 1004 form one group and Tokyo's 1001 another. The
                // same city appearing again later would start a second group for it.
                if (cities.isEmpty() || cities.get(cities.size() - 1).destination.id != point.inspiration_activity.destination.id) {
                    cities.add(new PlanDestination(point.inspiration_activity.destination));
                }
                cities.get(cities.size() - 1).points.add(point);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanDestinationSortActivity.class);
        intent.putExtra("destination_id", 1L);
        intent.putParcelableArrayListExtra("destinations", cities);
        PlanDestinationSortActivity screen = Screens.start(PlanDestinationSortActivity.class, intent);
        String shown = Screens.texts(screen);
        // Each row after the first shows its distance from the city before it, here 359 km from
        // Kyoto to Tokyo, with its point count.
        assertTrue(shown, shown.startsWith("城市排序\n优化路线\nKyoto\n2条旅行计划\nTokyo\n距离Kyoto359公里 · 1条旅行计划\n"));

        // Tokyo dragged above Kyoto, as the touch helper does: each row names its new previous city.
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.mRecyclerView);
        PlanDestinationSortActivity.PointListAdapter adapter = (PlanDestinationSortActivity.PointListAdapter) list.getAdapter();
        // Moving row 1 to 0 and dropping puts Tokyo first. After settle the rows rebind, and Kyoto
        // now shows its distance from Tokyo, the same 359 km.
        adapter.onItemMove(1, 0);
        adapter.onDrop(1, 0);
        Screens.settle();
        assertTrue(Screens.texts(screen), Screens.texts(screen).startsWith("城市排序\n优化路线\nTokyo\n1条旅行计划\nKyoto\n距离Tokyo359公里 · 2条旅行计划\n"));
    }

    /** A plan not made yet: no days, and the share menu does nothing until a plan exists. */
    @Test
    public void anEmptyPlanShowsNoDaysAndIsNotShared() throws Exception {
        // Destination 3 has no plan on the stub server, so the summary counts zero days and zero
        // points.
        Destination france = new Destination();
        france.id = 3;
        france.name = "France";
        PlanListActivity screen = Screens.start(PlanListActivity.class, opened(from ->
                ActivityController.openPlanListActivity(from, france, false)));
        Screens.awaitText(screen, "0天，0条旅行计划");
        installWechat(screen);
        // The request before the click is kept; assertSame then shows that the click sent no new
        // one.
        Object before = lastWechatReq();
        shadowOf(screen).clickMenuItem(R.id.action_card_share);
        Screens.settle();
        // The share menu opened no popup.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertSame(before, lastWechatReq());
    }

    /**
     * The map's card of a planned point takes it out of the plan (its card unwished); it comes back as a
     * nearby sight of the day; dragging a point in the bottom list moves it first into another day. The map
     * screen is the current plan for cards added to a day elsewhere.
     */
    @Test
    public void mapCardTakesAPointOutAndBackAndADragMovesItToAnotherDay() throws Exception {
        wish(1008);
        PlanMapActivity screen = Screens.start(PlanMapActivity.class, opened(from ->
                ActivityController.openDestinationPlanMapActivity(from, 1, -1)));
        Screens.awaitText(screen, "Arashiyama Bamboo Grove");
        // Opening the map records plan 1 as the current plan in PlanMapManager.
        assertEquals(1, PlanMapManager.getInstance().getCurrentPlanId());

        tapBottomItem(screen, "Fushimi Inari Taisha");
        // 1003 alone filled DAY1, so deleting it removes that day and leaves [[1004,1008]].
        clickText(screen.cardRecyclerView, "删除");
        Screens.await(() -> days().equals("[[1004,1008]]"));
        assertEquals(2, markers(screen).size());
        // Back as a nearby sight of the day.
        tapBottomItem(screen, "DAY1");
        // The scenery view shows the day's nearby sights. A third marker appears, and 1003 again
        // has one to click.
        screen.sceneryView.performClick();
        Screens.await(() -> markers(screen).size() == 3);
        map(screen).performMarkerClick(markerOf(screen, 1003));
        Screens.awaitText(screen, "加入旅行计划");
        clickText(screen.cardRecyclerView, "加入旅行计划");
        // The card comes back at the end of the selected day.
        Screens.await(() -> days().equals("[[1004,1008,1003]]"));
        screen.planLayout.performClick();
        Screens.awaitText(screen, "Fushimi Inari Taisha");

        // Content: DAY1 1004 1008 1003. Fushimi Inari goes before the bamboo grove.
        screen.mBottomAdapter.onItemMove(3, 2);
        screen.onDrop(3, 2);
        Screens.await(() -> days().equals("[[1004,1003,1008]]"));
    }

    /** The hotel's day picker: with every day unselected, nothing is sent and the screen stays. */
    @Test
    public void hotelWithNoDaySelectedIsNotAdded() throws Exception {
        long firstDay = plan().getAsJsonArray("days").get(0).getAsJsonObject().get("id").getAsLong();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchHotelActivity.class);
        intent.putExtra("destinationId", 1L);
        intent.putExtra("dayId", firstDay);
        SearchHotelActivity screen = Screens.start(SearchHotelActivity.class, intent);
        screen.searchView.setQuery("Hotel", true);
        Screens.awaitText(screen, "Shinjuku Park Hotel");
        clickText(screen.mListView, "添加");
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView days = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The first day is preselected from dayId, so clicking row 0 leaves no day selected.
        days.performItemClick(days.getChildAt(0), 0, 0);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Confirm only raises the toast. The dialog stays open, and the day gets no attachment.
        assertEquals("未选择住宿时间", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, plan().getAsJsonArray("days").get(0).getAsJsonObject().getAsJsonArray("attachments").size());
    }

    /** The itinerary's "city order" opens the map by destinations; dragging Tokyo's block first moves its points first. */
    @Test
    public void cityOrderMovesADestinationsPointsFirst() throws Exception {
        wish(1001);
        PlanListActivity plan = Screens.start(PlanListActivity.class, opened(from ->
                ActivityController.openPlanListActivity(from, japan(), false)));
        Screens.awaitText(plan, "Sushi breakfast at Tsukiji");
        dayMenu(plan, "DAY2:", "城市排序");
        PlanMapActivity map = Screens.start(PlanMapActivity.class, shadowOf(plan).getNextStartedActivity());
        // The bottom list holds one entry per city block: Kyoto, then Tokyo.
        Screens.await(() -> map.mBottomAdapter.getItemCount() == 2);

        // Kyoto (Fushimi Inari, the tea ceremony), then Tokyo (Tsukiji).
        map.mBottomAdapter.onItemMove(1, 0);
        map.onDrop(1, 0);
        // Tokyo's point 1001 moves to the front of the plan. DAY1 becomes 1001, 1003, and the tea
        // ceremony stays alone on DAY2.
        Screens.await(() -> days().equals("[[1001,1003],[1004]]"));
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static Map map(Activity screen) {
        // The map belongs to the MapFragment with id googleMap. The cast to FragmentActivity gives
        // access to the support fragment manager.
        return ((MapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMap();
    }

    @SuppressWarnings("unchecked")
    private static List<MarkerWrap> markers(Activity screen) throws Exception {
        // getMarkers is invoked by reflection with access checks turned off. The cast of its
        // result is unchecked.
        Method getMarkers = Map.class.getDeclaredMethod("getMarkers");
        getMarkers.setAccessible(true);
        return (List<MarkerWrap>) getMarkers.invoke(map(screen));
    }

    /** The marker of the point that stands for this card. */
    private static MarkerWrap markerOf(Activity screen, long cardId) throws Exception {
        for (MarkerWrap marker : markers(screen)) {
            // Markers whose tag is not a PlanPoint are skipped, and the first match by card id is
            // returned.
            if (marker.getTag() instanceof PlanPoint && ((PlanPoint) marker.getTag()).inspiration_activity.id == cardId) {
                return marker;
            }
        }
        // A card without a marker becomes a test failure whose message names the card id.
        throw new AssertionError("card " + cardId + " has no marker");
    }

    /** Taps the item of the map's bottom list that shows the text. */
    private static void tapBottomItem(PlanMapActivity screen, String text) {
        RecyclerView list = screen.mBottomRecyclerView;
        // Only attached children are searched, so the item must be on screen. The first child
        // whose texts contain the text is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                // Settling lets the click's work run before the caller goes on.
                Screens.settle();
                return;
            }
        }
        throw new AssertionError(text + " not in the bottom list");
    }

    /** Clicks the TextView showing exactly this text. */
    private static void clickText(View root, String text) {
        View found = Screens.withText(root, text);
        if (found == null) {
            // The message lists all texts under root, showing what was on screen instead.
            throw new AssertionError(text + " not shown:\n" + Screens.texts(root));
        }
        found.performClick();
        Screens.settle();
    }

    private static void clickDialogButton(String text) {
        // This always uses the most recent dialog, so the step before must have opened the dialog
        // meant.
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), text);
    }

    private static Destination japan() {
        // Only id and name are set. Id 1 matches destination_id=1 used by plan() and the
        // hand-built intents.
        Destination d = new Destination();
        d.id = 1;
        d.name = "Japan";
        return d;
    }

    /** The intent that the given call starts from a screen. */
    private static Intent opened(Consumer<Activity> call) {
        // A bare Robolectric activity acts as the caller. The intent the call starts is read from
        // its shadow, not run.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        call.accept(from);
        return shadowOf(from).getNextStartedActivity();
    }

    private static void installWechat(Activity screen) {
        PackageInfo wechat = new PackageInfo();
        // A package under this name in the shadow package manager makes WeChat appear installed to
        // the share code.
        wechat.packageName = "com.tencent.mm";
        shadowOf(screen.getPackageManager()).installPackage(wechat);
    }

    private static SendMessageToWX.Req lastWechatReq() {
        // Returns the last request recorded for the WeChat API made with the app key, or null
        // before any request.
        return WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), ShareManager.WECHAT_APP_KEY, true).getLastReq();
    }

    /** Opens the add menu of a day row and picks an entry. */
    private static void dayMenu(PlanListActivity screen, String day, String entry) {
        RecyclerView list = screen.mRecyclerView;
        // Searches the attached rows for the day label, then opens that row's add menu.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Screens.texts(row).contains(day)) {
                row.findViewById(R.id.addPlanView).performClick();
                Screens.clickPopupItem(entry);
                return;
            }
        }
        throw new AssertionError(day + " not in the list");
    }

    /** Opens the "more" menu of the point row with the given topic and picks an entry. */
    private static void pointMenu(RecyclerView list, String topic, String entry) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Screens.texts(row).contains(topic)) {
                row.findViewById(R.id.contentMore).performClick();
                Screens.clickPopupItem(entry);
                return;
            }
        }
        throw new AssertionError(topic + " not in the list");
    }

    private static void wish(long cardId) throws Exception {
        // Wishing through the API appends the card's point to the plan's last day.
        call("POST", "api/wishes.json", "wishable_type=InspirationActivity&wishable_id=" + cardId + "&op=add");
    }

    /** Takes the card's point out of the days, as the itinerary's menu does. */
    private static void toCandidates(long cardId) throws Exception {
        for (JsonElement day : plan().getAsJsonArray("days")) {
            for (JsonElement point : day.getAsJsonObject().getAsJsonArray("points")) {
                // Matches the card id inside inspiration_activity, then moves the point by its own
                // point id to day=candidate.
                if (point.getAsJsonObject().getAsJsonObject("inspiration_activity").get("id").getAsLong() == cardId) {
                    call("PUT", "api/v2/plans/move.json", "destination_id=1&day=candidate&point_id=" + point.getAsJsonObject().get("id"));
                    return;
                }
            }
        }
        throw new AssertionError("card " + cardId + " is not planned");
    }

    private static JsonObject plan() throws Exception {
        // Every call reads the current plan of destination 1 from the server; the plan sits in the
        // data field.
        return call("GET", "api/v2/plans/detail.json?destination_id=1", null).getAsJsonObject("data");
    }

    private static long planId() throws Exception {
        return plan().get("id").getAsLong();
    }

    /** The plan's days as card ids, e.g. [[1003],[1004,1001]]. */
    private static String days() throws Exception {
        // Builds nested arrays of card ids in day and point order. toString gives compact JSON
        // such as [[1003,1004],[1001,1002]], which the tests compare as strings.
        JsonArray out = new JsonArray();
        for (JsonElement day : plan().getAsJsonArray("days")) {
            JsonArray cards = new JsonArray();
            for (JsonElement point : day.getAsJsonObject().getAsJsonArray("points")) {
                cards.add(point.getAsJsonObject().getAsJsonObject("inspiration_activity").get("id"));
            }
            out.add(cards);
        }
        return out.toString();
    }

    /** Asks the stub server as Lin. */
    private static JsonObject call(String method, String path, String form) throws Exception {
        // Always calls as the main user. The response must be a JSON object, or parsing fails.
        return JsonParser.parseString(Screens.http(method, path, "tok-lin-0001", form)).getAsJsonObject();
    }
}
