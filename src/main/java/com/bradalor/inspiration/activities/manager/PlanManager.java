/*
 * Issues the plan-editing calls for a destination as PUT requests through AppClientManager, plus a
 * wish-list toggle and a local nearest-neighbour reordering of a plan's points. Each public method
 * builds a request with its own success and error listeners and queues it. Results reach the rest
 * of the app only as EventBus posts (DestinationPlans, PlanSortEvent, WishListUpdate) or the
 * optional PlanCallBack. autoSortPoints chains the pieces: it fetches the plan, reorders each day
 * with sortPoints, and sends the new order through syncPoints, whose success posts PlanSortEvent.
 * No state is kept between calls.
 */
package com.bradalor.inspiration.activities.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.model.V1.POIModel;
import com.bradalor.inspiration.model.V2.DestinationPlans;
import com.bradalor.inspiration.model.V2.PlanDay;
import com.bradalor.inspiration.model.V2.PlanPoint;
import com.bradalor.inspiration.model.event.PlanSortEvent;
import com.bradalor.inspiration.model.event.WishListUpdate;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.map.ui.LatLngUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanManager {
    /**
     * Maps a point's icon type to a drawable: 0 gives food, 1 gives hotel, and 2 or any other
     * value, including negatives, gives scenery. For example, getPointType(7) returns
     * R.drawable.icon_plan_scenery.
     */
    public static int getPointType(int icon_type) {
        int resID = 0;
        switch(icon_type) {
            case 0:
                resID = R.drawable.icon_plan_food;
                break;
            case 1:
                resID = R.drawable.icon_plan_hotel;
                break;
            case 2:
                resID = R.drawable.icon_plan_scenery;
                break;
            default:
                resID = R.drawable.icon_plan_scenery;
                break;
        }
        return resID;
    }

    /**
     * Adds a point to a destination's plan. On success the server's "data" field is parsed into
     * DestinationPlans and posted on the default EventBus. A response without "data" throws
     * JSONException, which is swallowed, so nothing is posted. If the request body cannot be
     * built, nothing is queued.
     */
    public static void addPoint(long destination_id, long point_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("destination_id", destination_id);
            jsonObject.put("point_id", point_id);
            JSONRequest request = AppClientManager.doBaseRequest(Request.Method.PUT,
                    AppClientManager.BASE_V2 + "plans/add.json",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.d("add point success");
                            try {
                                DestinationPlans plans =
                                        GsonHelper.jsonToType(response.getString("data"),DestinationPlans.class);
                                EventBus.getDefault().post(plans);
                            } catch (JSONException e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.d("add point error");
                        }
                    });
            AppClientManager.addToRequestQueue(request, "add_point" + point_id);
        } catch (JSONException e) {
        }
    }

    /**
     * Moves a point out of its day into the candidate list by sending the move endpoint a body
     * whose day is the string "candidate" rather than a day value. Success is only logged: no
     * event is posted and no caller is told, so a screen that needs the new plan must reload it.
     */
    public static void removePointToCandidate(long destination_id, long point_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("destination_id", destination_id);
            jsonObject.put("point_id", point_id);
            jsonObject.put("day", "candidate");
            JSONRequest request = AppClientManager.doBaseRequest(Request.Method.PUT,
                    AppClientManager.BASE_V2 + "plans/move.json",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.d("candidate success");

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.d("candidate error");
                        }
                    });
            AppClientManager.addToRequestQueue(request, "candidate_point" + point_id);
        } catch (JSONException e) {
        }
    }


    /**
     * Sends a complete ordering built by the caller; autoSortPoints passes {"destination_id": id,
     * "days": [[ids of day 1], ...]}. Only on success is PlanSortEvent posted, using the
     * destination id captured here, which is why destination_id is final and passed apart from the
     * body.
     */
    public static void syncPoints(final long destination_id, JSONObject object) {

        JSONRequest request = AppClientManager.doBaseRequest(Request.Method.PUT, AppClientManager.BASE_V2 + "plans/sync.json",
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.d("sync points success");
                        EventBus.getDefault().post(new PlanSortEvent(destination_id));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d("sync points error");
                    }
                });
        AppClientManager.addToRequestQueue(request, "sync:" + destination_id);
    }

    /**
     * Toggles a card in the wish list. The action string and the posted flag both invert add:
     * add=true sends "remove" and posts WishListUpdate(card_id, false), while add=false sends
     * "add" and posts true. callBack may be null. When given, it runs on success only, before the
     * event is posted; errors reach neither.
     */
    public static void wish(final long card_id, final boolean add, final PlanCallBack callBack) {
        Request<String> request = AppClientManager.doWishRequest(card_id, add ? "remove" : "add",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("wish success");
                        if (callBack != null){

                            callBack.onSuccess();
                        }
                        EventBus.getDefault().post(new WishListUpdate(card_id, !add));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d("wish error");
                    }
                }

        );
        AppClientManager.addToRequestQueue(request, "wish_" + System.currentTimeMillis());
    }

    /**
     * Asks the server to regroup the destination's plan by city using the caller's body. The
     * result is only logged, and destination_id is used just in the queue tag.
     */
    public static void sortDestination(final long destination_id, JSONObject object) {

        JSONRequest request = AppClientManager.doBaseRequest(Request.Method.PUT, AppClientManager.BASE_V2 + "plans/group_by_city.json",
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.d("sort points success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d("sort points error");
                    }
                });
        AppClientManager.addToRequestQueue(request, "sort:" + destination_id);
    }



    /**
     * Three-way comparison of two distances: -1 when x is nearer, 0 when equal, 1 when farther.
     * For example, compareDistance(120.0, 80.0) returns 1, so the 120 m candidate sorts after the
     * 80 m one.
     */
    private static int compareDistance(double x, double y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }
    /**
     * Reorders points greedily: the first point stays first, and each next slot goes to the
     * remaining point whose last POI is nearest the last POI of the point just placed. The input
     * list is emptied and a new list returned, except that null or empty input is returned as is.
     * Example: with A first, B 5 km from A and C 1 km from A, C comes next, then B. Each pass
     * re-sorts all remaining points.
     */
    public static List<PlanPoint> sortPoints(List<PlanPoint> points) {
        if (points == null || points.size() == 0) {
            return points;
        }
        List<PlanPoint> list = new ArrayList<>();

        PlanPoint point = points.remove(0);
        list.add(point);
        // greedy nearest-neighbour ordering starting from the first point
        while (points.size() > 0) {
            // The comparator needs a final reference; tmp is the same object as list, so it always
            // sees the newly appended tail.
            final List<PlanPoint> tmp = list;
            Collections.sort(points, new Comparator<PlanPoint>() {

                @Override
                public int compare(PlanPoint lhs, PlanPoint rhs) {
                    PlanPoint tail = tmp.get(tmp.size() - 1);
                    POIModel currentPoi = tail.inspiration_activity.getLastPoi();
                    POIModel leftPoi = lhs.inspiration_activity.getLastPoi();
                    POIModel rightPoi = rhs.inspiration_activity.getLastPoi();
                    // If the tail has no last POI, every pair compares equal. Candidates without a
                    // last POI are placed after those with one and are not placed by distance.
                    if (currentPoi == null || (leftPoi == null && rightPoi == null)){
                        return 0;
                    }
                    if (leftPoi == null) {
                        return 1;
                    }
                    if (rightPoi == null) {
                        return -1;
                    }
                    double leftDIstance =  LatLngUtils.gps2m(currentPoi.lat, currentPoi.lng, leftPoi.lat, leftPoi.lng);
                    double rightDistnace =   LatLngUtils.gps2m(currentPoi.lat, currentPoi.lng, rightPoi.lat, rightPoi.lng);
                    return compareDistance(leftDIstance, rightDistnace);
                }
            });
            // After the sort the nearest candidate is at index 0, and taking it makes it the tail
            // for the next pass.
            point = points.remove(0);
            list.add(point);
        }



        return list;
    }



    /**
     * Fetches the destination's plan, reorders every day with sortPoints and pushes the new order
     * through syncPoints. A null response or null days list ends the work silently, and fetch
     * errors are ignored. Callers learn of success only through the PlanSortEvent that syncPoints
     * posts.
     */
    public static void autoSortPoints(final long destination_id) {
        ObjectRequest<DestinationPlans> request = AppClientManager.getPlanByDestinationId(destination_id,
                new Response.Listener<DestinationPlans>() {
                    @Override
                    public void onResponse(DestinationPlans response) {
                        if (response == null || response.days == null) {
                            return;
                        }

                        List<PlanDay> days = response.days;
                        for (PlanDay day : days) {
                            // A day with null points becomes an empty list, so the loop below can
                            // iterate every day and the days array keeps one entry per day, in
                            // order.
                            day.points = day.points == null ? new ArrayList<PlanPoint>() : sortPoints(day.points);
                        }

                        // Builds one array of point ids per day, e.g. [[3,1,4],[],[9]] for three
                        // days where the second is empty.
                        JSONArray daysJson = new JSONArray();
                        for (PlanDay day : days) {
                            JSONArray array = new JSONArray();
                            for (PlanPoint point : day.points) {
                                array.put(point.id);
                            }
                            daysJson.put(array);
                        }

                        try {
                            JSONObject oj = new JSONObject();
                            oj.put("destination_id", destination_id);
                            oj.put("days",daysJson);
                            // Syncing starts only after all days are sorted. If the body cannot be
                            // built, nothing is sent and no event follows.
                            syncPoints(destination_id, oj);
                        } catch (JSONException e) {
                        }

                    }
                }, new ObjectRequest.ObjectErrorListener<DestinationPlans>() {
            @Override
            public void onRequestError(VolleyError error, boolean isCached) {

            }
        });

        AppClientManager.addToRequestQueue(request, "getPlanByDestinationId" + destination_id);
    }

    /**
     * Sends a caller-built move body to the same endpoint removePointToCandidate uses, and only
     * logs the result. The tag includes the current time, so repeated moves get distinct tags.
     */
    public static void movePoint(JSONObject object) {

        JSONRequest request = AppClientManager.doBaseRequest(Request.Method.PUT, AppClientManager.BASE_V2 + "plans/move.json",
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.d("move success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d("move error");
                    }
                });
        AppClientManager.addToRequestQueue(request, "move--point" + System.currentTimeMillis());

    }

    public interface PlanCallBack {
        void onSuccess();
    }
}
