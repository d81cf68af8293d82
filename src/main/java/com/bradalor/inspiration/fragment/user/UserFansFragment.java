/*
 * Shows a paged, refreshable list of users from the getMyFollowings request and opens a person's
 * page when a row is tapped. RefreshFragment drives loading through firstLoad and loadData. This
 * class fills the adapter and advances mPageIndex after each successful page. Each successful page
 * also posts the adapter's running row count as a FansCount event, and a UserProfileUpdate event
 * reloads the list through firstLoad.
 */
package com.bradalor.inspiration.fragment.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activitys.manager.ActivityController;
import com.bradalor.inspiration.adapter.UserListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.RefreshFragment;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.event.FansCount;
import com.bradalor.inspiration.model.event.UserProfileUpdate;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UserFansFragment extends RefreshFragment implements AdapterView.OnItemClickListener {

    UserListAdapter mAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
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
        // Requests page mPageIndex and queues the request under the "getMyFollowings" tag.
        AppClientManager.addToRequestQueue(AppClientManager.getMyFollowings(mPageIndex, new ObjectArrayRequest.ObjectArrayListener<UserModel>() {
            @Override
            public void onResponse(List<UserModel> response) {
                // Page 1 replaces the adapter contents, which covers refresh and the reload after
                // a profile update; any later page is appended.
                if (mPageIndex == 1) {
                    mAdapter.setContents(response);
                } else {
                    mAdapter.addAll(response);
                }
                mAdapter.notifyDataSetChanged();
                // Only a full page of 50 rows counts as a sign that more may follow. For example,
                // 50 rows keeps paging on, while 37 rows or a null response ends it.
                hasMoreData = response != null && response.size() == 50;
                loadDataComplete(hasMoreData);

                // The posted count is the number of rows loaded so far, not a server total. For
                // example, after two full pages it posts 100.
                EventBus.getDefault().post(new FansCount(mAdapter.getCount()));

                // The index grows only on success, so a failed page is requested again with the
                // same index on the next load.
                mPageIndex++;
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<UserModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean isLoadFromCacheSuccess) {
                // Any error ends loading and reports no more data, whether or not the cache load
                // succeeded.
                loadDataComplete(false);
            }
        }), "getMyFollowings");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        UserModel item = mAdapter.getItem(position);
        ActivityController.openPeopleActivity(getActivity(), item.id);
    }

    public void onEvent(UserProfileUpdate event) {
        firstLoad();
    }
}
