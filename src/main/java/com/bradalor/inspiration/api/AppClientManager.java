/*
 * Builds the app's HTTP requests and queues them on a shared RequestFactory. Every URL is put
 * together from BASE_HOST, BASE_API or BASE_V2, which are fixed once when the class loads from an
 * optional system property; resolveUrl moves absolute URLs on a set of listed hosts to that same
 * server. Endpoint methods only build and return a request, and queueing is a separate
 * addToRequestQueue call, which needs injectRequestFactory to have run first. Typed methods parse
 * answers into a model class, the raw and text helpers return JSON or a string, and the generic
 * plan methods pick their model from the listener by reflection.
 */
package com.bradalor.inspiration.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bradalor.inspiration.api.help.CustomDiskCache;
import com.bradalor.inspiration.api.help.RequestFactory;
import com.bradalor.inspiration.api.help.RequestHeaderUtils;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.api.object.ObjectArrayRequest2;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.model.V1.AdvertModel;
import com.bradalor.inspiration.model.V1.AlbumDetail;
import com.bradalor.inspiration.model.V1.CYJNode;
import com.bradalor.inspiration.model.V1.CYJUserModel;
import com.bradalor.inspiration.model.V1.CardDetailModel;
import com.bradalor.inspiration.model.V1.CardModel;
import com.bradalor.inspiration.model.V1.Category;
import com.bradalor.inspiration.model.V1.CommentModel;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.FeaturedTripModel;
import com.bradalor.inspiration.model.V1.HomeUserActivityModel;
import com.bradalor.inspiration.model.V1.NotificationModel;
import com.bradalor.inspiration.model.V1.POIModel;
import com.bradalor.inspiration.model.V1.SearchFeatured;
import com.bradalor.inspiration.model.V1.SearchResult;
import com.bradalor.inspiration.model.V1.StatusModel;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.V1.WishObject;
import com.bradalor.inspiration.model.V1.destination.InspirationCategory;
import com.bradalor.inspiration.model.V2.AliasModel;
import com.bradalor.inspiration.model.V2.DestinationDetailModel;
import com.bradalor.inspiration.model.V2.HomeDestination;
import com.bradalor.inspiration.model.V2.HomeDestinationCategory;
import com.bradalor.inspiration.model.V2.InspirationActivity;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanDetailModel;
import com.bradalor.inspiration.model.V2.plan.PlanListDetail;
import com.bradalor.inspiration.model.V2.plan.PlanMapModel;
import com.bradalor.inspiration.model.V2.plan.RecommendPoints;
import com.bradalor.inspiration.model.V2.search.SearchDestinationDetail;
import com.bradalor.inspiration.model.V2.wiki.WikiModel;
import com.bradalor.inspiration.model.V3.GoodCategory;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds every request of the app's REST API and queues it on the RequestFactory that
 * MyApplication injects. Typed methods answer through ObjectRequest ({"data": T}),
 * ObjectArrayRequest ({"data": [T]}) or ObjectArrayRequest2 ([T]); the raw methods answer with
 * the whole JSONObject.
 */
public class AppClientManager {

    /**
     * The one setting for hosts: when the system property "inspiration.server" is set (e.g.
     * http://127.0.0.1:8080/), it replaces the app's server, the upload host and the Ctrip host.
     * It is read once, when this class is loaded.
     */
    private static final String SERVER_PROPERTY = "inspiration.server";
    /**
     * Used only when the property is unset or blank; it ends with '/', so BASE_API becomes this
     * host plus "api/", the same shape as when the property is set.
     */
    private static final String DEFAULT_HOST = "http://api.host.example/";
    /** The property's value without a trailing '/', or null when it is not set. */
    private static final String SERVER_ROOT = serverRoot(System.getProperty(SERVER_PROPERTY));
    /** Hosts that callers name in absolute URLs and that the setting replaces. */
    private static final String[] REPLACED_HOSTS = {"http://api.host.example", "http://upload.qiniu.com",
            "https://upload.qiniu.com", "https://m.ctrip.com", "http://www.google.cn"};

    public static final String BASE_HOST = SERVER_ROOT == null ? DEFAULT_HOST : SERVER_ROOT + "/";
    public static final String BASE_API = BASE_HOST + "api/";
    public static final String BASE_V2 = BASE_API + "v2/";

    /**
     * Shared by every queue call. It is null until injectRequestFactory runs, and each
     * addToRequestQueue overload dereferences it, so calling one earlier throws
     * NullPointerException.
     */
    private static RequestFactory sRequestFactory;

