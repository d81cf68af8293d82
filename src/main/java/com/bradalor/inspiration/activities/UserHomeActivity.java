/*
 * Shows the signed-in user's profile header above a three-tab pager of their trips. It loads the
 * profile with a Volley request on creation and again whenever a profile or message update event
 * arrives on the EventBus. A ScrollableLayout collapses the header by up to maxScrollY, and its
 * scroll listener fades the toolbar background in, fades and shifts the header, moves the tab
 * strip and allows pull-to-refresh only at the top. The pager's page listener keeps mRefreshLayout
 * pointing at the current page's refresh view. Tapping the cover starts a photo picker whose
 * result is shown at once and handed to the upload manager.
 */
package com.bradalor.inspiration.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.fragment.user.useractivity.GridModelTripFragment;
import com.bradalor.inspiration.fragment.user.useractivity.UserActivityListModelFragment;
import com.bradalor.inspiration.fragment.user.useractivity.UserActivityTextModelFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.PhotoUploadManager;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.event.LoginStateChanged;
import com.bradalor.inspiration.model.event.MessageProfileUpdate;
import com.bradalor.inspiration.model.event.UserProfileUpdate;
import com.bradalor.inspiration.picker.PhotoBucketActivity;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;
import com.bradalor.inspiration.view.CustomRefreshLayout;
import com.bradalor.inspiration.view.UIUtils;
import com.bradalor.inspiration.view.imageview.RatioImageView;
import com.cocosw.bottomsheet.BottomSheet;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

