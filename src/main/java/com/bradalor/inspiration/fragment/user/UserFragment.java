package com.bradalor.inspiration.fragment.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.fragment.user.useractivity.GridModelTripFragment;
import com.bradalor.inspiration.fragment.user.useractivity.UserActivityListModelFragment;
import com.bradalor.inspiration.fragment.user.useractivity.UserActivityTextModelFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.event.MessageProfileUpdate;
import com.bradalor.inspiration.model.event.UserProfileUpdate;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;
import com.bradalor.inspiration.view.imageview.RatioImageView;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

public class UserFragment extends BaseFragment {

    private UserModel mUserModel;
    private int padding;
    private SectionsPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private FrameLayout headerViewLayout;
    private View userIndicatorLayout;

    public static final int[] ICONS = new int[]{
            R.drawable.user_tab_trip_indicator_list,
            R.drawable.user_tab_trip_indicator_grid,
            R.drawable.user_tab_trip_indicator_text
    };
    private CircleImageView mUserImageView;
    private RatioImageView bgImageView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's lifetime so the onEvent methods below refresh the profile
        // when update events are posted.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_user_layout, container, false);

        padding = getActivity().getResources().getDimensionPixelSize(R.dimen.view_touch_delegate);
        bgImageView = findView(rootView, R.id.bgImageView);
        mUserImageView = findView(rootView, R.id.userImageView);
        headerViewLayout = (FrameLayout) rootView.findViewById(R.id.topView);
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        userIndicatorLayout = rootView.findViewById(R.id.user_indicator_layout);

        ScrollableLayout scrollableLayout = findView(rootView, R.id.scrollable_layout);
        // Limits how far the header collapses, for example a 1080 px wide screen gives 1080 / 1.6
        // = 675 px.
        scrollableLayout.setMaxScrollY((int) (DeviceInfoUtil.getScreenWidth(getActivity()) / 1.6));
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                // The header scroll defers to the visible page, so it only moves when that page
                // can or cannot scroll in the given direction.
                return mAdapter.canScrollVertically(mViewPager.getCurrentItem(), direction);
            }
        });
        scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                float tabsTranslationY;
                // Tabs stay still until the header is fully collapsed, then follow the overshoot
                // to stay pinned. For example, maxY 675 and y 700 gives 25.
                if (y < maxY) {
                    tabsTranslationY = 0;
                } else {
                    tabsTranslationY = y - maxY;
                }
                userIndicatorLayout.setTranslationY(tabsTranslationY);
                // The header moves at half speed. Integer division truncates, so y 301 gives 150.
                headerViewLayout.setTranslationY(y / 2);
            }
        });
        return rootView;
    }

    /**
     * Unchecked cast. A wrong target type fails with ClassCastException where the result is
     * assigned.
     */
    protected <V> V findView(View view, @IdRes int id) {
        return (V) view.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUserImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityController.openEditUserInfoActivity(getActivity(), mUserModel, true);
            }
        });

        mAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // With only three pages, a limit of 3 keeps every page's fragment alive.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MobclickAgentUtil.onEvent("switch_to_activities_list", String.valueOf(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setupWithViewPager creates tabs from the adapter count. Any missing tab is added here so
        // each icon has a tab.
        for (int i = 0; i < ICONS.length; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab == null) {
                tab = mTabLayout.newTab();
                mTabLayout.addTab(tab);
            }
            tab.setIcon(ICONS[i]);
        }

        updateUserInfo();
    }

    /**
     * Each call starts a new unread request, and each successful one schedules its own follow-up
     * poll.
     */
    private void updateUserInfo() {
        getUserProfiles();
        getUnReadCount();
    }

    private void getUserProfiles() {
        ObjectRequest<UserModel> objectRequest = AppClientManager.getMyProfiles(new Response.Listener<UserModel>() {
            @Override
            public void onResponse(UserModel response) {
                fillData(response);
            }
        },new ObjectRequest.ObjectErrorListener<UserModel>() {
            @Override
            public void onRequestError(VolleyError volleyError, boolean hasCache) {

            }
        });
        AppClientManager.addToRequestQueue(objectRequest,"getMyProfiles");
    }

    private void getUnReadCount(){
        // Polling stops once the user is logged out, because no request is made.
        if(!UserManager.getInstance().isLogined()) return;
        JsonObjectRequest request = AppClientManager.doRequest(Request.Method.GET,"i/unread.json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getInt throws if any of the four keys is missing. Since rescheduling happens
                    // only after a full parse, a missing key or a failed request ends the polling
                    // chain.
                    int count = response.getInt("likes")+response.getInt("follows")+response.getInt("systems")+response.getInt("comments");
                    // poll again in three minutes
                    mHandler.postDelayed(runnable,3*60*1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppClientManager.addToRequestQueue(request,"unread.json");
    }
    /**
     * Bound to the thread that built the fragment. The runnable re-runs getUnReadCount every
     * 180000 ms.
     */
    Handler mHandler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getUnReadCount();
        }
    };

    private void fillData(UserModel response) {
        // The response can arrive after the fragment is detached. Nothing is stored or displayed
        // in that case.
        if (!isAdded()) return;
        mUserModel = response;
        SharedSqliteUtils.addCYUserId(mUserModel.id);
        ImageLoaderUtils.displayPic(mUserModel.photoUrl, mUserImageView, R.drawable.avtar_placeholder_big);
        ImageLoaderUtils.displayPic(mUserModel.headerPhoto.url, bgImageView);
        switch (mUserModel.gender) {
            default:
                break;
        }
    }

    class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Pages are built once here. getItem always returns these same instances, which
         * canScrollVertically also queries.
         */
        private final List<BaseFragment> mFragments = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragments.add(new UserActivityListModelFragment());
            mFragments.add(new GridModelTripFragment());
            mFragments.add(new UserActivityTextModelFragment());
        }

        @Override
        public BaseFragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Page count follows ICONS, so ICONS must not be longer than mFragments or getItem
            // fails with IndexOutOfBoundsException.
            return ICONS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are given, so tabs show only the icons set in onViewCreated.
            return null;
        }

        boolean canScrollVertically(int position, int direction) {
            return getItem(position).canScrollVertically(direction);
        }
    }

    /**
     * Refreshes both the profile and the unread poll when the event is posted.
     */
    public void onEvent(MessageProfileUpdate success) {
        updateUserInfo();
    }
    public void onEvent(UserProfileUpdate event) {
        updateUserInfo();
    }
}
