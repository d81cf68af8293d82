/*
 * Serves every route from one HttpServer bound to the loopback address, on a pool of eight daemon
 * threads. serve collapses repeated slashes in the path and merges the query string into Req.p,
 * then a JSON object body or a form body, with later keys replacing earlier ones. It then picks
 * the first Route whose regex matches and whose method is equal, and answers 405 when the path
 * matches only under another method, else 404. The Authorization token is mapped to a user id
 * through store.tokens, and routes that need auth reject id 0 with 401. Each handler runs while
 * holding the Store's monitor, so requests are handled one at a time, and returns either a
 * JsonElement written as JSON or a Raw with its own status and type. HttpError, parse failures and
 * other runtime exceptions become JSON error bodies, and reset rebuilds the routes because each
 * handler captures the Store that was current when routes() ran.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Store.arr;
import static server.Store.dbl;
import static server.Store.id;
import static server.Store.ids;
import static server.Store.lng;
import static server.Store.matches;
import static server.Store.o;
import static server.Store.str;

/**
 * Stand-in for the app's own REST server (api.host.example: /api/ and /api/v2/, /apks/latest.json),
 * the Qiniu photo upload host (POST /, files served back from /files/) and the two Ctrip trip
 * endpoints, all on one localhost port. In memory, seeded from seed.json; see README.md for the
 * endpoint table.
 */
