/*
 * Map helpers. They pick a zoom level that fits a LatLngBounds into a view of a given pixel size,
 * draw a sequence label onto a marker bitmap, build web marker image URLs with Base64 watermark
 * text, and map an entry's type to a pin drawable or a web icon file name.
 * getZoomLevelInSizeFromLatLngBounds uses latRad for the vertical span and zoom for each axis. The
 * remaining methods keep no state and are independent of one another.
 */
package com.bradalor.inspiration.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Base64;
import android.util.TypedValue;

import com.bradalor.inspiration.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapUtils {
    /**
     * Returns the largest fractional zoom at which bounds fits in width by height pixels, or 6
     * when bounds is null.
     */
    public static float getZoomLevelInSizeFromLatLngBounds(int width, int height,
                                                           LatLngBounds bounds) {
        float zoom;
        if (bounds == null) {
            zoom = 6.0f;// do some default!
        } else {
            LatLng ne = bounds.northeast;
            LatLng sw = bounds.southwest;

            // latRad gives half the Mercator y, so dividing the difference by π gives the share of
            // the world's height; for example, the span from about -85.05 to 85.05 degrees gives
            // 1.
            double latFraction = (latRad(bounds.northeast.latitude) - latRad(bounds.southwest.latitude)) / Math.PI;

            double lngDiff = ne.longitude - sw.longitude;
            // A negative difference means the bounds cross the 180th meridian; for example,
            // southwest 170 and northeast -170 give -340 + 360 = 20 degrees, a fraction of 20/360.
            if (lngDiff < 0) {
                lngDiff += 360;
            }
            double lngFraction = lngDiff / 360;

            // Height limits the latitude span and width limits the longitude span.
            float latZoom = zoom(height, latFraction);
            float lngZoom = zoom(width, lngFraction);

            // The smaller zoom is the one at which both spans fit; the result is left unrounded.
            zoom = Math.min(latZoom, lngZoom);
        }

        return zoom;
    }

    /**
     * Returns half the Mercator y of a latitude in degrees, clamped to [-π/2, π/2]; for example, 0
     * gives 0, and 90 or -90 degrees clamp to π/2 or -π/2.
     */
    private static double latRad(double lat) {
        double sin = Math.sin(lat * Math.PI / 180);
        double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
        // At the poles the log runs to infinity, so clamping to ±π before halving keeps the result
        // finite.
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    /**
     * The world is 256 dp square at zoom 0 and mapPx is in pixels, so the result is
     * log2(mapPx / density / 256 / fraction). For example, 1024 px at density 1 and fraction 0.25
     * give 4. A zero-width span gives infinity.
     */
    private static float zoom(int mapPx, double fraction) {
        int WORLD_DP = 256;
        // Density comes from Resources.getSystem(), not from any Resources a caller holds.
        double ln2 = Math.log((double) mapPx / Resources.getSystem().getDisplayMetrics().density / WORLD_DP / fraction) / Math.log(2);
        return (float) ln2;
    }

    /***
     * 根据顺序修改Marker
     *
     * @param res
     * @param drawableMarker
     * @param sequence
     * @return
     */
    public static Bitmap getBitMapMarker(Resources res, int drawableMarker, String sequence) {
        // 1.得到要修改的图片
        Bitmap bmp = BitmapFactory.decodeResource(res, drawableMarker);
        // 2.得到一个可修改的副本
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        // Canvas can only draw on a mutable bitmap, so it wraps the copy, and the decoded resource
        // stays untouched.
        Canvas canvas = new Canvas(bmp);
        TextPaint tp = new TextPaint();
        // 设置字体的大小,我们设置字体为12sp的,然后在转换TypedValue.COMPLEX_UNIT_SP为像素,这样保证了字体大小的统一:

        float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, res.getDisplayMetrics());
        tp.setTextSize(fontSize);
        // 设置字体的颜色
        tp.setColor(Color.WHITE);
        // 设置抗锯齿
        tp.setAntiAlias(true);
        // 设置粗体
        tp.setTypeface(Typeface.DEFAULT_BOLD);
        // 测量出文字宽度,用于居中
        int strWidth = (int) tp.measureText(sequence);
        // x centres the text; for example, a 60 px bitmap and 20 px text give (60 - 20) / 2 = 20.
        // y is the baseline, 16 dp below the top, and text wider than the bitmap gets a negative x
        // and is cut off at both sides.
        canvas.drawText(sequence, (bmp.getWidth() - strWidth) / 2, 16 * res.getDisplayMetrics().density, tp);
        // Each call decodes and copies anew, so every marker gets its own bitmap.
        return bmp;

    }


    /**************************************
     *
     * marker 文字输出
     *
     *************************************/

    public static String getWebMarker(String text) {
        // The label is URL-safe Base64-encoded with NO_WRAP so it fits in one URL segment, and it
        // replaces %s. Null text becomes empty.
        String url = "http://maps.example/android-map/icon_map_digit_web_new.png?watermark/2/text/%s/font/QXJpYWw=/fontsize/250/fill/d2hpdGU=/gravity/Center/dx/0/dy/0";

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        String textBase64 = Base64.encodeToString(text == null ? "".getBytes() : text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        return String.format(url, textBase64);
    }

    /**
     * Same label encoding as getWebMarker, on the food marker image.
     */
    public static String getFoodWebMarker(String text) {
        String url = "http://maps.example/android-map/icon_web_marker_food.png?watermark/2/text/%s/font/QXJpYWw=/fontsize/250/fill/d2hpdGU=/gravity/Center/dx/0/dy/0";

        String textBase64 = Base64.encodeToString(text == null ? "".getBytes() : text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        return String.format(url, textBase64);
    }

    /**
     * Same label encoding, on the selected-marker image.
     */
    public static String getWebLightMarker(String text) {
        String url = "http://maps.example/android-map/icon_map_marker_selected.png?watermark/2/text/%s/font/QXJpYWw=/fontsize/250/fill/d2hpdGU=/gravity/Center/dx/0/dy/0";

        String textBase64 = Base64.encodeToString(text == null ? "".getBytes() : text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        return String.format(url, textBase64);
    }


    /**
     * The selected-marker image with no watermark text.
     */
    public static String getWebLightMarker() {
        return "http://maps.example/android-map/icon_map_marker_selected.png";
    }


    /**
     * The digit marker image with no label.
     */
    public static String getEmptyWebMarker()
    {
        return "http://maps.example/android-map/icon_map_digit_web_new.png";
    }

    /**************************************
     *
     * 地点图标名称
     *
     *************************************/

    public static int getMapMarkerIconRes() {
        // A single fixed drawable, whatever the entry type.
        return R.drawable.menu_icon_fav_normal;
    }


    /**
     * User entries always get entertainment_pingreen; others default to scenery_pingreen, with
     * Attraction refined by attractionType and Hotel, Restaurant and Activity mapped directly.
     * Matching ignores case and accepts null because the literal is the receiver; for example,
     * ("attraction", "Shopping", false) gives shopping_pingreen, and an unknown attraction type
     * stays scenery.
     */
    public static int getMapMarkerIconRes(String entryType, String attractionType, boolean userEntry) {
        int res = R.drawable.entertainment_pingreen;
        if (!userEntry) {
            res = R.drawable.scenery_pingreen;
            if ("Attraction".equalsIgnoreCase(entryType)) {
                if ("restaurant".equalsIgnoreCase(attractionType))
                    res = R.drawable.food_pingreen;
                else if ("shopping".equalsIgnoreCase(attractionType))
                    res = R.drawable.shopping_pingreen;
                else if ("transport".equalsIgnoreCase(attractionType))
                    res = R.drawable.traffic_pingreen;
                else if ("activity".equalsIgnoreCase(attractionType))
                    res = R.drawable.entertainment_pingreen;
            } else if ("Hotel".equalsIgnoreCase(entryType))
                res = R.drawable.hotel_pingreen;
            else if ("Restaurant".equalsIgnoreCase(entryType))
                res = R.drawable.food_pingreen;
            else if ("Activity".equalsIgnoreCase(entryType))
                res = R.drawable.entertainment_pingreen;
        }

        return res;
    }


    /**
     * Same decision as getMapMarkerIconRes, but it returns web icon file names, and user entries
     * get custompoi_pingreen_web.png instead.
     */
    public static String getMapGreenMarkerWebIconPath(String entryType, String attractionType, boolean userEntry) {
        String result = "scenery_pingreen_web.png";

        if (userEntry)
            result = "custompoi_pingreen_web.png";
        else
            if ("Attraction".equalsIgnoreCase(entryType)) {
                if ("restaurant".equalsIgnoreCase(attractionType))
                    result = "food_pingreen_web.png";
                else if ("shopping".equalsIgnoreCase(attractionType))
                    result = "shopping_pingreen_web.png";
                else if ("transport".equalsIgnoreCase(attractionType))
                    result = "traffic_pingreen_web.png";
                else if ("activity".equalsIgnoreCase(attractionType))
                    result = "entertainment_pingreen_web.png";

            } else if ("Hotel".equalsIgnoreCase(entryType))
                result = "hotel_pingreen_web.png";
            else if ("Restaurant".equalsIgnoreCase(entryType))
                result = "food_pingreen_web.png";
            else if ("Activity".equalsIgnoreCase(entryType))
                result = "entertainment_pingreen_web.png";

        return result;

    }

    /**
     * This and the next getters return fixed file names with no entry-type logic.
     */
    public static String getMapGreenMarkerWebIconPath() {
        return "icon_map_green_digit.png";
    }

    public static String getMapMarkerWebScenery() {
        return "icon_web_scenery.png";
    }

    public static String getMapMarkerWebFood() {
        return "icon_web_food.png";
    }

    public static String getMapRedMarkerWebIconPath() {
        return "icon_map_red_digit.png";
    }


}
