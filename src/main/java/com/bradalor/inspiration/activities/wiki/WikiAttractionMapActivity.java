/*
 * Shows a wiki section's points of interest on a map and lets the user open one in an external map
 * app. onCreate reads the WikiSection extra and registers the map callbacks. Once the map reports
 * it has loaded, a delayed task places markers for the section's attractions, or for its hotels
 * when there are none, and then fits the camera to them. Each marker carries its Attraction or
 * Hotel as its tag, and a tap on its info window copies that tag into currentSelectObject for the
 * bottom sheet action. Both marker methods share the same camera logic, which differs between the
 * native map and the web-based map.
 */
package com.bradalor.inspiration.activities.wiki;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.manager.ActivityController;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.model.V2.wiki.Attraction;
import com.bradalor.inspiration.model.V2.wiki.Hotel;
import com.bradalor.inspiration.model.V2.wiki.MapObjectInterface;
import com.bradalor.inspiration.model.V2.wiki.WikiSection;
import com.bradalor.inspiration.utils.MapUtils;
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
	 * Milliseconds to wait after the map reports loaded before the markers are added.
	 */
	private static final int mapLoadDelayedTime = 1000;
	MapFragment mMapFragment;
	ImageButton moreButton;
	WikiSection wikiSection;
	/**
	 * The point whose info window was last clicked; the bottom sheet listener reads it later, so
	 * it is set before the sheet is shown.
	 */
	MapObjectInterface currentSelectObject;
	boolean hasAttraction = false;
	Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wiki_destination_map_layout);

		// The launching intent must carry a WikiSection under this key, because the title and
		// marker code below use it with no null check.
		wikiSection = getIntent().getExtras().getParcelable("WikiSection");

		configToolBar();

		mMapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		moreButton = (ImageButton) findView(R.id.moreButton);

		setTitle(wikiSection.getTitle());

		mMapFragment.getMap().setUseDefaultLocationFirst(false);

		mMapFragment.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// add markers a little after the map has loaded
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Attractions are used whenever that list is non-empty, and hotels only
						// when it is null or empty, so the two never appear together.
						hasAttraction = (wikiSection.getAttractions() != null && wikiSection.getAttractions().size() > 0);
						if (hasAttraction) {
							addMarkers(wikiSection.getAttractions());
						} else {
							addHotelMarkers(wikiSection.getHotels());
						}
					}
				}, mapLoadDelayedTime);
			}
		});
		mMapFragment.getMap().setOnMarkerClickListener(new OnMarkerWrapClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning false keeps the map's default marker handling; the wrapper callback
				// below opens the info window.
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
				// A native map reports a raw Marker, so it is mapped back to its wrapper and sent
				// down the same path as a web map click.
				onWebInfoWindowClicked(mMapFragment.getMap().getMarkerWrap(marker));
			}

			@Override
			public void onWebInfoWindowClicked(MarkerWrap mw) {
				if (mw != null && mw.isInfoWindowClickable()) {
					// The tag is the Attraction or Hotel set when the marker was added, and both
					// are treated here as MapObjectInterface.
					currentSelectObject = (MapObjectInterface) mw.getTag();

					BottomSheet.Builder builder = new BottomSheet.Builder(WikiAttractionMapActivity.this);
					// Item id 300 is the value that case 300 below matches.
					builder.sheet(300, getString(R.string.location_on_map));

					builder.title("选择").listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
								case 200:
									if (currentSelectObject != null) {
										String url = "http://travelnotes.example/hotels/" + currentSelectObject.getId();
										ActivityController.openWebView(WikiAttractionMapActivity.this, url);
									}
									break;
								case 300:
									try {
										// Builds a geo: URI that queries lat,lng(name); for
										// example, a point at 31.2,121.4 named Bund gives
										// geo:0,0?q=31.2,121.4(Bund). If no app handles it,
										// startActivity throws and a toast is shown instead.
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="
												+ currentSelectObject.getLat() + "," + currentSelectObject.getLng() + "("
												+ currentSelectObject.getName() + ")"));
										startActivity(intent);
									} catch (Exception e) {
										ToastUtil.show(R.string.no_map_service);
									}
									break;
								default:
									break;
							}
						}
					}).show();
				}
			}
		});

		registerForContextMenu(moreButton);
	}

	/**
	 * Adds one marker for each attraction that has coordinates, then moves the camera to show
	 * them. It returns without touching the camera if the map or its view is missing, the list is
	 * null, a coordinate fails to parse, or no marker was added.
	 */
	private void addMarkers(List<Attraction> resources) {
		if (mMapFragment.getMap() == null || mMapFragment.getView() == null) return;
		if (resources == null) return;
		final LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
		// Counts every entry, including those skipped later for missing coordinates, so the
		// single-marker branches depend on the list size and not on the number of markers placed.
		final int totalCount = resources.size();
		try {
			for (int i = 0; i < totalCount; i++) {
				Attraction poi = resources.get(i);
				String lat = poi.getLat();
				String lng = poi.getLng();
				if (lat == null || lng == null) continue;
				double doubleLat = Double.parseDouble(lat);
				double doubleLng = Double.parseDouble(lng);
				LatLng latLng = new LatLng(doubleLat, doubleLng);
				MarkerOptionsWrap markerOptionsWrap = new MarkerOptionsWrap();
				MarkerOptions options = new MarkerOptions();
				options.position(latLng).title(poi.getName());
				// A native map takes a bitmap icon and the web map takes an icon path, so only one
				// of the two is set.
				if (mMapFragment.getMap().isMapNative()) {
					options.icon(BitmapDescriptorFactory.fromResource(MapUtils.getMapMarkerIconRes(
							Attraction.getDefaultType().toString(), poi.getAttractioType(), false)));
				} else {
					markerOptionsWrap.setWebIconPath(MapUtils.getMapGreenMarkerWebIconPath(
							Attraction.getDefaultType().toString(), poi.getAttractioType(), false));
				}
				markerOptionsWrap.setOptions(options);
				boundBuilder.include(latLng);
				MarkerWrap markerWrap = mMapFragment.getMap().addMarker(markerOptionsWrap);
				markerWrap.setInfoWindowClickable(true);
				markerWrap.setTag(poi);
				// With exactly one entry, its info window opens at once.
				if (totalCount == 1) mMapFragment.getMap().showInfoWindow(markerWrap);
			}
		} catch (Exception e) {
			// A parse failure, such as a latitude of "abc", stops the rest of the list; markers
			// already added stay, but the camera does not move.
			return;
		}

		final LatLngBounds bounds;
		try {
			// build() throws IllegalStateException when no point was included, for example when
			// every entry lacked coordinates.
			bounds = boundBuilder.build();
		} catch (IllegalStateException e) {
			return;
		}

		if (mMapFragment.getMap().isMapNative()) {
			final View view = mMapFragment.getView();
			// Until the view has a width, the fit waits for the first layout pass; if the observer
			// is no longer alive, nothing is scheduled and the camera stays put.
			if (view.getWidth() <= 0) {
				// wait for the map view to be laid out before fitting the camera
				if (view.getViewTreeObserver().isAlive()) {
					view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						@SuppressLint("NewApi")
						public void onGlobalLayout() {
							// The listener removes itself so the camera is fitted only once; the
							// older method name is used below API 16, where the newer one does not
							// exist.
							if (Build.VERSION.SDK_INT < 16)
								view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							else
								view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

							// Fits the bounds with a padding of 100, then overrides the zoom: 16
							// for a single entry, otherwise a level computed from the view size
							// and the bounds.
							mMapFragment.getMap().moveCameraPosition(bounds, 100);
							float zoomLevel;
							if (totalCount == 1)
								zoomLevel = getBoundsBestZoomLevel();
							else
								zoomLevel = getBoundsZoomLevel(bounds);

							mMapFragment.getMap().setCameraZoomLevel(zoomLevel);
						}
					});
				}
			} else {
				mMapFragment.getMap().moveCameraPosition(bounds, 100);
				float zoomLevel;
				if (totalCount == 1)
					zoomLevel = getBoundsBestZoomLevel();
				else
					zoomLevel = getBoundsZoomLevel(bounds);
				mMapFragment.getMap().setCameraZoomLevel(zoomLevel);
			}
		} else {
			// The web map only centers on the bounds and relies on the explicit zoom level that
			// follows.
			mMapFragment.getMap().moveCameraPosition(bounds.getCenter());
			float zoomLevel;
			if (totalCount == 1)
				zoomLevel = getBoundsBestZoomLevel();
			else
				zoomLevel = getBoundsZoomLevel(bounds);
			mMapFragment.getMap().setCameraZoomLevel(zoomLevel);
		}
	}

	/**
	 * The same steps as addMarkers, but for hotels; the icon type comes from the hotel's
	 * getDefaultType, while the first icon argument is still taken from Attraction.
	 */
	private void addHotelMarkers(List<Hotel> hotels) {
		if (mMapFragment.getMap() == null || mMapFragment.getView() == null) return;
		if (hotels == null) return;
		final LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
		final int totalCount = hotels.size();
		try {
			for (int i = 0; i < totalCount; i++) {
				Hotel poi = hotels.get(i);
				String lat = poi.getLat();
				String lng = poi.getLng();
				if (lat == null || lng == null) continue;
				double doubleLat = Double.parseDouble(lat);
				double doubleLng = Double.parseDouble(lng);
				LatLng latLng = new LatLng(doubleLat, doubleLng);
				MarkerOptionsWrap markerOptionsWrap = new MarkerOptionsWrap();
				MarkerOptions options = new MarkerOptions();
				options.position(latLng).title(poi.getName());
				if (mMapFragment.getMap().isMapNative()) {
					options.icon(BitmapDescriptorFactory.fromResource(MapUtils.getMapMarkerIconRes(
							Attraction.getDefaultType().toString(), poi.getDefaultType(), false)));
				} else {
					markerOptionsWrap.setWebIconPath(MapUtils.getMapGreenMarkerWebIconPath(Attraction.getDefaultType()
							.toString(), poi.getDefaultType(), false));
				}
				markerOptionsWrap.setOptions(options);
				boundBuilder.include(latLng);
				MarkerWrap markerWrap = mMapFragment.getMap().addMarker(markerOptionsWrap);
				markerWrap.setInfoWindowClickable(true);
				markerWrap.setTag(poi);
				if (totalCount == 1) mMapFragment.getMap().showInfoWindow(markerWrap);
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

		if (mMapFragment.getMap().isMapNative()) {
			final View view = mMapFragment.getView();
			if (view.getWidth() <= 0) {
				// wait for the map view to be laid out before fitting the camera
				if (view.getViewTreeObserver().isAlive()) {
					view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						@SuppressLint("NewApi")
						public void onGlobalLayout() {
							if (Build.VERSION.SDK_INT < 16)
								view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							else
								view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

							mMapFragment.getMap().moveCameraPosition(bounds, 100);
							float zoomLevel;
							if (totalCount == 1)
								zoomLevel = getBoundsBestZoomLevel();
							else
								zoomLevel = getBoundsZoomLevel(bounds);

							mMapFragment.getMap().setCameraZoomLevel(zoomLevel);
						}
					});
				}
			} else {
				mMapFragment.getMap().moveCameraPosition(bounds, 100);
				float zoomLevel;
				if (totalCount == 1)
					zoomLevel = getBoundsBestZoomLevel();
				else
					zoomLevel = getBoundsZoomLevel(bounds);
				mMapFragment.getMap().setCameraZoomLevel(zoomLevel);
			}
		} else {
			mMapFragment.getMap().moveCameraPosition(bounds.getCenter());
			float zoomLevel;
			if (totalCount == 1)
				zoomLevel = getBoundsBestZoomLevel();
			else
				zoomLevel = getBoundsZoomLevel(bounds);
			mMapFragment.getMap().setCameraZoomLevel(zoomLevel);
		}
	}

	/**
	 * Falls back to 12 when the fragment or its view is missing; otherwise asks MapUtils for a
	 * level that fits the bounds into the view's measured width and height.
	 */
	private float getBoundsZoomLevel(LatLngBounds bounds) {
		float zoomLevel = 12.0f;
		if (mMapFragment == null || mMapFragment.getView() == null) return zoomLevel;
		int mapHeight = mMapFragment.getView().getMeasuredHeight();
		int mapWidth = mMapFragment.getView().getMeasuredWidth();
		zoomLevel = MapUtils.getZoomLevelInSizeFromLatLngBounds(mapWidth, mapHeight, bounds);
		return zoomLevel;
	}

	/**
	 * A fixed close-in level for a single point: 16 when the view exists, 12 otherwise.
	 */
	private float getBoundsBestZoomLevel() {
		if (mMapFragment == null || mMapFragment.getView() == null) return 12.0f;
		return 16;
	}

}
