package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Store.arr;
import static server.Store.dbl;
import static server.Store.id;
import static server.Store.ids;
import static server.Store.lng;
import static server.Store.o;
import static server.Store.str;

/**
 * Each user's itinerary per top destination: ordered days of points, each point standing for one
 * card. A point that is in no day is a candidate: "invalid" while its card is still wished,
 * "removed" once it is not.
 */
final class Plans {

    /**
     * An id of 0 marks a Plan that plan() built without storing; deletePlan relies on that.
     */
    static final class Plan {
        long id;
        long userId;
        long destId;
        /**
         * Set only by mix; it keeps "mixed" true in planJson and destinations() whatever
         * destinations the days hold.
         */
        boolean merged;
        final List<Day> days = new ArrayList<>();
        /** point id → card id */
        final Map<Long, Long> points = new LinkedHashMap<>();
    }

    static final class Day {
        final long id;
        final List<Long> pts = new ArrayList<>();
        /** {poi_id, poi_type} of the POIs attached to the day (e.g. its hotel) */
        final List<JsonObject> attachments = new ArrayList<>();

        Day(long id) {
            this.id = id;
        }
    }

    private final Store s;
    /**
     * Keyed "uid:rootId". Insertion order is creation order, which destinations() reverses.
     */
    private final Map<String, Plan> plans = new LinkedHashMap<>();

    Plans(Store s) {
        this.s = s;
    }

    // ---- lookups ------------------------------------------------------------------------------

    Plan plan(long uid, long destId, boolean create) {
        if (!s.destinations.containsKey(destId)) throw Store.notFound("destination " + destId);
        // Plans are per root, so a card of any sub-destination leads to the same plan as its top
        // destination.
        long root = s.rootOf(destId);
        Plan p = plans.get(uid + ":" + root);
        // With create false, a missing plan gives a fresh Plan that is not stored, with id 0 and
        // no days, so reads answer an empty plan without creating one.
        if (p == null) {
            p = new Plan();
            p.userId = uid;
            p.destId = root;
            if (create) {
                p.id = s.newId();
                plans.put(uid + ":" + root, p);
            }
        }
        return p;
    }

    /**
     * Null means the point is a candidate; the days are scanned in order and the first holder
     * wins.
     */
    private Day dayOf(Plan p, long pointId) {
        for (Day d : p.days) if (d.pts.contains(pointId)) return d;
        return null;
    }

    private Day requireDay(Plan p, long dayId) {
        for (Day d : p.days) if (d.id == dayId) return d;
        throw Store.notFound("plan day " + dayId);
    }

    private long requirePoint(Plan p, long pointId) {
        if (!p.points.containsKey(pointId)) throw Store.notFound("plan point " + pointId);
        return pointId;
    }

    /**
     * Returns 0 when no point maps to the card; callers test for 0 to decide whether to make a new
     * point.
     */
    private long pointOfCard(Plan p, long cardId) {
        for (Map.Entry<Long, Long> e : p.points.entrySet()) if (e.getValue() == cardId) return e.getKey();
        return 0;
    }

    /**
     * Creates a day when the plan has none, so appending always has a target; if nothing is added,
     * dropEmptyDays can remove that day again.
     */
    private Day lastDay(Plan p) {
        if (p.days.isEmpty()) p.days.add(new Day(s.newId()));
        return p.days.get(p.days.size() - 1);
    }

    private void takeOut(Plan p, long pointId) {
        // remove takes the value here, not an index, because a long argument cannot narrow to the
        // int overload and boxes to Long instead; the first occurrence is removed from every day.
        for (Day d : p.days) d.pts.remove(pointId);
    }

    private void dropEmptyDays(Plan p) {
        // The attachments of a dropped day go with it.
        p.days.removeIf(d -> d.pts.isEmpty());
    }

    private JsonObject card(Plan p, long pointId) {
        return s.cards.get(p.points.get(pointId));
    }

    /**
     * Each piece is parsed as a double and truncated, so "3, 5.0,,7" gives [3, 5, 7]; blank pieces
     * and an empty string give nothing, and a non-number throws NumberFormatException.
     */
    private static List<Long> csv(String text) {
        List<Long> r = new ArrayList<>();
        for (String x : text.split(",")) {
            if (!x.trim().isEmpty()) r.add((long) Double.parseDouble(x.trim()));
        }
        return r;
    }

