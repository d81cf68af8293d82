/*
 * Loads a destination's trip plan from the server and shows it as a flat RecyclerView list: each
 * PlanDay, then its PlanPoints, then a fake END day. Below the list sit footers listing up to
 * three invalid and three removed points. A map header is redrawn with numbered markers and a
 * polyline in list order. PlanNodeAdapter reports drags and removals through ItemDragCallBack; the
 * fragment then rebuilds the day list from the adapter content with getOutputData and re-renders
 * it with updateAdapter. EventBus events refetch the plan or replace the tips header.
 */
package com.bradalor.inspiration.fragment;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.manager.ActivityController;
import com.bradalor.inspiration.activities.manager.PlanManager;
import com.bradalor.inspiration.activities.plan.MyPlanActivity;
import com.bradalor.inspiration.adapter.V2.PlanNodeAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V2.DestinationPlans;
import com.bradalor.inspiration.model.V2.PlanDay;
import com.bradalor.inspiration.model.V2.PlanDestination;
import com.bradalor.inspiration.model.V2.PlanPoint;
import com.bradalor.inspiration.model.event.PlanAddPoint;
import com.bradalor.inspiration.model.event.PlanTipsUpdate;
import com.bradalor.inspiration.model.event.PlanUpdateEvent;
import com.bradalor.inspiration.ui.PlanFooterItem;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MapUtils;
import com.bradalor.inspiration.view.UIUtils;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperAdapter;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperViewHolder;
import com.bradalor.map.model.MarkerOptionsWrap;
import com.bradalor.map.ui.WebMapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlanFragment extends BaseFragment implements PlanNodeAdapter.ItemDragCallBack{
	/**
	 * Stays 0 when no destination argument is given; it keys the server request, the request tag,
	 * the event filters and every PlanManager call.
	 */
	private long destination_id;
	private Destination destination;
	private View newDayView;
	/**
	 * Set from each server response, so it is null until the first response arrives.
	 * removePointToCandidate appends to it. Both lists feed the footers and the two footer click
	 * handlers.
	 */
	private List<PlanPoint> removed_points;
	private List<PlanPoint> invalid_points;
	
	private PlanFooterItem wishFooterView;
	private PlanFooterItem candidateFooterView;

	private PlanNodeAdapter mAdapter;
	private WebMapView webMapView;

	private ItemTouchHelper mItemTouchHelper;

	private RecyclerView mRecyclerView;

	private View headerView;
	
	/**
	 * Re-read from the header height on each scroll event, so a header that changes size is
	 * followed.
	 */
	private float mapViewHeight;

	private MyPlanActivity myPlanActivity;
	/**
	 * Set only by the map load callback. Until then updateMap returns at once, and data that
	 * arrived earlier is drawn when the callback calls updateMap.
	 */
	private boolean mapLoaded;

	@Override
	public int getLayoutResId() {
		return R.layout.my_plan_fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// Requires arguments to be set; without a "destination" Parcelable the fields stay at
		// their defaults.
		destination = getArguments().getParcelable("destination");

		if (destination != null) {
			destination_id = destination.id;
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		myPlanActivity = (MyPlanActivity)getActivity();
		headerView = view.findViewById(R.id.mHeaderView);
		webMapView = (WebMapView) view.findViewById(R.id.webMapView);

		webMapView.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				mapLoaded = true;
				updateMap();
			}
		});
        
		mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);

		mAdapter = new PlanNodeAdapter(getActivity(), this, mRecyclerView);

        // The tips header is replaced, not added to, when a PlanTipsUpdate event arrives.
        mAdapter.addHeader(myPlanActivity.getTips());

		// Inflated once and re-added as the first footer each time updateAdapter rebuilds footers.
		newDayView = LayoutInflater.from(getContext()).inflate(R.layout.plan_map_end_item, null);
        mAdapter.addFooter(newDayView);

        wishFooterView = new PlanFooterItem(getContext());
        wishFooterView.getTitleView().setText("愿望清单");
        // Passes whatever invalid_points holds at click time, which is null before the first
        // response.
        wishFooterView.getTextViewInfo().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityController.openPlanWishActivity(getActivity(), destination_id, invalid_points);
			}
		});
        // Added now, but after the first response it stays only if its list is non-empty, because
        // updateAdapter clears and re-adds footers.
        mAdapter.addFooter(wishFooterView);

        candidateFooterView = new PlanFooterItem(getContext());
        candidateFooterView.getTitleView().setText("备选计划");
        candidateFooterView.getTextViewInfo().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityController.openCandidateActivity(getActivity(), destination_id, removed_points);
			}
		});
        mAdapter.addFooter(candidateFooterView);

		mRecyclerView.setAdapter(mAdapter);

		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(llm);

		// Drag moves and drops go through mAdapter as an ItemTouchHelperAdapter; see
		// PlanItemTouchHelperCallback.
		ItemTouchHelper.Callback callback = new PlanItemTouchHelperCallback(mAdapter);
		mItemTouchHelper = new ItemTouchHelper(callback);

		mItemTouchHelper.attachToRecyclerView(mRecyclerView);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Sum of -dy over all scroll events, so it is 0 at the top and grows negative as the
			// list scrolls down.
			private int overallYScroll = 0;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				overallYScroll -= dy;

				mapViewHeight = headerView.getHeight();
				// Pins the header once the list has scrolled past it. With a 300 px header, 120 px
				// of scroll gives translation -120, and 400 px gives -400 < -300, so the
				// translation is clamped at -300.
				if(overallYScroll < -mapViewHeight && mapViewHeight != ViewCompat.getTranslationY(headerView)){
					headerView.setTranslationY(-mapViewHeight);
				}else{
					headerView.setTranslationY(overallYScroll);
					LogUtils.d("HeaderView Y :" + String.valueOf(ViewCompat.getTranslationY(headerView)));
				}
			}
		});

		// The first load happens on view creation; later loads come from PlanUpdateEvent and
		// PlanAddPoint.
		getPlanPoints();
	}

    /**
     * The tag adds the destination id to the request name. The error listener is empty, so a
     * failed request leaves the shown plan as it was.
     */
    private void getPlanPoints() {
	    ObjectRequest<DestinationPlans> request = AppClientManager.getPlanByDestinationId(destination_id,
			    new Response.Listener<DestinationPlans>() {
				    @Override
				    public void onResponse(DestinationPlans response) {
					    fillData(response);
				    }
			    }, new ObjectRequest.ObjectErrorListener<DestinationPlans>() {
				    @Override
				    public void onRequestError(VolleyError error, boolean isHoldingCache) {
				    }
			    });

	    AppClientManager.addToRequestQueue(request, "getPlanByDestinationId" + destination_id);
    }

	private void fillData(DestinationPlans response) {
		// A null response is ignored, keeping the current content and lists.
		if (response == null) {
            return;
		}

		removed_points = response.removed_points;
		invalid_points = response.invalid_points;
		// Footers are rebuilt from the new lists, and syncPoints is false, so loaded data is not
		// sent back to PlanManager.
		updateAdapter(response.days, false, true, true);
	}
	
	// callbacks
	@Override
	public void syncPlan(int toPosition) {
	}

	@Override
	public void removePoint(PlanPoint point) {
		// The point argument is not read; the days come from what the adapter holds now, and
		// footers are left alone.
		updateAdapter(getOutputData(), false, false, false);
	}

	@Override
	public void removePointToCandidate(PlanPoint point) {
		// If no response has arrived yet, removed_points is null: the server call still runs but
		// the point is not recorded locally. Otherwise updateFooter true makes the candidate
		// footer list it.
		PlanManager.removePointToCandidate(destination_id, point.id);

		if (removed_points != null) {
			removed_points.add(point);
		}
		updateAdapter(getOutputData(), false, false, true);
	}

	/**
	 * Walks the content up to the fake END day and groups consecutive points with the same
	 * destination id, ignoring day boundaries. Points A(d1), B(d1), C(d2), D(d1) give [d1: A, B],
	 * [d2: C], [d1: D], so a destination that comes back later gets a second entry.
	 */
	@Override
	public void sortDestination(int dayIndex) {
		List<Object> days = mAdapter.getContent();
		int count = days.size();
		List<PlanDestination> planDestinations = new ArrayList<PlanDestination>();
		PlanDestination currentDestination = null;
		for (int i = 0; i < count; i++) {
			Object itemObject = days.get(i);
			if (itemObject instanceof PlanDay) {
				PlanDay currentDay = (PlanDay) itemObject;
				if (currentDay.isFake) {
                    break;
				}
			} else {
                PlanPoint planPoint = (PlanPoint) itemObject;
				if (currentDestination == null || currentDestination.destination.id != planPoint.inspiration_activity.destination.id) {
					currentDestination = new PlanDestination(planPoint.inspiration_activity.destination);
					planDestinations.add(currentDestination);
				}
				currentDestination.points.add(planPoint);
			}
		}

		ActivityController.openPlanDestinationActivity(getContext(), destination_id, planDestinations);
	}

	// private
	private List<PlanDay> getOutputData() {
		// Rebuilds days from the flat content: each PlanDay starts a day and takes the points
		// after it. This mutates the adapter's own PlanDay objects, giving each a new points list
		// and clearing isFake. Content must start with a PlanDay before any point; the assert only
		// checks this when assertions are on.
		List<Object> contents = mAdapter.getContent();
		int count = contents.size();
		List<PlanDay> outPutdays = new ArrayList<PlanDay>();
		PlanDay currentDay = null;
		for (int i = 0; i < count; i++) {
			Object itemObject = contents.get(i);
			if (itemObject instanceof PlanDay) {
				currentDay = (PlanDay) itemObject;
				currentDay.points = new ArrayList<PlanPoint>();
				currentDay.isFake = false;
				outPutdays.add(currentDay);
			} else {
				assert currentDay != null;
				currentDay.points.add((PlanPoint)itemObject);
			}
		}

		// Drops every day with no points. This also drops the trailing fake END day, since nothing
		// follows it. For content Day1, P1, Day2, END the result is just [Day1: P1].
		Iterator<PlanDay> iterator = outPutdays.iterator();
		while (iterator.hasNext()) {
			PlanDay day = iterator.next();
			if (day.points.size() == 0) {
				iterator.remove();
			}
		}

		return outPutdays;
	}

	private void updateAdapter(List<PlanDay> days, boolean syncPoints, boolean updateHeader, boolean updateFooter) {
		if (updateFooter) {
            // The new-day view always comes first; the wish and candidate footers follow only when
            // their lists are non-empty.
            mAdapter.clearFooterViews();
			mAdapter.addFooter(newDayView);
			
			if (invalid_points != null && invalid_points.size() > 0) {
				int size = invalid_points.size();
				// At most three topics are shown; five invalid points give three lines joined by
				// newlines.
				if (size > 3) {
					size = 3;
				}

				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < size; i++) {
					if (i != 0) {
						sb.append("\n");
					}

					sb.append(invalid_points.get(i).inspiration_activity.topic);
				}
				wishFooterView.getTextViewInfo().setText(sb.toString());
				mAdapter.addFooter(wishFooterView);
			}

			if (removed_points != null && removed_points.size() > 0) {
				int size = removed_points.size();
				if (size > 3) {
					size = 3;
				}

				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < size; i++) {
					if (i != 0) {
						sb.append("\n");
					}

					sb.append(removed_points.get(i).inspiration_activity.topic);
				}
				candidateFooterView.getTextViewInfo().setText(sb.toString());
				mAdapter.addFooter(candidateFooterView);
			}
		}

		// Flat list in display order: day, its points, the next day and so on, closed by the fake
		// END day.
		List<Object> contentList = new ArrayList<Object>();

		JSONArray idsArray = new JSONArray();
		int daySize = days.size();
		for (int i = 0; i < daySize; i++) {
            PlanDay day = days.get(i);
			// A set, so each destination name appears once in the title. Its join order follows
			// HashSet iteration, not point order.
			HashSet<String> destinationNames = new HashSet<String>();

			List<PlanPoint> points = day.points;
			contentList.add(day);
			JSONArray pointsIdArray = new JSONArray();
			int pointsSize = points.size();
			for (int j = 0; j < pointsSize; j++) {
				PlanPoint point = points.get(j);
				destinationNames.add(point.inspiration_activity.destination.name);
				// position is the index within its own day and restarts at 0 for each day.
				point.position = j;
				contentList.add(point);
				pointsIdArray.put(point.id);
			}

			StringBuilder dayTitleSB = new StringBuilder();
			// Numbering follows the list index, so after empty days are removed the numbers close
			// up. A first day with points in two destinations gets a title like "DAY1:" followed
			// by the two names joined by "-".
			dayTitleSB.append("DAY").append(i + 1).append(":").append(TextUtils.join("-", destinationNames));
			day.title = dayTitleSB.toString();


			// Builds one array of point ids per day, in order, e.g. [[4, 7], [9]].
			idsArray.put(pointsIdArray);
		}

		// add last fake day
		PlanDay planDay = new PlanDay();
		planDay.isFake = true;
		planDay.title = " - END -";
		contentList.add(planDay);

		mAdapter.setContentData(contentList);
		// Redraws the map from the content just set; this does nothing until the map has loaded.
		updateMap();

		// Sends {"destination_id": id, "days": idsArray} to PlanManager. A JSONException skips the
		// call. fillData, removePoint and removePointToCandidate all pass false here.
		if (syncPoints) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("destination_id", destination_id);
				jsonObject.put("days", idsArray);

				PlanManager.syncPoints(destination_id, jsonObject);
			} catch (JSONException e) {
			}
		}
	}

	private void updateMap() {
	    // Returns when the view is gone or the map has not loaded yet; the load callback calls
	    // this method again.
	    if (webMapView == null || !mapLoaded) {
		    return;
	    }
		webMapView.clear();
		PolylineOptions options = new PolylineOptions();
		options.color(0xFFF1685E);
		// The line is 2 dp wide on a native map and 2 raw pixels otherwise.
		options.width(TypedValue.applyDimension(webMapView.isMapNative() ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_PX, 2, getResources().getDisplayMetrics()));

		LatLngBounds.Builder builder = LatLngBounds.builder();
		// Counts the points placed so far and numbers the markers 1, 2, 3… in content order across
		// all days.
		int position = 0;
		int count = mAdapter.getContentCount();
		for (int i = 0; i < count; i++) {
			Object object = mAdapter.getContentItem(i);
			if (object instanceof PlanPoint) {
				PlanPoint point = (PlanPoint) object;
				// The point is placed at its activity's destination coordinates, so points in one
				// destination share a spot.
				LatLng latLng = new LatLng(point.inspiration_activity.destination.lat, point.inspiration_activity.destination.lng);
				options.add(latLng);
				builder.include(latLng);
				position++;
				MarkerOptionsWrap optionsWrap = new MarkerOptionsWrap();
				MarkerOptions markerOptions = new MarkerOptions();
				optionsWrap.setWebIconPath(MapUtils.getWebMarker(String.valueOf(position)));
				markerOptions.position(latLng).title(point.inspiration_activity.destination.name);
				optionsWrap.setOptions(markerOptions);
				webMapView.addMarker(optionsWrap);
			}
		}

		// build() requires at least one included point, so with no PlanPoint in the content the
		// camera and line are left as they are.
		if (position == 0) {
			return;
		}
		LatLngBounds bounds = builder.build();

		int widthpx = this.getResources().getDisplayMetrics().widthPixels;
		int heightpx = UIUtils.dpToPx(getActivity(), 100);
		// Picks a zoom at which the bounds fit the screen width by a 100 dp tall area.
		webMapView.setCameraZoomLevel((float) MapUtils.getZoomLevelInSizeFromLatLngBounds(widthpx, heightpx, bounds));

		// The polyline joins the points in list order, and the camera then centres on the middle
		// of the bounds.
		webMapView.addPolyline(options);
		webMapView.moveCameraPosition(bounds.getCenter());
	}

    /**
     * Drag-only callback: swipe flags are always 0. It keeps the first source position and the
     * latest target across a drag, and reports one onDrop when the item is released.
     */
    public class PlanItemTouchHelperCallback extends ItemTouchHelper.Callback {

		/**
		 * Visible (not active) alpha value for swiped item view.
		 */
		public static final float ALPHA_FULL = 1.0f;

		private final ItemTouchHelperAdapter mAdapter;
		/**
		 * Both are null between drags; mFrom is set at the first move step and mTo at each step.
		 */
		private Integer mFrom = null;
		private Integer mTo = null;

		public PlanItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
			mAdapter = adapter;
		}

		/**
		 * Returns {@code true} if ItemTouchHelper should start a drag and drop operation if an item is
		 * long pressed.
		 *
		 * @return True if ItemTouchHelper should start dragging an item when it is long pressed,
		 * false otherwise.
		 */
		@Override
		public boolean isLongPressDragEnabled() {
			return true;
		}

		/**
		 * Returns {@code true} if ItemTouchHelper should swipe an item when user swipes a pointer
		 * towards the left or right direction.
		 *
		 * @return True if ItemTouchHelper should start swiping an item when user swipes a pointer
		 * towards the left or right direction, false otherwise.
		 */
		@Override
		public boolean isItemViewSwipeEnabled() {
			return true;
		}

		/**
		 * Should return a composite flag which defines the enabled move directions in each axis.
		 *
		 * @see #makeMovementFlags(int, int)
		 * @see #makeFlag(int, int)
		 */
		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
			// Holders that cannot drag get no movement flags, so ItemTouchHelper neither drags nor
			// swipes them.
			if (!itemViewHolder.canDrag()) {
				return makeMovementFlags(0, 0);
			}
			// Drag is allowed in all four directions.
			final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
			final int swipeFlags = 0;
			return makeMovementFlags(dragFlags, swipeFlags);
		}

		@Override
		public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
			// The target holder decides if it accepts a drop before the default check runs.
			final ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) target;
			if (!itemViewHolder.canDropOver()) {
				return false;
			}
			return super.canDropOver(recyclerView, current, target);
		}

		/**
		 * Called when ItemTouchHelper wants to move the dragged item from its old position to
		 * the new position. Only items of the same view type can be swapped.
		 *
		 * @param recyclerView The RecyclerView to which ItemTouchHelper is attached to.
		 * @param viewHolder   The ViewHolder which is being dragged by the user.
		 * @param target       The ViewHolder over which the currently active item is being
		 *                     dragged.
		 * @return True if the {@code viewHolder} has been moved to the adapter position of
		 * {@code target}.
		 */
		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			// Moves between different view types are refused, so an item only swaps with items of
			// its own type.
			if (viewHolder.getItemViewType() != target.getItemViewType()) {
				return false;
			}

			// Only the first step sets mFrom. Dragging from 2 to 5 calls onItemMove(2,3), (3,4),
			// (4,5) and leaves mFrom 2, mTo 5 for onDrop.
			if (mFrom == null) {
				mFrom = viewHolder.getAdapterPosition();
			}
			mTo = target.getAdapterPosition();
			mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
			return true;
		}

		/**
		 * Called when a ViewHolder is swiped by the user.
		 *
		 * @param viewHolder The ViewHolder which has been swiped by the user.
		 * @param direction  The direction to which the ViewHolder is swiped.
		 */
		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
		}

		@Override
		public void onChildDraw(Canvas c, RecyclerView recyclerView,
		                        RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
			if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
				// Fade out the view as it is swiped out of the parent's bounds
				final float ALPHA_FULL = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
				viewHolder.itemView.setAlpha(ALPHA_FULL);
				viewHolder.itemView.setTranslationX(dX);
			} else {
				super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
						actionState, isCurrentlyActive);
			}
		}

		/**
		 * Called when the {@link RecyclerView.ViewHolder} changes the selected state in drag and
		 * drop mode.
		 *
		 * @param viewHolder  The new ViewHolder that is being swiped or dragged.
		 * @param actionState One of
		 *                    {@link ItemTouchHelper#ACTION_STATE_IDLE},
		 *                    {@link ItemTouchHelper#ACTION_STATE_SWIPE} or {@link
		 *                    ItemTouchHelper#ACTION_STATE_DRAG}.
		 */
		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			// We only want the active item to change
			if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
				if (viewHolder instanceof ItemTouchHelperViewHolder) {
					ItemTouchHelperViewHolder itemViewHolder =
							(ItemTouchHelperViewHolder) viewHolder;
					// Let the view holder know that this item is being moved or dragged
					ViewCompat.animate(viewHolder.itemView).scaleX(1.2f).scaleY(1.2f).setDuration(200).start();
					itemViewHolder.onItemSelected();
				}
			}

			super.onSelectedChanged(viewHolder, actionState);
		}

		/**
		 * Called when the {@link RecyclerView.ViewHolder} has been totally
		 * changed back to its original state.
		 *
		 * @param viewHolder The View that has been dropped.
		 */
		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);

			// Restores full opacity in case a swipe faded the view.
			viewHolder.itemView.setAlpha(ALPHA_FULL);

			if (viewHolder instanceof ItemTouchHelperViewHolder) {
				// Tell the view holder it's time to restore the idle state
				ItemTouchHelperViewHolder itemViewHolder =
						(ItemTouchHelperViewHolder) viewHolder;
				itemViewHolder.onItemClear();
				ViewCompat.animate(viewHolder.itemView).scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
				// onDrop fires only if at least one move happened; a long press with no move
				// leaves both values null. The reset readies the next drag.
				if (mFrom != null && mTo != null) {
					mAdapter.onDrop(mFrom, mTo);
					mFrom = null;
					mTo = null;
				}
			}
		}
	}


	/**
	 * Reloads the plan only for events about this fragment's destination.
	 */
	public void onEvent(PlanUpdateEvent event) {
        if (event.destination_id == destination_id) {
	        getPlanPoints();
        }
    }

	/**
	 * Same filter: an added point for this destination triggers a full reload.
	 */
	public void onEvent(PlanAddPoint event) {
		if (event.destination_id == destination_id) {
			getPlanPoints();
		}
	}

	public void onEvent(PlanTipsUpdate event) {
		// Ignored before the view exists; otherwise the tips header is swapped for the activity's
		// current tips.
		if (mAdapter != null && myPlanActivity != null) {
            mAdapter.clearHeaderViews();
			mAdapter.addHeader(myPlanActivity.getTips());
			mAdapter.notifyDataSetChanged();
		}
	}
}
