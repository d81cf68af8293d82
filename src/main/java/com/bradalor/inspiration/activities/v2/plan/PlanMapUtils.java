/*
 * Static helpers for the plan screens. They turn a flat list of day headers and points into
 * per-day groups, find points that share a POI, and format distances between days or points. They
 * also build map markers, route lines and a static map image. The remaining methods send plan
 * edits (reset, add, move, reorder, attach, custom point) to the V2 plan endpoints through
 * AppClientManager: each builds a JSON body or query string, queues one request, and passes the
 * reply to an OnResponseCallBack where one is given. Nothing is kept between calls except the
 * LINE_COLOR constant.
 */
package com.bradalor.inspiration.activities.v2.plan;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.map.model.MarkerOptionsWrap;
import com.bradalor.map.model.MarkerWrap;
import com.bradalor.map.ui.LatLngUtils;
import com.bradalor.map.ui.Map;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanMapUtils {
    /**
     * Opaque ARGB color (alpha byte 0xFF) that getPolylineOptions gives to route lines.
     */
    public static final int LINE_COLOR = 0xFFF1685E;

    /**
     * Expects a flat list in which each PlanDay is followed by its PlanPoint rows, and groups
     * those points under that day. Null input returns null. The PlanDay objects in data are
     * changed in place: their points lists are replaced and isFake is cleared. Points seen before
     * any day are dropped, and so are fake points. Days that end up with no points are removed.
     * Example: [D1, P1, D2, D3, P2] gives [D1{P1}, D3{P2}], with D2 removed.
     */
    public static List<PlanDay> convert2DayArray(List data) {
        List<PlanDay> dayArray;
        if (data == null) {
            dayArray = null;
        } else {
            dayArray = new ArrayList<>();
            int len = data.size();
            PlanDay currentDay = null;
            PlanPoint item;
            for (int i = 0; i < len; i++) {
                Object obj = data.get(i);
                if (obj instanceof PlanDay) {
                    currentDay = (PlanDay) obj;
                    // A fresh list drops any points the day already carried, so only the rows that
                    // follow it in data count.
                    currentDay.points = new ArrayList<>();
                    currentDay.isFake = false;
                    dayArray.add(currentDay);
                } else if (obj instanceof PlanPoint) {
                    item = (PlanPoint) obj;
                    if (currentDay != null && !item.isFake) {
                        currentDay.points.add(item);
                    }
                }
            }
            // Removal goes through the iterator so the list can shrink while it is being walked.
            Iterator<PlanDay> ri = dayArray.iterator();
            while (ri.hasNext()) {
                PlanDay r = ri.next();
                if (r.points.size() == 0) {
                    ri.remove();
                }
            }
        }
        return dayArray;
    }

    /**
     * 查找相关景点
     *
     * @param item
     * @param datas
     * @return
     */
    public static List<PlanPoint> getRelatedPoints(PlanPoint item, List<PlanDay> datas) {
        // Scans every day's points and keeps those whose poi id matches item's. A point with
        // item's own id is inserted at index 0 so it leads the result; if several points carry
        // that id, the one found last ends up first. A null item or null datas gives an empty
        // list.
        List<PlanPoint> backPoints = new ArrayList<>(); //用于返回的结果
        if (item != null && datas != null) {
            for (PlanDay d : datas) {
                for (PlanPoint p : d.points) {
                    if (p.poi.id == item.poi.id) {
                        if (p.id == item.id) {
                            backPoints.add(0, p);
                        } else {
                            backPoints.add(p);
                        }
                    }
                }
            }
        }
        return backPoints;
    }

    /**
     * 查找与某个景点属于同一POI的景点，该景点本身排在最前
     *
     * @param item
     * @param datas
     * @return
     */
    public static List<PlanPoint> getNearbyRelatedPoints(PlanPoint item, List<PlanPoint> datas) {
        // Same matching as getRelatedPoints, but over a flat list. datas must be non-null whenever
        // item is non-null, because the loop iterates it directly.
        List<PlanPoint> backPoints = new ArrayList<>(); //用于返回的结果
        if (item != null) {
            for (PlanPoint p : datas) {
                if (p.poi.id == item.poi.id) {
                    if (p.id == item.id) {
                        backPoints.add(0, p);
                    } else {
                        backPoints.add(p);
                    }
                }
            }
        }
        return backPoints;
    }

    /**
     * 获取两个Day的目的地之间的距离
     *
     * @param context
     * @param currentDestination 当前的day
     * @param nextDestination    下一个Day
     * @return
     */
    public static String get2PlanDayDistance(Context context, PlanDay currentDestination, PlanDay nextDestination) {
        // Returns an empty string when either day or its destination is null, and the literal "0"
        // when a destination has no location, so the two cases give different results.
        String distanceString = "";
        double distanceDouble = 0;
        if (currentDestination != null && nextDestination != null && currentDestination.destination != null
                && nextDestination.destination != null) {
            if (currentDestination.destination.hasLocation() && nextDestination.destination.hasLocation()) {
                distanceDouble = LatLngUtils.gps2m(
                        currentDestination.destination.lat, currentDestination.destination.lng,
                        nextDestination.destination.lat, nextDestination.destination.lng) / 1000;
                // Values under 0.1 after dividing by 1000 are shown as zero. A gps2m result of 80
                // gives 0.08 and is formatted as 0f, while 1500 gives 1.5 and is formatted as 1.5.
                if (distanceDouble >= 0.1) {
                    distanceString = context.getString(R.string.around_poi_distance, distanceDouble);
                } else {
                    distanceString = context.getString(R.string.around_poi_distance, 0f);
                }
            } else {
                distanceString = "0";
            }
        }
        return distanceString;
    }

    /**
     * 获取两个景点之间的距离
     *
     * @param context
     * @param currentPoint 当前的point
     * @param nextPoint    下一个point
     * @return
     */
    public static String get2PlanPointDistance(Context context, PlanPoint currentPoint, PlanPoint nextPoint) {
        // Unlike the day version, this does not check whether a location exists: both poi
        // coordinates go to gps2m as they are. Null points give an empty string.
        String distanceString = "";
        double distanceDouble = 0;
        if (currentPoint != null && nextPoint != null) {
            distanceDouble = LatLngUtils.gps2m(currentPoint.poi.lat, currentPoint.poi.lng, nextPoint.poi.lat, nextPoint.poi.lng) / 1000;
            if (distanceDouble >= 0.1) {
                distanceString = context.getString(R.string.around_poi_distance, distanceDouble);
            } else {
                distanceString = context.getString(R.string.around_poi_distance, 0f);
            }
        }
        return distanceString;
    }

    /**
     * 创建距离显示View
     *
     * @param context
     * @param sp
     * @param index
     * @return
     */
    public static View createDistanceView(Context context, int sp, int index) {
        // Inflated with no parent, so the layout params are set here rather than taken from a
        // container.
        final View distanceView = LayoutInflater.from(context).inflate(R.layout.distance_item_view, null);
        LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the view at index 0 gets the left margin sp; every later view gets a margin of 0.
        alp.leftMargin = index == 0 ? sp : 0;
        distanceView.setLayoutParams(alp);
        return distanceView;
    }

    /**
     * Regroups all points, in day order, by the destination of each point's inspiration_activity,
     * creating a new PlanDay for each run. A new entry starts whenever the destination id differs
     * from the previous point's, even inside one day or across a day boundary. So a destination
     * visited twice non-consecutively appears twice: destinations X, X, Y, X give [X{2 points},
     * Y{1}, X{1}]. The input days are not modified.
     */
    public static List<Object> getDestinationsFromDay(List<PlanDay> days) {
        List<Object> arrs = new ArrayList<>();
        PlanDay destionation = null;
        for (PlanDay item : days) {
            for (PlanPoint p : item.points) {
                if (destionation == null || destionation.destination.id != p.inspiration_activity.destination.id) {
                    destionation = new PlanDay(p.inspiration_activity.destination);
                    arrs.add(destionation);
                }
                destionation.points.add(p);
            }
        }
        return arrs;
    }

    /**
     * 自动排序
     *
     * @param destination_id
     */
    public static void autoSortPoints(final long destination_id, final OnResponseCallBack onResponseCallBack) {
        // Asks the server to reset the order for the destination. The callback is optional and
        // runs only on success; a failure just shows the network error toast.
        try {
            JSONObject obj = new JSONObject();
            obj.put("destination_id", destination_id);
            JSONRequest jsonRequest = AppClientManager.doBaseRequest(2, AppClientManager.BASE_V2 + "plans/reset.json", obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.d("reset success");
                    if (onResponseCallBack != null) {
                        onResponseCallBack.back(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d("reset error");
                    ToastUtil.show(R.string.network_error);
                }
            });

            AppClientManager.addToRequestQueue(jsonRequest, "reset:" + destination_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * save point to new any position
     *
     * @param destination_id
     * @param point_id
     * @param target_point_id
     */
    public static void movePoint(long destination_id, long point_id, long target_point_id, long day_id) {
        // Builds the move body, sending target_point_id as after_point_id, and hands it to
        // PlanUtils.movePoint, which queues the request and only logs the outcome, so no result
        // comes back to the caller. A JSONException means nothing is sent, and nothing signals it.
        try {
            JSONObject obj = new JSONObject();
            obj.put("destination_id", destination_id);
            obj.put("point_id", point_id);
            obj.put("after_point_id", target_point_id);
            obj.put("day_id", day_id);
            PlanUtils.movePoint(obj);
        } catch (JSONException e) {
        }
    }

    /**
     * onResponseCallBack is called without a null check on success, so it must be non-null. On
     * failure it is not called at all.
     */
    public static void addPoint(long destination_id, final long point_id, final OnResponseCallBack onResponseCallBack) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("destination_id", destination_id);
            obj.put("point_id", point_id);
            JSONRequest jsonRequest = AppClientManager.doBaseRequest(2, AppClientManager.BASE_V2 + "plans/add.json", obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.d("add point success");
                    onResponseCallBack.back(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d("add point error");
                }
            });
            AppClientManager.addToRequestQueue(jsonRequest, "add_point" + point_id);
        } catch (JSONException e) {
        }
    }

    /**
     * The parameters go in the query string and the body is null. As in addPoint, the callback
     * must be non-null and is skipped on failure.
     */
    public static void addNearByPoint(final long destination_id, final long day_id, final long inspiration_activity_id, final OnResponseCallBack onResponseCallBack) {
        StringBuilder url = new StringBuilder();
        url.append("plans/add_recommend.json?destination_id=");
        url.append(destination_id);
        url.append("&day_id=");
        url.append(day_id);
        url.append("&inspiration_activity_id=");
        url.append(inspiration_activity_id);
        JSONRequest jsonRequest = AppClientManager.doBaseRequest(2, AppClientManager.BASE_V2 + url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("add point success");
                onResponseCallBack.back(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("add point error");
            }
        });
        // The tag shares the add_point prefix with addPoint's tag, so an activity id and a point
        // id with the same number produce the same tag.
        AppClientManager.addToRequestQueue(jsonRequest, "add_point" + inspiration_activity_id);
    }

    /**
     * Attaches one POI (for example a hotel) to each of the days, ids joined by commas. The
     * callback gets the reply, or null when the request fails.
     */
    public static void addDayAttachments(String dayIds, long poiId, String poiType, final OnResponseCallBack onResponseCallBack) {
        // dayIds and poiType are appended as given, unlike the name in addGooglePointPoint, so
        // they must already be valid in a query string. The callback is called on both paths and
        // so must be non-null.
        StringBuilder url = new StringBuilder();
        url.append("plan_days/attachments.json?day_ids=");
        url.append(dayIds);
        url.append("&poi_id=");
        url.append(poiId);
        url.append("&poi_type=");
        url.append(poiType);
        JSONRequest jsonRequest = AppClientManager.doBaseRequest(2, AppClientManager.BASE_V2 + url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onResponseCallBack.back(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onResponseCallBack.back(null);
            }
        });
        AppClientManager.addToRequestQueue(jsonRequest, "add_day_attachments" + poiId);
    }

    /**
     * 添加谷歌附近景点
     *
     * @param destination_id
     * @param day_id
     * @param name
     * @param lat
     * @param lng
     * @param onResponseCallBack
     */
    public static void addGooglePointPoint(long destination_id, long day_id, String name, float lat, float lng, final OnResponseCallBack onResponseCallBack) {
        // Records a custom_poi analytics event before sending, and custom_poi_success after the
        // callback has run on success.
        MobclickAgentUtil.onEvent("custom_poi");
        StringBuilder url = new StringBuilder();
        url.append("plans/add_custom_point.json?destination_id=");
        url.append(destination_id);
        url.append("&day_id=");
        url.append(day_id);
        url.append("&lat=");
        url.append(lat);
        url.append("&lng=");
        url.append(lng);
        url.append("&name=");
        // Only the free-text name is URL-encoded; the ids and float coordinates are appended as
        // plain numbers.
        url.append(encodeQueryValue(name));
        JSONRequest jsonRequest = AppClientManager.doBaseRequest(2, AppClientManager.BASE_V2 + url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (onResponseCallBack != null) {
                    onResponseCallBack.back(response);
                }
                MobclickAgentUtil.onEvent("custom_poi_success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (onResponseCallBack != null) {
                    onResponseCallBack.back(null);
                }
            }
        });
        // The timestamp tag gives each custom point request a distinct tag, even for the same
        // destination and day.
        AppClientManager.addToRequestQueue(jsonRequest, "addGooglePointPoint:" + System.currentTimeMillis());
    }

    /**
     * URL编码查询参数值，null原样返回
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback that returns
            // the raw value is not expected to run. URLEncoder turns spaces into '+' and other
            // reserved characters into %XX escapes.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * move point with id to candidate
     *
     * @param destination_id
     * @param point_id
     */
    public static void removePoint(long destination_id, long point_id, final OnResponseCallBack onResponseCallBack) {
        // Takes the point out of its day by posting day "candidate" to plans/move.json. The
        // optional callback receives the reply, or null on failure.
        try {
            JSONObject obj = new JSONObject();
            obj.put("destination_id", destination_id);
            obj.put("point_id", point_id);
            obj.put("day", "candidate");
            JSONRequest jsonRequest = AppClientManager.doBaseRequest(2, AppClientManager.BASE_V2 + "plans/move.json", obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.d("move point to candidate success");
                    if (onResponseCallBack != null) {
                        onResponseCallBack.back(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d("move point to candidate error");
                    if (onResponseCallBack != null) {
                        onResponseCallBack.back(null);
                    }
                }
            });
            AppClientManager.addToRequestQueue(jsonRequest, "move_point_to_candidate" + point_id);
        } catch (JSONException e) {
        }
    }

    /**
     * pointsIds is sent as a single string value, not a JSON array. The callback must be non-null
     * and is called only on success.
     */
    public static void sortDestination(long destination_id, String pointsIds, long after_point_id, final OnResponseCallBack data) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("destination_id", destination_id);
            obj.put("point_ids", pointsIds);
            obj.put("after_point_id", after_point_id);
            JSONRequest jsonRequest = AppClientManager.doBaseRequest(2, AppClientManager.BASE_V2 + "plans/move_points.json", obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.d("sort destination success");
                    data.back(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d("sort destination error");
                }
            });
            AppClientManager.addToRequestQueue(jsonRequest, "sort:" + destination_id);
        } catch (JSONException e) {
        }
    }

    /**
     * Loads a static map image into mapStaticView, with one marker for each PlanPoint in content
     * that has a location. Other item types and points without a location are skipped. If no point
     * has a location, the view is left as it is.
     */
    public static void addMarkers(Context context, List content, ImageView mapStaticView) {
        if (content == null) {
            return;
        }
        int len = content.size();
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        PlanPoint plan;
        LatLng ll;
        boolean hasPoint = false;
        StringBuilder map = new StringBuilder();
        int index = 0;
        for (int i = 0; i < len; i++) {
            Object item = content.get(i);
            if (item instanceof PlanPoint) {
                plan = (PlanPoint) item;
                ll = plan.poi.location();
                if (ll != null) {
                    boundsBuilder.include(ll);
                    // %7C is the URL-encoded '|' that separates the marker icon from its
                    // coordinates in a markers parameter.
                    map.append("&markers=icon:http://static.example/android-map/icon_map_digit_web_new.png%7C");
                    map.append(ll.latitude);
                    map.append(",");
                    map.append(ll.longitude);
                    hasPoint = true;
                    // The point is appended before this check, so the eleventh located point is
                    // still added and then the loop stops, giving at most eleven markers.
                    if (index == 10) {
                        break;
                    }
                    index++;
                }

            }
        }
        if (hasPoint) {
            LatLngBounds bounds = boundsBuilder.build();
            StringBuilder url = new StringBuilder();
            url.append("http://www.google.cn/maps/api/staticmap?language=zh-CN&format=png");
            url.append("&key=YOUR_GOOGLE_MAPS_API_KEY");
            url.append("&language=zh-cn&maptype=roadmap&scale=1&sensor=false");
            // Centers the image on the middle of the bounds that hold all appended markers.
            url.append("&center=").append(bounds.getCenter().latitude).append(",").append(bounds.getCenter().longitude);
            // The width is the screen width and the height a third of it, using integer division:
            // a 1080-pixel screen gives size=1080x360.
            url.append("&size=").append(DeviceInfoUtil.getScreenWidth(context)).append("x").append(DeviceInfoUtil.getScreenWidth(context) / 3);
            url.append(map);
            LogUtils.d("map URL:" + url.toString());
            ImageLoaderUtils.displayPic(url.toString(), mapStaticView);
        }
    }

    /**
     * COMPLEX_UNIT_PX returns the value unchanged, so the line is 2 pixels wide at every screen
     * density.
     */
    public static PolylineOptions getPolylineOptions(Context mContext) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(PlanMapUtils.LINE_COLOR);
        polylineOptions.width(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2,
                mContext.getResources().getDisplayMetrics()));
        return polylineOptions;
    }

    /**
     * When googleMap is null, returns null without touching boundsBuilder or polylineOptions.
     * Otherwise ll is added to the bounds and as the next polyline vertex, so calling this in
     * visit order draws the route in that order. Either builder may be null to skip it.
     */
    public static MarkerWrap getMarkerWrap(Map googleMap, LatLngBounds.Builder boundsBuilder, PolylineOptions polylineOptions, LatLng ll, String title, String content, String markerIconPath) {
        if (googleMap == null) {
            return null;
        }
        MarkerWrap marker;
        MarkerOptionsWrap mowrap = new MarkerOptionsWrap();
        MarkerOptions options = new MarkerOptions();
        if (boundsBuilder != null) {
            boundsBuilder.include(ll);
        }
        if (polylineOptions != null) {
            polylineOptions.add(ll);
        }
        mowrap.setWebIconPath(markerIconPath);
        options.position(ll).title(title).snippet(content);
        mowrap.setOptions(options);
        marker = googleMap.addMarker(mowrap);
        return marker;
    }
}