    // ---- wishes place and unplace cards -------------------------------------------------------

    void seed(long uid, long destId, JsonArray days) {
        // Each inner array becomes a new day, and every entry gets a new point without looking for
        // an existing point of that card.
        Plan p = plan(uid, destId, true);
        for (JsonElement day : days) {
            Day d = new Day(s.newId());
            for (long cardId : ids(day.getAsJsonArray())) {
                s.get(s.cards, cardId, "inspiration_activity");
                long point = s.newId();
                p.points.put(point, cardId);
                d.pts.add(point);
                Store.rel(s.wishes, uid).add(cardId);
            }
            p.days.add(d);
        }
    }

    /**
     * An existing point of the card is reused, and it is appended to the last day only when it is
     * in no day, so repeated calls do not place it twice.
     */
    void placeCard(long uid, long cardId) {
        Plan p = plan(uid, lng(s.cards.get(cardId), "destination_id"), true);
        long point = pointOfCard(p, cardId);
        if (point == 0) {
            point = s.newId();
            p.points.put(point, cardId);
        }
        if (dayOf(p, point) == null) lastDay(p).pts.add(point);
    }

    /**
     * create is false, so a user without a plan gets none stored. The point stays in points,
     * making it a candidate, invalid or removed depending on the wishes.
     */
    void unplaceCard(long uid, long cardId) {
        Plan p = plan(uid, lng(s.cards.get(cardId), "destination_id"), false);
        long point = pointOfCard(p, cardId);
        if (point != 0) {
            takeOut(p, point);
            dropEmptyDays(p);
        }
    }

    // ---- JSON ---------------------------------------------------------------------------------

    JsonObject pointJson(long pointId, JsonObject card, boolean candidate, int position) {
        // "poi" is the first POI of the card or null; wiki pages the store cannot resolve are
        // skipped, and fake_title is filled only for custom cards.
        JsonArray pois = s.card(card).getAsJsonArray("pois");
        JsonArray pages = new JsonArray();
        for (long pid : ids(arr(card, "wiki_page_ids"))) {
            JsonObject po = s.pageObject(pid);
            if (po != null) pages.add(po);
        }
        boolean custom = card.has("custom");
        return o("id", pointId, "candidate", candidate, "position", position, "is_custom", custom,
                "fake_title", custom ? str(card, "topic") : "", "poi", pois.size() > 0 ? pois.get(0) : null,
                "inspiration_activity", s.card(card), "detail", str(card, "summary"), "wiki_pages", pages);
    }

    /**
     * firstPosition keeps positions running across days: days [a,b] and [c] number a=0, b=1, c=2.
     * The description joins the distinct destination names with "-", and one first wiki page is
     * added per new destination.
     */
    private JsonObject dayJson(Plan p, Day d, int index, int firstPosition) {
        JsonArray pts = new JsonArray();
        Set<String> names = new LinkedHashSet<>();
        JsonArray pages = new JsonArray();
        Set<Long> dests = new LinkedHashSet<>();
        int position = firstPosition;
        for (long pointId : d.pts) {
            JsonObject c = card(p, pointId);
            pts.add(pointJson(pointId, c, false, position++));
            long destId = lng(c, "destination_id");
            names.add(str(s.destinations.get(destId), "name"));
            if (dests.add(destId) && s.firstWikiPage(destId) != null) pages.add(s.firstWikiPage(destId));
        }
        // A day without points falls back to the plan's root destination.
        long firstDest = dests.isEmpty() ? p.destId : dests.iterator().next();
        JsonArray attachments = new JsonArray();
        for (JsonObject a : d.attachments) {
            attachments.add(o("poi_id", lng(a, "poi_id"), "poi_type", str(a, "poi_type"), "poi", s.poi(lng(a, "poi_id"))));
        }
        return o("id", d.id, "title", "DAY" + (index + 1), "description", String.join("-", names), "plan_id", p.id,
                "position", index, "index", index, "points", pts, "mixed", dests.size() > 1, "destination", s.dest(firstDest),
                "inspiration_activities_count", pts.size(), "days_count", 1, "wiki_pages", pages, "destination_names", names,
                "attachments", attachments);
    }

