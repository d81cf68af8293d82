/*
 * The home screen hosts four icon-only pages in a ViewPager and keeps the pager, the tab strip and
 * the floating create button in step through the shared currentSelectIndex. onCreate requests
 * runtime permissions, stores the last known location, starts push, update and login services,
 * then builds the tabs and their listeners. Swiping, tab selection, a tab click and a
 * BackToRootActivity event each set currentSelectIndex and call autoScrollPager. That call moves
 * pager and tabs to the index, shows the button only on the first page and logs an analytics
 * event. On the first page, dispatchTouchEvent also shows or hides the button as the finger drags
 * down or up.
 */
package com.bradalor.inspiration;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.fragment.home.HomeUserActivityFragment;
import com.bradalor.inspiration.fragment.home.HomeWishFragment;
import com.bradalor.inspiration.fragment.home.card.HomeDestinationFragment;
import com.bradalor.inspiration.fragment.home.my.HomeUserFragment;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.event.TripListUpdate;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import ctrip.business.login.CTLoginManager;
import ctrip.foundation.util.EncodeUtil;

import de.greenrobot.event.EventBus;

public class HomeActivity extends BaseActivity {


    /**
     * One drawable per tab in page order; its length also sets the adapter's page count, so a new
     * page needs both an icon here and a case in getItem.
     */
    public final static int[] ICONS = {R.drawable.home_tab_indicator_trip, R.drawable.home_tab_indicator_destination,
            R.drawable.home_tab_indicator_wish, R.drawable.home_tab_indicator_user};
    /**
     * Requested together on Android 6.0 and later; the platform prompts only for the dangerous
     * permissions in this list.
     */
    private static final String[] PERMS_ALL = {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CONTROL_LOCATION_UPDATES, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_SETTINGS, Manifest.permission.RECEIVE_BOOT_COMPLETED};
    @InjectView(R.id.tabLayout)
    TabLayout mTabLayout;
    @InjectView(R.id.viewPager)
    ViewPager mViewPager;
    @InjectView(R.id.fab_button)
    FloatingActionButton fabButton;
    private SectionsPagerAdapter mPagerAdapter;
    /**
     * Page index shared by the pager, the tabs and the touch handler; 0 is the trip page, the only
     * page where the button shows.
     */
    private int currentSelectIndex = 0;
    /**
     * Touch slop in pixels, set in onCreate; a vertical move shorter than this between two move
     * events leaves the button alone.
     */
    private int MAX_DISTANCE;
    /**
     * Y of the previous touch on the first page, updated on down and on each move.
     */
    private float mLastY = 0;

