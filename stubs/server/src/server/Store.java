package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The stand-in server's in-memory data: seeded from seed.json, changed by the write endpoints, and
 * rendered in the JSON shapes that the app's model classes parse.
 */
final class Store {

    static final int PAGE = 50;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    final String root;
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<Long, JsonObject> destinations = new LinkedHashMap<>();
    final Map<Long, JsonObject> groupings = new LinkedHashMap<>();
    final Map<Long, JsonObject> pois = new LinkedHashMap<>();
    final Map<Long, JsonObject> categories = new LinkedHashMap<>();
    final Map<Long, JsonObject> aliases = new LinkedHashMap<>();
    final Map<Long, JsonObject> collections = new LinkedHashMap<>();
    final Map<Long, JsonObject> cards = new LinkedHashMap<>();
    final Map<Long, JsonObject> trips = new LinkedHashMap<>();
    final Map<Long, JsonObject> albums = new LinkedHashMap<>();
    final Map<Long, JsonObject> adverts = new LinkedHashMap<>();
    final Map<Long, JsonObject> officialPlans = new LinkedHashMap<>();
    final Map<Long, JsonObject> goods = new LinkedHashMap<>();
    final Map<Long, JsonObject> comments = new LinkedHashMap<>();
    /** the older travel-notes ("CYJ") accounts, each with its trips, their days (nodes) and notes */
    final Map<Long, JsonObject> cyjAccounts = new LinkedHashMap<>();
    final List<JsonObject> regions = new ArrayList<>();
    final List<JsonObject> wikis = new ArrayList<>();
    final List<JsonObject> ctripTravels = new ArrayList<>();
    final List<JsonObject> events = new ArrayList<>();
    final List<JsonObject> notifications = new ArrayList<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    final JsonObject appVersion;

    /** photo id → the photo object inside its trip's "contents", and → its trip id */
    final Map<Long, JsonObject> photos = new HashMap<>();
    final Map<Long, Long> photoTrip = new HashMap<>();
    /** encrypted_token → user id; qiniu upload token → user id (0 when fetched without login) */
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, Long> uploadTokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, JsonObject> devices = new HashMap<>();

    /** follower → followed users; trip → users who liked / favorited / recommended it; user → wished cards */
    final Map<Long, Set<Long>> follows = new HashMap<>();
    final Map<Long, Set<Long>> likes = new HashMap<>();
    final Map<Long, Set<Long>> favorites = new HashMap<>();
    final Map<Long, Set<Long>> recommends = new HashMap<>();
    final Map<Long, Set<Long>> wishes = new HashMap<>();
    /** user → the CYJ account bound to it */
    final Map<Long, Long> cyjBindings = new HashMap<>();

    final Plans plans;
    private long nextId = 100000;

    Store(String root, String seedText) {
        this.root = root;
        JsonObject s = JsonParser.parseString(seedText.replace("${root}", root)).getAsJsonObject();
        table(s, "users", users);
        table(s, "destinations", destinations);
        table(s, "groupings", groupings);
        table(s, "pois", pois);
        table(s, "categories", categories);
        table(s, "aliases", aliases);
        table(s, "collections", collections);
        table(s, "cards", cards);
        table(s, "trips", trips);
        table(s, "albums", albums);
        table(s, "adverts", adverts);
        table(s, "official_plans", officialPlans);
        table(s, "goods", goods);
        table(s, "cyj_accounts", cyjAccounts);
        list(s, "regions", regions);
        list(s, "wikis", wikis);
        list(s, "ctrip_travels", ctripTravels);
        appVersion = s.getAsJsonObject("app_version");
        for (JsonObject u : users.values()) {
            tokens.put(str(u, "encrypted_token"), id(u));
        }
        for (JsonObject t : trips.values()) {
            indexPhotos(t);
            events.add(o("id", newId(), "event_type", "create", "user_id", lng(t, "user_id"), "activity_id", id(t)));
        }
        plans = new Plans(this);
        for (JsonElement e : arr(s, "plans")) {
            JsonObject p = e.getAsJsonObject();
            plans.seed(lng(p, "user_id"), lng(p, "destination_id"), p.getAsJsonArray("days"));
        }
        for (JsonElement e : arr(s, "actions")) {
            JsonObject a = e.getAsJsonObject();
            long uid = lng(a, "user_id");
            String target = str(a, "target_id");
            switch (str(a, "type")) {
                case "follow": follow(uid, Long.parseLong(target), true); break;
                case "like": like(uid, Long.parseLong(target), true); break;
                case "favorite": favorite(uid, Long.parseLong(target), true); break;
                case "recommend": recommend(uid, Long.parseLong(target)); break;
                case "wish": wish(uid, Long.parseLong(target), true); break;
                case "comment": addComment(uid, "UserActivity", Long.parseLong(target), str(a, "comment"), 0); break;
                case "system":
                    notify(uid, 0, "systems", str(a, "text"), str(a, "target_type"), target, 0, str(a, "target_title"), null);
                    break;
                default: throw new IllegalArgumentException("unknown seed action " + a);
            }
        }
    }

