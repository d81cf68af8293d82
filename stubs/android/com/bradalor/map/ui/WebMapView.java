// Stand-in for WebMapView of the maker's map library (com.bradalor.map, not served), which shows the map
// in a web page. This one keeps a Map and draws it itself: polylines as lines and markers as dots,
// projected (Web Mercator) around the camera target at the camera zoom, with the open info window as a
// label. No tiles, no network. Taps on a dot or on the label reach the Map's listeners.
package com.bradalor.map.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradalor.map.model.MarkerOptionsWrap;
import com.bradalor.map.model.MarkerWrap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class WebMapView extends View {
    private static final int MARKER_COLOR = 0xFFF1685E;
    private static final int LABEL_COLOR = 0xFFFFFFFF;
    private static final int TEXT_COLOR = 0xFF333333;

    private final Map map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public WebMapView(Context context, AttributeSet attrs) {
        this(context, attrs, new Map());
    }

    WebMapView(Context context, Map map) {
        this(context, null, map);
    }

    private WebMapView(Context context, AttributeSet attrs, Map map) {
        super(context, attrs);
        this.map = map;
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        map.attachView(this);
    }

    public boolean isMapNative() {
        return map.isMapNative();
    }

    public MarkerWrap addMarker(MarkerOptionsWrap optionsWrap) {
        return map.addMarker(optionsWrap);
    }

    public void addPolyline(PolylineOptions options) {
        map.addPolyline(options);
    }

    public void clear() {
        map.clear();
    }

    public void moveCameraPosition(LatLng latLng) {
        map.moveCameraPosition(latLng);
    }

    public void setCameraZoomLevel(float zoomLevel) {
        map.setCameraZoomLevel(zoomLevel);
    }

    public void setOnMapLoadedCallback(GoogleMap.OnMapLoadedCallback callback) {
        map.setOnMapLoadedCallback(callback);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions line : map.getPolylines()) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            PointF last = null;
            for (LatLng latLng : line.getPoints()) {
                PointF point = toScreen(latLng);
                if (last != null) {
                    canvas.drawLine(last.x, last.y, point.x, point.y, paint);
                }
                last = point;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MARKER_COLOR);
        for (MarkerWrap markerWrap : map.getMarkers()) {
            PointF point = toScreen(markerWrap.getPosition());
            canvas.drawCircle(point.x, point.y, 6 * density, paint);
        }
        MarkerWrap shown = map.getInfoWindowMarker();
        RectF label = shown == null ? null : labelBounds(shown);
        if (label != null) {
            paint.setColor(LABEL_COLOR);
            canvas.drawRect(label, paint);
            paint.setColor(TEXT_COLOR);
            canvas.drawText(labelText(shown), label.left + 4 * density, label.bottom - 6 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return event.getAction() == MotionEvent.ACTION_DOWN;
        }
        MarkerWrap shown = map.getInfoWindowMarker();
        RectF label = shown == null ? null : labelBounds(shown);
        if (label != null && label.contains(event.getX(), event.getY())) {
            map.performInfoWindowClick(shown);
            return true;
        }
        // the nearest dot within 24dp of the tap
        MarkerWrap hit = null;
        double best = 24 * density;
        List<MarkerWrap> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            PointF point = toScreen(markers.get(i).getPosition());
            double distance = Math.hypot(point.x - event.getX(), point.y - event.getY());
            if (distance <= best) {
                best = distance;
                hit = markers.get(i);
            }
        }
        if (hit != null) {
            map.performMarkerClick(hit);
        }
        return true;
    }

    /** Pixel position of latLng, with the camera target at the centre of the view. */
    private PointF toScreen(LatLng latLng) {
        double worldSize = Map.TILE_SIZE * density * Math.pow(2, map.getCameraZoomLevel());
        LatLng camera = map.getCameraPosition();
        double x = (Map.worldX(latLng.longitude) - Map.worldX(camera.longitude)) * worldSize;
        double y = (Map.worldY(latLng.latitude) - Map.worldY(camera.latitude)) * worldSize;
        return new PointF((float) (getWidth() / 2 + x), (float) (getHeight() / 2 + y));
    }

    private String labelText(MarkerWrap markerWrap) {
        String title = markerWrap.getTitle() == null ? "" : markerWrap.getTitle();
        String snippet = markerWrap.getSnippet() == null ? "" : markerWrap.getSnippet();
        return (title + " " + snippet).trim();
    }

    /** The info-window label just above the marker's dot, or null when it has no text. */
    private RectF labelBounds(MarkerWrap markerWrap) {
        String text = labelText(markerWrap);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        PointF point = toScreen(markerWrap.getPosition());
        float width = paint.measureText(text) + 8 * density;
        float height = paint.getTextSize() + 10 * density;
        float bottom = point.y - 10 * density;
        return new RectF(point.x - width / 2, bottom - height, point.x + width / 2, bottom);
    }
}
