// Stand-in for MarkerWrap of the maker's map library (com.bradalor.map, not served): one marker kept by a
// Map, with its tag and info-window state, and a Google Marker backed by a Proxy of the maps SDK's
// internal marker interface (com.google.android.gms.internal.maps.zzt) that reads and writes this object.
package com.bradalor.map.model;

import com.bradalor.map.ui.Map;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class MarkerWrap {
    private final Map map;
    private final String id;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Marker marker;
    private Object tag;
    private boolean infoWindowClickable;

    public MarkerWrap(Map map, String id, MarkerOptionsWrap optionsWrap) {
        MarkerOptions options = optionsWrap.getOptions();
        this.map = map;
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.marker = new Marker((zzt) Proxy.newProxyInstance(zzt.class.getClassLoader(),
                new Class[]{zzt.class}, new MarkerHandler()));
    }

    public Marker getMarker() {
        return marker;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isInfoWindowClickable() {
        return infoWindowClickable;
    }

    public void setInfoWindowClickable(boolean infoWindowClickable) {
        this.infoWindowClickable = infoWindowClickable;
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    /**
     * Answers the Google Marker's calls from this MarkerWrap. Calls for state this map does not keep
     * (icon, anchor, rotation...) throw.
     */
    private class MarkerHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            int argCount = args == null ? 0 : args.length;
            if (name.equals("equals") || (name.equals("zzj") && argCount == 1)) {
                return proxy == args[0];
            } else if (name.equals("hashCode") || (name.equals("zzj") && argCount == 0)) {
                return System.identityHashCode(proxy);
            } else if (name.equals("toString") || name.equals("getId")) {
                return id;
            } else if (name.equals("getPosition")) {
                return position;
            } else if (name.equals("getTitle")) {
                return title;
            } else if (name.equals("getSnippet")) {
                return snippet;
            } else if (name.equals("showInfoWindow")) {
                map.showInfoWindow(MarkerWrap.this);
                return null;
            } else if (name.equals("hideInfoWindow")) {
                hideInfoWindow();
                return null;
            } else if (name.equals("isInfoWindowShown")) {
                return isInfoWindowShown();
            } else if (name.equals("remove")) {
                map.removeMarker(MarkerWrap.this);
                return null;
            } else if (name.equals("zze")) {
                // Marker.setTag: the Google marker and this MarkerWrap share one tag
                tag = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                return null;
            } else if (name.equals("zzk")) {
                // Marker.getTag
                return ObjectWrapper.wrap(tag);
            } else if (name.equals("asBinder")) {
                // the marker lives in this process; there is no remote side
                return null;
            }
            throw new UnsupportedOperationException("Marker." + name + " is not kept by this map");
        }
    }
}
