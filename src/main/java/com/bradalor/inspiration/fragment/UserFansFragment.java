/*
 * Shows, page by page, the users that AppClientManager.getPeopleFollowings returns for the userId
 * argument, and opens a person's screen when a row is tapped. Paging state such as mPageIndex and
 * hasMoreData comes from RefreshFragment. The fragment registers with EventBus in onCreate and
 * calls firstLoad again whenever a UserProfileUpdate event arrives.
 */
package com.bradalor.inspiration.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.UserListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.RefreshFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.event.UserProfileUpdate;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UserFansFragment extends RefreshFragment implements AdapterView.OnItemClickListener {
    boolean otherUser;
    long userId;

    UserListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Arguments are read in onCreate so that userId is set before onViewCreated calls
        // firstLoad.
        otherUser = getBooleanFromBundle("otherUser");
        userId = getLongFromBundle("userId");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new UserListAdapter(getActivity(), null);
        getListView().setAdapter(mAdapter);
        getListView().setOnItemClickListener(this);
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
        getListView().setDivider(null);
        firstLoad();
    }

    @Override
    public void loadData() {

        // Page 1 replaces the list and later pages append to it. More data is offered only when a
        // full page of DEFAULT_LOAD_ITEM_COUNT items arrives. The page index advances only on
        // success, so after an error the next load retries the same page.
        ObjectArrayRequest<UserModel> request = AppClientManager.getPeopleFollowings(userId, mPageIndex, new ObjectArrayRequest.ObjectArrayListener<UserModel>() {
            @Override
            public void onResponse(final List<UserModel> response) {
                if (mPageIndex == 1) {
                    mAdapter.setContents(response);
                } else {
                    mAdapter.addAll(response);
                }
                mAdapter.notifyDataSetChanged();
                hasMoreData = response != null && response.size() == DEFAULT_LOAD_ITEM_COUNT;
                loadDataComplete(hasMoreData);
                mPageIndex++;
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<UserModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean isCacheResponse) {
                loadDataComplete(false);
            }
        });
        AppClientManager.addToRequestQueue(request, "getMyFollowings");


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used directly as the adapter index, which holds only while the
        // list has no header views.
        UserModel item = mAdapter.getItem(position);
        ActivityController.openPeopleActivity(getActivity(), item.id);
    }

    /**
     * A profile change reloads from the first page so the list reflects it.
     */
    public void onEvent(UserProfileUpdate object) {
        firstLoad();
    }
}