    // ---- small JSON helpers -------------------------------------------------------------------

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(json(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static long id(JsonObject o) {
        return lng(o, "id");
    }

    static long lng(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return 0;
        String s = e.getAsString().trim();
        return s.isEmpty() ? 0 : (long) Double.parseDouble(s);
    }

    static double dbl(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The text of a base64 value; "" when it is not base64. */
    static String fromBase64(String s) {
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notBase64) {
            return "";
        }
    }

    static List<Long> ids(JsonArray a) {
        List<Long> r = new ArrayList<>();
        for (JsonElement e : a) r.add(e.getAsLong());
        return r;
    }

    private static void table(JsonObject s, String key, Map<Long, JsonObject> into) {
        for (JsonElement e : arr(s, key)) into.put(id(e.getAsJsonObject()), e.getAsJsonObject());
    }

    private static void list(JsonObject s, String key, List<JsonObject> into) {
        for (JsonElement e : arr(s, key)) into.add(e.getAsJsonObject());
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * PAGE);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    static JsonArray array(Collection<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static boolean matches(String q, String... texts) {
        String needle = q.trim().toLowerCase();
        for (String t : texts) {
            if (t != null && !needle.isEmpty() && t.toLowerCase().contains(needle)) return true;
        }
        return false;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static Set<Long> rel(Map<Long, Set<Long>> m, long key) {
        return m.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    long newId() {
        return ++nextId;
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    String newToken(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    static HttpError notFound(String what) {
        return new HttpError(404, what + " not found");
    }

    JsonObject get(Map<Long, JsonObject> table, long id, String what) {
        JsonObject o = table.get(id);
        if (o == null) throw notFound(what + " " + id);
        return o;
    }

    // ---- destinations -------------------------------------------------------------------------

    long parentOf(long destId) {
        return lng(destinations.get(destId), "parent_id");
    }

    long rootOf(long destId) {
        long id = destId;
        while (parentOf(id) != 0 && destinations.containsKey(parentOf(id))) id = parentOf(id);
        return id;
    }

    List<Long> childrenOf(long destId) {
        List<Long> r = new ArrayList<>();
        for (JsonObject d : destinations.values()) if (lng(d, "parent_id") == destId) r.add(id(d));
        return r;
    }

    /** The destination and everything below it. */
    Set<Long> subtree(long destId) {
        Set<Long> r = new LinkedHashSet<>();
        r.add(destId);
        for (long c : childrenOf(destId)) r.addAll(subtree(c));
        return r;
    }

    List<JsonObject> cardsIn(long destId) {
        Set<Long> tree = subtree(destId);
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject c : cards.values()) if (tree.contains(lng(c, "destination_id")) && !c.has("custom")) r.add(c);
        return r;
    }

    boolean inGrouping(long destId) {
        for (JsonObject g : groupings.values()) if (ids(arr(g, "destination_ids")).contains(destId)) return true;
        return false;
    }

    JsonObject photo(String url) {
        return o("id", 0, "photo_url", url, "width", 8, "height", 8);
    }

    JsonObject dest(long destId) {
        JsonObject d = destinations.get(destId);
        if (d == null) return null;
        long parent = lng(d, "parent_id");
        return o("id", destId, "name", str(d, "name"), "name_en", str(d, "name_en"), "title", str(d, "title"),
                "summary", str(d, "summary"), "description", str(d, "description"), "travel_tip", str(d, "travel_tip"),
                "visit_tip", str(d, "visit_tip"), "photo_url", str(d, "photo_url"), "photo", photo(str(d, "photo_url")),
                "lat", dbl(d, "lat"), "lng", dbl(d, "lng"), "district_id", destId, "parent_id", parent == 0 ? null : parent,
                "region", str(d, "region"), "inspiration_activities_count", cardsIn(destId).size(),
                "is_in_grouping", inGrouping(destId), "wiki_page", firstWikiPage(destId));
    }

    JsonObject district(long destId) {
        JsonObject d = destinations.get(destId);
        if (d == null) return null;
        return o("id", destId, "name", str(d, "name"), "lat", dbl(d, "lat"), "lng", dbl(d, "lng"),
                "destination_id", destId, "is_valid_destination", true, "during", "");
    }

    List<JsonObject> destsNear(double lat, double lng, Predicate<JsonObject> filter) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject d : destinations.values()) if (filter.test(d)) r.add(d);
        r.sort(Comparator.comparingDouble(d -> distance(lat, lng, dbl(d, "lat"), dbl(d, "lng"))));
        return r;
    }

    // ---- wiki ---------------------------------------------------------------------------------

    List<JsonObject> wikisOf(long destId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject w : wikis) if (lng(w, "destination_id") == destId) r.add(w);
        return r;
    }

    JsonObject wikiDestination(long destId) {
        JsonObject d = destinations.get(destId);
        List<JsonObject> ws = wikisOf(destId);
        if (d == null || ws.isEmpty()) return null;
        int pages = 0;
        for (JsonObject w : ws) pages += arr(w, "pages").size();
        return o("id", destId, "title", str(d, "name"), "summary", str(d, "summary"), "name_zh_cn", str(d, "name"),
                "name_en", str(d, "name_en"), "image_url", str(d, "photo_url"), "children_count", pages);
    }

    /** A wiki page (or page child) by id with the wiki that holds it: {page, wiki}. */
    JsonObject[] findPage(long pageId) {
        for (JsonObject w : wikis) {
            for (JsonElement p : arr(w, "pages")) {
                if (id(p.getAsJsonObject()) == pageId) return new JsonObject[]{p.getAsJsonObject(), w};
                for (JsonElement c : arr(p.getAsJsonObject(), "children")) {
                    if (id(c.getAsJsonObject()) == pageId) return new JsonObject[]{c.getAsJsonObject(), w};
                }
            }
        }
        return null;
    }

    JsonObject pageObject(long pageId) {
        JsonObject[] f = findPage(pageId);
        if (f == null) return null;
        long destId = lng(f[1], "destination_id");
        return o("id", pageId, "title", str(f[0], "title"), "destination_id", destId, "category_type", lng(f[1], "category_type"),
                "destination", wikiDestination(destId), "alias_name", f[0].has("alias_name") ? str(f[0], "alias_name") : str(destinations.get(destId), "name"));
    }

    JsonObject firstWikiPage(long destId) {
        for (JsonObject w : wikisOf(destId)) {
            for (JsonElement p : arr(w, "pages")) return pageObject(id(p.getAsJsonObject()));
        }
        return null;
    }

    /** The bare array of WikiModel {category_type, pages[{id, title, category_type, children[{id, title, sections}]}]}. */
    JsonArray wikiModels(long destId) {
        JsonArray r = new JsonArray();
        for (JsonObject w : wikisOf(destId)) {
            JsonArray pages = new JsonArray();
            for (JsonElement pe : arr(w, "pages")) {
                JsonObject p = pe.getAsJsonObject();
                JsonArray children = new JsonArray();
                for (JsonElement ce : arr(p, "children")) {
                    JsonObject c = ce.getAsJsonObject();
                    JsonArray sections = new JsonArray();
                    for (JsonElement se : arr(c, "sections")) sections.add(wikiSection(se.getAsJsonObject()));
                    children.add(o("id", id(c), "title", str(c, "title"), "category_type", lng(w, "category_type"),
                            "destination_id", destId, "sections", sections));
                }
                pages.add(o("id", id(p), "title", str(p, "title"), "alias_name", str(p, "alias_name"), "category_type", lng(w, "category_type"),
                        "destination_id", destId, "children", children));
            }
            r.add(o("category_type", lng(w, "category_type"), "destination_id", destId, "pages", pages));
        }
        return r;
    }

    private JsonObject wikiSection(JsonObject s) {
        JsonArray pages = new JsonArray();
        for (long pid : ids(arr(s, "page_ids"))) {
            JsonObject p = pageObject(pid);
            if (p != null) pages.add(p);
        }
        JsonObject author = users.get(lng(s, "user_id"));
        JsonObject userIds = new JsonObject();
        if (author != null) userIds.addProperty(str(author, "name"), String.valueOf(id(author)));
        return o("title", str(s, "title"), "description", str(s, "description"), "description_user_ids", userIds,
                "travel_date", str(s, "travel_date"), "pages", pages, "attractions", arr(s, "attractions"),
                "hotels", arr(s, "hotels"), "photos", arr(s, "photos"), "user", author == null ? null : user(author, 0));
    }

    // ---- cards, collections, categories, POIs -------------------------------------------------

    JsonObject poi(long poiId) {
        JsonObject p = pois.get(poiId);
        if (p == null) return null;
        JsonObject d = destinations.get(lng(p, "destination_id"));
        return o("id", poiId, "name", str(p, "name"), "name_zh", str(p, "name_zh"), "local_name", str(p, "local_name"),
                "poi_type", str(p, "poi_type"), "lat", dbl(p, "lat"), "lng", dbl(p, "lng"), "district_id", lng(p, "destination_id"),
                "business_id", poiId, "address", str(p, "address"), "h5_url", str(p, "h5_url"),
                "location_name", str(d, "name"), "local_address_name", str(p, "address"));
    }

    JsonObject category(long catId) {
        JsonObject c = categories.get(catId);
        return c == null ? null : o("id", catId, "name", str(c, "name"), "category_type", str(c, "category_type"));
    }

    /** InspirationCategory (a collection of cards). */
    JsonObject collection(JsonObject col) {
        int count = 0;
        for (JsonObject c : cards.values()) if (ids(arr(c, "collection_ids")).contains(id(col))) count++;
        return o("id", id(col), "name", str(col, "topic"), "topic", str(col, "topic"), "title", str(col, "title"),
                "summary", str(col, "summary"), "photo_url", str(col, "photo_url"), "inspiration_activities_count", count,
                "category_type", str(categories.get(lng(col, "category_id")), "category_type"), "destination_id", lng(col, "destination_id"));
    }

    /** V1.ActivityCollection as a card lists it. */
    JsonObject activityCollection(JsonObject col) {
        return o("id", id(col), "destination", dest(lng(col, "destination_id")),
                "activity_category", category(lng(col, "category_id")), "topic", str(col, "topic"));
    }

    List<JsonObject> tripsWhere(Predicate<JsonObject> p) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject t : trips.values()) if (p.test(t)) r.add(t);
        r.sort(Comparator.comparingLong(Store::id).reversed());
        return r;
    }

    /** model.V2.InspirationActivity (also CardModel and the inspiration_activity of trips, wishes and plan points). */
    JsonObject card(JsonObject c) {
        long cid = id(c), destId = lng(c, "destination_id");
        JsonArray cols = new JsonArray();
        for (long colId : ids(arr(c, "collection_ids"))) {
            if (collections.containsKey(colId)) cols.add(activityCollection(collections.get(colId)));
        }
        JsonArray ps = new JsonArray();
        for (long p : ids(arr(c, "poi_ids"))) {
            if (pois.containsKey(p)) ps.add(poi(p));
        }
        JsonObject photo = c.has("photo") && c.get("photo").isJsonObject() ? c.getAsJsonObject("photo") : null;
        int wishCount = 0;
        for (Set<Long> w : wishes.values()) if (w.contains(cid)) wishCount++;
        return o("id", cid, "topic", str(c, "topic"), "summary", str(c, "summary"), "visit_tip", str(c, "visit_tip"),
                "introduce", str(c, "introduce"), "price", str(c, "price"), "cropping_url", photo == null ? "" : str(photo, "photo_url"),
                "time_cost", lng(c, "time_cost"), "wishes_count", wishCount,
                "user_activities_count", tripsWhere(t -> lng(t, "inspiration_activity_id") == cid).size(),
                "destination", dest(destId), "activity_collections", cols, "district", district(destId), "pois", ps,
                "icon_type", lng(c, "icon_type"), "photo", photo, "is_custom", c.has("custom"));
    }

    JsonObject cardDetail(JsonObject c, long viewer) {
        long cid = id(c);
        JsonObject r = card(c);
        List<JsonObject> cardTrips = tripsWhere(t -> lng(t, "inspiration_activity_id") == cid);
        JsonArray wikiPages = new JsonArray();
        for (long p : ids(arr(c, "wiki_page_ids"))) {
            JsonObject po = pageObject(p);
            if (po != null) wikiPages.add(po);
        }
        List<Long> colIds = ids(arr(c, "collection_ids"));
        JsonObject firstPoi = r.getAsJsonArray("pois").size() > 0 ? r.getAsJsonArray("pois").get(0).getAsJsonObject() : null;
        JsonObject author = users.get(lng(c, "user_id"));
        r.addProperty("tip", str(c, "tip"));
        r.addProperty("address", str(firstPoi, "address"));
        r.addProperty("highlight_user_activities_count", cardTrips.stream().filter(t -> arr(t, "contents").size() > 0).count());
        r.add("user_activity", cardTrips.isEmpty() ? JsonNull.INSTANCE : trip(cardTrips.get(0), viewer));
        r.addProperty("wished", rel(wishes, viewer).contains(cid));
        r.add("user", author == null ? JsonNull.INSTANCE : user(author, viewer));
        r.add("activity_category", colIds.isEmpty() || !collections.containsKey(colIds.get(0)) ? JsonNull.INSTANCE
                : json(category(lng(collections.get(colIds.get(0)), "category_id"))));
        r.add("wiki_pages", wikiPages);
        r.addProperty("current_user_completed", cardTrips.stream().anyMatch(t -> viewer != 0 && lng(t, "user_id") == viewer));
        r.add("poi_products", new JsonArray());
        return r;
    }

    // ---- users --------------------------------------------------------------------------------

    int followersOf(long uid) {
        int n = 0;
        for (Set<Long> f : follows.values()) if (f.contains(uid)) n++;
        return n;
    }

    JsonObject user(JsonObject u, long viewer) {
        long uid = id(u);
        boolean isFollow = viewer != 0 && rel(follows, viewer).contains(uid);
        return o("id", uid, "name", str(u, "name"), "gender", lng(u, "gender"), "level", lng(u, "level"),
                "photo_url", str(u, "photo_url"), "introduce", str(u, "introduce"), "header_photo", u.get("header_photo") == null || u.get("header_photo").isJsonNull() ? o("id", 0, "photo_url", "", "width", 0, "height", 0) : u.get("header_photo"),
                "followers_count", followersOf(uid), "followings_count", rel(follows, uid).size(),
                "user_activities_count", tripsWhere(t -> lng(t, "user_id") == uid).size(), "wishes_count", rel(wishes, uid).size(),
                "is_follow", isFollow, "follow_each_other", isFollow && rel(follows, uid).contains(viewer));
    }

    /** A profile: the user with the latest trip, plus e-mail and token when the viewer is that user. */
    JsonObject profile(JsonObject u, long viewer) {
        long uid = id(u);
        JsonObject r = user(u, viewer);
        List<JsonObject> own = tripsWhere(t -> lng(t, "user_id") == uid);
        r.add("latest_activity", own.isEmpty() ? JsonNull.INSTANCE : trip(own.get(0), viewer));
        if (viewer == uid) {
            r.addProperty("email", str(u, "email"));
            r.addProperty("encrypted_token", str(u, "encrypted_token"));
        }
        return r;
    }

    // ---- trips --------------------------------------------------------------------------------

    void indexPhotos(JsonObject t) {
        for (JsonElement e : arr(t, "contents")) {
            photos.put(id(e.getAsJsonObject()), e.getAsJsonObject());
            photoTrip.put(id(e.getAsJsonObject()), id(t));
        }
    }

    int commentCount(long tripId) {
        int n = 0;
        for (JsonObject c : comments.values()) if (lng(c, "commentable_id") == tripId) n++;
        return n;
    }

    boolean commented(long tripId, long viewer) {
        for (JsonObject c : comments.values()) if (lng(c, "commentable_id") == tripId && lng(c, "user_id") == viewer) return true;
        return false;
    }

    JsonObject status(JsonObject t, long viewer) {
        long tid = id(t);
        return o("id", tid, "likes_count", rel(likes, tid).size(), "comments_count", commentCount(tid),
                "favorites_count", rel(favorites, tid).size(), "current_user_liked", rel(likes, tid).contains(viewer),
                "current_user_commented", viewer != 0 && commented(tid, viewer), "current_user_favorited", rel(favorites, tid).contains(viewer));
    }

    /** UserActivityModel. */
    JsonObject trip(JsonObject t, long viewer) {
        long tid = id(t), uid = lng(t, "user_id"), did = lng(t, "district_id"), root = rootOf(did);
        JsonArray contents = arr(t, "contents");
        JsonArray districts = new JsonArray();
        if (root != did && destinations.containsKey(root)) districts.add(district(root));
        if (destinations.containsKey(did)) districts.add(district(did));
        JsonArray cats = new JsonArray();
        for (long c : ids(arr(t, "category_ids"))) {
            if (categories.containsKey(c)) cats.add(category(c));
        }
        JsonObject card = cards.get(lng(t, "inspiration_activity_id"));
        JsonObject r = o("id", tid, "made_at", str(t, "made_at"), "topic", str(t, "topic"), "summary", str(t, "summary"),
                "description", str(t, "description"), "contents_count", contents.size(), "district_id", did,
                "poi_id", lng(t, "poi_id") == 0 ? null : lng(t, "poi_id"), "created_at", str(t, "created_at"),
                "photo", contents.size() > 0 ? contents.get(0) : null, "contents", contents, "districts", districts,
                "categories", cats, "user", user(get(users, uid, "user"), viewer),
                "inspiration_activity_id", lng(t, "inspiration_activity_id"), "poi", poi(lng(t, "poi_id")),
                "inspiration_activity", card == null ? null : card(card), "from", str(t, "from"), "district", district(did),
                "parent_district_id", root,
                "parent_district_count", tripsWhere(x -> lng(x, "user_id") == uid && rootOf(lng(x, "district_id")) == root).size());
        for (Map.Entry<String, JsonElement> e : status(t, viewer).entrySet()) r.add(e.getKey(), e.getValue());
        return r;
    }

    JsonArray trips(List<JsonObject> list, long viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject t : list) a.add(trip(t, viewer));
        return a;
    }