    /**
     * A later call replaces the factory for every request queued after it.
     */
    public static void injectRequestFactory(RequestFactory requestFactory) {
        sRequestFactory = requestFactory;
    }

    public static <T> Request<T> addToRequestQueue(Request<T> req) {
        return sRequestFactory.addToRequestQueue(req);
    }

    public static <T> Request<T> addToRequestQueue(Request<T> req, String tag) {
        return sRequestFactory.addToRequestQueue(req, tag);
    }

    /**
     * Like addToRequestQueue(req, tag), and the answer is kept fresh in the disk cache for
     * cacheTimeMs, so the same request within that time is answered from the cache without the
     * network.
     */
    public static <T> Request<T> addToRequestQueue(Request<T> req, String tag, long cacheTimeMs) {
        // The disk cache of the factory's queue decides whether a per-request time can be kept.
        // Only a CustomDiskCache takes it, keyed by the request's cache key; with any other cache
        // the time is dropped and the request is simply queued.
        Cache cache = sRequestFactory.getRequestQueue().getCache();
        if (cache instanceof CustomDiskCache) {
            ((CustomDiskCache) cache).setCacheTime(req.getCacheKey(), cacheTimeMs);
        }
        // The time is registered before the request enters the queue, then the tagged overload
        // queues it.
        return addToRequestQueue(req, tag);
    }

    /**
     * With the setting in force, an absolute URL on one of the replaced hosts is moved to the
     * setting's server, keeping its path and query: https://m.ctrip.com/restapi/x becomes
     * http://127.0.0.1:8080/restapi/x. Other URLs, and every URL without the setting, are
     * returned unchanged.
     */
    public static String resolveUrl(String url) {
        // Without the setting, every URL, null included, comes back as given, since the BASE_
        // constants already point at the default host.
        if (SERVER_ROOT == null || url == null) {
            return url;
        }
        // Hosts are tried in array order, and the first one that matches decides the result.
        for (String host : REPLACED_HOSTS) {
            // A match needs the URL to end right after the host or to continue with '/'. A longer
            // host name that only begins with a listed one is not moved, and neither is host +
            // "?x" with no slash.
            if (url.startsWith(host) && (url.length() == host.length() || url.charAt(host.length()) == '/')) {
                String rest = url.substring(host.length());
                // A URL equal to a host has an empty rest and becomes SERVER_ROOT + "/". A rest
                // such as "/x?y=1" is appended unchanged, query included.
                return SERVER_ROOT + (rest.length() == 0 ? "/" : rest);
            }
        }
        // A URL on any other host is returned as it is.
        return url;
    }

    private static String serverRoot(String server) {
        // A missing, empty or whitespace-only property turns the setting off, so BASE_HOST falls
        // back to DEFAULT_HOST.
        if (server == null || server.trim().length() == 0) {
            return null;
        }
        String root = server.trim();
        while (root.endsWith("/")) {
            root = root.substring(0, root.length() - 1);
        }
        return root;
    }

    // ---- raw JSON requests -------------------------------------------------------------------

    /**
     * relPath is relative to BASE_API, e.g. "i/unread.json"; a non-null body is sent as JSON.
     */
    public static JSONRequest doRequest(int method, String relPath, JSONObject body,
                                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // relPath is appended to BASE_API without resolveUrl, because BASE_API already follows the
        // setting. "i/unread.json" becomes BASE_API + "i/unread.json", and a relPath starting with
        // '/' would give "api//".
        return new JSONRequest(method, BASE_API + relPath, body, listener, errorListener);
    }

    /**
     * url is absolute (BASE_API/BASE_V2/BASE_HOST based, or another host that resolveUrl moves).
     */
    public static JSONRequest doBaseRequest(int method, String url, JSONObject body,
                                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The URL goes through resolveUrl, so absolute URLs on the listed hosts follow the setting
        // too.
        return new JSONRequest(method, resolveUrl(url), body, listener, errorListener);
    }

    public static JSONRequest postRequest(String relPath, JSONObject body,
                                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // postRequest and getRequest only fix the HTTP method before handing on to doRequest.
        return doRequest(Request.Method.POST, relPath, body, listener, errorListener);
    }

    /**
     * A GET of relPath under BASE_API; used for the upload token ("qiniu.json" answers
     * {token, expires_in} at top level).
     */
    public static JSONRequest getRequest(String relPath, JSONObject body,
                                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return doRequest(Request.Method.GET, relPath, body, listener, errorListener);
    }

