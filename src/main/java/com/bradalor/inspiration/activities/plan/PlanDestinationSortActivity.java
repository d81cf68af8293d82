/*
 * Shows the plan's destinations from the launching intent as a list the user can reorder, either
 * by long-press dragging or by a toolbar action that reorders them by shortest hop from the first
 * destination. The activity's destinations field is the shared state: the adapter reads it
 * directly, drags swap entries in it, and the auto-sort replaces it. After either kind of reorder,
 * sync sends each destination's point ids in the new order to PlanManager.sortDestination and sets
 * a flag, so pressing back later posts a PlanUpdateEvent. The touch-helper callback records the
 * first source and last target position of a drag, and calls the adapter's onDrop from clearView
 * once both are recorded.
 */
package com.bradalor.inspiration.activities.plan;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.manager.PlanManager;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.model.V2.PlanDestination;
import com.bradalor.inspiration.model.V2.PlanPoint;
import com.bradalor.inspiration.model.event.PlanUpdateEvent;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperAdapter;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperViewHolder;
import com.bradalor.map.ui.LatLngUtils;
import com.cocosw.bottomsheet.BottomSheet;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanDestinationSortActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private PointListAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Read from the launch bundle and used three ways: as the sortDestination argument, inside the
     * JSON body, and as the PlanUpdateEvent payload.
     */
    private long destination_id;
    /**
     * The adapter has no copy of its own, so in-place swaps and the wholesale replacement in
     * autoSortDestinations both show up after a notify call.
     */
    private List<PlanDestination> destinations;
    TextView menuButton;
    /**
     * Set by sync; onBackPressed posts the update event only when it is true.
     */
    private boolean sorted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_candidate_plan);
        configToolBar();
        setTitle("城市排序");
        destination_id = getLongFromBundle("destination_id");
        // The intent must carry extras, because getExtras() returns null otherwise; a missing
        // "destinations" list leaves the field null, and getItemCount then reports zero rows.
        destinations = getIntent().getExtras().getParcelableArrayList("destinations");
        mRecyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        mAdapter = new PointListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The callback gets the adapter so that drag moves reach onItemMove and the end of a drag
        // reaches onDrop.
        ItemTouchHelper.Callback callback =
                new PlanItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

    }


    /**
     * Inflates the action view once and caches it in menuButton, so every onCreateOptionsMenu call
     * reuses the same view and click listener.
     */
    private TextView getMenuButton() {
        if (menuButton == null) {
            menuButton = (TextView) getLayoutInflater().inflate(
                    R.layout.menu_textview, null);
            menuButton.setText("优化路线");
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomSheet.Builder builder = new BottomSheet.Builder(PlanDestinationSortActivity.this);
                    // The sheet listener ignores which item was tapped, so choosing any sheet
                    // entry runs the auto-sort.
                    builder.sheet(100, "按最短路线排序");
                    builder.title("排序").listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            autoSortDestinations();
                        }
                    }).show();
                }
            });

        }
        return menuButton;
    }

    /**
     * Three-way comparison used by the sort's comparator, e.g. 1200 against 800 gives 1. If either
     * value is NaN, neither test holds and the result is 1.
     */
    private int compareDistance(double l1, double l2) {
        int result;
        if (l1 < l2) {
            result = -1;
        } else if (l1 == l2) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    }

    // Greedy nearest-neighbour ordering starting from the first destination
    private void autoSortDestinations() {
        // The first destination stays fixed as the route's start. remove(0) throws on an empty
        // list, so this needs at least one destination.
        final List<PlanDestination> sortedList = new ArrayList<>();
        sortedList.add(destinations.remove(0));
        while (destinations.size() > 0) {
            // Each round re-sorts the remaining destinations by straight-line distance from the
            // last chosen one, so the head of the list is the nearest. Example: starting at A with
            // B 5 km and C 2 km away, C is taken next, and B is then measured from C. The
            // comparator reads the last element of sortedList, which does not change during a
            // single sort.
            Collections.sort(destinations, new Comparator<PlanDestination>() {
                public int compare(PlanDestination lhs, PlanDestination rhs) {
                    PlanDestination lastDestination = sortedList.get(sortedList.size() - 1);
                    double l1 = LatLngUtils.gps2m(lastDestination.destination.lat, lastDestination.destination.lng, lhs.destination.lat, lhs.destination.lng);
                    double l2 = LatLngUtils.gps2m(lastDestination.destination.lat, lastDestination.destination.lng, rhs.destination.lat, rhs.destination.lng);
                    return compareDistance(l1, l2);
                }
            });
            sortedList.add(destinations.remove(0));
        }
        // The adapter reads this field, so notifyDataSetChanged shows the new order; sync then
        // sends it.
        destinations = sortedList;
        mAdapter.notifyDataSetChanged();
        sync();
        ToastUtil.show("城市已重新排序");
    }

    /**
     * Builds "days" as one inner array per destination, in display order, each holding that
     * destination's point ids. Example: X with points 5 and 7, then Y with point 9, gives
     * [[5,7],[9]].
     */
    public void sync() {
        JSONArray pointsIds = new JSONArray();
        for (PlanDestination planDestination : destinations) {
            JSONArray ids = new JSONArray();
            for (PlanPoint point : planDestination.points) {
                ids.put(point.id);
            }
            pointsIds.put(ids);
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("destination_id", destination_id);
            jsonObject.put("days", pointsIds);
            PlanManager.sortDestination(destination_id, jsonObject);
        } catch (JSONException e) {
        }
        // Set even when building the JSON threw and sortDestination was skipped.
        sorted = true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clicks land on the action view's own listener built in getMenuButton.
        MenuItem menuItem = menu.add(Menu.NONE, 100, 1, null).setActionView(
                getMenuButton());
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Binds the activity's destinations list and receives the move and drop callbacks from
     * PlanItemTouchHelperCallback.
     */
    public class PointListAdapter extends RecyclerView.Adapter<PointListAdapter.ItemViewHolder>
            implements ItemTouchHelperAdapter {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_candidate_item, parent, false));
        }


        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // getItem returns null for position 0, so the first row shows no distance part.
            PlanDestination preDestination = getItem(position - 1);
            PlanDestination planDestination = destinations.get(position);
            holder.titleView.setText(planDestination.destination.name);
            StringBuilder sb = new StringBuilder();
            if (preDestination != null) {
                // The gps2m result is divided by 1000 and truncated by the int cast, e.g. 2750
                // becomes 2.
                int dis = (int) (LatLngUtils.gps2m(preDestination.destination.lat,
                        preDestination.destination.lng, planDestination.destination.lat, planDestination.destination.lng) / 1000d);
                sb.append("距离").append(preDestination.destination.name).append(getString(R.string.plan_destination_distance, dis)).append(" · ");
            }
            sb.append(String.format("%d条旅行计划", planDestination.points.size()));
            holder.detailView.setText(sb.toString());
        }

        public PlanDestination getItem(int position) {
            // Bounds-checked lookup that returns null instead of throwing, which onBindViewHolder
            // relies on for the first row.
            return destinations != null && position >= 0 && position < destinations.size() ? destinations.get(position) : null;
        }

        @Override
        public int getItemCount() {
            return destinations == null ? 0 : destinations.size();
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Each call swaps exactly two entries. When a drag passes row by row, the moves arrive
            // as 0→1 and then 1→2, which carries item 0 to index 2 and shifts the others up.
            Collections.swap(destinations, fromPosition, toPosition);
            // This only animates the move; rows keep the distance text from their old neighbours
            // until onDrop rebinds everything.
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

            public TextView titleView, detailView;
            public View addView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
                detailView = (TextView) itemView.findViewById(R.id.detail);
                addView = itemView.findViewById(R.id.contentMore);
                // The more button is hidden on this screen; rows here are only dragged.
                addView.setVisibility(View.GONE);
            }

            @Override
            public void onItemSelected() {

            }

            @Override
            public void onItemClear() {
            }

            @Override
            public boolean canDrag() {
                return true;
            }

            @Override
            public boolean canDropOver() {
                return true;
            }
        }

        @Override
        public void onMovedFinished() {
        }

        @Override
        public void onStartDrag() {

        }

        @Override
        public void onDrop(Integer mFrom, Integer mTo) {
            // A full rebind refreshes every row's "distance from previous" text for the new order,
            // and sync then sends the order.
            notifyDataSetChanged();
            sync();
        }
    }

    @Override
    public void onBackPressed() {
        // Listeners are only told about the plan change when a reorder has been synced.
        if (sorted) {
            EventBus.getDefault().post(new PlanUpdateEvent(destination_id));
        }
        super.onBackPressed();
    }


    public class PlanItemTouchHelperCallback extends ItemTouchHelper.Callback {

        public static final float ALPHA_FULL = 1.0f;

        private final ItemTouchHelperAdapter mAdapter;


        /**
         * mFrom keeps the position where the drag started; mTo keeps the latest target. Together
         * they gate onDrop in clearView.
         */
        private Integer mFrom = null;
        private Integer mTo = null;

        public PlanItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drags may go in all four directions; swipe flags are zero, matching
            // isItemViewSwipeEnabled returning false.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            return super.canDropOver(recyclerView, current, target);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Moves between different view types are refused; the adapter here creates only one
            // kind of row.
            if (source.getItemViewType() != target.getItemViewType()) {
                return false;
            }
            // Only the first onMove of a drag sets mFrom, so it keeps the original start while mTo
            // follows each new target.
            if (mFrom == null) {
                mFrom = source.getAdapterPosition();
            }
            mTo = target.getAdapterPosition();
            // Notify the adapter of the move
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            // Notify the adapter of the dismissal
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            } else {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // We only want the active item to change
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    // Let the view holder know that this item is being moved or dragged
                    ItemTouchHelperViewHolder itemViewHolder =
                            (ItemTouchHelperViewHolder) viewHolder;
                    // Grows the picked-up row to 1.2 times its size over 200 ms; clearView shrinks
                    // it back.
                    ViewCompat.animate(viewHolder.itemView).scaleX(1.2f).scaleY(1.2f).setDuration(200).start();
                    itemViewHolder.onItemSelected();
                }
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Resets any alpha a swipe may have changed before the holder is reused.
            viewHolder.itemView.setAlpha(ALPHA_FULL);

            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                // Tell the view holder it's time to restore the idle state
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
                ViewCompat.animate(viewHolder.itemView).scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
                // onDrop is called only once a move has recorded both positions, so a long press
                // without a move triggers no rebind or sync.
                if (mFrom != null && mTo != null) {
                    mAdapter.onDrop(mFrom, mTo);
                }

            }
        }

    }
}