public class UserHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Last profile delivered to fillData; it is null until the first response, and onClick and
     * onActivityResult do nothing while it is null.
     */
    private UserModel mUserModel;

    private Toolbar mToolbar;
    public ActionBar mActionBar;
    /**
     * Tab icons in page order; the length also sets the pager's page count and the number of tabs
     * set up in initView, so it must match the three fragments built in SectionsPagerAdapter.
     */
    public static final int[] ICONS = new int[] {
            R.drawable.user_tab_trip_indicator_list,
            R.drawable.user_tab_trip_indicator_grid,
            R.drawable.user_tab_trip_indicator_text
    };
    public Drawable mActionBarBackgroundDrawable;
    /**
     * Attached to the background drawable only on API 16 and below (see initActionBar); each
     * invalidation of the drawable sets it again as the action bar background so the change is
     * redrawn.
     */
    private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            mActionBar.setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    };
    /**
     * Collapse distance in pixels: header height (screen width / 1.6) minus action bar height,
     * e.g. a 1080 px wide screen with a 168 px bar gives 675 − 168 = 507.
     */
    private int maxScrollY;
    private RatioImageView maskImageView;
    private FrameLayout headerViewLayout;
    private SectionsPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private View userIndicatorLayout;
    private TextView tvUserName;
    private TextView tvFollowView;
    private TextView tvFansView;
    private ImageView genderView;
    private ImageView v_indicator_view;
    private CircleImageView mUserImageView;
    private RatioImageView bgImageView;
    public static final int REQUEST_CODE_PICK = 100;

    /**
     * Unchecked generic cast over findViewById so callers assign to any view type directly; a
     * wrong target type fails with ClassCastException at the assignment.
     */
    @Override
    protected <V> V findView(@IdRes int resId) {
        return (V) findViewById(resId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.layout_user_home_act);

        double multiplier = 1.6;
        // Must be computed before initView, which passes it to the ScrollableLayout.
        maxScrollY = (int) (DeviceInfoUtil.getScreenWidth(this) / multiplier) - UIUtils.calculateActionBarSize(this);
        initView();
    }

    /**
     * Gives the action bar the toolbar_bg drawable at alpha 0, so the bar starts transparent and
     * only the scroll listener makes it visible; initView calls this right after installing the
     * toolbar so the drawable goes onto that bar.
     */
    public void initActionBar() {
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.toolbar_bg);
            mActionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);
            // Older platforms need a callback to redraw the action bar background
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
            }
            mActionBarBackgroundDrawable.setAlpha(0);
        }
    }

    private void initView() {
        mToolbar = findView(R.id.mToolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.default_back_icon);
        }
        initActionBar();
        getSupportActionBar().setTitle("我的游记");
        bgImageView = findView(R.id.bgImageView);
        mUserImageView = findView(R.id.userImageView);
        maskImageView = findView(R.id.maskImageView);
        headerViewLayout = findView(R.id.topView);
        mViewPager = findView(R.id.view_pager);
        mTabLayout = findView(R.id.sliding_tabs);
        userIndicatorLayout = findView(R.id.user_indicator_layout);

        tvUserName = findView(R.id.tvUserName);
        tvFollowView = findView(R.id.tvFollowView);
        tvFansView = findView(R.id.tvFansView);
        v_indicator_view = findView(R.id.v_indicator_view);

        genderView = findView(R.id.genderView);

        tvFansView.setOnClickListener(this);
        tvFollowView.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        mUserImageView.setOnClickListener(this);

        // Only the from_local sheet item acts: it starts the picker with multi-pick disabled under
        // REQUEST_CODE_PICK, and the result comes back in onActivityResult.
        bgImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottomSheet.Builder(UserHomeActivity.this).sheet(R.menu.menu_bg_photo).title("更换封面图").listener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.from_local:
                                Intent intent = new Intent(UserHomeActivity.this, PhotoBucketActivity.class);
                                Bundle b = new Bundle();
                                intent.putExtra("EXTRA_MEDIA_MULTI_PICK_ENABLE", false);
                                intent.putExtras(b);
                                startActivityForResult(intent, REQUEST_CODE_PICK);
                                break;
                        }
                    }
                }).show();
            }
        });

        final ScrollableLayout scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        scrollableLayout.setMaxScrollY(maxScrollY);
        // Lets the outer layout ask whether the current page's fragment can still scroll in the
        // given direction before deciding to move the header instead.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                return mAdapter.canScrollVertically(mViewPager.getCurrentItem(), direction);
            }
        });
        scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {

                // Zero while y is below maxY; otherwise the overshoot y − maxY, e.g. y = 507 with
                // maxY = 507 gives 0.
                float tabsTranslationY;
                if (y < maxY) {
                    tabsTranslationY = 0;
                } else {
                    tabsTranslationY = y - maxY;
                }
                // Refresh is allowed only when the header is fully expanded (y == 0);
                // mRefreshLayout stays null until a page is selected, and this step is skipped
                // until then.
                if (mRefreshLayout != null) {
                    mRefreshLayout.setEnabled(y == 0);
                }
                // Alpha grows linearly from 0 at y = 0 to 255 at y = maxY, e.g. 253 of 507 gives
                // 127; multiplying by 1.0 forces floating division, since integer division would
                // give 0 for every y below maxY.
                int newAlpha = (int) ((y / (maxY * 1.0)) * 255);
                if (mActionBarBackgroundDrawable != null) {
                    mActionBarBackgroundDrawable.setAlpha(newAlpha);
                }
                LogUtils.d(String.format("%d____%d_____%d", y, oldY, maxY));
                userIndicatorLayout.setTranslationY(tabsTranslationY);
                // The header fades opposite to the toolbar (alpha 127 gives about 0.5) and moves
                // down by half the scroll, e.g. y = 200 shifts it 100 px; y / 2 is integer
                // division, so odd values round down.
                headerViewLayout.setAlpha((255 - newAlpha) / 255f);
                headerViewLayout.setTranslationY(y / 2);
            }
        });
        mAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // With three pages a limit of 3 keeps every page attached, so switching tabs does not
        // rebuild the fragments.
        mViewPager.setOffscreenPageLimit(3);
        // setupWithViewPager creates tabs from the adapter, which gives no titles; the loop below
        // then sets the icons, adding a tab only if none exists at that index.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // instantiateItem returns the fragment already added for that position or creates
                // it (the adapter override also stores it in mFragments); its refresh layout is
                // cached for the scroll listener.
                PagerAdapter pagerAdapter = mViewPager.getAdapter();
                FragmentPagerAdapter mPagerAdapter = (FragmentPagerAdapter) pagerAdapter;
                Fragment itemFragment = (Fragment) mPagerAdapter.instantiateItem(mViewPager, position);
                if (itemFragment != null) {
                    mRefreshLayout = (CustomRefreshLayout) itemFragment.getView().findViewById(R.id.mSwipeLayout);
                }
                // Analytics event carrying the page index as text.
                MobclickAgentUtil.onEvent("switch_to_activities_list", String.valueOf(position));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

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
     * Single refresh entry point, used by initView and by both update events.
     */
    private void updateUserInfo() {
        getUserProfiles();
    }

    /**
     * Asynchronous: fillData runs later from the response listener, after initView has returned.
     * The error listener is empty, so on failure the views and mUserModel keep whatever they held
     * before.
     */
    private void getUserProfiles() {
        AppClientManager.addToRequestQueue(AppClientManager.getMyProfiles(new Response.Listener<UserModel>() {
            @Override
            public void onResponse(UserModel response) {
                fillData(response);
            }
        }, new ObjectRequest.ObjectErrorListener<UserModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean cacheDelivered) {

            }
        }), "getMyProfiles");

    }

    /**
     * Stores the model, records the user id through SharedSqliteUtils and fills the header. Gender
     * 0 selects gender_w and 1 selects gender_m; any other value leaves genderIcon at 0 and hides
     * the view. v_indicator_view shows only for level 3 or more, and the mask image appears only
     * once data has arrived.
     */
    private void fillData(UserModel response) {
        mUserModel = response;
        SharedSqliteUtils.addCYUserId(mUserModel.id);
        tvUserName.setText(mUserModel.name);
        tvFollowView.setText(String.format("%d关注", mUserModel.followings_count));
        tvFansView.setText(String.format("%d粉丝", mUserModel.followers_count));

        ImageLoaderUtils.displayPic(mUserModel.photoUrl, mUserImageView, R.drawable.avtar_placeholder_big);
        ImageLoaderUtils.displayPic(mUserModel.headerPhoto.url, bgImageView);
        int genderIcon = 0;
        switch (mUserModel.gender) {
            case 0:
                genderIcon = R.drawable.gender_w;
                break;
            case 1:
                genderIcon = R.drawable.gender_m;
                break;
        }
        if (genderIcon > 0) {
            genderView.setBackgroundResource(genderIcon);
            genderView.setVisibility(View.VISIBLE);
        } else {
            genderView.setVisibility(View.GONE);
        }
        v_indicator_view.setVisibility(mUserModel.level >= 3 ? View.VISIBLE : View.GONE);

        maskImageView.setVisibility(View.VISIBLE);
    }

    public void onEvent(MessageProfileUpdate success) {
        updateUserInfo();
    }

    public void onEvent(UserProfileUpdate event) {
        updateUserInfo();
    }

    /**
     * Closes only when the change leaves the user logged out; a change to logged in keeps the
     * screen open.
     */
    public void onEvent(LoginStateChanged event) {
        if (!UserManager.getInstance().isLogined()) {
            finish();
        }
    }

    /**
     * Ignored until a profile has loaded, since every target needs mUserModel. Avatar and name
     * both open profile editing; the follow count opens list type 0 and the fans count type 1, and
     * the same number goes into the analytics event.
     */
    @Override
    public void onClick(View v) {
        if (mUserModel != null) {
            switch (v.getId()) {
                case R.id.userImageView:
                case R.id.tvUserName:
                    ActivityController.openEditUserInfoActivity(this, mUserModel, true);
                    break;
                case R.id.tvFollowView:
                    ActivityController.openUserFansActivity(this, 0, mUserModel.id);
                    MobclickAgentUtil.onEvent("clicked_my_friends", "0");
                    break;
                case R.id.tvFansView:
                    ActivityController.openUserFansActivity(this, 1, mUserModel.id);
                    MobclickAgentUtil.onEvent("clicked_my_friends", "1");
                    break;
            }
        }
    }

    /**
     * One fragment per tab, created in ICONS order. The instantiateItem override replaces each
     * list entry with the fragment the FragmentManager actually returns, so after a recreation
     * (when restored fragments are reused and getItem is not called) canScrollVertically queries
     * the attached instance rather than an unused one from the constructor.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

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
            // Taken from ICONS; it must equal the three fragments in mFragments, or getItem would
            // throw IndexOutOfBoundsException.
            return ICONS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Null titles leave the tabs without text; initView gives them icons instead.
            return null;
        }

        boolean canScrollVertically(int position, int direction) {
            BaseFragment fragment = getItem(position);
            return fragment.canScrollVertically(direction);
        }
    }

    /**
     * Refresh view of the selected page; assigned in onPageSelected and toggled by the scroll
     * listener.
     */
    private CustomRefreshLayout mRefreshLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful pick that carries RESULT_DATA and only once a profile is
        // loaded, because the new URL is written into mUserModel.headerPhoto. The first photo is
        // shown at once from its original URL and then uploaded for the user id under the
        // "UserHeaderPhoto" tag; an empty list changes nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK && data != null && data.hasExtra("RESULT_DATA")
                && mUserModel != null) {
            ArrayList<Photo> selectedArray = (ArrayList<Photo>) data.getExtras().get("RESULT_DATA");
            if (selectedArray != null && selectedArray.size() > 0) {
                Photo photo = selectedArray.get(0);
                mUserModel.headerPhoto.url = photo.originalUrl;
                ImageLoaderUtils.displayPic(mUserModel.headerPhoto.url, bgImageView);
                PhotoUploadManager.getInstance().autoUploadPhoto(mUserModel.id, photo.originalUrl, "UserHeaderPhoto");
            }
        }
    }

    /**
     * Closes when a BackToRootActivity event is posted, like the other activities registered for
     * it.
     */
    public void onEvent(BackToRootActivity event) {
        finish();
    }

}
