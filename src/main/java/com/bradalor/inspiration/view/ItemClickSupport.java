package com.bradalor.inspiration.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Item clicks for a RecyclerView, which has no OnItemClickListener of its own: each item view gets
 * a click listener as it is attached, and a click reports the item's adapter position.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    /**
     * One support per RecyclerView, so calling addTo again returns the same one.
     */
    private static final Map<RecyclerView, ItemClickSupport> SUPPORTS = new WeakHashMap<RecyclerView, ItemClickSupport>();

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener == null) {
                return;
            }
            int position = mRecyclerView.getChildAdapterPosition(v);
            // A view that is being removed has no position any more.
            if (position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
            }
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (mOnItemClickListener != null) {
                view.setOnClickListener(mOnClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
        mRecyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                SUPPORTS.put(mRecyclerView, ItemClickSupport.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                SUPPORTS.remove(mRecyclerView);
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = SUPPORTS.get(view);
        if (support == null) {
            support = new ItemClickSupport(view);
            SUPPORTS.put(view, support);
        }
        return support;
    }

    /**
     * Also sets the click listener on the item views already on screen.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            mRecyclerView.getChildAt(i).setOnClickListener(listener == null ? null : mOnClickListener);
        }
        return this;
    }
}
