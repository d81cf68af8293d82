/*
 * Shows a destination's wiki in a single-page ViewPager. The Destination arrives as a parcelable
 * intent extra, onCreate sets the title and starts a network request for that destination's wiki
 * destinations, and the response or error callback installs SectionsPagerAdapter and hides the
 * loading view. The adapter picks the fragment in getItem from destination.wiki_destinations. The
 * activity registers on the default EventBus, so a BackToRootActivity event finishes it.
 */
package com.bradalor.inspiration.activities.v2.wiki;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.fragment.home.card.WikiCategoryFragment;
import com.bradalor.inspiration.fragment.wiki.WikiListFragment;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.event.BackToRootActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class WikiCategoryActivity extends BaseActivity {

    public static final String DESTINATION_EXTRA = "destination";

    public SectionsPagerAdapter mAdapter;
    public ViewPager mViewPager;
    private Destination destination;
    private View pre_loadingView;

    /**
     * Reads destination only when the extra is present; otherwise it stays null, and both the
     * title and the wiki request are skipped.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null && extras_.containsKey(DESTINATION_EXTRA)) {
            destination = (Destination) extras_.getParcelable(DESTINATION_EXTRA);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wiki_category_layout);
        configToolBar();
        EventBus.getDefault().register(this);
        // Must run before the title and request code below, which both read destination.
        injectExtras_();
        boolean needDisplaySuffix = getBooleanFromBundle("needDisplaySuffix");
        if (destination != null) {
            // needDisplaySuffix appends a fixed suffix to the destination name; false leaves the
            // bare name.
            setTitle(destination.name + (needDisplaySuffix ? "攻略" : ""));
        }

        pre_loadingView = (View) findView(R.id.pre_loadingView);
        mViewPager = (ViewPager) findView(R.id.viewPager);
        // The views are found before the request is made because both callbacks touch mViewPager
        // and pre_loadingView.
        requestWikiDestination();

    }

    private void requestWikiDestination() {
        if (destination != null) {
            AppClientManager.addToRequestQueue(AppClientManager.getWikiDestination(destination.id, new Response.Listener<Destination>() {
                @Override
                public void onResponse(Destination response) {
                    // Only wiki_destinations is copied from the response into the destination from
                    // the extra, keeping its other fields; the adapter is built afterwards so
                    // getItem sees the new list.
                    WikiCategoryActivity.this.destination.wiki_destinations = response.wiki_destinations;
                    mAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                    mViewPager.setAdapter(mAdapter);
                    pre_loadingView.setVisibility(View.GONE);
                }
            }, new ObjectRequest.ObjectErrorListener<Destination>() {
                @Override
                public void onRequestError(VolleyError error, boolean isFromCache) {
                    // On error an adapter is still installed if none exists, so the pager shows a
                    // page built from whatever wiki_destinations the extra already carried, or an
                    // empty BaseFragment when there are none.
                    if (mAdapter == null) {
                        mAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                        mViewPager.setAdapter(mAdapter);
                    }
                    pre_loadingView.setVisibility(View.GONE);
                }
            }), "getWikiDestinations");
        }
    }

    /**
     * EventBus delivers BackToRootActivity events to this onEvent method because the activity
     * registered in onCreate.
     */
    public void onEvent(BackToRootActivity event) {
        finish();
    }

    /**
     * getCount is fixed at 1, so only position 0 is ever requested.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i) {
                case 0:
                    // Example: three wiki destinations give a WikiListFragment over the whole
                    // list, one gives a WikiCategoryFragment for that single entry, and a null or
                    // empty list gives an empty BaseFragment.
                    if (destination != null && destination.wiki_destinations != null && destination.wiki_destinations.size() > 0) {
                        if (destination.wiki_destinations.size() > 1) {
                            Bundle args = new Bundle();
                            // The list is cast to a Parcelable ArrayList so it can travel in the
                            // fragment's arguments under the key wiki_destinations.
                            args.putParcelableArrayList("wiki_destinations", (ArrayList<? extends Parcelable>) destination.wiki_destinations);
                            fragment = WikiListFragment.newInstance(args);
                        } else {
                            Bundle args = new Bundle();
                            args.putParcelable("wiki_destination", destination.wiki_destinations.get(0));
                            fragment = WikiCategoryFragment.newInstance(args);
                        }
                    } else {
                        fragment = new BaseFragment();
                    }
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

}
