/*
 * Plots a wiki section's attractions, or its hotels when it has no attractions, and lets the user
 * open a chosen place in an external map app. onCreate reads the section from the intent and
 * registers the map callbacks. One second after the map reports it has loaded, addMarkers or
 * addHotelMarkers parses each item's latitude and longitude strings, tags each marker with its
 * item, and fits the camera to the bounds of the placed markers. Tapping a marker shows its info
 * window. Tapping the window stores the tagged item in currentSelectObject and opens a bottom
 * sheet whose entry sends a geo: URI built from that item.
 */
package com.bradalor.inspiration.activities.v2.wiki;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V2.wiki.Attraction;
import com.bradalor.inspiration.model.V2.wiki.Hotel;
import com.bradalor.inspiration.model.V2.wiki.MapObjectInterface;
import com.bradalor.inspiration.model.V2.wiki.WikiSection;
import com.bradalor.inspiration.utils.MapUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.map.model.MarkerOptionsWrap;
import com.bradalor.map.model.MarkerWrap;
import com.bradalor.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.map.model.OnMarkerWrapClickListener;
import com.bradalor.map.ui.MapFragment;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class WikiAttractionMapActivity extends BaseActivity {

	/**
	 * Milliseconds between the map-loaded callback and marker placement.
	 */
	private static final int mapLoadDelayedTime = 1000;
	MapFragment mMapFragment;
	WikiSection wikiSection;
	/**
	 * Written by the info-window click and read later by the bottom sheet listener, which runs
	 * after the click handler has returned.
	 */
	MapObjectInterface currentSelectObject;
	/**
	 * True only when the attraction list is non-null and non-empty; in that case hotels are not
	 * plotted at all.
	 */
	boolean hasAttraction = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wiki_destination_map_layout);
		if (isContainsKey("WikiSection")) {
			wikiSection = getIntent().getExtras().getParcelable("WikiSection");
		}
		configToolBar();
		mMapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		if (wikiSection != null) {
			setTitle(wikiSection.getTitle());
		}
		mMapFragment.getMap().setUseDefaultLocationFirst(false);
		mMapFragment.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// mHandler is a field initializer, so it already exists when this callback runs.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (wikiSection != null) {
							hasAttraction = wikiSection.getAttractions() != null && wikiSection.getAttractions().size() > 0;
							if (hasAttraction) {
								addMarkers(wikiSection.getAttractions());
							} else {
								addHotelMarkers(wikiSection.getHotels());
							}
						}
					}
				}, mapLoadDelayedTime);
			}
		});
		mMapFragment.getMap().setOnMarkerClickListener(new OnMarkerWrapClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				return false;
			}

			@Override
			public void onMarkerWrapClick(MarkerWrap mw) {
				mMapFragment.getMap().showInfoWindow(mw);
			}
		});
		mMapFragment.getMap().setOnInfoWindowClickListener(new OnInfoWindowWrapClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				onWebInfoWindowClicked(mMapFragment.getMap().getMarkerWrap(marker));
			}

			@Override
			public void onWebInfoWindowClicked(MarkerWrap mw) {
				if (mw != null && mw.isInfoWindowClickable()) {
					currentSelectObject = (MapObjectInterface) mw.getTag();
					BottomSheet.Builder builder = new BottomSheet.Builder(WikiAttractionMapActivity.this);
					// The sheet adds a single entry, id 300, and the listener below receives that
					// id as i.
					builder.sheet(300, getString(R.string.location_on_map));
					builder.title("选择").listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							switch (i) {
							case 200:
								if (currentSelectObject != null) {
									String url = "http://travelnotes.example/hotels/" + currentSelectObject.getId();
									ActivityController.openWebView(WikiAttractionMapActivity.this, url);
								}
								break;
							case 300: {
								try {
									MobclickAgentUtil.onEvent("wiki_map_route");
									// For lat "48.85", lng "2.35" and name "X" this yields
									// geo:0,0?q=48.85,2.35(X), a labelled pin. If no app handles
									// the intent, startActivity throws and the toast is shown
									// instead.
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + currentSelectObject.getLat() + ","
											+ currentSelectObject.getLng() + "(" + currentSelectObject.getName() + ")"));
									startActivity(intent);
								} catch (Exception e) {
									ToastUtil.show(R.string.no_map_service);
								}
							}
								break;
							}
						}
					}).show();
				}
			}
		});
	}

	Handler mHandler = new Handler();

	private void addMarkers(List<Attraction> attractions) {
		// Returns without placing anything when the map or its view is missing, or the list is
		// null.
		if (mMapFragment.getMap() == null || mMapFragment.getView() == null || attractions == null) {
			return;
		}
		LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
		int totalCount = attractions.size();
		// Any exception in the loop, such as a NumberFormatException from an unparsable
		// coordinate, ends the method and skips the camera move. Markers added before the failure
		// stay on the map.
		try {
			for (int i = 0; i < totalCount; i++) {
				Attraction currentItem = attractions.get(i);
				String latString = currentItem.getLat();
				String lngString = currentItem.getLng();
				// Items missing either coordinate get no marker and are left out of the bounds.
				if (latString != null && lngString != null) {
					double lat = Double.parseDouble(latString);
					double lng = Double.parseDouble(lngString);
					LatLng latLng = new LatLng(lat, lng);
					MarkerOptionsWrap mapMarkerOptionsWrap = new MarkerOptionsWrap();
					MarkerOptions options = new MarkerOptions();
					options.position(latLng).title(currentItem.getName());
					// A native map takes a drawable resource icon; otherwise the wrapper is given
					// a web icon path.
					if (mMapFragment.getMap().isMapNative()) {
						options.icon(BitmapDescriptorFactory.fromResource(MapUtils.getMapMarkerIconRes(Attraction.getDefaultType().toString(),
								currentItem.getAttractioType(), false)));
					} else {
						mapMarkerOptionsWrap.setWebIconPath(MapUtils.getMapGreenMarkerWebIconPath(Attraction.getDefaultType().toString(),
								currentItem.getAttractioType(), false));
					}
					mapMarkerOptionsWrap.setOptions(options);
					boundBuilder.include(latLng);
					MarkerWrap markerWrap = mMapFragment.getMap().addMarker(mapMarkerOptionsWrap);
					markerWrap.setInfoWindowClickable(true);
					markerWrap.setTag(currentItem);
					// totalCount is the list size, not the number placed, so the window opens only
					// when the list holds exactly one item.
					if (totalCount == 1) {
						mMapFragment.getMap().showInfoWindow(markerWrap);
					}
				}
			}
		} catch (Exception e) {
			return;
		}
		final LatLngBounds bounds;
		try {
			// build throws IllegalStateException when no point was included, for example when
			// every item lacks coordinates; the camera is then left as it was.
			bounds = boundBuilder.build();
		} catch (IllegalStateException e) {
			return;
		}
		mMapFragment.getMap().moveCameraPosition(bounds.getCenter());
		// A single item gets the fixed close zoom; two or more get a zoom computed from the view
		// size and the bounds.
		float averageCenterZoomLevel = totalCount == 1 ? getBoundsBestZoomLevel() : getBoundsZoomLevel(bounds);
		mMapFragment.getMap().setCameraZoomLevel(averageCenterZoomLevel);
	}

	private void addHotelMarkers(List<Hotel> hotels) {
		if (mMapFragment.getMap() == null || mMapFragment.getView() == null || hotels == null) {
			return;
		}
		LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
		int totalCount = hotels.size();
		try {
			for (int i = 0; i < totalCount; i++) {
				Hotel currentItem = hotels.get(i);
				String latString = currentItem.getLat();
				String lngString = currentItem.getLng();
				if (latString != null && lngString != null) {
					double lat = Double.parseDouble(latString);
					double lng = Double.parseDouble(lngString);
					LatLng latLng = new LatLng(lat, lng);
					MarkerOptionsWrap mapMarkerOptionsWrap = new MarkerOptionsWrap();
					MarkerOptions options = new MarkerOptions();
					options.position(latLng).title(currentItem.getName());
					if (mMapFragment.getMap().isMapNative()) {
						// Hotels pass their own default type as the entry type, so they get the hotel pin.
						options.icon(BitmapDescriptorFactory.fromResource(MapUtils.getMapMarkerIconRes(currentItem.getDefaultType(),
								currentItem.getDefaultType(), false)));
					} else {
						mapMarkerOptionsWrap.setWebIconPath(MapUtils.getMapGreenMarkerWebIconPath(currentItem.getDefaultType(),
								currentItem.getDefaultType(), false));
					}
					mapMarkerOptionsWrap.setOptions(options);
					boundBuilder.include(latLng);
					MarkerWrap markerWrap = mMapFragment.getMap().addMarker(mapMarkerOptionsWrap);
					markerWrap.setInfoWindowClickable(true);
					markerWrap.setTag(currentItem);
					if (totalCount == 1) {
						mMapFragment.getMap().showInfoWindow(markerWrap);
					}
				}
			}
		} catch (Exception e) {
			return;
		}
		final LatLngBounds bounds;
		try {
			bounds = boundBuilder.build();
		} catch (IllegalStateException e) {
			return;
		}
		// The native map fits the bounds with padding 100 only once the view has a width, then
		// overrides the zoom the same way addMarkers does.
		if (mMapFragment.getMap().isMapNative()) {
			final View mapView = mMapFragment.getView();
			if (mapView.getWidth() > 0) {
				mMapFragment.getMap().moveCameraPosition(bounds, 100);
				float averageCenterTempZoomLevel = totalCount == 1 ? getBoundsBestZoomLevel() : getBoundsZoomLevel(bounds);
				mMapFragment.getMap().setCameraZoomLevel(averageCenterTempZoomLevel);
			} else {
				// Map view not laid out yet: fit the camera once it has a size
				if (mapView.getViewTreeObserver().isAlive()) {
					mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						@SuppressLint("NewApi")
						public void onGlobalLayout() {
							// The listener removes itself first, so the fit runs only on the first
							// layout; the removal method has a different name before Jelly Bean.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							} else {
								mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
							mMapFragment.getMap().moveCameraPosition(bounds, 100);
							float averageCenterTempZoomLevel = totalCount == 1 ? getBoundsBestZoomLevel() : getBoundsZoomLevel(bounds);
							mMapFragment.getMap().setCameraZoomLevel(averageCenterTempZoomLevel);
						}
					});
				}
			}
		} else {
			mMapFragment.getMap().moveCameraPosition(bounds.getCenter());
			float averageCenterTempZoomLevel = totalCount == 1 ? getBoundsBestZoomLevel() : getBoundsZoomLevel(bounds);
			mMapFragment.getMap().setCameraZoomLevel(averageCenterTempZoomLevel);
		}
	}

	/**
	 * Falls back to 12 when there is no map view; otherwise MapUtils derives the level from the
	 * view's measured width and height.
	 */
	private float getBoundsZoomLevel(LatLngBounds bounds) {
		float maxZoomLevel = 12;
		if (mMapFragment != null && mMapFragment.getView() != null) {
			int screenHeight = mMapFragment.getView().getMeasuredHeight();
			int screenWidth = mMapFragment.getView().getMeasuredWidth();
			maxZoomLevel = MapUtils.getZoomLevelInSizeFromLatLngBounds(screenWidth, screenHeight, bounds);
		}
		return maxZoomLevel;
	}

	/**
	 * Returns 16 when the map view exists, else 12.
	 */
	private float getBoundsBestZoomLevel() {
		float maxZoomLevel = 12;
		if (mMapFragment != null && mMapFragment.getView() != null) {
			maxZoomLevel = 16;
		}
		return maxZoomLevel;
	}
}