    /** FeaturedTripModel list: the trips grouped by destination, newest group first. */
    JsonArray groupedTrips(List<JsonObject> list, long viewer) {
        Map<Long, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject t : list) groups.computeIfAbsent(lng(t, "district_id"), k -> new ArrayList<>()).add(t);
        JsonArray r = new JsonArray();
        for (Map.Entry<Long, List<JsonObject>> g : groups.entrySet()) {
            JsonObject district = district(g.getKey());
            List<JsonObject> ts = g.getValue();
            String first = str(ts.get(ts.size() - 1), "made_at"), last = str(ts.get(0), "made_at");
            if (district != null && first.length() >= 7) {
                String during = first.substring(0, 7).replace('-', '.');
                if (!last.startsWith(first.substring(0, 7)) && last.length() >= 7) during += " - " + last.substring(0, 7).replace('-', '.');
                district.addProperty("during", during);
            }
            JsonArray items = trips(ts, viewer);
            r.add(o("id", g.getKey(), "district", district, "activities", items, "user_activities", items));
        }
        return r;
    }

    /** Stores a trip from the Gson form of UserActivityModel; photos without photo_url wait for an upload. */
    JsonObject saveTrip(JsonObject t, JsonObject body, long uid) {
        boolean created = !t.has("id");
        if (created) {
            t.addProperty("id", newId());
            t.addProperty("user_id", uid);
            t.addProperty("created_at", now());
        }
        String topic = body.has("topic") ? str(body, "topic").trim() : str(t, "topic");
        long did = body.has("district_id") ? lng(body, "district_id") : lng(t, "district_id");
        if (did == 0 && body.has("district") && body.get("district").isJsonObject()) did = lng(body.getAsJsonObject("district"), "id");
        long cardId = body.has("inspiration_activity_id") ? lng(body, "inspiration_activity_id") : lng(t, "inspiration_activity_id");
        if (did == 0 && cards.containsKey(cardId)) did = lng(cards.get(cardId), "destination_id");
        if (topic.isEmpty()) throw new HttpError(422, "topic is required");
        if (!destinations.containsKey(did)) throw notFound("district " + did);
        if (cardId != 0 && !cards.containsKey(cardId)) throw notFound("inspiration_activity " + cardId);
        long poiId = body.has("poi_id") ? lng(body, "poi_id") : lng(t, "poi_id");
        if (poiId == 0 && cards.containsKey(cardId) && arr(cards.get(cardId), "poi_ids").size() > 0) {
            poiId = arr(cards.get(cardId), "poi_ids").get(0).getAsLong();
        }
        t.addProperty("topic", topic);
        t.addProperty("district_id", did);
        t.addProperty("inspiration_activity_id", cardId);
        t.addProperty("poi_id", pois.containsKey(poiId) ? poiId : 0);
        t.addProperty("made_at", isoDate(body.has("made_at") ? str(body, "made_at") : str(t, "made_at")));
        for (String k : new String[]{"summary", "description", "from"}) {
            if (body.has(k)) t.addProperty(k, str(body, k));
        }
        if (body.has("categories")) {
            JsonArray cats = new JsonArray();
            for (JsonElement e : arr(body, "categories")) cats.add(tagId(e.isJsonObject() ? e.getAsJsonObject() : o("name", e.getAsString())));
            t.add("category_ids", cats);
        }
        if (body.has("contents")) {
            Map<Long, JsonObject> old = new HashMap<>();
            for (JsonElement e : arr(t, "contents")) old.put(id(e.getAsJsonObject()), e.getAsJsonObject());
            JsonArray contents = new JsonArray();
            int position = 0;
            for (JsonElement e : arr(body, "contents")) {
                JsonObject in = e.getAsJsonObject();
                if (in.has("isPlaceHolder") && in.get("isPlaceHolder").getAsBoolean()) continue;
                JsonObject p = old.remove(id(in));
                if (p == null) {
                    p = o("id", newId(), "photo_url", str(in, "photo_url"));
                }
                if (!str(in, "photo_url").isEmpty()) p.addProperty("photo_url", str(in, "photo_url"));
                for (String k : new String[]{"width", "height", "exif_lat", "exif_lng", "exif_date_time_original"}) {
                    if (in.has(k) && !in.get(k).isJsonNull()) p.add(k, in.get(k));
                    else if (!p.has(k)) p.addProperty(k, 0);
                }
                p.addProperty("caption", str(in, "caption"));
                p.addProperty("position", position++);
                contents.add(p);
            }
            for (long gone : old.keySet()) {
                photos.remove(gone);
                photoTrip.remove(gone);
            }
            t.add("contents", contents);
        }
        if (!t.has("contents")) t.add("contents", new JsonArray());
        if (!t.has("category_ids")) t.add("category_ids", new JsonArray());
        trips.put(id(t), t);
        indexPhotos(t);
        if (created) events.add(o("id", newId(), "event_type", "create", "user_id", uid, "activity_id", id(t)));
        return t;
    }

    /** The app sends "yyyy-MM-dd HH:mm:ss" (UTC); answers carry "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'". */
    static String isoDate(String s) {
        if (s == null || s.isEmpty()) return now();
        if (s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) return s.replace(' ', 'T') + ".000Z";
        if (s.matches("\\d{4}-\\d{2}-\\d{2}")) return s + "T00:00:00.000Z";
        return s;
    }

    private long tagId(JsonObject in) {
        if (categories.containsKey(id(in))) return id(in);
        for (JsonObject c : categories.values()) {
            if (str(c, "name").equalsIgnoreCase(str(in, "name"))) return id(c);
        }
        long id = newId();
        categories.put(id, o("id", id, "name", str(in, "name"), "category_type", "tag"));
        return id;
    }

    void deleteTrip(long tid) {
        JsonObject t = trips.remove(tid);
        for (JsonElement e : arr(t, "contents")) {
            photos.remove(id(e.getAsJsonObject()));
            photoTrip.remove(id(e.getAsJsonObject()));
        }
        likes.remove(tid);
        favorites.remove(tid);
        recommends.remove(tid);
        comments.values().removeIf(c -> lng(c, "commentable_id") == tid);
        events.removeIf(e -> lng(e, "activity_id") == tid);
        notifications.removeIf(n -> "UserActivity".equals(str(n, "target_type")) && str(n, "target_id").equals(String.valueOf(tid)));
    }

    // ---- social actions and notifications -----------------------------------------------------

    void notify(long to, long from, String kind, String text, String targetType, String targetId, long commentId,
                String targetTitle, String targetPhoto) {
        if (to == from || !users.containsKey(to)) return;
        notifications.add(o("id", newId(), "to", to, "from", from, "kind", kind, "text", text, "target_type", targetType,
                "target_id", targetId, "comment_id", commentId, "target_title", targetTitle, "target_photo_url", targetPhoto,
                "category_type", "", "read", false, "created_at", now()));
    }

    private void notifyTrip(JsonObject t, long from, String kind, String text, long commentId) {
        JsonArray contents = arr(t, "contents");
        notify(lng(t, "user_id"), from, kind, text, "UserActivity", String.valueOf(id(t)), commentId, str(t, "topic"),
                contents.size() > 0 ? str(contents.get(0).getAsJsonObject(), "photo_url") : null);
    }

    JsonObject notification(JsonObject n, long viewer) {
        JsonObject from = users.get(lng(n, "from"));
        boolean manageable = false;
        JsonObject c = comments.get(lng(n, "comment_id"));
        if (c != null) {
            JsonObject t = trips.get(lng(c, "commentable_id"));
            manageable = lng(c, "user_id") == viewer || (t != null && lng(t, "user_id") == viewer);
        }
        return o("comment_id", lng(n, "comment_id"), "user", from == null ? null : user(from, viewer), "text", str(n, "text"),
                "created_at", str(n, "created_at"), "target_id", str(n, "target_id"), "target_type", str(n, "target_type"),
                "category_type", str(n, "category_type"), "target_title", str(n, "target_title"),
                "target_photo_url", n.get("target_photo_url"), "manageable", manageable);
    }

    void follow(long uid, long target, boolean on) {
        get(users, target, "user");
        if (uid == target) throw new HttpError(422, "cannot follow yourself");
        boolean changed = on ? rel(follows, uid).add(target) : rel(follows, uid).remove(target);
        if (on && changed) notify(target, uid, "follows", "followed you", "User", String.valueOf(uid), 0, str(users.get(uid), "name"), null);
    }

    void like(long uid, long tripId, boolean on) {
        JsonObject t = get(trips, tripId, "user_activity");
        boolean changed = on ? rel(likes, tripId).add(uid) : rel(likes, tripId).remove(uid);
        if (on && changed) notifyTrip(t, uid, "likes", "liked your trip", 0);
    }

    void favorite(long uid, long tripId, boolean on) {
        JsonObject t = get(trips, tripId, "user_activity");
        boolean changed = on ? rel(favorites, tripId).add(uid) : rel(favorites, tripId).remove(uid);
        if (on && changed) notifyTrip(t, uid, "favorites", "saved your trip", 0);
    }

    void recommend(long uid, long tripId) {
        JsonObject t = get(trips, tripId, "user_activity");
        if (rel(recommends, tripId).add(uid)) {
            events.add(o("id", newId(), "event_type", "recommend", "user_id", uid, "activity_id", tripId));
            notifyTrip(t, uid, "systems", "recommended your trip", 0);
        }
    }

    /** Wishing a card adds it to the user's plan for its destination; unwishing takes it out of the days. */
    void wish(long uid, long cardId, boolean on) {
        JsonObject c = get(cards, cardId, "inspiration_activity");
        if (on) {
            boolean changed = rel(wishes, uid).add(cardId);
            plans.placeCard(uid, cardId);
            if (changed && lng(c, "user_id") != 0) {
                notify(lng(c, "user_id"), uid, "systems", "wished your card", "InspirationActivity", String.valueOf(cardId), 0, str(c, "topic"),
                        c.has("photo") && c.get("photo").isJsonObject() ? str(c.getAsJsonObject("photo"), "photo_url") : null);
            }
        } else {
            rel(wishes, uid).remove(cardId);
            plans.unplaceCard(uid, cardId);
        }
    }

    JsonObject addComment(long uid, String type, long commentableId, String text, long replyTo) {
        JsonObject reply = replyTo == 0 ? null : get(comments, replyTo, "comment");
        if (reply != null && commentableId == 0) {
            commentableId = lng(reply, "commentable_id");
            type = str(reply, "commentable_type");
        }
        if (!type.isEmpty() && !"UserActivity".equalsIgnoreCase(type)) throw new HttpError(422, "unknown commentable_type " + type);
        JsonObject t = get(trips, commentableId, "user_activity");
        if (text == null || text.trim().isEmpty()) throw new HttpError(422, "comment is empty");
        JsonObject c = o("id", newId(), "user_id", uid, "commentable_type", "UserActivity", "commentable_id", commentableId,
                "comment", text, "reply_to_id", replyTo, "created_at", now());
        comments.put(id(c), c);
        notifyTrip(t, uid, "comments", text, id(c));
        if (reply != null && lng(reply, "user_id") != lng(t, "user_id")) {
            JsonArray contents = arr(t, "contents");
            notify(lng(reply, "user_id"), uid, "comments", text, "UserActivity", String.valueOf(id(t)), id(c), str(t, "topic"),
                    contents.size() > 0 ? str(contents.get(0).getAsJsonObject(), "photo_url") : null);
        }
        return c;
    }

    JsonObject comment(JsonObject c, long viewer) {
        JsonObject author = get(users, lng(c, "user_id"), "user");
        return o("id", id(c), "commentable_type", str(c, "commentable_type"), "commentable_id", lng(c, "commentable_id"),
                "comment", str(c, "comment"), "created_at", str(c, "created_at"), "user", user(author, viewer),
                "photo_url", str(author, "photo_url"), "reply_to_id", lng(c, "reply_to_id"));
    }

    void deleteComment(long uid, long commentId) {
        JsonObject c = get(comments, commentId, "comment");
        JsonObject t = trips.get(lng(c, "commentable_id"));
        if (lng(c, "user_id") != uid && (t == null || lng(t, "user_id") != uid)) throw new HttpError(403, "not your comment");
        comments.remove(commentId);
        notifications.removeIf(n -> lng(n, "comment_id") == commentId);
    }

    // ---- CYJ accounts and feedback ------------------------------------------------------------

    /** Binds the caller to the CYJ account with that e-mail when the password is right. */
    JsonObject bindCyj(long uid, String email, String password) {
        JsonObject account = null;
        for (JsonObject a : cyjAccounts.values()) if (str(a, "email").equalsIgnoreCase(email.trim())) account = a;
        if (account == null) throw notFound("cyj account " + email.trim());
        if (!str(account, "password").equals(password)) throw new HttpError(422, "wrong password for " + email.trim());
        cyjBindings.put(uid, id(account));
        return account;
    }

    /** The account whose token is sent (as HTTP Basic, base64 or plain), else the one bound to the user. */
    JsonObject cyjAccount(String authorization, long uid) {
        String sent = authorization == null ? "" : authorization.trim().replaceFirst("(?i)^Basic\\s+", "");
        String decoded = fromBase64(sent);
        for (JsonObject a : cyjAccounts.values()) {
            if (!sent.isEmpty() && (str(a, "token").equals(sent) || str(a, "token").equals(decoded))) return a;
        }
        return cyjAccounts.get(cyjBindings.getOrDefault(uid, 0L));
    }

    /** {account, trip} of a CYJ trip id. */
    JsonObject[] cyjTrip(long tripId) {
        for (JsonObject a : cyjAccounts.values()) {
            for (JsonElement t : arr(a, "trips")) {
                if (id(t.getAsJsonObject()) == tripId) return new JsonObject[]{a, t.getAsJsonObject()};
            }
        }
        throw notFound("cyj trip " + tripId);
    }

    /** CYJUserModel: the account with its trips; a trip starts on its earliest day. */
    JsonObject cyjUser(JsonObject a) {
        JsonArray trips = new JsonArray();
        for (JsonElement e : arr(a, "trips")) {
            JsonObject t = e.getAsJsonObject();
            String start = "";
            for (JsonElement n : arr(t, "nodes")) {
                String date = str(n.getAsJsonObject(), "trip_day_date");
                if (start.isEmpty() || date.compareTo(start) < 0) start = date;
            }
            trips.add(o("id", id(t), "name", str(t, "name"), "start_date", start, "serial_id", t.get("serial_id"),
                    "serial_position", t.get("serial_position")));
        }
        return o("id", id(a), "name", str(a, "name"), "gender", lng(a, "gender"), "state", str(a, "state"), "url", str(a, "url"),
                "image", str(a, "image"), "image_large", str(a, "image_large"), "token", str(a, "token"),
                "favorites_count", lng(a, "favorites_count"), "attraction_favorites_count", lng(a, "attraction_favorites_count"),
                "poi_favorites_count", lng(a, "poi_favorites_count"), "likes_count", lng(a, "likes_count"),
                "fans_count", lng(a, "fans_count"), "friends_count", lng(a, "friends_count"), "trips", trips, "trips_count", trips.size());
    }

    /** The trip's days as CYJNode{trip_day_date, title, notes[CYJNote{description, photo, trip_day_date}]}. */
    JsonArray cyjNodes(JsonObject trip) {
        JsonArray nodes = new JsonArray();
        for (JsonElement e : arr(trip, "nodes")) {
            JsonObject n = e.getAsJsonObject();
            JsonArray notes = new JsonArray();
            for (JsonElement ne : arr(n, "notes")) {
                JsonObject note = ne.getAsJsonObject();
                JsonObject p = note.has("photo") && note.get("photo").isJsonObject() ? note.getAsJsonObject("photo") : null;
                notes.add(o("description", str(note, "description"), "trip_day_date", str(n, "trip_day_date"), "photo", p == null ? null
                        : o("image_url", str(p, "image_url"), "exif_lat", dbl(p, "exif_lat"), "exif_lng", dbl(p, "exif_lng"),
                        "image_width", lng(p, "image_width"), "image_height", lng(p, "image_height"))));
            }
            nodes.add(o("trip_day_date", str(n, "trip_day_date"), "title", str(n, "title"), "notes", notes));
        }
        return nodes;
    }

    JsonObject addFeedback(long uid, String content) {
        if (content == null || content.trim().isEmpty()) throw new HttpError(422, "content is required");
        JsonObject f = o("id", newId(), "user_id", uid, "content", content.trim(), "created_at", now());
        feedbacks.add(f);
        return o("id", id(f), "content", str(f, "content"), "created_at", str(f, "created_at"));
    }

    // ---- official plans -----------------------------------------------------------------------

    /** PlanDetailModel of an official plan (also the PlanModel rows of search and groupings). */
    JsonObject officialPlan(JsonObject p) {
        long destId = lng(p, "destination_id");
        JsonArray days = new JsonArray();
        int index = 0, points = 0;
        for (JsonElement e : arr(p, "days")) {
            JsonObject d = e.getAsJsonObject();
            JsonArray pts = new JsonArray();
            Set<String> names = new LinkedHashSet<>();
            int k = 0;
            for (long cardId : ids(arr(d, "card_ids"))) {
                JsonObject c = cards.get(cardId);
                if (c == null) continue;
                pts.add(plans.pointJson(id(d) * 100 + k, c, false, points++));
                names.add(str(destinations.get(lng(c, "destination_id")), "name"));
                k++;
            }
            days.add(o("id", id(d), "title", str(d, "title"), "description", str(d, "description"), "plan_id", id(p),
                    "position", index, "index", index++, "points", pts, "destination_names", names, "mixed", false,
                    "inspiration_activities_count", pts.size(), "days_count", 1, "destination", dest(destId), "wiki_pages", new JsonArray()));
        }
        JsonObject photo = p.getAsJsonObject("photo");
        return o("id", id(p), "title", str(p, "title"), "created_at", str(p, "created_at"), "destination", dest(destId),
                "destination_id", destId, "photo", photo, "photo_url", str(photo, "photo_url"), "days", days,
                "days_count", String.valueOf(days.size()), "plan_day_points_count", points, "type", "Plan");
    }

    List<JsonObject> officialPlansTouching(long destId) {
        Set<Long> tree = subtree(destId);
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject p : officialPlans.values()) {
            boolean touches = tree.contains(lng(p, "destination_id"));
            for (JsonElement d : arr(p, "days")) {
                for (long cardId : ids(arr(d.getAsJsonObject(), "card_ids"))) {
                    if (cards.containsKey(cardId) && tree.contains(lng(cards.get(cardId), "destination_id"))) touches = true;
                }
            }
            if (touches) r.add(p);
        }
        return r;
    }

    // ---- uploads ------------------------------------------------------------------------------

    String uploadToken(long uid) {
        // Upload tokens here are a fixed prefix plus a random UUID kept in a map, unlike Qiniu's,
        // which are signed strings built from an access key and an encoded upload policy; this
        // stub accepts any token it issued and checks no signature, scope or deadline.
        String t = newToken("qiniu-");
        uploadTokens.put(t, uid);
        return t;
    }

    /** Stores an uploaded file and attaches its URL to the photo, trip cover or user that the upload names. */
    JsonObject upload(String token, String type, long magicId, String fileName, byte[] data) {
        Long owner = uploadTokens.get(token);
        if (owner == null) throw new HttpError(401, "bad upload token");
        JsonObject target;
        switch (type) {
            case "UserActivityContent": target = photos.get(magicId); break;
            case "UserActivity": target = trips.get(magicId); break;
            case "User":
            case "UserHeaderPhoto": target = users.get(magicId); break;
            default: throw new HttpError(400, "unknown x:magic_type " + type);
        }
        if (target == null) throw notFound(type + " " + magicId);
        String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String key = newId() + ext.replaceAll("[^.A-Za-z0-9]", "");
        files.put(key, data);
        String url = root + "files/" + key;
        switch (type) {
            case "UserActivityContent": target.addProperty("photo_url", url); break;
            case "UserActivity": {
                JsonArray contents = arr(target, "contents");
                JsonObject p = o("id", newId(), "photo_url", url, "width", 0, "height", 0, "caption", "", "position", 0);
                JsonArray moved = new JsonArray();
                moved.add(p);
                for (JsonElement e : contents) {
                    e.getAsJsonObject().addProperty("position", moved.size());
                    moved.add(e);
                }
                target.add("contents", moved);
                indexPhotos(target);
                break;
            }
            case "User": target.addProperty("photo_url", url); break;
            default: target.add("header_photo", o("id", newId(), "photo_url", url, "width", 0, "height", 0)); break;
        }
        // The hash here is the hex of Java's Arrays.hashCode over the bytes, unlike Qiniu, which
        // answers with its content etag of the file, so it will not match a hash computed the
        // Qiniu way.
        return o("key", key, "hash", Integer.toHexString(java.util.Arrays.hashCode(data)), "url", url,
                "x:magic_type", type, "x:magic_id", String.valueOf(magicId), "size", data.length);
    }
}
