/*
 * Hosts two fragments in turn: the trip list built from the current user's stored trips, and,
 * after a tap, that trip's notes loaded from the server. The picking limits travel from the
 * activity's extras through the list fragment's arguments into a fresh bundle for the detail
 * fragment, which hands them to its adapter. When the user confirms, the detail fragment posts the
 * chosen note ids and then CYJNoteSelected over EventBus. The activity, registered in onCreate,
 * finishes on the second event.
 */
package com.bradalor.inspiration.activities.user.trip;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.CYJTripDetailAdapter;
import com.bradalor.inspiration.adapter.CtripTripListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.CYJNode;
import com.bradalor.inspiration.model.V1.CYJUserModel;
import com.bradalor.inspiration.model.V1.Trip;
import com.bradalor.inspiration.model.event.CYJNoteEvent;
import com.bradalor.inspiration.model.event.CYJNoteSelected;
import com.bradalor.inspiration.utils.DateUtils;
import com.bradalor.inspiration.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/**
 * 文件描述：
 * 从蝉游记添加：the trips of the bound 蝉游记 account. Tapping one shows its notes day by day;
 * the notes picked there are posted as a CYJNoteEvent for the trip being written.
 */
public class CYJTripListActivity extends BaseToolBarActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的蝉游记");
        // Registering is what lets EventBus deliver CYJNoteSelected to onEvent below; it finds the
        // handler by name.
        EventBus.getDefault().register(this);
        // The extras become the list fragment's arguments, which is where current_count and
        // max_count are read from on a tap.
        replaceFragment(TripListFragment.newInstance(getIntent().getExtras()));
    }

    /**
     * Posted by the notes screen after its CYJNoteEvent, which closes this screen too.
     */
    public void onEvent(CYJNoteSelected event) {
        finish();
    }

    /**
     * The trips stored with the bound account. Tapping one opens its notes with the counts
     * forwarded.
     */
    public static class TripListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
        private TripListAdapter mAdapter;

        public static TripListFragment newInstance(Bundle bundle) {
            TripListFragment fragment = new TripListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_cyj_trip_list, container, false);
            ListView listView = (ListView) view.findViewById(R.id.listView);
            CYJUserModel user = MyApplication.getInstance().getCurrentUser();
            // With no current user the adapter gets null instead of a trip list.
            mAdapter = new TripListAdapter(getActivity(), user != null ? user.trips : null);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(this);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Trip trip = mAdapter.getItem(position);
            Bundle bundle = new Bundle();
            // remoteId is the id getTripNodes later sends to the server.
            bundle.putLong("tripId", trip.remoteId);
            // The counts are copied from this fragment's arguments because the detail fragment
            // gets only this new bundle.
            bundle.putInt("current_count", getIntFromBundle("current_count"));
            bundle.putInt("max_count", getIntFromBundle("max_count"));
            // Added to the back stack, so Back returns to the trip list instead of leaving the
            // activity.
            getFragmentManager().beginTransaction().replace(R.id.frag_container, TripDetailFragment.newInstance(bundle))
                    .addToBackStack(null).commit();
        }
    }

    static class TripListAdapter extends AbstractListAdapter<Trip> {

        public TripListAdapter(Context context, List<Trip> content) {
            super(context, content);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Trip item = getItem(position);
            // Each row is built by the shared getRowView helper from the trip's name and start
            // date, reusing convertView.
            return CtripTripListAdapter.getRowView(mInflater, convertView, item.name, item.startDate);
        }
    }

    /**
     * One trip's notes, a section per day. Photos can be picked up to max_count, counting the
     * current_count already in the trip; notes without a photo add their text.
     */
    public static class TripDetailFragment extends BaseFragment {
        private CYJTripDetailAdapter mAdapter;
        private ListView mListView;

        public static TripDetailFragment newInstance(Bundle bundle) {
            TripDetailFragment fragment = new TripDetailFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_cyj_trip_detail, container, false);
            // onCreateView only inflates; the adapter and the request wait for onViewCreated.
            mListView = (ListView) view.findViewById(R.id.listView);
            return view;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mAdapter = new CYJTripDetailAdapter(getActivity());
            // The limits go into the adapter before it is attached and before any notes load.
            mAdapter.current_count = getIntFromBundle("current_count");
            mAdapter.max_count = getIntFromBundle("max_count");
            mListView.setAdapter(mAdapter);
            // Without this the fragment's onCreateOptionsMenu is not called and the confirm item
            // never appears.
            setHasOptionsMenu(true);
            // Runs last because its response writes into mAdapter, which must exist by then.
            getTripNodes();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_sure_select, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == R.id.upload) {
                // ids holds what the adapter records as picked. With none, only a toast is shown
                // and no event is posted.
                if (mAdapter.ids.size() == 0) {
                    ToastUtil.show("未选择游记内容");
                } else {
                    // The notes go first, then CYJTripListActivity closes on CYJNoteSelected.
                    EventBus.getDefault().post(new CYJNoteEvent(mAdapter.ids));
                    EventBus.getDefault().post(new CYJNoteSelected());
                }
            }
            // Every item, the confirm one included, falls through to the superclass result.
            return super.onOptionsItemSelected(item);
        }

        private void getTripNodes() {
            // Both callbacks hide the loading view, so it does not stay up after a failure.
            showLoadingView();
            AppClientManager.addToRequestQueue(AppClientManager.getCYJTripNodes(getLongFromBundle("tripId"), new ObjectArrayRequest.ObjectArrayListener<CYJNode>() {
                @Override
                public void onResponse(List<CYJNode> nodes) {
                    hiddenLoadingView();
                    // A null list skips the conversion but is still handed to the adapter.
                    if (nodes != null) {
                        // A day's date becomes the time of its photos, so the trip takes the date
                        // of its earliest day.
                        for (CYJNode node : nodes) {
                            Date date = DateUtils.stringtoDate(node.trip_day_date, "yyyy-MM-dd");
                            // The day's date in milliseconds since the epoch. When stringtoDate
                            // returns null, the token is 0.
                            node.dataToken = date != null ? date.getTime() : 0;
                        }
                    }
                    mAdapter.setContents(nodes);
                    // notifyDataSetChanged makes the ListView redraw from the new contents.
                    mAdapter.notifyDataSetChanged();
                }
            }, new ObjectArrayRequest.ObjectArrayErrorListener<CYJNode>() {
                @Override
                public void onRequestError(VolleyError error, boolean fromCache) {
                    // On error only the loading view is hidden; the list stays as it was.
                    hiddenLoadingView();
                }
            }), "getCYJTripNodes");
        }
    }
}
