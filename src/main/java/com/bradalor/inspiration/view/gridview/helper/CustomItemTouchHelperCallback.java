package com.bradalor.inspiration.view.gridview.helper;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.bradalor.inspiration.view.holder.BaseViewHolder;

/**
 * Drag and drop for a grid: a long press picks an item up and it moves in all four directions,
 * only over items of its own view type (so the add-photo cell stays last). Swiping is off. The
 * adapter reorders on each step through onItemMove, hears onStartDrag when an item is picked up,
 * onDrop with the first and last position of a drag that moved, and onMovedFinished when the drag
 * ends.
 */
public class CustomItemTouchHelperCallback extends CustomItemTouchHelper.Callback {

    public static final float ALPHA_FULL = 1.0f;
    private final ItemTouchHelperAdapter mAdapter;
    private Integer mFrom = null;
    private Integer mTo = null;

    public CustomItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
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

    /**
     * A holder that refuses dragging, or a BaseViewHolder with dragging off, gets no movement.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        boolean canDrag = true;
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            canDrag = ((ItemTouchHelperViewHolder) viewHolder).canDrag();
        }
        if (viewHolder instanceof BaseViewHolder) {
            canDrag = canDrag && ((BaseViewHolder) viewHolder).isDragEnabled();
        }
        if (!canDrag) {
            return makeMovementFlags(0, 0);
        }
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        if (target instanceof ItemTouchHelperViewHolder && !((ItemTouchHelperViewHolder) target).canDropOver()) {
            return false;
        }
        return super.canDropOver(recyclerView, current, target);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (mFrom == null) {
            mFrom = source.getAdapterPosition();
        }
        mTo = target.getAdapterPosition();
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The picked item grows to 1.2x; clearView scales it back.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            mAdapter.onStartDrag();
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ViewCompat.animate(viewHolder.itemView).scaleX(1.2f).scaleY(1.2f).setDuration(200).start();
                ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(ALPHA_FULL);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
            ViewCompat.animate(viewHolder.itemView).scaleX(1f).scaleY(1f).setDuration(200).start();
        }
        // A long press without a move reaches no onDrop.
        if (mFrom != null && mTo != null) {
            mAdapter.onDrop(mFrom, mTo);
        }
        mAdapter.onMovedFinished();
        mFrom = null;
        mTo = null;
    }
}
