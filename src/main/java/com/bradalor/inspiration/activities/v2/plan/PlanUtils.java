/*
 * Static helpers that map icon codes and product types to drawables and send plan and wish-list
 * changes to the server. Each network method builds or takes a JSON body, queues one request
 * through AppClientManager, and mostly just logs the result. addPoint and syncPoints also post
 * events on the default EventBus. autoSortPoints chains a plan fetch, a local nearest-next
 * reordering by sortPoints, and a sync. Nothing is stored between calls.
 */
package com.bradalor.inspiration.activities.v2.plan;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.model.V1.POIModel;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanListDetail;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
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

public class PlanUtils {

    /**
     * Codes 0, 1 and 2 select the food, hotel and scenery icons; any other code also falls back to
     * the scenery icon.
     */
    public static int getPointType(int icon_type) {
        switch (icon_type) {
            case 0:
                return R.drawable.icon_plan_food;
            case 1:
                return R.drawable.icon_plan_hotel;
            case 2:
                return R.drawable.icon_plan_scenery;
            default:
                return R.drawable.icon_plan_scenery;
        }
    }

    /**
     * A switch on a String throws NullPointerException when product_type is null. Only activity
     * and hotel get their own icons; every other type, listed or not, uses the ticket icon.
     */
    public static int getCtripProductIcon(String product_type) {
        switch (product_type) {
            case "ticket":
                return R.drawable.icon_product_tickert;
            case "activity":
                return R.drawable.icon_product_fun;
            case "hotel":
                return R.drawable.icon_product_hotel;
            case "freetravel":
                return R.drawable.icon_product_tickert;
            case "grouptravel":
                return R.drawable.icon_product_tickert;
            case "taocan":
                return R.drawable.icon_product_tickert;
            default:
                return R.drawable.icon_product_tickert;
        }
    }