    private JsonArray daysJson(Plan p) {
        JsonArray days = new JsonArray();
        // Each day starts at the count of points in all earlier days, and titles run "DAY1",
        // "DAY2" from the index.
        int position = 0;
        for (int i = 0; i < p.days.size(); i++) {
            days.add(dayJson(p, p.days.get(i), i, position));
            position += p.days.get(i).pts.size();
        }
        return days;
    }

    /**
     * One answer for every plan read and edit: the fields of PlanListDetail (days, user_exist_plan) and of
     * PlanMapModel and DestinationPlans (plan) together.
     */
    JsonObject planJson(Plan p) {
        JsonArray days = daysJson(p);
        JsonArray invalid = new JsonArray(), removed = new JsonArray();
        Set<Long> dests = new LinkedHashSet<>();
        int planned = 0;
        // Points are visited in insertion order. Only points in a day count toward
        // plan_day_points_count and "mixed"; candidates are listed with position 0.
        for (Map.Entry<Long, Long> e : p.points.entrySet()) {
            JsonObject c = s.cards.get(e.getValue());
            if (dayOf(p, e.getKey()) != null) {
                planned++;
                dests.add(lng(c, "destination_id"));
            } else if (Store.rel(s.wishes, p.userId).contains(e.getValue())) {
                invalid.add(pointJson(e.getKey(), c, true, 0));
            } else {
                removed.add(pointJson(e.getKey(), c, true, 0));
            }
        }
        JsonArray cols = new JsonArray();
        Set<Long> tree = s.subtree(p.destId);
        // Collections whose destination lies anywhere in the root's subtree are listed under the
        // root id as a string key.
        for (JsonObject col : s.collections.values()) {
            if (tree.contains(lng(col, "destination_id"))) cols.add(s.collection(col));
        }
        JsonObject map = new JsonObject();
        map.add(String.valueOf(p.destId), o("sub_destinations", s.childrenOf(p.destId), "collections", cols));
        return o("id", p.id, "destination", s.dest(p.destId), "destination_id", p.destId, "official", false,
                "mixed", p.merged || dests.size() > 1, "days", days, "invalid_points", invalid, "removed_points", removed,
                "user_exist_plan", days, "plan", days, "plan_day_points_count", planned, "destinations", map);
    }

    // ---- reads --------------------------------------------------------------------------------

    JsonObject detail(long uid, long destId) {
        // Reads use create false, so they never store a plan.
        return planJson(plan(uid, destId, false));
    }

    JsonArray days(long uid, long destId) {
        return daysJson(plan(uid, destId, false));
    }

    /** The home list of planned destinations, most recent plan first. */
    JsonArray destinations(long uid) {
        List<Plan> mine = new ArrayList<>();
        // add(0, p) reverses creation order, giving the newest plan first. A plan qualifies if it
        // has any point, even a candidate only, but only points in days are listed below, numbered
        // continuously across days.
        for (Plan p : plans.values()) if (p.userId == uid && !p.points.isEmpty()) mine.add(0, p);
        JsonArray r = new JsonArray();
        for (Plan p : mine) {
            JsonArray pts = new JsonArray();
            Set<String> names = new LinkedHashSet<>();
            int position = 0;
            for (Day d : p.days) {
                for (long pointId : d.pts) {
                    JsonObject c = card(p, pointId);
                    pts.add(pointJson(pointId, c, false, position++));
                    names.add(str(s.destinations.get(lng(c, "destination_id")), "name"));
                }
            }
            r.add(o("id", p.id, "plan_id", p.id, "title", str(s.destinations.get(p.destId), "name"), "destination", s.dest(p.destId),
                    "days_count", p.days.size(), "inspiration_activities_count", pts.size(), "destination_names", names,
                    "points", pts, "mixed", p.merged));
        }
        return r;
    }