public final class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern LAT_LNG = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");
    private static final Set<String> NOTIFICATION_KINDS = Set.of("comments", "likes", "follows", "systems", "favorites");

    private final HttpServer http;
    private final ExecutorService pool;
    private volatile Store store;
    private static StubServer shared;
    private final List<Route> routes = new ArrayList<>();
    private final byte[] placeholder = placeholderPng();

    private interface Handler {
        Object handle(Req r) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String method, Pattern path, boolean auth, Handler handler) {
            this.method = method;
            this.path = path;
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** A request: path match, merged query/form/JSON parameters, the caller's user id (0 = none). */
    private static final class Req {
        Matcher m;
        final JsonObject p = new JsonObject();
        long uid;
        String device;
        String authorization;
        byte[] body;
        String contentType;

        long id(int group) {
            return Long.parseLong(m.group(group));
        }

        String str(String k) {
            return Store.str(p, k);
        }

        long lng(String k) {
            return Store.lng(p, k);
        }

        int page() {
            return (int) Math.max(1, lng("page"));
        }

        long need(String k) {
            if (!p.has(k) || str(k).trim().isEmpty()) throw new HttpError(422, k + " is required");
            return lng(k);
        }
    }

    /** A non-JSON answer (files, the upload host's plain results). */
    private static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        store = seeded();
        routes();
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** One server for the whole JVM (tests and the start share it); started on first use. */
    public static synchronized StubServer shared() {
        if (shared == null) {
            shared = start(0);
        }
        return shared;
    }

    /** Back to the seed data, on the same port. */
    public void reset() throws IOException {
        Store fresh = seeded();
        synchronized (store) {
            store = fresh;
            routes.clear();
            routes();
        }
    }

    private Store seeded() throws IOException {
        Path seed = Path.of(System.getProperty("stub.seed", "stubs/server/seed.json"));
        return new Store(baseUrl(), Files.readString(seed, StandardCharsets.UTF_8));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    // ---- HTTP plumbing ------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req();
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            query(ex.getRequestURI().getRawQuery(), r.p);
            r.body = ex.getRequestBody().readAllBytes();
            r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            r.device = ex.getRequestHeaders().getFirst("Token");
            if (!r.contentType.toLowerCase().startsWith("multipart/")) {
                String text = new String(r.body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> r.p.add(e.getKey(), e.getValue()));
                } else if (text.contains("=")) {
                    query(text, r.p);
                }
            }
            String authorization = ex.getRequestHeaders().getFirst("Authorization");
            r.authorization = authorization;
            Route route = null;
            boolean pathKnown = false;
            for (Route candidate : routes) {
                Matcher m = candidate.path.matcher(path);
                if (m.matches()) {
                    pathKnown = true;
                    if (candidate.method.equals(ex.getRequestMethod())) {
                        route = candidate;
                        r.m = m;
                        break;
                    }
                }
            }
            if (route == null) throw new HttpError(pathKnown ? 405 : 404, "no route for " + ex.getRequestMethod() + " " + path);
            Object result;
            synchronized (store) {
                String token = bearer(authorization);
                r.uid = token == null ? 0 : store.tokens.getOrDefault(token, 0L);
                if (route.auth && r.uid == 0) throw new HttpError(401, token == null ? "Authorization required" : "invalid token");
                result = route.handler.handle(r);
                if (result instanceof JsonElement) {
                    out = GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
                } else {
                    Raw raw = (Raw) result;
                    status = raw.status;
                    type = raw.type;
                    out = raw.bytes;
                }
            }
        } catch (HttpError e) {
            status = e.status;
            out = GSON.toJson(o("error", e.getMessage(), "status", e.status)).getBytes(StandardCharsets.UTF_8);
        } catch (JsonParseException | IllegalStateException | NumberFormatException | UnsupportedOperationException e) {
            status = 400;
            out = GSON.toJson(o("error", "bad request: " + e.getMessage(), "status", 400)).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(o("error", String.valueOf(e), "status", 500)).getBytes(StandardCharsets.UTF_8);
        }
        if (Boolean.getBoolean("stub.log")) {
            System.out.println("stub: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void query(String raw, JsonObject into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.addProperty(k, v);
        }
    }

    /** The token of "Authorization: <token>", also "Basic <token>", "Token <token>", "Token token=<token>" or Basic base64. */
    private String bearer(String header) {
        if (header == null || header.trim().isEmpty()) return null;
        String t = header.trim().replaceFirst("(?i)^(Basic|Token|Bearer)\\s+", "").replaceFirst("^token=", "").replace("\"", "");
        if (!store.tokens.containsKey(t)) {
            for (String part : Store.fromBase64(t).split(":")) if (store.tokens.containsKey(part)) return part;
        }
        return t;
    }

    private void on(String method, String path, boolean auth, Handler h) {
        String regex = "/" + path.replace(".", "\\.").replace("{id}", "(\\d+)").replace("{name}", "([^/]+)");
        routes.add(new Route(method, Pattern.compile(regex), auth, h));
    }

    private void api(String method, String path, boolean auth, Handler h) {
        on(method, "api/" + path, auth, h);
    }

    private static JsonObject data(Object v) {
        return o("data", v);
    }

    private static JsonArray list(List<JsonObject> items) {
        return Store.array(items);
    }

    // ---- routes -------------------------------------------------------------------------------

    private void routes() {
        Store s = store;

        // device registration and login
        api("PUT", "ping.json", false, r -> {
            if (r.device == null || r.device.isEmpty()) throw new HttpError(422, "Token header (device id) is required");
            JsonObject d = o("device_id", r.device, "umeng_token", r.str("umeng_token"), "muid", r.str("muid"), "user_id", r.uid);
            s.devices.put(r.device, d);
            return data(d);
        });
        api("POST", "users.json", false, r -> {
            String ctripUid = r.str("ctrip_uid").trim();
            if (ctripUid.isEmpty()) throw new HttpError(422, "ctrip_uid is required");
            JsonObject u = null;
            for (JsonObject x : s.users.values()) if (str(x, "ctrip_uid").equals(ctripUid)) u = x;
            if (u == null) {
                String gender = r.str("gender");
                u = o("id", s.newId(), "name", r.str("name"), "gender", gender.matches("[01]") ? Integer.parseInt(gender) : 2, "level", 0,
                        "email", r.str("email"), "ctrip_uid", ctripUid, "ctrip_username", r.str("ctrip_username"),
                        "photo_url", r.str("photo_url"), "introduce", "", "encrypted_token", s.newToken("tok-"));
                s.users.put(id(u), u);
                s.tokens.put(str(u, "encrypted_token"), id(u));
            } else if (str(u, "photo_url").isEmpty() && !r.str("photo_url").isEmpty()) {
                u.addProperty("photo_url", r.str("photo_url"));
            }
            u.addProperty("umeng_token", r.str("umeng_token"));
            return data(s.profile(u, id(u)));
        });

        // the bound CYJ account, feedback
        api("POST", "i/cyj_binding.json", true, r -> {
            if (r.str("email").trim().isEmpty()) throw new HttpError(422, "email is required");
            if (r.str("password").isEmpty()) throw new HttpError(422, "password is required");
            return data(s.cyjUser(s.bindCyj(r.uid, r.str("email"), r.str("password"))));
        });
        api("GET", "cyj/trips/{id}/nodes.json", false, r -> {
            JsonObject account = s.cyjAccount(r.authorization, r.uid);
            if (account == null) throw new HttpError(401, "no bound cyj account");
            JsonObject[] found = s.cyjTrip(r.id(1));
            if (id(found[0]) != id(account)) throw new HttpError(403, "not a trip of the bound cyj account");
            return data(s.cyjNodes(found[1]));
        });
        api("POST", "feedbacks.json", false, r -> data(s.addFeedback(r.uid, r.str("content"))));

        // timeline and trips
        api("GET", "timelines.json", false, r -> {
            List<JsonObject> evs = new ArrayList<>(s.events);
            evs.sort(Comparator.comparingLong(Store::id).reversed());
            JsonArray a = new JsonArray();
            for (JsonObject e : Store.page(evs, r.page())) {
                a.add(o("event_type", str(e, "event_type"), "user", s.user(s.users.get(lng(e, "user_id")), r.uid),
                        "activity", s.trip(s.trips.get(lng(e, "activity_id")), r.uid)));
            }
            return data(a);
        });
        api("GET", "statuses.json", false, r -> {
            if (!"UserActivity".equalsIgnoreCase(r.str("target_type"))) throw new HttpError(422, "target_type must be UserActivity");
            JsonArray a = new JsonArray();
            for (String x : r.str("target_ids").split(",")) {
                JsonObject t = x.trim().isEmpty() ? null : s.trips.get(Long.parseLong(x.trim()));
                if (t != null) a.add(s.status(t, r.uid));
            }
            return data(a);
        });
        Handler featured = r -> {
            Map<String, String> filters = new LinkedHashMap<>();
            for (String k : new String[]{"category", "district", "poi", "inspiration_activity", "user"}) {
                if (r.p.has(k)) filters.put(k, r.str(k));
                if (r.p.has(k + "_id")) filters.put(k, r.str(k + "_id"));
            }
            String month = r.str("month");
            List<JsonObject> found = s.tripsWhere(t -> {
                for (Map.Entry<String, String> f : filters.entrySet()) {
                    long v = Long.parseLong(f.getValue());
                    boolean ok;
                    switch (f.getKey()) {
                        case "category": ok = ids(arr(t, "category_ids")).contains(v); break;
                        case "district": ok = s.subtree(v).contains(lng(t, "district_id")); break;
                        case "poi": ok = lng(t, "poi_id") == v; break;
                        case "inspiration_activity": ok = lng(t, "inspiration_activity_id") == v; break;
                        default: ok = lng(t, "user_id") == v; break;
                    }
                    if (!ok) return false;
                }
                return month.isEmpty() || str(t, "made_at").length() > 7 && Integer.parseInt(str(t, "made_at").substring(5, 7)) == Integer.parseInt(month);
            });
            JsonArray items = s.trips(Store.page(found, r.page()), r.uid);
            JsonObject district = filters.containsKey("district") ? s.district(Long.parseLong(filters.get("district"))) : null;
            return data(o("id", 0, "district", district, "activities", items, "user_activities", items));
        };
        api("GET", "user_activities.json", false, featured);
        api("GET", "user_activities/list.json", false, featured);
        api("GET", "user_activities/{id}.json", false, r -> data(s.trip(s.get(s.trips, r.id(1), "user_activity"), r.uid)));
        api("POST", "user_activities.json", true, r -> {
            JsonObject t = s.saveTrip(new JsonObject(), r.p, r.uid);
            return data(o("user_activity", s.trip(t, r.uid), "token", s.uploadToken(r.uid)));
        });
        api("PUT", "user_activities/{id}.json", true, r -> {
            JsonObject t = ownTrip(r);
            s.saveTrip(t, r.p, r.uid);
            return data(o("user_activity", s.trip(t, r.uid), "token", s.uploadToken(r.uid)));
        });
        api("DELETE", "user_activities/{id}.json", true, r -> {
            s.deleteTrip(id(ownTrip(r)));
            return data(o("id", r.id(1), "deleted", true));
        });

        // users, profiles, follows
        api("GET", "users/{id}.json", false, r -> data(s.profile(s.get(s.users, r.id(1), "user"), r.uid)));
        api("GET", "users/{id}/user_activities.json", false, r -> {
            long uid = id(s.get(s.users, r.id(1), "user")), parent = r.lng("parent_district_id");
            return data(s.trips(Store.page(s.tripsWhere(t -> lng(t, "user_id") == uid
                    && (parent == 0 || s.rootOf(lng(t, "district_id")) == parent)), r.page()), r.uid));
        });
        api("GET", "users/{id}/user_activities/grouped.json", false, r -> {
            long uid = id(s.get(s.users, r.id(1), "user"));
            return data(s.groupedTrips(s.tripsWhere(t -> lng(t, "user_id") == uid), r.uid));
        });
        api("GET", "users/{id}/followings.json", false, r -> data(users(Store.rel(s.follows, id(s.get(s.users, r.id(1), "user"))), r)));
        api("GET", "users/{id}/followers.json", false, r -> data(users(followers(id(s.get(s.users, r.id(1), "user"))), r)));
        api("GET", "i/followings.json", true, r -> data(users(Store.rel(s.follows, r.uid), r)));
        api("GET", "i/profiles.json", true, r -> data(s.profile(s.users.get(r.uid), r.uid)));
        api("PUT", "i/profiles.json", true, r -> {
            JsonObject u = s.users.get(r.uid);
            if (r.p.has("name")) {
                if (r.str("name").trim().isEmpty()) throw new HttpError(422, "name is required");
                u.addProperty("name", r.str("name").trim());
            }
            if (r.p.has("gender")) {
                long g = r.lng("gender");
                if (g < 0 || g > 2) throw new HttpError(422, "gender must be 0, 1 or 2");
                u.addProperty("gender", g);
            }
            for (String k : new String[]{"email", "introduce"}) {
                if (r.p.has(k)) u.addProperty(k, r.str(k));
            }
            return data(s.profile(u, r.uid));
        });
        api("GET", "follows.json", true, r -> {
            JsonArray a = new JsonArray();
            for (String x : r.str("followable_ids").split(",")) {
                if (!x.trim().isEmpty() && Store.rel(s.follows, r.uid).contains(Long.parseLong(x.trim()))) a.add(o("id", Long.parseLong(x.trim())));
            }
            return data(a);
        });
        api("POST", "follows.json", true, r -> {
            String type = r.p.has("follow_type") ? r.str("follow_type") : "follow";
            if (!type.equals("follow") && !type.equals("unfollow")) throw new HttpError(422, "follow_type must be follow or unfollow");
            long target = r.need("user_id");
            s.follow(r.uid, target, type.equals("follow"));
            return data(s.user(s.users.get(target), r.uid));
        });

        // likes, favorites, recommends, comments
        api("POST", "likes.json", true, r -> {
            requireType(r, "likeable_type", "UserActivity");
            String vote = r.p.has("vote_type") ? r.str("vote_type") : "up";
            if (!vote.equals("up") && !vote.equals("down")) throw new HttpError(422, "vote_type must be up or down");
            s.like(r.uid, r.need("likeable_id"), vote.equals("up"));
            return data(s.status(s.trips.get(r.lng("likeable_id")), r.uid));
        });
        api("POST", "favorites.json", true, r -> {
            requireType(r, "target_type", "UserActivity");
            String favor = r.p.has("favor_type") ? r.str("favor_type") : "favor";
            if (!favor.equals("favor") && !favor.equals("unfavor")) throw new HttpError(422, "favor_type must be favor or unfavor");
            s.favorite(r.uid, r.need("target_id"), favor.equals("favor"));
            return data(s.status(s.trips.get(r.lng("target_id")), r.uid));
        });
        api("POST", "recommends.json", true, r -> {
            requireType(r, "target_type", "UserActivity");
            s.recommend(r.uid, r.need("target_id"));
            return data(s.status(s.trips.get(r.lng("target_id")), r.uid));
        });
        api("GET", "comments.json", false, r -> {
            requireType(r, "commentable_type", "UserActivity");
            long tid = id(s.get(s.trips, r.need("commentable_id"), "user_activity"));
            List<JsonObject> cs = new ArrayList<>();
            for (JsonObject c : s.comments.values()) if (lng(c, "commentable_id") == tid) cs.add(0, c);
            JsonArray a = new JsonArray();
            for (JsonObject c : Store.page(cs, r.page())) a.add(s.comment(c, r.uid));
            return data(a);
        });
        api("POST", "comments.json", true, r -> {
            JsonObject c = s.addComment(r.uid, r.str("commentable_type"), r.lng("commentable_id"), r.str("comment"), r.lng("reply_to_id"));
            return data(o("comment", s.comment(c, r.uid)));
        });
        api("DELETE", "comments/{id}.json", true, r -> {
            s.deleteComment(r.uid, r.id(1));
            return data(o("id", r.id(1), "deleted", true));
        });

        // notifications
        api("GET", "i/unread.json", true, r -> {
            JsonObject counts = o("likes", 0, "follows", 0, "systems", 0, "comments", 0, "favorites", 0);
            for (JsonObject n : s.notifications) {
                if (lng(n, "to") == r.uid && !n.get("read").getAsBoolean()) {
                    counts.addProperty(str(n, "kind"), counts.get(str(n, "kind")).getAsInt() + 1);
                }
            }
            return counts;
        });
        api("GET", "i/notifications/{name}.json", true, r -> {
            String kind = r.m.group(1);
            if (!NOTIFICATION_KINDS.contains(kind)) throw Store.notFound("notification kind " + kind);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject n : s.notifications) if (lng(n, "to") == r.uid && str(n, "kind").equals(kind)) mine.add(0, n);
            mine.forEach(n -> n.addProperty("read", true));
            JsonArray a = new JsonArray();
            for (JsonObject n : Store.page(mine, r.page())) a.add(s.notification(n, r.uid));
            return data(a);
        });

        // my lists
        api("GET", "i/user_activities.json", true, r -> data(s.groupedTrips(s.tripsWhere(t -> lng(t, "user_id") == r.uid), r.uid)));
        api("GET", "i/favorites.json", true, r -> data(s.groupedTrips(s.tripsWhere(t -> Store.rel(s.favorites, id(t)).contains(r.uid)), r.uid)));
        api("GET", "i/wishes.json", true, r -> {
            List<Long> wished = new ArrayList<>(Store.rel(s.wishes, r.uid));
            java.util.Collections.reverse(wished);
            Map<Long, JsonArray> byDistrict = new LinkedHashMap<>();
            for (long cardId : Store.page(wished, r.page())) {
                JsonObject c = s.cards.get(cardId);
                byDistrict.computeIfAbsent(lng(c, "destination_id"), k -> new JsonArray())
                        .add(o("id", cardId, "inspiration_activity", s.card(c), "user_id", r.uid));
            }
            JsonArray a = new JsonArray();
            byDistrict.forEach((d, w) -> a.add(o("district", s.district(d), "wishes", w)));
            return data(a);
        });

        // wishes
        api("GET", "wishes.json", true, r -> {
            requireType(r, "wishable_type", "InspirationActivity");
            JsonArray a = new JsonArray();
            for (String x : r.str("wishable_ids").split(",")) {
                if (!x.trim().isEmpty() && Store.rel(s.wishes, r.uid).contains(Long.parseLong(x.trim()))) a.add(o("id", Long.parseLong(x.trim())));
            }
            return data(a);
        });
        api("POST", "wishes.json", true, r -> {
            requireType(r, "wishable_type", "InspirationActivity");
            String op = r.p.has("op") ? r.str("op") : "add";
            if (!op.equals("add") && !op.equals("remove")) throw new HttpError(422, "op must be add or remove");
            long cardId = r.need("wishable_id");
            s.wish(r.uid, cardId, op.equals("add"));
            return data(o("id", cardId, "wished", op.equals("add"), "wishes_count", s.card(s.cards.get(cardId)).get("wishes_count")));
        });

        // uploads
        api("GET", "qiniu.json", false, r -> o("token", s.uploadToken(r.uid), "expires_in", 3600));
        on("POST", "", false, this::upload);
        on("GET", "files/{name}", false, r -> {
            String name = URLDecoder.decode(r.m.group(1), StandardCharsets.UTF_8);
            byte[] f = name.equals("placeholder.png") ? placeholder : s.files.get(name);
            if (f == null) throw Store.notFound("file " + name);
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            String type = ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg" : "application/octet-stream";
            return new Raw(200, type, f);
        });

        // the static map images that plan and destination headers show (a placeholder: no renderer here)
        on("GET", "maps/api/staticmap", false, r -> new Raw(200, "image/png", placeholder));

        // home: categories, adverts, albums, regions, app version
        api("GET", "categories.json", false, r -> {
            List<JsonObject> cs = new ArrayList<>();
            for (JsonObject c : s.categories.values()) {
                if (r.str("category_type").isEmpty() || str(c, "category_type").equals(r.str("category_type"))) cs.add(s.category(id(c)));
            }
            return data(list(cs));
        });
        api("GET", "adverts.json", false, r -> {
            boolean tips = "true".equalsIgnoreCase(r.str("show_tip_banner")) || "1".equals(r.str("show_tip_banner"));
            JsonArray a = new JsonArray();
            for (JsonObject ad : s.adverts.values()) {
                if (!tips && ad.has("tip") && ad.get("tip").getAsBoolean()) continue;
                a.add(o("id", id(ad), "topic", str(ad, "topic"), "target_id", str(ad, "target_id"), "android_url", str(ad, "android_url"),
                        "ios_url", str(ad, "ios_url"), "photo", ad.get("photo"), "open_in_browser", ad.get("open_in_browser"),
                        "advert_type", str(ad, "advert_type"), "description", str(ad, "description")));
            }
            return data(a);
        });
        api("GET", "albums/{id}.json", false, r -> {
            JsonObject album = s.get(s.albums, r.id(1), "album");
            JsonArray items = new JsonArray();
            for (JsonElement e : arr(album, "items")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                JsonObject t = "UserActivity".equals(str(item, "target_type")) ? s.trips.get(lng(item, "target_id")) : null;
                if (t != null) item.add("user_activity", s.trip(t, r.uid));
                if (t != null || !"UserActivity".equals(str(item, "target_type"))) items.add(item);
            }
            return data(o("id", id(album), "title", str(album, "title"), "summary", str(album, "summary"), "items", items));
        });
        on("GET", "apks/latest.json", false, r -> s.appVersion);

        // destinations
        api("GET", "destinations/regions.json", false, r -> {
            JsonArray a = new JsonArray();
            for (JsonObject region : s.regions) {
                List<JsonObject> ds = new ArrayList<>();
                for (JsonObject d : s.destinations.values()) {
                    if (str(d, "region").equals(str(region, "region")) && lng(d, "parent_id") == 0) ds.add(s.dest(id(d)));
                }
                a.add(o("region", str(region, "region"), "name", str(region, "name"), "button_text", str(region, "button_text"), "destinations", list(ds)));
            }
            return data(a);
        });
        api("GET", "destinations/list.json", false, r -> {
            String area = r.str("area");
            if (s.regions.stream().noneMatch(x -> str(x, "region").equals(area))) throw Store.notFound("area " + area);
            List<JsonObject> ds = new ArrayList<>();
            for (JsonObject d : s.destinations.values()) if (str(d, "region").equals(area)) ds.add(s.dest(id(d)));
            return data(list(ds));
        });
        api("GET", "destinations/nearby.json", false, r -> {
            Matcher ll = LAT_LNG.matcher(r.str("location"));
            if (!ll.matches()) return data(new JsonArray());
            List<JsonObject> ds = s.destsNear(Double.parseDouble(ll.group(1)), Double.parseDouble(ll.group(2)), d -> true);
            int limit = "true".equalsIgnoreCase(r.str("home_header")) ? 3 : Store.PAGE;
            JsonArray a = new JsonArray();
            for (JsonObject d : ds.subList(0, Math.min(limit, ds.size()))) a.add(s.dest(id(d)));
            return data(a);
        });
        api("GET", "destinations/query.json", false, r -> {
            Matcher ll = LAT_LNG.matcher(r.str("q"));
            List<JsonObject> ds = ll.matches()
                    ? s.destsNear(Double.parseDouble(ll.group(1)), Double.parseDouble(ll.group(2)), d -> true)
                    : new ArrayList<>(s.destinations.values());
            JsonArray a = new JsonArray();
            for (JsonObject d : ds) {
                if (a.size() < 10 && (ll.matches() || matches(r.str("q"), str(d, "name"), str(d, "name_en"), str(d, "title")))) a.add(s.dest(id(d)));
            }
            return data(a);
        });
        api("GET", "destinations/{id}.json", false, r -> data(destinationDetail(s.get(s.destinations, r.id(1), "destination"), r.uid)));
        api("GET", "destinations/{id}/groupings.json", false, r -> {
            long destId = id(s.get(s.destinations, r.id(1), "destination"));
            JsonArray groups = new JsonArray();
            Set<Long> all = new LinkedHashSet<>();
            for (JsonObject g : s.groupings.values()) {
                if (lng(g, "destination_id") != destId) continue;
                JsonArray sections = new JsonArray();
                for (long d : ids(arr(g, "destination_ids"))) {
                    all.add(d);
                    List<JsonObject> ps = new ArrayList<>();
                    for (JsonObject p : s.officialPlansTouching(d)) ps.add(s.officialPlan(p));
                    sections.add(o("destination", s.dest(d), "plans", list(ps)));
                }
                groups.add(o("id", id(g), "name", str(g, "name"), "sections", sections));
            }
            if (all.isEmpty()) all.addAll(s.childrenOf(destId));
            List<JsonObject> ds = new ArrayList<>();
            for (long d : all) ds.add(s.dest(d));
            return data(o("destination", s.dest(destId), "destinations", list(ds), "groupings", groups));
        });
        api("GET", "destinations/{id}/aliases.json", false, r -> {
            long root = s.rootOf(id(s.get(s.destinations, r.id(1), "destination")));
            List<JsonObject> a = new ArrayList<>();
            for (JsonObject x : s.aliases.values()) {
                if (lng(x, "destination_id") == root) a.add(o("id", id(x), "alias_name", str(x, "alias_name"), "destination_id", root));
            }
            return data(list(a));
        });
        api("GET", "destinations/{id}/activity_collections.json", false, r -> {
            long key = r.id(1);
            if (!s.aliases.containsKey(key) && !s.destinations.containsKey(key)) throw Store.notFound("destination or alias " + key);
            Set<Long> tree = s.destinations.containsKey(key) ? s.subtree(key) : Set.of();
            List<JsonObject> cs = new ArrayList<>();
            for (JsonObject col : s.collections.values()) {
                if (lng(col, "alias_id") == key || tree.contains(lng(col, "destination_id"))) cs.add(s.collection(col));
            }
            return data(list(cs));
        });
        api("GET", "destinations/{id}/goods.json", false, r -> {
            long destId = id(s.get(s.destinations, r.id(1), "destination"));
            String entry = "true".equalsIgnoreCase(r.str("from_day")) ? "day" : r.str("entry");
            List<JsonObject> gs = new ArrayList<>();
            for (JsonObject g : s.goods.values()) {
                long at = lng(g, "destination_id");
                boolean entryOk = entry.isEmpty() || arr(g, "entries").contains(new com.google.gson.JsonPrimitive(entry));
                if ((at == destId || at == s.rootOf(destId)) && entryOk) {
                    gs.add(o("id", id(g), "type", str(g, "type"), "title", str(g, "title"), "button_text", str(g, "button_text"),
                            "url", str(g, "url"), "items", arr(g, "items")));
                }
            }
            return data(list(gs));
        });
        api("GET", "destinations/{id}/wiki.json", false, r -> s.wikiModels(id(s.get(s.destinations, r.id(1), "destination"))));
        api("GET", "wiki_destinations/{id}.json", false, r -> {
            long destId = id(s.get(s.destinations, r.id(1), "destination"));
            JsonObject d = s.dest(destId);
            JsonArray wds = new JsonArray();
            for (long x : s.subtree(destId)) {
                JsonObject wd = s.wikiDestination(x);
                if (wd != null) wds.add(wd);
            }
            d.add("wiki_destinations", wds);
            return data(d);
        });
        api("GET", "v2/destinations/popup.json", false, r -> {
            if (!"Destination".equalsIgnoreCase(r.str("target_type"))) throw new HttpError(422, "target_type must be Destination");
            long destId = id(s.get(s.destinations, r.need("target_value"), "destination"));
            Set<Long> tree = s.subtree(destId);
            long count = Store.rel(s.wishes, r.uid).stream().filter(c -> tree.contains(lng(s.cards.get(c), "destination_id"))).count();
            return data(o("destination", s.dest(destId), "wishes_count", r.uid == 0 ? 0 : count));
        });

        // search
        api("GET", "search.json", false, r -> {
            String type = r.str("search_type"), q = r.str("q");
            if (type.equals("hint")) {
                JsonArray a = new JsonArray();
                for (JsonObject d : s.destinations.values()) {
                    if (!matches(q, str(d, "name"), str(d, "name_en"), str(d, "title"))) continue;
                    JsonObject hint = s.dest(id(d));
                    hint.addProperty("q", str(d, "name"));
                    a.add(hint);
                }
                return a;
            }
            if (type.equals("destination")) {
                long destId = id(s.get(s.destinations, Long.parseLong(q.trim()), "destination"));
                return data(searchResult(List.of(s.destinations.get(destId)), q, r, true));
            }
            List<JsonObject> ds = new ArrayList<>();
            for (JsonObject d : s.destinations.values()) if (matches(q, str(d, "name"), str(d, "name_en"), str(d, "title"))) ds.add(d);
            return data(searchResult(ds, q, r, false));
        });
        api("GET", "search/featured.json", false, r -> {
            List<JsonObject> ds = new ArrayList<>(), us = new ArrayList<>();
            for (JsonObject d : s.destinations.values()) if (lng(d, "parent_id") == 0) ds.add(s.dest(id(d)));
            List<JsonObject> byFollowers = new ArrayList<>(s.users.values());
            byFollowers.sort(Comparator.comparingInt((JsonObject u) -> s.followersOf(id(u))).reversed());
            for (JsonObject u : byFollowers) us.add(s.user(u, r.uid));
            return data(o("destinations", list(ds), "users", list(us)));
        });
        api("GET", "search/users.json", false, r -> {
            List<JsonObject> us = new ArrayList<>();
            for (JsonObject u : s.users.values()) if (matches(r.str("q"), str(u, "name"), str(u, "introduce"))) us.add(s.user(u, r.uid));
            return data(list(Store.page(us, r.page())));
        });
        api("GET", "search/user_activities.json", false, r -> data(s.trips(Store.page(s.tripsWhere(t ->
                matches(r.str("q"), str(t, "topic"), str(t, "summary"), str(t, "description"))), r.page()), r.uid)));

        // cards
        api("GET", "inspiration_activities.json", false, r -> {
            long destId = r.lng("destination_id");
            Set<Long> tree = destId == 0 ? null : s.subtree(id(s.get(s.destinations, destId, "destination")));
            List<JsonObject> cs = new ArrayList<>();
            for (JsonObject c : s.cards.values()) {
                boolean inDest = tree == null || tree.contains(lng(c, "destination_id"));
                boolean hit = r.str("q").trim().isEmpty() || matches(r.str("q"), str(c, "topic"), str(c, "summary"), str(c, "introduce"));
                if (inDest && hit && !c.has("custom")) cs.add(s.card(c));
            }
            return data(list(Store.page(cs, r.page())));
        });
        api("GET", "activity_collections/{id}/inspiration_activities.json", false, r -> {
            long colId = id(s.get(s.collections, r.id(1), "activity_collection"));
            List<JsonObject> cs = new ArrayList<>();
            for (JsonObject c : s.cards.values()) if (ids(arr(c, "collection_ids")).contains(colId)) cs.add(s.card(c));
            return data(list(Store.page(cs, r.page())));
        });
        api("GET", "inspiration_activities/nearby.json", false, r -> {
            Matcher ll = LAT_LNG.matcher(r.str("location"));
            if (!ll.matches()) return data(new JsonArray());
            double lat = Double.parseDouble(ll.group(1)), lng = Double.parseDouble(ll.group(2));
            List<JsonObject> cs = new ArrayList<>();
            for (JsonObject c : s.cards.values()) if (!c.has("custom") && arr(c, "poi_ids").size() > 0) cs.add(s.card(c));
            cs.sort(Comparator.comparingDouble(c -> {
                JsonObject poi = c.getAsJsonArray("pois").get(0).getAsJsonObject();
                return Store.distance(lat, lng, dbl(poi, "lat"), dbl(poi, "lng"));
            }));
            return data(list(Store.page(cs, 1)));
        });
        api("GET", "inspiration_activities/{id}.json", false, r -> data(s.cardDetail(s.get(s.cards, r.id(1), "inspiration_activity"), r.uid)));
        api("GET", "pois.json", false, r -> {
            long destId = r.lng("destination_id");
            Set<Long> tree = destId == 0 ? null : s.subtree(id(s.get(s.destinations, destId, "destination")));
            List<JsonObject> ps = new ArrayList<>();
            for (JsonObject p : s.pois.values()) {
                boolean typeOk = r.str("poi_type").isEmpty() || str(p, "poi_type").equalsIgnoreCase(r.str("poi_type"));
                boolean inDest = tree == null || tree.contains(lng(p, "destination_id"));
                boolean hit = r.str("q").trim().isEmpty() || matches(r.str("q"), str(p, "name"), str(p, "name_zh"), str(p, "local_name"), str(p, "address"));
                if (typeOk && inDest && hit) ps.add(s.poi(id(p)));
            }
            return data(list(Store.page(ps, r.page())));
        });
        api("GET", "maps/search.json", false, r -> {
            JsonArray results = new JsonArray();
            for (JsonObject p : s.pois.values()) {
                if (matches(r.str("q"), str(p, "name"), str(p, "name_zh"), str(p, "local_name"))) {
                    results.add(place(str(p, "name"), str(p, "address"), dbl(p, "lat"), dbl(p, "lng"), "poi-" + id(p)));
                }
            }
            for (JsonObject d : s.destinations.values()) {
                if (matches(r.str("q"), str(d, "name"), str(d, "name_en"))) {
                    JsonObject parent = s.destinations.get(lng(d, "parent_id"));
                    results.add(place(str(d, "name"), parent == null ? str(d, "name") : str(d, "name") + ", " + str(parent, "name"),
                            dbl(d, "lat"), dbl(d, "lng"), "destination-" + id(d)));
                }
            }
            return o("results", results, "status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        });

        // plans (v2)
        Plans pl = s.plans;
        api("GET", "v2/plans.json", true, r -> data(pl.destinations(r.uid)));
        api("DELETE", "v2/plans.json", true, r -> data(pl.deletePlan(r.uid, r.need("destination_id"))));
        api("GET", "v2/plans/detail.json", true, r -> data(pl.detail(r.uid, r.need("destination_id"))));
        api("GET", "v2/plans/map.json", true, r -> data(pl.detail(r.uid, r.need("destination_id"))));
        api("GET", "v2/plans/days.json", true, r -> data(pl.days(r.uid, r.need("destination_id"))));
        api("GET", "v2/plans/recommend_points.json", true, r -> data(pl.recommendPoints(r.uid, r.str("point_ids"))));
        api("GET", "v2/plans/{id}.json", false, r -> data(s.officialPlan(s.get(s.officialPlans, r.id(1), "plan"))));
        api("GET", "v2/plans/{id}/mix_preview.json", true, r -> data(pl.mixPreview(r.uid, r.id(1))));
        api("PUT", "v2/plans/{id}/mix.json", true, r -> data(pl.mix(r.uid, r.id(1))));
        api("PUT", "v2/plans/add.json", true, r -> data(pl.add(r.uid, r.need("destination_id"), r.need("point_id"))));
        api("PUT", "v2/plans/move.json", true, r -> {
            r.need("destination_id");
            r.need("point_id");
            return data(pl.move(r.uid, r.p));
        });
        api("PUT", "v2/plans/sync.json", true, r -> data(pl.sync(r.uid, r.need("destination_id"), r.p.get("days"))));
        api("PUT", "v2/plans/reset.json", true, r -> data(pl.reset(r.uid, r.need("destination_id"))));
        api("PUT", "v2/plans/group_by_city.json", true, r -> data(pl.groupByCity(r.uid, r.need("destination_id"))));
        api("PUT", "v2/plans/move_points.json", true, r -> {
            if (r.str("point_ids").trim().isEmpty()) throw new HttpError(422, "point_ids is required");
            return data(pl.movePoints(r.uid, r.need("destination_id"), r.str("point_ids"), r.lng("after_point_id"), r.lng("day_id")));
        });
        api("PUT", "v2/plans/add_recommend.json", true, r ->
                data(pl.addRecommend(r.uid, r.need("destination_id"), r.lng("day_id"), r.need("inspiration_activity_id"))));
        api("PUT", "v2/plans/add_custom_point.json", true, r -> {
            r.need("lat");
            r.need("lng");
            return data(pl.addCustomPoint(r.uid, r.need("destination_id"), r.lng("day_id"), dbl(r.p, "lat"), dbl(r.p, "lng"), r.str("name")));
        });
        api("PUT", "v2/plans/move_days.json", true, r -> data(pl.moveDays(r.uid, r.need("destination_id"), r.str("day_ids"))));
        api("DELETE", "v2/plan_days/{id}.json", true, r -> data(pl.deleteDay(r.uid, r.id(1))));
        api("PUT", "v2/plan_days/attachments.json", true, r -> {
            if (r.str("day_ids").trim().isEmpty()) throw new HttpError(422, "day_ids is required");
            if (r.str("poi_type").trim().isEmpty()) throw new HttpError(422, "poi_type is required");
            return data(pl.attach(r.uid, r.str("day_ids"), r.need("poi_id"), r.str("poi_type").trim()));
        });

        // Ctrip trips
        on("POST", "restapi/soa2/10129/json/GetTravelInfoListForHB", false, r -> {
            String uid = r.str("UId").trim();
            if (uid.isEmpty()) throw new HttpError(400, "UId is required");
            JsonArray travels = new JsonArray();
            for (JsonObject t : s.ctripTravels) {
                if (str(t, "uid").equals(uid)) {
                    travels.add(o("TravelId", lng(t, "travel_id"), "TravelTitle", str(t, "title"), "PublishDateStr", str(t, "publish_date")));
                }
            }
            return o("ResponseStatus", o("Ack", "Success", "Timestamp", Store.now()), "TravelList", travels);
        });
        on("POST", "restapi/soa2/10129/json/GetTravelImageInfoListForHB", false, r -> {
            long travelId = r.need("TravelId");
            JsonObject travel = s.ctripTravels.stream().filter(t -> lng(t, "travel_id") == travelId).findFirst()
                    .orElseThrow(() -> Store.notFound("travel " + travelId));
            JsonArray images = new JsonArray();
            for (JsonElement e : arr(travel, "images")) {
                JsonObject i = e.getAsJsonObject();
                images.add(o("ImageWidth", lng(i, "width"), "ImageHeight", lng(i, "height"), "ImageUrl", str(i, "url"),
                        "ImageThumbUrl", str(i, "thumb_url"), "Exif_DateStr", str(i, "exif_date")));
            }
            return o("ResponseStatus", o("Ack", "Success", "Timestamp", Store.now()), "TravelImageList", images);
        });
    }

    // ---- route helpers ------------------------------------------------------------------------

    private JsonObject ownTrip(Req r) {
        JsonObject t = store.get(store.trips, r.id(1), "user_activity");
        if (lng(t, "user_id") != r.uid) throw new HttpError(403, "not your trip");
        return t;
    }

    private static void requireType(Req r, String key, String expected) {
        if (r.p.has(key) && !r.str(key).isEmpty() && !expected.equalsIgnoreCase(r.str(key))) {
            throw new HttpError(422, key + " must be " + expected);
        }
    }

    private Set<Long> followers(long uid) {
        Set<Long> r = new LinkedHashSet<>();
        store.follows.forEach((follower, followed) -> {
            if (followed.contains(uid)) r.add(follower);
        });
        return r;
    }

    private JsonArray users(Set<Long> ids, Req r) {
        List<JsonObject> us = new ArrayList<>();
        for (long id : ids) if (store.users.containsKey(id)) us.add(store.user(store.users.get(id), r.uid));
        return list(Store.page(us, r.page()));
    }

    private static JsonObject place(String name, String address, double lat, double lng, String placeId) {
        return o("name", name, "formatted_address", address, "place_id", placeId, "geometry", o("location", o("lat", lat, "lng", lng)));
    }

    private static JsonObject section(String type, String title, List<JsonObject> models) {
        return o("type", type, "title", title, "button_text", "More", "count", models.size(), "models", list(models));
    }

    /** DestinationDetailModel: the destination, its top destination, wiki entry and the sections that have content. */
    private JsonObject destinationDetail(JsonObject d, long viewer) {
        Store s = store;
        long destId = id(d), root = s.rootOf(destId);
        Set<Long> tree = s.subtree(destId);
        List<JsonObject> sections = new ArrayList<>();
        List<Long> around = s.childrenOf(destId).isEmpty() && root != destId ? s.childrenOf(s.parentOf(destId)) : s.childrenOf(destId);
        List<JsonObject> ds = new ArrayList<>(), cols = new ArrayList<>(), plansHere = new ArrayList<>();
        for (long x : around) if (x != destId) ds.add(s.dest(x));
        for (JsonObject col : s.collections.values()) if (tree.contains(lng(col, "destination_id"))) cols.add(s.collection(col));
        List<JsonObject> tripsHere = s.tripsWhere(t -> tree.contains(lng(t, "district_id")));
        for (JsonObject p : s.officialPlansTouching(destId)) plansHere.add(s.officialPlan(p));
        if (!ds.isEmpty()) sections.add(section("Destination", "Destinations", ds));
        if (!cols.isEmpty()) sections.add(section("ActivityCollection", "Collections", cols));
        if (!tripsHere.isEmpty()) {
            JsonObject sec = section("UserActivity", "Trips", new ArrayList<>());
            sec.addProperty("count", tripsHere.size());
            sec.add("models", s.trips(tripsHere.subList(0, Math.min(5, tripsHere.size())), viewer));
            sections.add(sec);
        }
        if (!plansHere.isEmpty()) sections.add(section("Plan", "Plans", plansHere));
        return o("destination", s.dest(destId), "parent_destination", s.dest(root), "ctrip_airport_url", str(d, "ctrip_airport_url"),
                "sections", list(sections), "wiki_page", s.firstWikiPage(destId), "wiki_destination", s.wikiDestination(destId));
    }

    /**
     * SearchResult: a hit on one destination by name (or by id), and sections of what matches q
     * (or, by id, of what lies in that destination).
     */
    private JsonObject searchResult(List<JsonObject> ds, String q, Req r, boolean byId) {
        Store s = store;
        JsonObject hit = null;
        for (JsonObject d : ds) {
            if (byId || str(d, "name").equalsIgnoreCase(q.trim()) || str(d, "name_en").equalsIgnoreCase(q.trim())) hit = d;
        }
        Set<Long> tree = byId ? s.subtree(id(hit)) : Set.of();
        List<JsonObject> sections = new ArrayList<>();
        List<JsonObject> dests = new ArrayList<>(), cardDests = new ArrayList<>(), cols = new ArrayList<>(), users = new ArrayList<>(),
                plans = new ArrayList<>(), wikis = new ArrayList<>();
        for (JsonObject d : ds) dests.add(s.dest(id(d)));
        Set<Long> seen = new LinkedHashSet<>();
        for (JsonObject c : s.cards.values()) {
            boolean hitCard = byId ? tree.contains(lng(c, "destination_id")) : matches(q, str(c, "topic"), str(c, "summary"));
            if (!c.has("custom") && hitCard && seen.add(lng(c, "destination_id"))) cardDests.add(s.dest(lng(c, "destination_id")));
        }
        for (JsonObject col : s.collections.values()) {
            if (byId ? tree.contains(lng(col, "destination_id")) : matches(q, str(col, "topic"), str(col, "title"))) cols.add(s.collection(col));
        }
        if (!byId) {
            for (JsonObject u : s.users.values()) if (matches(q, str(u, "name"))) users.add(s.user(u, r.uid));
        }
        List<JsonObject> found = byId ? s.officialPlansTouching(id(hit)) : new ArrayList<>();
        if (!byId) for (JsonObject p : s.officialPlans.values()) if (matches(q, str(p, "title"))) found.add(p);
        for (JsonObject p : found) plans.add(s.officialPlan(p));
        for (JsonObject d : s.destinations.values()) {
            JsonObject wd = s.wikiDestination(id(d));
            if (wd != null && (byId ? tree.contains(id(d)) : matches(q, str(d, "name"), str(d, "name_en")))) wikis.add(wd);
        }
        List<JsonObject> trips = s.tripsWhere(t -> byId ? tree.contains(lng(t, "district_id"))
                : matches(q, str(t, "topic"), str(t, "summary"), str(t, "description")));
        if (!wikis.isEmpty()) sections.add(section("SearchWikiEntity", "Guides", wikis));
        if (!dests.isEmpty() && !byId) sections.add(section("Destination", "Destinations", dests));
        if (!cardDests.isEmpty()) sections.add(section("SearchActivityCollectionDestinationEntity", "Ideas", cardDests));
        if (!cols.isEmpty()) sections.add(section("ActivityCollection", "Collections", cols));
        if (!trips.isEmpty()) {
            JsonObject sec = section("UserActivity", "Trips", new ArrayList<>());
            sec.addProperty("count", trips.size());
            sec.add("models", s.trips(trips.subList(0, Math.min(5, trips.size())), r.uid));
            sections.add(sec);
        }
        if (!users.isEmpty()) sections.add(section("User", "Travellers", users));
        if (!plans.isEmpty()) sections.add(section("Plan", "Plans", plans));
        JsonObject first = hit != null ? hit : ds.isEmpty() ? null : ds.get(0);
        List<JsonObject> children = new ArrayList<>();
        if (first != null) for (long c : s.childrenOf(id(first))) children.add(s.dest(c));
        return o("hitted", hit == null ? null : o("destination", s.dest(id(hit)), "parent", s.dest(s.rootOf(id(hit)))),
                "destination", first == null ? null : s.dest(id(first)), "destinations", list(children), "sections", list(sections));
    }

    /** The Qiniu upload: multipart fields token, file, x:magic_type, x:magic_id. */
    private Object upload(Req r) {
        if (!r.contentType.toLowerCase().startsWith("multipart/form-data")) throw new HttpError(400, "multipart/form-data expected");
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.contentType);
        if (!b.find()) throw new HttpError(400, "no multipart boundary");
        byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(r.body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= r.body.length || r.body[start] == '-' && r.body[start + 1] == '-') break;
            int next = indexOf(r.body, delim, start);
            int headerEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(r.body, start, headerEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(r.body, headerEnd + 4, Math.max(headerEnd + 4, next - 2)));
                if (file.find()) names.put(name.group(1), file.group(1));
            }
            pos = next;
        }
        for (String k : new String[]{"token", "file", "x:magic_type", "x:magic_id"}) {
            if (!parts.containsKey(k)) throw new HttpError(400, "multipart field " + k + " is required");
        }
        long magicId = Long.parseLong(new String(parts.get("x:magic_id"), StandardCharsets.UTF_8).trim());
        return store.upload(new String(parts.get("token"), StandardCharsets.UTF_8).trim(),
                new String(parts.get("x:magic_type"), StandardCharsets.UTF_8).trim(), magicId, names.get("file"), parts.get("file"));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] placeholderPng() {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) img.setRGB(x, y, new Color(0x9E, 0xC9, 0xE2).getRGB());
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