    public static void addPoint(long destination_id, final long point_id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("destination_id", destination_id);
            obj.put("point_id",point_id);
            // On success the reply's data field is parsed into a PlanListDetail and posted on the
            // default EventBus. If data is absent, getString throws and nothing is posted. A
            // failure is only logged.
            JSONRequest jsonRequest = AppClientManager.doBaseRequest(2, AppClientManager.BASE_V2+"plans/add.json", obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.d("add point success");
                    try{
                        PlanListDetail data = GsonHelper.jsonToType(response.getString("data"),PlanListDetail.class);
                        EventBus.getDefault().post(data);
                    }catch (JSONException e){}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d("add point error");
                }
            });
            AppClientManager.addToRequestQueue(jsonRequest, "add_point"+point_id);
        }catch(JSONException e){}
    }

    public static void removePointToCandidate(long destination_id, long point_id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("destination_id", destination_id);
            obj.put("point_id",point_id);
            obj.put("day","candidate");
            // Sends the same move-to-candidate request as PlanMapUtils.removePoint, but without a
            // callback; the outcome is only logged.
            JSONRequest jsonRequest = AppClientManager.doBaseRequest(2, AppClientManager.BASE_V2+"plans/move.json", obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.d("candidate success");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d("candidate error");
                }
            });
            AppClientManager.addToRequestQueue(jsonRequest, "candidate_point"+point_id);
        }catch(JSONException e){}
    }

    public static void syncPoints(final long destination_id,JSONObject obj) {
        // obj is sent as given. Only a successful sync posts a PlanSortEvent for the destination,
        // so listeners hear nothing when a sync fails.
        JSONRequest jsonRequest = AppClientManager.doBaseRequest(2, AppClientManager.BASE_V2+"plans/sync.json", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("sync points success");
                EventBus.getDefault().post(new PlanSortEvent(destination_id));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("sync points error");
            }
        });
        AppClientManager.addToRequestQueue(jsonRequest,"sync:"+destination_id);
    }

    public static void wish(final long card_id, final boolean add, final PlanCallBack callBack) {
        // callBack is optional and runs before the WishListUpdate event is posted. On failure
        // neither happens.
        Request<String> request = AppClientManager.doWishRequest(card_id, add ? "remove" : "add", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d("wish success");
                if (callBack != null) {
                    callBack.onSuccess();
                }
                EventBus.getDefault().post(new WishListUpdate(card_id, !add));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("wish error");
            }
        });
        AppClientManager.addToRequestQueue(request, "wish_" + System.currentTimeMillis());
    }

    public static void deleteCard(final long card_id) {
        // Always sends the remove action and only logs the result; unlike wish, it posts no
        // WishListUpdate event.
        Request<String> request = AppClientManager.doWishRequest(card_id, "remove", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d("wish success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("wish error");
            }
        });
        AppClientManager.addToRequestQueue(request, "deleteCard_" + System.currentTimeMillis());
    }

    /**
     * group points by city
     *
     * @param destination_id
     * @param obj
     */
    public static void sortDestination(long destination_id, JSONObject obj) {
        // Posts obj to group_by_city.json. Its tag, sort: plus the id, is the same tag
        // PlanMapUtils.sortDestination uses for that destination.
        JSONRequest jsonRequest = AppClientManager.doBaseRequest(2, AppClientManager.BASE_V2+"plans/group_by_city.json", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("sort points success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("sort points error");
            }
        });
        AppClientManager.addToRequestQueue(jsonRequest,"sort:" + destination_id);

    }

    /**
     * Compares the distances between two points
     */
    private static int compareDistance(double weight1, double weight2) {
        // Returns -1, 0 or 1: compareDistance(3, 5) is -1 and compareDistance(5, 3) is 1. If
        // either value is NaN, both tests fail and the result is 1.
        return (weight1 < weight2) ? -1 : ((weight1 == weight2) ? 0 : 1);
    }

    /**
     * Greedy nearest-next ordering. The first point stays first; then each step sorts the
     * remaining points by distance from the last POI of the most recently placed point and takes
     * the closest. It empties the input list and returns a new one, except that null or empty
     * input is returned unchanged. Example: with A first, and C nearer than B to A's last POI, the
     * result is A, C, B. Every step sorts again, so the cost grows with the square of the list
     * size times a log factor.
     */
    public static List<PlanPoint> sortPoints(List<PlanPoint> datas) {
        List<PlanPoint> tmps = datas;
        if (datas != null && datas.size() != 0) {
            //将item循环取出，寻找排序
            tmps = new ArrayList<>();
            tmps.add(datas.remove(0));
            while (datas.size() > 0) {
                // A final alias lets the anonymous comparator read the growing result list. It
                // always sees the latest tail, because each sort runs before the next add.
                final List<PlanPoint> tmps2 = tmps;
                Collections.sort(datas, new Comparator<PlanPoint>() {
                    @Override
                    public int compare(PlanPoint planPoint, PlanPoint planPoint2) {
                        PlanPoint lastPoint = tmps2.get(tmps2.size() - 1);
                        POIModel lastPOI = lastPoint.inspiration_activity.getLastPoi();
                        POIModel poi_l = planPoint.inspiration_activity.getLastPoi();
                        POIModel poi_r = planPoint2.inspiration_activity.getLastPoi();
                        // Points without a last POI go after those with one. Collections.sort is
                        // stable, so such points keep their relative order.
                        if (lastPOI != null && poi_l != null && poi_r != null) {
                            double distance_l = LatLngUtils.gps2m(lastPOI.lat, lastPOI.lng, poi_l.lat, poi_l.lng);
                            double distance_r = LatLngUtils.gps2m(lastPOI.lat, lastPOI.lng, poi_r.lat, poi_r.lng);
                            return compareDistance(distance_l, distance_r);
                        }
                        if (lastPOI != null && (poi_l == null) != (poi_r == null)) {
                            return poi_l == null ? 1 : -1;
                        }
                        return 0;
                    }
                });
                tmps.add(datas.remove(0));
            }
        }
        return tmps;
    }

    /**
     * 每天的景点按与上一个已排景点的距离依次取最近的排序，然后同步到服务器
     */
    public static void autoSortPoints(final long destination_id) {
        ObjectRequest<PlanListDetail> request = AppClientManager.getPlanByDestinationId(destination_id, new Response.Listener<PlanListDetail>() {
            @Override
            public void onResponse(PlanListDetail response) {
                // A null response or null days ends the flow without a sync; fetch errors are
                // ignored as well.
                if (response != null && response.days != null) {
                    List<PlanDay> planDays = response.days;
                    for (PlanDay planDay : planDays) {
                        // A null points list becomes an empty one, so that day still sends an
                        // empty array and keeps its position.
                        planDay.points = planDay.points == null ? new ArrayList<PlanPoint>() : sortPoints(planDay.points);
                    }
                    // days is an array of arrays, one per day in plan order, each holding point
                    // ids in their sorted order, e.g. [[3,1],[]].
                    JSONArray pointsIds = new JSONArray();
                    for (PlanDay planDay : planDays) {
                        JSONArray points = new JSONArray();
                        for (PlanPoint point : planDay.points) {
                            points.put(point.id);
                        }
                        pointsIds.put(points);
                    }
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("destination_id", destination_id);
                        obj.put("days", pointsIds);
                        syncPoints(destination_id, obj);
                    } catch (JSONException e) {

                    }
                }
            }
        }, new ObjectRequest.ObjectErrorListener<PlanListDetail>() {
            @Override
            public void onRequestError(VolleyError error, boolean hasGotCacheData) {
            }
        });
        AppClientManager.addToRequestQueue(request, "getPlanByDestinationId" + destination_id);
    }

    /**
     * Posts obj to plans/move.json and only logs the result; the timestamp tag gives every move
     * request its own tag.
     */
    public static void movePoint(JSONObject obj) {
        JSONRequest jsonRequest = AppClientManager.doBaseRequest(2, AppClientManager.BASE_V2+"plans/move.json", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("move success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("move error");
            }
        });
        AppClientManager.addToRequestQueue(jsonRequest, "move--point"+System.currentTimeMillis());
    }

    /**
     * Single no-argument hook that wish calls after a successful request.
     */
    public interface PlanCallBack {
        void onSuccess();
    }
}