    /** Cards near the given points that are not planned yet, as candidate points: foods (icon_type 0) and sights. */
    JsonObject recommendPoints(long uid, String pointIds) {
        List<Long> given = csv(pointIds);
        JsonArray foods = new JsonArray(), sights = new JsonArray();
        if (given.isEmpty()) return o("foods", foods, "sights", sights);
        Plan p = null;
        // The plan is the last of the user's plans holding the first given id; every given id must
        // then be a point of that plan.
        for (Plan x : plans.values()) if (x.userId == uid && x.points.containsKey(given.get(0))) p = x;
        if (p == null) throw Store.notFound("plan point " + given.get(0));
        List<double[]> anchors = new ArrayList<>();
        for (long pointId : given) {
            for (JsonElement poi : s.card(card(p, requirePoint(p, pointId))).getAsJsonArray("pois")) {
                anchors.add(new double[]{dbl(poi.getAsJsonObject(), "lat"), dbl(poi.getAsJsonObject(), "lng")});
            }
        }
        // A card of the root's destinations is near when any of its POIs is within 30000 of any
        // anchor by Store.distance. Cards already in a day are skipped.
        for (JsonObject c : s.cardsIn(p.destId)) {
            long point = pointOfCard(p, id(c));
            if (point != 0 && dayOf(p, point) != null) continue;
            boolean near = false;
            for (JsonElement poi : s.card(c).getAsJsonArray("pois")) {
                for (double[] a : anchors) {
                    near |= Store.distance(a[0], a[1], dbl(poi.getAsJsonObject(), "lat"), dbl(poi.getAsJsonObject(), "lng")) <= 30000;
                }
            }
            if (!near) continue;
            // A near card without a point gets a new point here, so a recommendation adds a
            // candidate that later shows in planJson.
            if (point == 0) {
                point = s.newId();
                p.points.put(point, id(c));
            }
            (lng(c, "icon_type") == 0 ? foods : sights).add(pointJson(point, c, true, 0));
        }
        return o("foods", foods, "sights", sights);
    }

    // ---- edits --------------------------------------------------------------------------------

    JsonObject add(long uid, long destId, long pointId) {
        Plan p = plan(uid, destId, true);
        // The point must already exist. Adding its card to the wishes keeps it from showing as
        // removed if it leaves the days later.
        requirePoint(p, pointId);
        Store.rel(s.wishes, uid).add(p.points.get(pointId));
        if (dayOf(p, pointId) == null) lastDay(p).pts.add(pointId);
        return planJson(p);
    }

    /** day "candidate" takes the point out of the days; otherwise it goes after after_point_id, or first into day_id. */
    JsonObject move(long uid, JsonObject q) {
        Plan p = plan(uid, lng(q, "destination_id"), true);
        long point = requirePoint(p, lng(q, "point_id"));
        // A "day" of "candidate" wins. Otherwise an anchor point is used first, then day_id, then
        // a numeric "day".
        String day = str(q, "day");
        if ("candidate".equals(day)) {
            takeOut(p, point);
        } else {
            long after = lng(q, "after_point_id");
            long dayId = q.has("day_id") ? lng(q, "day_id") : day.matches("\\d+") ? Long.parseLong(day) : 0;
            // Without this check takeOut would remove the anchor too, and indexOf would then give
            // -1.
            if (after == point) throw new HttpError(422, "a point cannot follow itself");
            if (after != 0) {
                Day target = dayOf(p, requirePoint(p, after));
                if (target == null) throw new HttpError(422, "after_point_id is not in a day");
                // The index is read after takeOut, so a move within one day shifts correctly: with
                // [a,p,b] and after b, takeOut gives [a,b] and p lands at 2, giving [a,b,p].
                takeOut(p, point);
                target.pts.add(target.pts.indexOf(after) + 1, point);
            } else if (dayId != 0) {
                Day target = requireDay(p, dayId);
                takeOut(p, point);
                // With day_id the point goes first; with a numeric "day" string it is appended:
                // "day":"42" adds it to the end of day 42.
                if (q.has("day_id")) target.pts.add(0, point);
                else target.pts.add(point);
            } else {
                throw new HttpError(422, "day, day_id or after_point_id is required");
            }
        }
        // Removes the source day if the move emptied it.
        dropEmptyDays(p);
        return planJson(p);
    }

