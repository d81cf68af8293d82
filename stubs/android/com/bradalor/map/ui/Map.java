// Stand-in for the Map of the maker's map library (com.bradalor.map, not served): keeps markers,
// polylines, camera target and zoom, the open info window and the listeners for real. Drawing goes to a
// WebMapView, which draws dots and lines only (no tiles, no network). It also hands the maps SDK's
// BitmapDescriptorFactory an icon factory (a Proxy of com.google.android.gms.internal.maps.zze), which
// the SDK would otherwise get from Google Play services.
package com.bradalor.map.ui;

import android.view.View;

import com.bradalor.map.model.MarkerOptionsWrap;
import com.bradalor.map.model.MarkerWrap;
import com.bradalor.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.map.model.OnMarkerWrapClickListener;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class Map {
    /** Web Mercator: at zoom z the whole world is TILE_SIZE * 2^z dp wide. */
    static final int TILE_SIZE = 256;
    private static final float MAX_ZOOM = 21;

    private final List<MarkerWrap> markers = new ArrayList<MarkerWrap>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private LatLng cameraPosition = new LatLng(0, 0);
    private float cameraZoomLevel = 2;
    private MarkerWrap infoWindowMarker;
    private boolean needShowInfoWindow = true;
    private int nextMarkerId;
    private OnMarkerWrapClickListener onMarkerClickListener;
    private OnInfoWindowWrapClickListener onInfoWindowClickListener;
    private GoogleMap.OnMapLoadedCallback onMapLoadedCallback;
    private View view;

    public Map() {
        // zza keeps the first factory it is given
        BitmapDescriptorFactory.zza((zze) Proxy.newProxyInstance(zze.class.getClassLoader(),
                new Class[]{zze.class}, new IconFactoryHandler()));
    }

    /**
     * False: this is not Google's native map. Callers give it web icon paths and pixel line widths,
     * and add their markers once it reports loaded.
     */
    public boolean isMapNative() {
        return false;
    }

    public MarkerWrap addMarker(MarkerOptionsWrap optionsWrap) {
        MarkerWrap markerWrap = new MarkerWrap(this, "m" + nextMarkerId++, optionsWrap);
        markers.add(markerWrap);
        redraw();
        return markerWrap;
    }

    public void removeMarker(MarkerWrap markerWrap) {
        markers.remove(markerWrap);
        if (infoWindowMarker == markerWrap) {
            infoWindowMarker = null;
        }
        redraw();
    }

    /** Removes every marker and polyline. The camera and the listeners stay. */
    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        redraw();
    }

    /** The MarkerWrap on this map whose Google marker is the given one, or null. */
    public MarkerWrap getMarkerWrap(Marker marker) {
        for (MarkerWrap markerWrap : markers) {
            if (markerWrap.getMarker().equals(marker)) {
                return markerWrap;
            }
        }
        return null;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        redraw();
    }

    public void moveCameraPosition(LatLng latLng) {
        cameraPosition = latLng;
        redraw();
    }

    /**
     * Centres the camera on the bounds and, once the view has a size, zooms so that the bounds fit
     * inside it with padding pixels left free on every side.
     */
    public void moveCameraPosition(LatLngBounds bounds, int padding) {
        cameraPosition = bounds.getCenter();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            double density = view.getResources().getDisplayMetrics().density;
            double spanX = worldX(bounds.northeast.longitude) - worldX(bounds.southwest.longitude);
            if (spanX < 0) {
                // the bounds cross the 180th meridian
                spanX += 1;
            }
            double spanY = worldY(bounds.southwest.latitude) - worldY(bounds.northeast.latitude);
            double scale = Math.min(Math.max(1, view.getWidth() - 2 * padding) / spanX,
                    Math.max(1, view.getHeight() - 2 * padding) / spanY) / (TILE_SIZE * density);
            cameraZoomLevel = (float) Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2));
        }
        redraw();
    }

    public void setCameraZoomLevel(float zoomLevel) {
        cameraZoomLevel = zoomLevel;
        redraw();
    }

    /**
     * Whether a marker tap that no listener consumed opens the marker's info window. An explicit
     * showInfoWindow always opens it.
     */
    public void setNeedShowInforWindow(boolean needShowInfoWindow) {
        this.needShowInfoWindow = needShowInfoWindow;
    }

    /** Opens the marker's info window; as on Google maps, at most one is open at a time. */
    public void showInfoWindow(MarkerWrap markerWrap) {
        infoWindowMarker = markerWrap;
        redraw();
    }

    public void hideInfoWindow(MarkerWrap markerWrap) {
        if (infoWindowMarker == markerWrap) {
            infoWindowMarker = null;
            redraw();
        }
    }

    public MarkerWrap getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** This map has no zoom buttons to show or hide. */
    public void setZoomControlsEnabled(boolean enabled) {
    }

    /** This map has no location source, so there is no default location to start from. */
    public void setUseDefaultLocationFirst(boolean useDefaultLocationFirst) {
    }

    public void setOnMarkerClickListener(OnMarkerWrapClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowWrapClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * The callback is called once, on the main thread, after the map's view is attached. If the
     * view is already there, it is called on the next pass of the view's message queue.
     */
    public void setOnMapLoadedCallback(GoogleMap.OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        postMapLoaded();
    }

    /**
     * A tap on the marker: onMarkerClick first; if it does not consume the tap, onMarkerWrapClick,
     * then the info window opens when setNeedShowInforWindow allows it.
     */
    public void performMarkerClick(MarkerWrap markerWrap) {
        boolean consumed = false;
        if (onMarkerClickListener != null) {
            consumed = onMarkerClickListener.onMarkerClick(markerWrap.getMarker());
            if (!consumed) {
                onMarkerClickListener.onMarkerWrapClick(markerWrap);
            }
        }
        if (!consumed && needShowInfoWindow) {
            showInfoWindow(markerWrap);
        }
    }

    /** A tap on the marker's info window, reported as a web-map info-window click. */
    public void performInfoWindowClick(MarkerWrap markerWrap) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onWebInfoWindowClicked(markerWrap);
        }
    }

    void attachView(View view) {
        this.view = view;
        postMapLoaded();
    }

    List<MarkerWrap> getMarkers() {
        return markers;
    }

    List<PolylineOptions> getPolylines() {
        return polylines;
    }

    LatLng getCameraPosition() {
        return cameraPosition;
    }

    float getCameraZoomLevel() {
        return cameraZoomLevel;
    }

    /** Longitude as a fraction of the world's width, 0 at 180°W. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the Mercator world's height, 0 at the top. */
    static double worldY(double latitude) {
        // clamped near the poles, where Mercator runs to infinity
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private void redraw() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    private void postMapLoaded() {
        final GoogleMap.OnMapLoadedCallback callback = onMapLoadedCallback;
        if (view == null || callback == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                // once per callback set, and not if another one replaced it meanwhile
                if (onMapLoadedCallback == callback) {
                    onMapLoadedCallback = null;
                    callback.onMapLoaded();
                }
            }
        });
    }

    /**
     * Icon factory for BitmapDescriptorFactory. This map draws no icons, so each descriptor only
     * records what it was made from (resource id, asset, file, path, hue or bitmap).
     */
    private static class IconFactoryHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, method, args, "BitmapDescriptorFactory");
            }
            final Object source = args == null ? "defaultMarker" : args[0];
            return Proxy.newProxyInstance(IObjectWrapper.class.getClassLoader(), new Class[]{IObjectWrapper.class},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            // asBinder: the descriptor lives in this process; there is no remote side
                            return method.getDeclaringClass() == Object.class
                                    ? objectMethod(proxy, method, args, "BitmapDescriptor(" + source + ")") : null;
                        }
                    });
        }

        private static Object objectMethod(Object proxy, Method method, Object[] args, String text) {
            if (method.getName().equals("equals")) {
                return proxy == args[0];
            }
            return method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : text;
        }
    }
}
