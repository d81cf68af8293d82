package com.bradalor.inspiration.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.activities.v2.plan.PlanMapUtils;
import com.bradalor.inspiration.activities.v2.plan.PlanUtils;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.POIModel;
import com.bradalor.inspiration.model.V2.InspirationActivity;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The plan rules the itinerary and the map rest on: ordering, days, destinations, distances. */
@RunWith(AppTestRunner.class)
public class PlanRulesTest {

    private static final Destination KYOTO = destination(12, "Kyoto", 35.0116, 135.7681);
    private static final Destination TOKYO = destination(11, "Tokyo", 35.6762, 139.6503);

    // Fushimi Inari, Camellia tea house (3.6 km north), Arashiyama (about 12 km north-west of Fushimi).
    private final PlanPoint fushimi = point(1, 803, KYOTO, 34.9671f, 135.7727f);
    private final PlanPoint camellia = point(2, 804, KYOTO, 34.9983f, 135.7812f);
    private final PlanPoint arashiyama = point(3, 808, KYOTO, 35.017f, 135.6713f);
    private final PlanPoint tsukiji = point(4, 801, TOKYO, 35.6655f, 139.7707f);

    @Test
    public void pointsAreOrderedNearestNextFromTheFirst() {
        List<PlanPoint> input = new ArrayList<>(Arrays.asList(fushimi, arashiyama, camellia));
        assertEquals(Arrays.asList(fushimi, camellia, arashiyama), PlanUtils.sortPoints(input));
        assertTrue(input.isEmpty());
        assertNull(PlanUtils.sortPoints(null));
        // A point without a place goes after the located ones, which keep their nearest-next order.
        PlanPoint noPlace = new PlanPoint();
        noPlace.inspiration_activity = new InspirationActivity();
        assertEquals(Arrays.asList(fushimi, camellia, arashiyama, noPlace),
                PlanUtils.sortPoints(new ArrayList<>(Arrays.asList(fushimi, arashiyama, noPlace, camellia))));
    }

    /** The flat list of the itinerary and the map back to days: fake points and empty days go, a fake day becomes a day. */
    @Test
    public void flatListsBecomeDaysWithoutFakeOrEmptyOnes() {
        PlanDay day1 = new PlanDay();
        PlanDay newDay = new PlanDay();
        newDay.isFake = true;
        PlanDay emptyFake = new PlanDay();
        emptyFake.isFake = true;
        PlanDay day2 = new PlanDay();
        PlanPoint fake = new PlanPoint();
        fake.isFake = true;
        // Tsukiji stands before any day, and DAY2's only point was dragged below the new-day row.
        List<Object> flat = Arrays.asList(tsukiji, day1, fushimi, camellia, emptyFake, day2, newDay, arashiyama, fake);

        List<PlanDay> days = PlanMapUtils.convert2DayArray(flat);
        assertEquals(Arrays.asList(day1, newDay), days);
        assertEquals(Arrays.asList(fushimi, camellia), day1.points);
        assertEquals(Arrays.asList(arashiyama), newDay.points);
        assertFalse(newDay.isFake);
        assertNull(PlanMapUtils.convert2DayArray(null));
    }

    /** The map's destination tab: one group per run of points in the same destination, across day ends. */
    @Test
    public void destinationGroupsFollowRunsAcrossDays() {
        PlanPoint fushimiAgain = point(5, 803, KYOTO, 34.9671f, 135.7727f);
        List<Object> groups = PlanMapUtils.getDestinationsFromDay(Arrays.asList(
                day(fushimi, camellia), day(arashiyama, tsukiji), day(fushimiAgain)));
        assertEquals(3, groups.size());
        assertEquals(Arrays.asList(fushimi, camellia, arashiyama), ((PlanDay) groups.get(0)).points);
        assertEquals("Tokyo", ((PlanDay) groups.get(1)).destination.name);
        assertEquals(Arrays.asList(fushimiAgain), ((PlanDay) groups.get(2)).points);
    }

    /** A tapped point's card lists every point at the same POI, itself first. */
    @Test
    public void relatedPointsShareThePoiWithTheTappedOneFirst() {
        PlanPoint fushimiAgain = point(5, 803, KYOTO, 34.9671f, 135.7727f);
        List<PlanDay> days = Arrays.asList(day(fushimi, camellia), day(fushimiAgain));
        assertEquals(Arrays.asList(fushimiAgain, fushimi), PlanMapUtils.getRelatedPoints(fushimiAgain, days));
        assertEquals(Arrays.asList(fushimi, fushimiAgain),
                PlanMapUtils.getNearbyRelatedPoints(fushimi, Arrays.asList(camellia, fushimiAgain, fushimi)));
        assertTrue(PlanMapUtils.getRelatedPoints(null, days).isEmpty());
    }

    /** Distances on the map strip: kilometres with one decimal; under 100 m is 0; a day without a place is "0". */
    @Test
    public void distancesBetweenPointsAndDestinations() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("3.6公里", PlanMapUtils.get2PlanPointDistance(context, fushimi, camellia));
        assertEquals("0.0公里", PlanMapUtils.get2PlanPointDistance(context, fushimi, point(6, 803, KYOTO, 34.9675f, 135.7727f)));
        assertEquals("", PlanMapUtils.get2PlanPointDistance(context, fushimi, null));
        assertEquals("359.8公里", PlanMapUtils.get2PlanDayDistance(context, new PlanDay(KYOTO), new PlanDay(TOKYO)));
        assertEquals("0", PlanMapUtils.get2PlanDayDistance(context, new PlanDay(KYOTO), new PlanDay(destination(1, "Japan", null, null))));
    }

    private static Destination destination(long id, String name, Double lat, Double lng) {
        Destination d = new Destination();
        d.id = id;
        d.name = name;
        d.lat = lat;
        d.lng = lng;
        return d;
    }

    private static PlanPoint point(long id, long poiId, Destination destination, float lat, float lng) {
        POIModel poi = new POIModel();
        poi.id = poiId;
        poi.lat = lat;
        poi.lng = lng;
        PlanPoint p = new PlanPoint();
        p.id = id;
        p.poi = poi;
        p.inspiration_activity = new InspirationActivity();
        p.inspiration_activity.destination = destination;
        p.inspiration_activity.pois = Arrays.asList(poi);
        return p;
    }

    private static PlanDay day(PlanPoint... points) {
        PlanDay day = new PlanDay();
        day.points = new ArrayList<>(Arrays.asList(points));
        return day;
    }
}