    /** days: [[point ids of day 1], [day 2], …]; points left out become candidates. */
    JsonObject sync(long uid, long destId, JsonElement daysParam) {
        Plan p = plan(uid, destId, true);
        // days may arrive as a JSON string, which is parsed first.
        JsonElement days = daysParam != null && daysParam.isJsonPrimitive() ? JsonParser.parseString(daysParam.getAsString()) : daysParam;
        if (days == null || !days.isJsonArray()) throw new HttpError(422, "days is required");
        List<List<Long>> order = new ArrayList<>();
        for (JsonElement d : days.getAsJsonArray()) {
            List<Long> pts = new ArrayList<>();
            for (long pointId : ids(d.getAsJsonArray())) {
                requirePoint(p, pointId);
                // Duplicates are dropped only within one day; every id must already be a point.
                if (!pts.contains(pointId)) pts.add(pointId);
            }
            order.add(pts);
        }
        List<Day> rebuilt = new ArrayList<>();
        for (int i = 0; i < order.size(); i++) {
            // Days are matched by position, keeping the old id and attachments. With old days D1,
            // D2, D3 and input [[a],[],[b]], D1 holds a, D2 is dropped with its attachments, and
            // D3 holds b. Points left out stay in points as candidates.
            Day old = i < p.days.size() ? p.days.get(i) : null;
            Day d = new Day(old != null ? old.id : s.newId());
            if (old != null) d.attachments.addAll(old.attachments);
            d.pts.addAll(order.get(i));
            rebuilt.add(d);
        }
        p.days.clear();
        p.days.addAll(rebuilt);
        dropEmptyDays(p);
        return planJson(p);
    }

    /** Re-routes the whole plan: nearest next point from the first one, then cut back into days of the same sizes. */
    JsonObject reset(long uid, long destId) {
        Plan p = plan(uid, destId, true);
        List<Long> rest = new ArrayList<>();
        for (Day d : p.days) rest.addAll(d.pts);
        List<Long> route = new ArrayList<>();
        // Greedy route: starting from the first planned point, each step takes the nearest
        // remaining point.
        if (!rest.isEmpty()) route.add(rest.remove(0));
        while (!rest.isEmpty()) {
            double[] last = location(p, route.get(route.size() - 1));
            long best = rest.get(0);
            double bestDistance = Double.MAX_VALUE;
            for (long candidate : rest) {
                double[] l = location(p, candidate);
                // An end without coordinates scores MAX_VALUE/2. That still beats the starting
                // bestDistance, so one is always picked, but any real distance beats it; on ties
                // the earlier point wins because of the strict <.
                double dist = last == null || l == null ? Double.MAX_VALUE / 2 : Store.distance(last[0], last[1], l[0], l[1]);
                if (dist < bestDistance) {
                    bestDistance = dist;
                    best = candidate;
                }
            }
            rest.remove(best);
            route.add(best);
        }
        // The route is cut back into the old day sizes. The sizes sum to the route length, so
        // subList stays in bounds.
        int k = 0;
        for (Day d : p.days) {
            int size = d.pts.size();
            d.pts.clear();
            d.pts.addAll(route.subList(k, k + size));
            k += size;
        }
        return planJson(p);
    }

    private double[] location(Plan p, long pointId) {
        JsonArray pois = s.card(card(p, pointId)).getAsJsonArray("pois");
        if (pois.size() == 0) return null;
        // Uses the card's last POI; a card without POIs gives null.
        JsonObject poi = pois.get(pois.size() - 1).getAsJsonObject();
        return new double[]{dbl(poi, "lat"), dbl(poi, "lng")};
    }

    /** point_ids go, in the order given, after after_point_id; with no anchor, first into day_id (or the first day). */
    JsonObject movePoints(long uid, long destId, String pointIds, long after, long dayId) {
        Plan p = plan(uid, destId, true);
        List<Long> moving = csv(pointIds);
        // Every id is checked before anything changes, so a bad id leaves the plan untouched.
        for (long pointId : moving) requirePoint(p, pointId);
        // An anchor among the moving points would be taken out and then not found.
        if (moving.contains(after)) throw new HttpError(422, "after_point_id is one of point_ids");
        Day target;
        int at;
        if (after != 0) {
            target = dayOf(p, requirePoint(p, after));
            if (target == null) throw new HttpError(422, "after_point_id is not in a day");
        } else {
            // With no anchor and no day, the first day is used, or a new day when the plan has
            // none.
            target = dayId != 0 ? requireDay(p, dayId) : p.days.isEmpty() ? lastDay(p) : p.days.get(0);
        }
        for (long pointId : moving) takeOut(p, pointId);
        // As in move, the index is taken after takeOut: target [x,a,y] with moving [a] after y
        // becomes [x,y] and then [x,y,a].
        at = after != 0 ? target.pts.indexOf(after) + 1 : 0;
        target.pts.addAll(at, moving);
        dropEmptyDays(p);
        return planJson(p);
    }