    /**
     * Wishes (op "add") or unwishes (op "remove") a card. The answer is passed on as text.
     */
    public static Request<String> doWishRequest(long inspirationId, String op,
                                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The form fields name the card by a fixed type and its id, and op says whether to add or
        // remove. The answer reaches the listener as text, not as parsed JSON.
        Map<String, String> params = new HashMap<String, String>();
        params.put("wishable_type", "InspirationActivity");
        params.put("wishable_id", String.valueOf(inspirationId));
        params.put("op", op);
        // Both ops POST to the same wishes.json; only the op field differs.
        return stringRequest(Request.Method.POST, BASE_API + "wishes.json", params, listener, errorListener);
    }

    public static Request<String> deleteComment(long commentId,
                                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The comment id is in the path and params is null, so stringRequest supplies no form
        // fields.
        return stringRequest(Request.Method.DELETE, BASE_API + "comments/" + commentId + ".json", null,
                listener, errorListener);
    }

    /**
     * A text request with the API headers; non-null params are sent form-encoded.
     */
    private static Request<String> stringRequest(int method, String url, final Map<String, String> params,
                                                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // An anonymous StringRequest subclass adds the API headers and form fields that the plain
        // Volley StringRequest does not supply.
        return new StringRequest(method, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header map is fetched from RequestHeaderUtils each time Volley asks for
                // headers, not once when the request is built.
                return RequestHeaderUtils.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // params is final so this anonymous class can capture it; it is null when the
                // caller has no fields.
                return params;
            }
        };
    }

    // ---- users, trips, timeline ----------------------------------------------------------------

    public static ObjectArrayRequest<HomeUserActivityModel> getTimeLines(int page,
            ObjectArrayRequest.ObjectArrayListener<HomeUserActivityModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<HomeUserActivityModel> errorListener) {
        // page is appended as a plain number; each paged list method here builds its query string
        // the same way.
        return arrayRequest(BASE_API + "timelines.json?page=" + page, listener, errorListener, HomeUserActivityModel.class);
    }

    /**
     * path is relative to BASE_API: "statuses.json?target_type=UserActivity&target_ids=1,2".
     */
    public static ObjectArrayRequest<StatusModel> getUserActivityStatus(String path,
            ObjectArrayRequest.ObjectArrayListener<StatusModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<StatusModel> errorListener) {
        // path carries its own query string, so nothing is added to it.
        return arrayRequest(BASE_API + path, listener, errorListener, StatusModel.class);
    }

    public static ObjectRequest<UserActivityModel> getUserActivity(long id,
            Response.Listener<UserActivityModel> listener, ObjectRequest.ObjectErrorListener<UserActivityModel> errorListener) {
        return objectRequest(BASE_API + "user_activities/" + id + ".json", listener, errorListener, UserActivityModel.class);
    }

    public static ObjectArrayRequest<UserActivityModel> getUserActivityParentDistrictId(long userId, long parentDistrictId, int page,
            ObjectArrayRequest.ObjectArrayListener<UserActivityModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<UserActivityModel> errorListener) {
        // parentDistrictId narrows the user's trips to one parent district, and page follows it
        // after '&'.
        return arrayRequest(BASE_API + "users/" + userId + "/user_activities.json?parent_district_id=" + parentDistrictId
                + "&page=" + page, listener, errorListener, UserActivityModel.class);
    }

    /**
     * path follows "user_activities": "/list.json" or ".json?{type}={id}".
     */
    public static ObjectRequest<FeaturedTripModel> getUserActivitiesByType(String path, int page,
            Response.Listener<FeaturedTripModel> listener, ObjectRequest.ObjectErrorListener<FeaturedTripModel> errorListener) {
        // The page goes after '?' or '&', depending on whether path already has a query.
        // "/list.json" with page 2 gives "user_activities/list.json?page=2", and
        // ".json?destination_id=5" gives "user_activities.json?destination_id=5&page=2".
        String url = BASE_API + "user_activities" + path + (path.contains("?") ? "&" : "?") + "page=" + page;
        return objectRequest(url, listener, errorListener, FeaturedTripModel.class);
    }

    public static ObjectRequest<UserModel> getMyProfiles(Response.Listener<UserModel> listener,
                                                         ObjectRequest.ObjectErrorListener<UserModel> errorListener) {
        return objectRequest(BASE_API + "i/profiles.json", listener, errorListener, UserModel.class);
    }

    public static ObjectRequest<UserModel> getUserProfiles(long userId, Response.Listener<UserModel> listener,
                                                           ObjectRequest.ObjectErrorListener<UserModel> errorListener) {
        return objectRequest(BASE_API + "users/" + userId + ".json", listener, errorListener, UserModel.class);
    }

    public static ObjectArrayRequest<FeaturedTripModel> getUserSelfTrips(
            ObjectArrayRequest.ObjectArrayListener<FeaturedTripModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<FeaturedTripModel> errorListener) {
        return arrayRequest(BASE_API + "i/user_activities.json", listener, errorListener, FeaturedTripModel.class);
    }

    public static ObjectArrayRequest<FeaturedTripModel> getUserFavorites(
            ObjectArrayRequest.ObjectArrayListener<FeaturedTripModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<FeaturedTripModel> errorListener) {
        return arrayRequest(BASE_API + "i/favorites.json", listener, errorListener, FeaturedTripModel.class);
    }

    public static ObjectArrayRequest<UserActivityModel> getUserTripByUserId(long userId, int page,
            ObjectArrayRequest.ObjectArrayListener<UserActivityModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<UserActivityModel> errorListener) {
        return arrayRequest(BASE_API + "users/" + userId + "/user_activities.json?page=" + page,
                listener, errorListener, UserActivityModel.class);
    }

    public static ObjectArrayRequest<FeaturedTripModel> getUserTripByUserIdGroup(long userId,
            ObjectArrayRequest.ObjectArrayListener<FeaturedTripModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<FeaturedTripModel> errorListener) {
        // The grouped list takes no page number, unlike getUserTripByUserId.
        return arrayRequest(BASE_API + "users/" + userId + "/user_activities/grouped.json",
                listener, errorListener, FeaturedTripModel.class);
    }

    public static ObjectArrayRequest<UserModel> getPeopleFollowings(long userId, int page,
            ObjectArrayRequest.ObjectArrayListener<UserModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<UserModel> errorListener) {
        return arrayRequest(BASE_API + "users/" + userId + "/followings.json?page=" + page,
                listener, errorListener, UserModel.class);
    }

    public static ObjectArrayRequest<UserModel> getPeopleFollowers(long userId, int page,
            ObjectArrayRequest.ObjectArrayListener<UserModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<UserModel> errorListener) {
        return arrayRequest(BASE_API + "users/" + userId + "/followers.json?page=" + page,
                listener, errorListener, UserModel.class);
    }

    public static ObjectArrayRequest<UserModel> getMyFollowings(int page,
            ObjectArrayRequest.ObjectArrayListener<UserModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<UserModel> errorListener) {
        return arrayRequest(BASE_API + "i/followings.json?page=" + page, listener, errorListener, UserModel.class);
    }

    public static ObjectArrayRequest<CommentModel> getComments(long id, String type, int page,
            ObjectArrayRequest.ObjectArrayListener<CommentModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<CommentModel> errorListener) {
        // type is put into the query without encoding, so it is sent exactly as passed.
        return arrayRequest(BASE_API + "comments.json?commentable_id=" + id + "&commentable_type=" + type
                + "&page=" + page, listener, errorListener, CommentModel.class);
    }

    /**
     * path starts with '/': "/i/notifications/comments.json".
     */
    public static ObjectArrayRequest<NotificationModel> getUserNotification(String path, int page,
            ObjectArrayRequest.ObjectArrayListener<NotificationModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<NotificationModel> errorListener) {
        // BASE_HOST + "api" is BASE_API without its trailing '/', which path must supply.
        // "/i/notifications/comments.json" with page 1 gives BASE_API +
        // "i/notifications/comments.json?page=1".
        return arrayRequest(BASE_HOST + "api" + path + "?page=" + page, listener, errorListener, NotificationModel.class);
    }

    public static ObjectArrayRequest<Category> getTripCategoryTags(
            ObjectArrayRequest.ObjectArrayListener<Category> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<Category> errorListener) {
        // category_type selects the tag list here and the activity list in the next method.
        return arrayRequest(BASE_API + "categories.json?category_type=tag", listener, errorListener, Category.class);
    }

    public static ObjectArrayRequest<Category> getActivitiesCategory(
            ObjectArrayRequest.ObjectArrayListener<Category> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<Category> errorListener) {
        return arrayRequest(BASE_API + "categories.json?category_type=activity", listener, errorListener, Category.class);
    }

    public static ObjectRequest<AlbumDetail> getAlbumDetail(long albumId, Response.Listener<AlbumDetail> listener,
                                                            ObjectRequest.ObjectErrorListener<AlbumDetail> errorListener) {
        return objectRequest(BASE_API + "albums/" + albumId + ".json", listener, errorListener, AlbumDetail.class);
    }

    public static ObjectArrayRequest<AdvertModel> getAdverts(boolean showTipBanner,
            ObjectArrayRequest.ObjectArrayListener<AdvertModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<AdvertModel> errorListener) {
        // The boolean is written as "true" or "false" in the query string.
        return arrayRequest(BASE_API + "adverts.json?show_tip_banner=" + showTipBanner, listener, errorListener,
                AdvertModel.class);
    }

    // ---- destinations, cards, wishes -----------------------------------------------------------

    public static ObjectArrayRequest<HomeDestinationCategory> getHomeDestinationCategory(
            ObjectArrayRequest.ObjectArrayListener<HomeDestinationCategory> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<HomeDestinationCategory> errorListener) {
        return arrayRequest(BASE_API + "destinations/regions.json", listener, errorListener, HomeDestinationCategory.class);
    }

    /**
     * userLocation is "lat,lng"; homeHeader asks for the few nearest only.
     */
    public static ObjectArrayRequest<HomeDestination> getNearbyDestinations(String userLocation, boolean homeHeader,
            ObjectArrayRequest.ObjectArrayListener<HomeDestination> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<HomeDestination> errorListener) {
        // userLocation is put in as given, with its comma unencoded: "31.2,121.4" gives
        // location=31.2,121.4&home_header=true.
        return arrayRequest(BASE_API + "destinations/nearby.json?location=" + userLocation + "&home_header=" + homeHeader,
                listener, errorListener, HomeDestination.class);
    }

    /**
     * path is relative to BASE_API: "destinations/list.json?area=asia".
     */
    public static ObjectArrayRequest<HomeDestination> getDestinationList(String path,
            ObjectArrayRequest.ObjectArrayListener<HomeDestination> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<HomeDestination> errorListener) {
        // path carries its own query, like the path of getUserActivityStatus.
        return arrayRequest(BASE_API + path, listener, errorListener, HomeDestination.class);
    }

    public static ObjectRequest<DestinationDetailModel> getDestinationDetail(long destinationId,
            Response.Listener<DestinationDetailModel> listener,
            ObjectRequest.ObjectErrorListener<DestinationDetailModel> errorListener) {
        return objectRequest(BASE_API + "destinations/" + destinationId + ".json", listener, errorListener,
                DestinationDetailModel.class);
    }

    public static ObjectRequest<SearchDestinationDetail> getSearchDestinationDetail(long destinationId,
            Response.Listener<SearchDestinationDetail> listener,
            ObjectRequest.ObjectErrorListener<SearchDestinationDetail> errorListener) {
        return objectRequest(BASE_API + "destinations/" + destinationId + "/groupings.json", listener, errorListener,
                SearchDestinationDetail.class);
    }

    /**
     * Callers pass a typed name, the stored photo position "latitude=..&longitude=..", or that
     * position, '&' and a typed name. A name is searched by name; a position alone is sent as
     * "lat,lng", which lists the nearest destinations.
     */
    public static ObjectArrayRequest<Destination> queryDestination(String q,
            ObjectArrayRequest.ObjectArrayListener<Destination> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<Destination> errorListener) {
        String query = q;
        // Only text starting with "latitude=" is treated as a position; any other text is a name
        // and is searched as it is.
        if (q.startsWith("latitude=")) {
            // The limit of 3 keeps every '&' after the second inside parts[2], so a typed name
            // that contains '&' stays whole.
            String[] parts = q.split("&", 3);
            // With three parts the typed name wins. With two parts the prefixes are cut off:
            // "latitude=31.2&longitude=121.4" gives "31.2,121.4", while
            // "latitude=31.2&longitude=121.4&Kyoto" gives "Kyoto".
            query = parts.length > 2 ? parts[2]
                    : parts[0].substring("latitude=".length()) + "," + parts[1].substring("longitude=".length());
        }
        // The final text is URL-encoded, so "31.2,121.4" is sent as "31.2%2C121.4" and a space in
        // a name as '+'.
        return arrayRequest(BASE_API + "destinations/query.json?q=" + encode(query), listener, errorListener, Destination.class);
    }

    public static ObjectArrayRequest<AliasModel> getAliasModelList(long destinationId,
            ObjectArrayRequest.ObjectArrayListener<AliasModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<AliasModel> errorListener) {
        return arrayRequest(BASE_API + "destinations/" + destinationId + "/aliases.json", listener, errorListener,
                AliasModel.class);
    }

    public static ObjectArrayRequest<InspirationCategory> getActivitiesCollections(long id,
            ObjectArrayRequest.ObjectArrayListener<InspirationCategory> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<InspirationCategory> errorListener) {
        return arrayRequest(BASE_API + "destinations/" + id + "/activity_collections.json", listener, errorListener,
                InspirationCategory.class);
    }

    public static ObjectArrayRequest<GoodCategory> getGoodCategory(long destinationId, boolean fromDay, String entry,
            ObjectArrayRequest.ObjectArrayListener<GoodCategory> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<GoodCategory> errorListener) {
        // fromDay is written as true or false, and entry is appended as passed.
        return arrayRequest(BASE_API + "destinations/" + destinationId + "/goods.json?from_day=" + fromDay
                + "&entry=" + entry, listener, errorListener, GoodCategory.class);
    }

    /**
     * The answer is a bare array.
     */
    public static ObjectArrayRequest2<WikiModel> getDestinationWiki(long destinationId,
            ObjectArrayRequest2.ObjectArrayListener<WikiModel> listener,
            ObjectArrayRequest2.ObjectArrayErrorListener<WikiModel> errorListener) {
        // arrayRequest only builds ObjectArrayRequest, so this bare-array endpoint constructs a
        // GET ObjectArrayRequest2 itself.
        return new ObjectArrayRequest2<WikiModel>(Request.Method.GET, BASE_API + "destinations/" + destinationId
                + "/wiki.json", listener, errorListener, WikiModel.class);
    }

    public static ObjectRequest<Destination> getWikiDestination(long destinationId, Response.Listener<Destination> listener,
                                                                ObjectRequest.ObjectErrorListener<Destination> errorListener) {
        return objectRequest(BASE_API + "wiki_destinations/" + destinationId + ".json", listener, errorListener,
                Destination.class);
    }

    /**
     * query is the query string: "q=...&destination_id=...".
     */
    public static ObjectArrayRequest<InspirationActivity> getInspirationActivities(String query,
            ObjectArrayRequest.ObjectArrayListener<InspirationActivity> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<InspirationActivity> errorListener) {
        return arrayRequest(BASE_API + "inspiration_activities.json?" + query, listener, errorListener,
                InspirationActivity.class);
    }

    public static ObjectArrayRequest<CardModel> getNearbyCardList(String userLocation,
            ObjectArrayRequest.ObjectArrayListener<CardModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<CardModel> errorListener) {
        // Same location format as getNearbyDestinations, again not encoded.
        return arrayRequest(BASE_API + "inspiration_activities/nearby.json?location=" + userLocation,
                listener, errorListener, CardModel.class);
    }

    /** The cards of one collection (InspirationCategory), for the card list screen. */
    public static ObjectArrayRequest<CardModel> getCollectionCardList(long collectionId,
            ObjectArrayRequest.ObjectArrayListener<CardModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<CardModel> errorListener) {
        // The collection id is in the path, and no page number is sent.
        return arrayRequest(BASE_API + "activity_collections/" + collectionId + "/inspiration_activities.json",
                listener, errorListener, CardModel.class);
    }

    public static ObjectRequest<CardDetailModel> getCardDetail(long cardId, Response.Listener<CardDetailModel> listener,
                                                               ObjectRequest.ObjectErrorListener<CardDetailModel> errorListener) {
        return objectRequest(BASE_API + "inspiration_activities/" + cardId + ".json", listener, errorListener,
                CardDetailModel.class);
    }

    public static ObjectArrayRequest<WishObject> getUserWishTrip(int page,
            ObjectArrayRequest.ObjectArrayListener<WishObject> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<WishObject> errorListener) {
        return arrayRequest(BASE_API + "i/wishes.json?page=" + page, listener, errorListener, WishObject.class);
    }

    public static ObjectArrayRequest<POIModel> searchPOIList(String q, long destinationId, String poiType,
            ObjectArrayRequest.ObjectArrayListener<POIModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<POIModel> errorListener) {
        // Only q passes through encode; destinationId and poiType are placed in the query as
        // given.
        return arrayRequest(BASE_API + "pois.json?q=" + encode(q) + "&destination_id=" + destinationId
                + "&poi_type=" + poiType, listener, errorListener, POIModel.class);
    }

    // ---- search --------------------------------------------------------------------------------

    public static ObjectRequest<SearchResult> getV1SearchResult(long destinationId, Response.Listener<SearchResult> listener,
                                                                ObjectRequest.ObjectErrorListener<SearchResult> errorListener) {
        // A destination is searched by its numeric id in q, so no encoding is needed: id 42 gives
        // search.json?search_type=destination&q=42.
        return getSearchResult("search_type=destination&q=" + destinationId, listener, errorListener);
    }

    /**
     * query is the query string, its values already encoded: "q=..." or
     * "search_type=destination&q=<id>".
     */
    public static ObjectRequest<SearchResult> getSearchResult(String query, Response.Listener<SearchResult> listener,
                                                              ObjectRequest.ObjectErrorListener<SearchResult> errorListener) {
        // query is appended after '?' untouched; encoding its values is the caller's job.
        return objectRequest(BASE_API + "search.json?" + query, listener, errorListener, SearchResult.class);
    }

    /**
     * query is "search_type=hint&q=..."; the answer is a bare array.
     */
    public static ObjectArrayRequest2<Destination> getSearchHintResult(String query,
            ObjectArrayRequest2.ObjectArrayListener<Destination> listener,
            ObjectArrayRequest2.ObjectArrayErrorListener<Destination> errorListener) {
        // Hints come back as a bare array, hence ObjectArrayRequest2 rather than arrayRequest.
        return new ObjectArrayRequest2<Destination>(Request.Method.GET, BASE_API + "search.json?" + query,
                listener, errorListener, Destination.class);
    }

    public static ObjectRequest<SearchFeatured> getSearchFeatured(Response.Listener<SearchFeatured> listener,
                                                                  ObjectRequest.ObjectErrorListener<SearchFeatured> errorListener) {
        // Featured content comes as one object, not as a list.
        return objectRequest(BASE_API + "search/featured.json", listener, errorListener, SearchFeatured.class);
    }

    public static ObjectArrayRequest<UserModel> getSearchResultOfUser(String q, int page,
            ObjectArrayRequest.ObjectArrayListener<UserModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<UserModel> errorListener) {
        // The user and trip searches both encode q and page their results.
        return arrayRequest(BASE_API + "search/users.json?q=" + encode(q) + "&page=" + page,
                listener, errorListener, UserModel.class);
    }

    public static ObjectArrayRequest<UserActivityModel> getSearchResultOfUserActivity(String q, int page,
            ObjectArrayRequest.ObjectArrayListener<UserActivityModel> listener,
            ObjectArrayRequest.ObjectArrayErrorListener<UserActivityModel> errorListener) {
        return arrayRequest(BASE_API + "search/user_activities.json?q=" + encode(q) + "&page=" + page,
                listener, errorListener, UserActivityModel.class);
    }

    // ---- plans (v2) ----------------------------------------------------------------------------

    /**
     * The model comes from the listener's type argument (PlanDay; PlanDestination in the older
     * screens).
     */
    public static <T> ObjectArrayRequest<T> getPlanDestinations(ObjectArrayRequest.ObjectArrayListener<T> listener,
                                                                ObjectArrayRequest.ObjectArrayErrorListener<T> errorListener) {
        // The model class is read from the listener: an anonymous ObjectArrayListener<PlanDay>
        // yields PlanDay, and a listener with another concrete type argument yields that class. A
        // listener whose type argument is not a concrete class falls back to PlanDay. The class
        // then tells the request what to parse each element into.
        Class<T> clz = modelClass(listener, PlanDay.class);
        return arrayRequest(BASE_V2 + "plans.json", listener, errorListener, clz);
    }

    /**
     * The model comes from the listener's type argument (PlanListDetail; DestinationPlans in the
     * older screens).
     */
    public static <T> ObjectRequest<T> getPlanByDestinationId(long destinationId, Response.Listener<T> listener,
                                                              ObjectRequest.ObjectErrorListener<T> errorListener) {
        // Same lookup as getPlanDestinations, with PlanListDetail as the fallback.
        Class<T> clz = modelClass(listener, PlanListDetail.class);
        return objectRequest(BASE_V2 + "plans/detail.json?destination_id=" + destinationId, listener, errorListener, clz);
    }

    /**
     * The model comes from the listener's type argument (PlanMapModel; DestinationPlans in the
     * older screens).
     */
    public static <T> ObjectRequest<T> getBigMapData(long destinationId, Response.Listener<T> listener,
                                                     ObjectRequest.ObjectErrorListener<T> errorListener) {
        // Same lookup, falling back to PlanMapModel.
        Class<T> clz = modelClass(listener, PlanMapModel.class);
        return objectRequest(BASE_V2 + "plans/map.json?destination_id=" + destinationId, listener, errorListener, clz);
    }

    /**
     * pointIds: "1,2".
     */
    public static ObjectRequest<RecommendPoints> getRecommendPoints(String pointIds, Response.Listener<RecommendPoints> listener,
                                                                    ObjectRequest.ObjectErrorListener<RecommendPoints> errorListener) {
        // pointIds goes into the query without encoding; a comma list of digits needs none.
        return objectRequest(BASE_V2 + "plans/recommend_points.json?point_ids=" + pointIds, listener, errorListener,
                RecommendPoints.class);
    }

    public static ObjectRequest<PlanDetailModel> getClassicsPlanDetail(long planId, Response.Listener<PlanDetailModel> listener,
                                                                       ObjectRequest.ObjectErrorListener<PlanDetailModel> errorListener) {
        return objectRequest(BASE_V2 + "plans/" + planId + ".json", listener, errorListener, PlanDetailModel.class);
    }

    // ---- the bound CYJ account (settings) -------------------------------------------------------

    public static ObjectRequest<CYJUserModel> bindCYJUser(String email, String password, Response.Listener<CYJUserModel> listener,
                                                          ObjectRequest.ObjectErrorListener<CYJUserModel> errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", password);
        // Unlike objectRequest, which passes null, this builds ObjectRequest with the email and
        // password as its form fields.
        return new ObjectRequest<CYJUserModel>(BASE_API + "i/cyj_binding.json", params, listener, errorListener, CYJUserModel.class);
    }

    public static ObjectArrayRequest<CYJNode> getCYJTripNodes(long tripId, ObjectArrayRequest.ObjectArrayListener<CYJNode> listener,
                                                            ObjectArrayRequest.ObjectArrayErrorListener<CYJNode> errorListener) {
        return arrayRequest(BASE_API + "cyj/trips/" + tripId + "/nodes.json", listener, errorListener, CYJNode.class);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static <T> ObjectRequest<T> objectRequest(String url, Response.Listener<T> listener,
                                                      ObjectRequest.ObjectErrorListener<T> errorListener, Class<T> clz) {
        // params is null, so the single-object requests built here get no form fields from this
        // class.
        return new ObjectRequest<T>(url, null, listener, errorListener, clz);
    }

    private static <T> ObjectArrayRequest<T> arrayRequest(String url, ObjectArrayRequest.ObjectArrayListener<T> listener,
                                                          ObjectArrayRequest.ObjectArrayErrorListener<T> errorListener,
                                                          Class<T> clz) {
        // Every list request built through this helper is a GET.
        return new ObjectArrayRequest<T>(Request.Method.GET, url, listener, errorListener, clz);
    }

    /**
     * The class named by the listener's type argument, e.g. PlanDay for
     * new ObjectArrayListener&lt;PlanDay&gt;() {...}; fallback when the listener names none.
     */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> modelClass(Object listener, Class<?> fallback) {
        if (listener != null) {
            // The candidates are the listener class's generic superclass, then each generic
            // interface in declaration order. For an anonymous class that implements a listener
            // interface the superclass is Object, which is not parameterized, so the interface
            // decides.
            List<Type> types = new ArrayList<Type>();
            types.add(listener.getClass().getGenericSuperclass());
            types.addAll(Arrays.asList(listener.getClass().getGenericInterfaces()));
            for (Type type : types) {
                if (type instanceof ParameterizedType) {
                    // Only the first type argument is read, which is the model for these
                    // one-parameter listener types.
                    Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                    // A type variable, wildcard or parameterized argument is not a Class, so a
                    // listener created inside generic code names no model; the search goes on and
                    // ends at the fallback.
                    if (argument instanceof Class) {
                        return (Class<T>) argument;
                    }
                }
            }
        }
        // A null listener also ends here. The cast is unchecked, so nothing checks that the
        // fallback matches the caller's T.
        return (Class<T>) fallback;
    }

    private static String encode(String value) {
        try {
            // URLEncoder turns a space into '+' and other unsafe bytes into %XX of their UTF-8
            // form, so "a b&c" becomes "a+b%26c". Every Java platform must support UTF-8, so the
            // catch is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
