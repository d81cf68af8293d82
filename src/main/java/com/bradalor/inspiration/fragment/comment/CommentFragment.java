/*
 * Shows a paged list of comments for one target, given by a type string and an id in the fragment
 * arguments. The arguments are read in onCreate, so that by onViewCreated the adapter can be given
 * the target id and told whether the stored current user owns it. loadData then fetches pages by
 * mPageIndex, replacing the list on page 1 and appending after that. Taps are forwarded to an
 * OnItemTouchCallBack, and addItem lets the host insert a new comment at a chosen position.
 */
package com.bradalor.inspiration.fragment.comment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.CommentAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.RefreshFragment;
import com.bradalor.inspiration.model.V1.CommentModel;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;

import java.util.List;

public class CommentFragment extends RefreshFragment implements AdapterView.OnItemClickListener {

    /**
     * Target type sent with every page request; stays null when the argument is absent.
     */
    public String commentType;

    public long commentID;

    /**
     * Owner of the commented item, compared with the stored user id; it is 0 when the argument is
     * missing.
     */
    public long fromuserId;

    public CommentAdapter mAdapter;

    public OnItemTouchCallBack getListener() {
        return listener;
    }

    public void setListener(OnItemTouchCallBack listener) {
        this.listener = listener;
    }

    /**
     * Receives tapped comments; it must be set through setListener before any row is clicked,
     * because onItemClick calls it directly.
     */
    private OnItemTouchCallBack listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectFragmentArguments();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new CommentAdapter(getActivity(),null);
        mAdapter.tripId = commentID;
        // The flag is true only when fromuserId equals the id held by SharedSqliteUtils, for
        // example when both are 42.
        mAdapter.setIsCurrentUserTrip(fromuserId == SharedSqliteUtils.getCYUserId());
        getListView().setAdapter(mAdapter);
        getListView().setOnItemClickListener(this);
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));

        firstLoad();
    }

    // Reads the comment target and owner from the fragment arguments, when present
    private void injectFragmentArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("comment_type")) {
                commentType = args.getString("comment_type");
            }
            if (args.containsKey("comment_id")) {
                commentID = args.getLong("comment_id");
            }
            if (args.containsKey("fromuserId")) {
                fromuserId = args.getLong("fromuserId");
            }
        }
    }

    @Override
    public void loadData() {
        ObjectArrayRequest<CommentModel> objectArrayRequest = AppClientManager.getComments(commentID,commentType,mPageIndex,new ObjectArrayRequest.ObjectArrayListener<CommentModel>() {
            @Override
            public void onResponse(List<CommentModel> response) {
                if (mPageIndex == 1) {
                    mAdapter.setContents(response);
                } else {
                    mAdapter.addAll(response);
                }
                // Another page is expected only when this page holds exactly
                // DEFAULT_LOAD_ITEM_COUNT items; a null, shorter or longer page ends paging.
                hasMoreData = response == null || response.size() != DEFAULT_LOAD_ITEM_COUNT ? false : true;
                loadDataComplete(hasMoreData);
                mAdapter.notifyDataSetChanged();
                // The index is raised only on success, so a failed request retries the same page.
                mPageIndex++;
            }
        },new ObjectArrayRequest.ObjectArrayErrorListener<CommentModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean cacheDelivered) {
                loadDataComplete(false);
            }
        });
        AppClientManager.addToRequestQueue(objectArrayRequest,"getComments");
    }


    /**
     * Does nothing before onViewCreated has built the adapter. The scroll to the top is posted so
     * that it runs after the list has laid out the new row.
     */
    public void addItem(int position,CommentModel newComment) {
        if (mAdapter != null) {
            mAdapter.addItem(position,newComment);
            mAdapter.notifyDataSetChanged();
            getListView().post(new Runnable() {
                @Override public void run() {
                    getListView().setSelection(0);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommentModel entity = mAdapter.getItem(position);
            // Rows with no backing comment are ignored.
            if (entity == null) {
                return;
            }
            getListener().onItemTouched(entity);
            if (entity.user.id == 2L) {}
    }

    public interface OnItemTouchCallBack {
        void onItemTouched(CommentModel entity);
    }
}