    JsonObject addRecommend(long uid, long destId, long dayId, long cardId) {
        Plan p = plan(uid, destId, true);
        s.get(s.cards, cardId, "inspiration_activity");
        // The card must exist and lie under the same root as the plan.
        if (s.rootOf(lng(s.cards.get(cardId), "destination_id")) != p.destId) {
            throw new HttpError(422, "inspiration_activity " + cardId + " is not in this destination");
        }
        Day target = dayId != 0 ? requireDay(p, dayId) : lastDay(p);
        Store.rel(s.wishes, uid).add(cardId);
        long point = pointOfCard(p, cardId);
        if (point == 0) {
            point = s.newId();
            p.points.put(point, cardId);
        }
        // takeOut first, so a card already planned moves to the end of the target day rather than
        // appearing twice.
        takeOut(p, point);
        target.pts.add(point);
        dropEmptyDays(p);
        return planJson(p);
    }

    /** Makes a card of a place found on the map (in the nearest destination of the plan) and plans it. */
    JsonObject addCustomPoint(long uid, long destId, long dayId, double lat, double lng, String name) {
        // The text "null" is refused like an empty name.
        if (name == null || name.trim().isEmpty() || "null".equals(name)) throw new HttpError(422, "name is required");
        Plan p = plan(uid, destId, true);
        Day target = dayId != 0 ? requireDay(p, dayId) : null;
        Set<Long> tree = s.subtree(p.destId);
        // Uses the first destination of the plan's subtree that s.destsNear returns, or the root
        // when none qualifies.
        long near = s.destsNear(lat, lng, d -> tree.contains(id(d))).stream().mapToLong(Store::id).findFirst().orElse(p.destId);
        long poiId = s.newId(), cardId = s.newId(), point = s.newId();
        s.pois.put(poiId, o("id", poiId, "name", name, "name_zh", name, "local_name", name, "poi_type", "CUSTOM", "lat", lat,
                "lng", lng, "destination_id", near, "address", "", "h5_url", ""));
        // icon_type 2 is not 0, so recommendPoints would list this card among sights.
        s.cards.put(cardId, o("id", cardId, "topic", name, "summary", "", "introduce", "", "visit_tip", "", "tip", "", "price", "",
                "time_cost", 0, "icon_type", 2, "destination_id", near, "poi_ids", List.of(poiId), "collection_ids", List.of(),
                "user_id", uid, "wiki_page_ids", List.of(), "photo", JsonNull.INSTANCE, "custom", true));
        Store.rel(s.wishes, uid).add(cardId);
        p.points.put(point, cardId);
        (target != null ? target : lastDay(p)).pts.add(point);
        // Answers the new card with its point id, not the plan.
        JsonObject r = s.card(s.cards.get(cardId));
        r.addProperty("point_id", point);
        return r;
    }

    JsonObject moveDays(long uid, long destId, String dayIds) {
        Plan p = plan(uid, destId, true);
        List<Day> ordered = new ArrayList<>();
        for (long dayId : csv(dayIds)) {
            Day d = requireDay(p, dayId);
            if (!ordered.contains(d)) ordered.add(d);
        }
        // Days named come first in the given order, with repeats ignored; the rest keep their
        // order. With [A,B,C] and "C,A" the result is [C,A,B].
        for (Day d : p.days) if (!ordered.contains(d)) ordered.add(d);
        p.days.clear();
        p.days.addAll(ordered);
        return planJson(p);
    }

    /** Within each day, points of the same destination come together, destinations in first-seen order. */
    JsonObject groupByCity(long uid, long destId) {
        Plan p = plan(uid, destId, true);
        for (Day d : p.days) {
            Map<Long, List<Long>> byDest = new LinkedHashMap<>();
            // The LinkedHashMap keeps first-seen order: [a1,b1,a2] becomes [a1,a2,b1].
            for (long pointId : d.pts) byDest.computeIfAbsent(lng(card(p, pointId), "destination_id"), k -> new ArrayList<>()).add(pointId);
            d.pts.clear();
            byDest.values().forEach(d.pts::addAll);
        }
        return planJson(p);
    }