    /**
     * 动态获取权限
     */
    @SuppressLint("NewApi")
    private void getPermissionsFromUser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 100 tags the result callback; before Android 6.0 the manifest
            // permissions are granted at install, so nothing is asked.
            requestPermissions(PERMS_ALL, 100);

        }
    }

    /**
     * Keeps the platform's last known location for the nearby parts of the destinations tab
     * (latitude, longitude and "lat,lng"); nothing is kept without the location permission.
     */
    private void saveLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // Keeps the newest fix among enabled providers by comparing getTime; a fix stamped
            // 2000 replaces one stamped 1000.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the lookup throws; nothing is stored and earlier saved
            // values stay.
            return;
        }
        // When no provider has a fix, previously stored coordinates remain unchanged.
        if (location != null) {
            getSharedPrefHelper().applyString(R.string.latitude, String.valueOf(location.getLatitude()));
            getSharedPrefHelper().applyString(R.string.longitude, String.valueOf(location.getLongitude()));
            getSharedPrefHelper().applyString(R.string.user_location, location.getLatitude() + "," + location.getLongitude());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengUpdateAgent.update(this);

        //EventBus注册
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        // Read before any touch can arrive, since dispatchTouchEvent compares drags against it.
        MAX_DISTANCE = ViewConfiguration.get(this).getScaledTouchSlop();
        getPermissionsFromUser();
        // Runs right after the asynchronous permission request, so on a first launch the
        // permission may not be granted yet and the SecurityException path stores nothing.
        saveLastKnownLocation();
        MyApplication.getPhotoUploadToken();
        // Views are bound only here, so every listener set below must come after this call or
        // mViewPager, mTabLayout and fabButton are still null.
        ButterKnife.inject(this);
        if (DeviceInfoUtil.checkIfCPUNotX86()){
            EncodeUtil.setInfo(true, this);
            initCtripLoginService();
            // Whether the signed-in user has Ctrip trips to import into a new trip.
            UserManager.getInstance().doRequestTripTravels();
        }
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        mPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // With four pages, a limit of three keeps every page fragment alive while switching.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // autoScrollPager then sets the same page and tab again; the pager ignores a move
                // to its current page and the tab layout reports it only as a reselect, so the two
                // listeners do not trigger each other endlessly.
                currentSelectIndex = position;
                autoScrollPager();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentSelectIndex = tab.getPosition();
                autoScrollPager();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Tabs are added in ICONS order, so tab i and pager page i match.
        for (int i = 0; i < ICONS.length; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            mTabLayout.addTab(tab);
            tab.setIcon(ICONS[i]);
        }
        try {
            // Treats the tab layout's first child as the strip holding one view per tab; if that
            // cast or lookup fails, the catch skips all custom click handlers.
            LinearLayout mTabStrip = (LinearLayout) mTabLayout.getChildAt(0);
            // The fixed count of 4 equals ICONS.length; an extra icon would get no handler here.
            for (int i = 0; i < 4; i++) {
                View tabView = mTabStrip.getChildAt(i);
                final int finalI = i;
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //如果当前点击的是旅程界面，则更新
                        LogUtils.d(String.valueOf(finalI));
                        // A tap on the trip tab while already on it posts TripListUpdate to the
                        // trip list's subscribers; any other tap only switches page.
                        if (currentSelectIndex == 0 && finalI == 0) {
                            EventBus.getDefault().post(new TripListUpdate());
                        }
                        currentSelectIndex = finalI;
                        autoScrollPager();
                    }
                });
            }
        } catch (Exception e) {

        }


        //fab按钮，点击跳转创建界面
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creation opens only when checkAuthorization passes; id 0 and the source label
                // travel in the model to the create screen.
                if (ActivityController.checkAuthorization(HomeActivity.this)) {
                    UserActivityModel uam = new UserActivityModel();
                    uam.id = 0L;
                    uam.fromView = "首页";
                    ActivityController.openCreateTripActivity(HomeActivity.this, uam);
                }
            }
        });

        String device_token = UmengRegistrar.getRegistrationId(HomeActivity.this);
        // The push registration id can still be empty on a first launch; then neither storing it
        // nor device registration happens in this run.
        if (!StringUtil.emptyOrNull(device_token)) {
            SharedSqliteUtils.addUmengToken(device_token);
            MyApplication.getInstance().registDeviceUsers();
        }

        // Handled after all views and listeners exist, so notification data can move to a page.
        loadNotificationData(getIntent());
        if(!NetWorkManager.isNetworkValid(MyApplication.getInstance())){
            ToastUtil.show(R.string.network_error);
        }
    }

    /**
     * Applies currentSelectIndex to pager, tabs and button in one place; getTabAt returns null
     * outside 0 to 3, so callers must keep the index in that range.
     */
    private void autoScrollPager() {
        mViewPager.setCurrentItem(currentSelectIndex);
        mTabLayout.getTabAt(currentSelectIndex).select();
        fabButton.setVisibility(currentSelectIndex == 0 ? View.VISIBLE : View.GONE);
        // Logs the page index as text, e.g. "1" for the destinations page.
        MobclickAgentUtil.onEvent("home_tab", String.valueOf(currentSelectIndex));
    }

    /**
     * 在旅行列表的时候，当手指滑动的时候显示和隐藏FAB按钮
     */

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Sees each touch before any child does, and only on the trip page; the event is still
        // passed on below, so the list keeps scrolling.
        if (currentSelectIndex == 0) {
            int action = event.getAction();
            float currentY = 0;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentY = event.getY();
                    float offsetY = currentY - mLastY;
                    // With a slop of 16, a move from y 300 to 320 gives +20 and shows the button;
                    // 300 to 290 gives -10, within slop, so nothing changes.
                    if (Math.abs(offsetY) > MAX_DISTANCE) {
                        if (offsetY > MAX_DISTANCE) {
                            fabButton.setVisibility(View.VISIBLE);
                        } else if (offsetY < -MAX_DISTANCE) {
                            fabButton.setVisibility(View.GONE);
                        }
                    }
                    // Advanced on every move, so each check compares consecutive move events, not
                    // the distance from touch-down; a slow drag may never exceed the slop.
                    mLastY = currentY;
                    break;
            }
        }

        return super.dispatchTouchEvent(event);
    }


    /**
     * EventBus回调
     */
    public void onEvent(BackToRootActivity event) {
        if (this == null)
            return;
        // Any posted BackToRootActivity returns the screen to the trip page; the subscription
        // starts with the EventBus registration in onCreate.
        currentSelectIndex = 0;
        autoScrollPager();
    }

    /**
     * FragmentPagerAdapter asks getItem only when the fragment manager holds no fragment for a
     * position yet, so each page is built once and then reused.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new HomeUserActivityFragment();
                    break;
                case 1:
                    fragment = new HomeDestinationFragment();
                    break;
                case 2:
                    fragment = new HomeWishFragment();
                    break;
                case 3:
                    fragment = new HomeUserFragment();
                    break;
            }
            // Positions above 3 yield null; getCount ties the range to ICONS.length, so the switch
            // and the array must grow together.
            return fragment;
        }

        @Override
        public int getCount() {
            return ICONS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles, as the tabs show icons only.
            return null;
        }
    }


}