    /** The user's days for the official plan's destination, then the official plan as one new entry. */
    JsonArray mixPreview(long uid, long planId) {
        JsonObject official = s.get(s.officialPlans, planId, "plan");
        // create is false, so a preview stores no plan.
        JsonArray r = daysJson(plan(uid, lng(official, "destination_id"), false));
        JsonObject o = s.officialPlan(official);
        JsonArray pts = new JsonArray();
        Set<String> names = new LinkedHashSet<>();
        for (JsonElement d : o.getAsJsonArray("days")) {
            pts.addAll(d.getAsJsonObject().getAsJsonArray("points"));
            for (JsonElement n : d.getAsJsonObject().getAsJsonArray("destination_names")) names.add(n.getAsString());
        }
        // The official plan is appended as a single entry with a null id.
        r.add(Store.o("id", null, "title", str(official, "title"), "description", String.join("-", names), "plan_id", planId,
                "days_count", o.getAsJsonArray("days").size(), "points", pts, "destination_names", names,
                "inspiration_activities_count", pts.size(), "destination", o.get("destination")));
        return r;
    }

    /** Appends the official plan's days; cards already planned are dropped and answered. */
    JsonArray mix(long uid, long planId) {
        JsonObject official = s.get(s.officialPlans, planId, "plan");
        Plan p = plan(uid, lng(official, "destination_id"), true);
        JsonArray dropped = new JsonArray();
        for (JsonElement e : arr(official, "days")) {
            Day nd = new Day(s.newId());
            for (long cardId : ids(arr(e.getAsJsonObject(), "card_ids"))) {
                // Card ids unknown to the store are skipped silently.
                if (!s.cards.containsKey(cardId)) continue;
                long point = pointOfCard(p, cardId);
                // A card already in a day is left where it is and reported. A candidate point is
                // reused and placed in the new day.
                if (point != 0 && dayOf(p, point) != null) {
                    dropped.add(pointJson(point, s.cards.get(cardId), false, 0));
                    continue;
                }
                if (point == 0) {
                    point = s.newId();
                    p.points.put(point, cardId);
                }
                Store.rel(s.wishes, uid).add(cardId);
                nd.pts.add(point);
            }
            // A day that gained no points is not added, though merged is still set.
            if (!nd.pts.isEmpty()) p.days.add(nd);
        }
        p.merged = true;
        return dropped;
    }

    /** Attaches the POI to each of the caller's days named; a POI already on a day is not attached twice. */
    JsonObject attach(long uid, String dayIds, long poiId, String poiType) {
        s.get(s.pois, poiId, "poi");
        List<Day> days = new ArrayList<>();
        Plan first = null;
        // Day ids are searched across all of the user's plans. The answer is the plan holding the
        // first day found.
        for (long dayId : csv(dayIds)) {
            Day found = null;
            for (Plan p : plans.values()) {
                if (p.userId != uid) continue;
                for (Day d : p.days) {
                    if (d.id == dayId) {
                        found = d;
                        if (first == null) first = p;
                    }
                }
            }
            if (found == null) throw Store.notFound("plan day " + dayId);
            days.add(found);
        }
        if (first == null) throw new HttpError(422, "day_ids is required");
        for (Day d : days) {
            // Removing first means a repeat replaces the entry, moving it to the end with the new
            // poi_type.
            d.attachments.removeIf(a -> lng(a, "poi_id") == poiId);
            d.attachments.add(o("poi_id", poiId, "poi_type", poiType));
        }
        return planJson(first);
    }

    JsonObject deleteDay(long uid, long dayId) {
        for (Plan p : plans.values()) {
            if (p.userId != uid) continue;
            for (Iterator<Day> it = p.days.iterator(); it.hasNext(); ) {
                if (it.next().id == dayId) {
                    // Only the day goes; its points stay in points and become candidates.
                    it.remove();
                    return planJson(p);
                }
            }
        }
        throw Store.notFound("plan day " + dayId);
    }

    JsonObject deletePlan(long uid, long destId) {
        Plan p = plan(uid, destId, false);
        // plan() gives id 0 only for a plan it did not store.
        if (p.id == 0) throw Store.notFound("plan of destination " + destId);
        plans.remove(uid + ":" + p.destId);
        return o("destination_id", p.destId, "deleted", true);
    }
}
