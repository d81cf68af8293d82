/*
 * Shows another user's profile page: a header with avatar, name, follow and fan counts, gender and
 * level badges, above three tabbed fragments that each receive the same user id. Scrolling the
 * ScrollableLayout fades the toolbar in, fades and shifts the header, and pins the tab strip once
 * the header has scrolled away. The profile is fetched once on creation, and fillUserInfo stores
 * it in mUserModel, which every click handler checks before acting. For users other than the
 * logged-in one, a toolbar button toggles follow state optimistically, sends the request, and
 * reverts the label if the request fails.
 */
package com.bradalor.inspiration.activities.user;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.fragment.user.useractivity.PeopleGridModelTripFragment;
import com.bradalor.inspiration.fragment.user.useractivity.PeopleUserActivityListModelFragment;
import com.bradalor.inspiration.fragment.user.useractivity.PeopleUserActivityTextModelFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.event.FollowEvent;
import com.bradalor.inspiration.model.event.UserProfileUpdate;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.view.CustomRefreshLayout;
import com.bradalor.inspiration.view.UIUtils;
import com.bradalor.inspiration.view.imageview.RatioImageView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

/**
 * The activity is its own click listener, but only for the follow-count and fan-count views.
 */
public class PeopleActivity extends BaseActivity implements View.OnClickListener{
    public static final String USER_ID = "USER_ID";

	private ViewPager mViewPager;
	private SectionsPagerAdapter mAdapter;
	private CustomRefreshLayout mRefreshLayout;
    private TabLayout mTabLayout;
	/**
	 * Read from the launching bundle before initView, because the pager adapter's constructor
	 * copies it into each fragment's arguments.
	 */
	private long user_id;
    private CircleImageView mUserImageView;
    private TextView tvUserName;
    private TextView tvFollowView;
    private TextView tvFansView;
    private ImageView v_indicator_view;
    private ImageView genderView;
    private RatioImageView maskImageView;
    private RatioImageView bgImageView;
    private FrameLayout headerViewLayout;
    private View userIndicatorLayout;

    public ActionBar mActionBar;
    public Drawable mActionBarBackgroundDrawable;
    private Toolbar mToolbar;
    /**
     * Null until the profile request succeeds, so click handlers and the options menu ignore input
     * until then.
     */
    private UserModel mUserModel;

	/**
	 * The collapsible header height: the screen width divided by 1.6, minus the action bar height.
	 * With a 1080 px screen and a 168 px bar this is 675 - 168 = 507.
	 */
	private int maxScrollY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, since the adapter built there reads user_id.
		user_id = getLongFromBundle(USER_ID);
		setContentView(R.layout.layout_user_home_act);
		// Computed before initView, which passes it to the ScrollableLayout.
		maxScrollY = (int) (DeviceInfoUtil.getScreenWidth(PeopleActivity.this) / 1.6) - UIUtils.calculateActionBarSize(this);
		initView();
	}

    public void initActionBar() {
        this.mActionBar = getSupportActionBar();
        if (this.mActionBar != null) {
            this.mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.toolbar_bg);
            this.mActionBar.setBackgroundDrawable(this.mActionBarBackgroundDrawable);
            // On these API levels the action bar is not redrawn when its background drawable
            // changes, so mDrawableCallback re-sets the background on each invalidation. This lets
            // setAlpha changes show up.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                this.mActionBarBackgroundDrawable.setCallback(this.mDrawableCallback);
            }
            // The toolbar starts fully transparent over the header, and the scroll listener raises
            // its alpha.
            this.mActionBarBackgroundDrawable.setAlpha(0);
        }
    }

	/**
	 * Tab icons in page order. Their count also sets the adapter's page count and the number of
	 * tabs.
	 */
	public static final int[] ICONS = new int[]{
		R.drawable.user_tab_trip_indicator_list,
		R.drawable.user_tab_trip_indicator_grid,
		R.drawable.user_tab_trip_indicator_text,
	};

    /**
     * Generic wrapper that casts the found view to whatever type the caller assigns it to, so no
     * cast is checked here.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected <V> V findView(@IdRes int id) {
        return (V) findViewById(id);
    }

    /**
     * Each invalidation hands the drawable back to the action bar so the new alpha is drawn.
     */
    private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
        public void invalidateDrawable(Drawable who) {
            PeopleActivity.this.mActionBar.setBackgroundDrawable(who);
        }

        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    };

	private void initView() {
        this.mToolbar = (Toolbar) findView(R.id.mToolbar);
        if (this.mToolbar != null) {
            setSupportActionBar(this.mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.default_back_icon);
        }
        initActionBar();
        getSupportActionBar().setTitle("个人主页");
        bgImageView = (RatioImageView)findView(R.id.bgImageView);
        mUserImageView = (CircleImageView) findView(R.id.userImageView);
        maskImageView = (RatioImageView)findView(R.id.maskImageView);
        headerViewLayout = (FrameLayout)findView(R.id.topView);
		mViewPager = (ViewPager) findView(R.id.view_pager);
        mTabLayout = (TabLayout) findView(R.id.sliding_tabs);
        userIndicatorLayout = (View)findView(R.id.user_indicator_layout);
        tvUserName = (TextView)findView(R.id.tvUserName);
        tvFollowView = (TextView)findView(R.id.tvFollowView);
        tvFansView = (TextView)findView(R.id.tvFansView);
        v_indicator_view = (ImageView)findView(R.id.v_indicator_view);
        genderView = (ImageView)findView(R.id.genderView);
        tvFansView.setOnClickListener(this);
        tvFollowView.setOnClickListener(this);
		ScrollableLayout scrollableLayout = (ScrollableLayout) findView(R.id.scrollable_layout);
		scrollableLayout.setMaxScrollY(maxScrollY);
		// ScrollableLayout asks whether the inner content can scroll further. The answer comes
		// from the fragment on the currently shown page.
		scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
			@Override
			public boolean canScrollVertically(int direction) {
				return mAdapter.canScrollVertically(mViewPager.getCurrentItem(), direction);
			}
		});

        scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                float tabsTranslationY;
                // The tab strip stays put while the header collapses. Past maxY it is moved down
                // by the overshoot so it stays visible.
                if (y < maxY) {
                    tabsTranslationY = 0;
                } else {
                    tabsTranslationY = y - maxY;
                }

                // mRefreshLayout is only assigned in onPageSelected, so pull-to-refresh toggling
                // here has no effect until a page has been selected. Refresh is allowed only at
                // the very top (y == 0).
                if (mRefreshLayout != null) {
                    mRefreshLayout.setEnabled(y == 0);
                }

                // Maps scroll position to toolbar opacity. For example, y = 253 and maxY = 507
                // give 0.499 × 255 = 127. The header uses the inverse, (255 - 127) / 255 ≈ 0.5.
                int newAlpha = (int) (((y) / (maxY * 1.0)) * 255);

                if (mActionBarBackgroundDrawable != null) {
                    mActionBarBackgroundDrawable.setAlpha(newAlpha);
                }

                userIndicatorLayout.setTranslationY(tabsTranslationY);
                headerViewLayout.setAlpha((255 - newAlpha) / 255f);
                // Integer division moves the header at half the scroll speed for a parallax
                // effect. For example, y = 253 gives 126.
                headerViewLayout.setTranslationY(y / 2);
            }
        });

        mUserImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the avatar full screen as a one-photo gallery starting at index 0. This
                // only happens once a profile with a non-empty photo URL has loaded.
                if(mUserModel != null && StringUtil.isNotEmpty(mUserModel.photoUrl)) {
                    Photo photo = new Photo();
                    photo.url = mUserModel.photoUrl;
                    List<Photo> photos = new ArrayList<>();
                    photos.add(photo);
                    ActivityController.openImageViewActivity(PeopleActivity.this, photos, 0);
                }
            }
        });


        mAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// With three pages, a limit of 3 keeps every fragment alive, so switching tabs never
		// rebuilds a page.
		mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				PagerAdapter adapter = mViewPager.getAdapter();
				FragmentPagerAdapter mPagerAdapter = (FragmentPagerAdapter) adapter;
				// instantiateItem returns the fragment already attached for that position, so this
				// finds that fragment's swipe layout for the scroll listener to enable or disable.
				Fragment item = (Fragment) mPagerAdapter.instantiateItem(mViewPager, position);
				if (item != null) {
					mRefreshLayout = (CustomRefreshLayout) item.getView().findViewById(R.id.mSwipeLayout);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) { }
		});

        // setupWithViewPager already created one tab per adapter page. This loop adds a tab only
        // if one is missing, then assigns the icons, since getPageTitle returns null.
        for (int i = 0; i < ICONS.length; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab == null) {
                tab = mTabLayout.newTab();
                mTabLayout.addTab(tab);
            }
            tab.setIcon(ICONS[i]);
        }
        getUserProfiles();
	}

    private void getUserProfiles() {
        // Only the success path is handled. A failed request leaves the header unfilled and
        // mUserModel null.
        ObjectRequest<UserModel> request = AppClientManager.getUserProfiles(user_id, new Response.Listener<UserModel>() {
            @Override
            public void onResponse(UserModel response) {
                fillUserInfo(response);
            }
        }, new ObjectRequest.ObjectErrorListener<UserModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean cacheDelivered) {

            }
        });

        // The request is tagged with the user id, so requests for different users carry distinct
        // tags.
        AppClientManager.addToRequestQueue(request, "get_User_Profiles" + user_id);
    }


    /**
     * Holds the three profile fragments in tab order: list, grid, text. Its count comes from
     * ICONS, so the two must stay the same length.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> mFragments = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            // One Bundle instance is shared as the arguments of all three fragments.
            Bundle bundle = new Bundle();
            bundle.putLong(USER_ID, user_id);
            BaseFragment fragment1 = new PeopleUserActivityListModelFragment();
            BaseFragment fragment2 = new PeopleGridModelTripFragment();
            BaseFragment fragment3 = new PeopleUserActivityTextModelFragment();
            fragment1.setArguments(bundle);
            fragment2.setArguments(bundle);
            fragment3.setArguments(bundle);
            mFragments.add(fragment1);
            mFragments.add(fragment2);
            mFragments.add(fragment3);
        }

        @Override
        public BaseFragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return a fragment the FragmentManager already holds, for example
            // after recreation, rather than the one built in the constructor. Storing it keeps
            // getItem and canScrollVertically pointed at the fragment actually on screen.
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return ICONS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        boolean canScrollVertically(int position, int direction) {
            return getItem(position).canScrollVertically(direction);
        }
    }

    /**
     * Fills the header from the fetched profile, and only shows the follow button when the profile
     * belongs to someone other than the logged-in user.
     */
    private void fillUserInfo(UserModel response) {
        int resId = 0;
        mUserModel = response;
        tvUserName.setText(mUserModel.name);
        tvFollowView.setText(String.format("%d关注", mUserModel.followings_count));
        tvFansView.setText(String.format("%d粉丝", mUserModel.followers_count));
        ImageLoaderUtils.displayPic(mUserModel.photoUrl, mUserImageView, R.drawable.avtar_placeholder_big);
        // The header photo object is dereferenced directly, with no null check.
        ImageLoaderUtils.displayPic(mUserModel.headerPhoto.url, bgImageView);
        // Gender 0 and 1 select a badge. Any other value leaves resId at 0, which hides the badge
        // below.
        switch (mUserModel.gender){
            case 0 : resId = R.drawable.gender_w;
                break;
            case 1 : resId = R.drawable.gender_m;
                break;
        }
        if(resId > 0) {
            genderView.setBackgroundResource(resId);
            genderView.setVisibility(View.VISIBLE);
        }else {
            genderView.setVisibility(View.GONE);
        }
        // The indicator shows only for level 3 and above.
        v_indicator_view.setVisibility(mUserModel.level >= 3 ? View.VISIBLE : View.GONE);
        if(MyApplication.getInstance().getUserId_2() != mUserModel.id) {
            updateFollowView(mUserModel.followed);
        }
        maskImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the new follow state and rewrites the button label. A followed user gets a mutual or
     * plain "followed" label; otherwise the label is the follow prompt with a gendered pronoun,
     * defaulting to "TA". invalidateOptionsMenu makes onCreateOptionsMenu run again, attaching the
     * button once mUserModel is set.
     */
    public void updateFollowView(boolean followed) {
        if(mUserModel != null) {
            mUserModel.followed = followed;
            String gender = "TA";
            switch(mUserModel.gender){
                case 0 : gender = "她";
                    break;
                case 1 : gender = "他";
                    break;
            }

            getMenuButton().setText(mUserModel.followed? mUserModel.follow_each_other ? "互相关注" : "已关注" : String.format("关注%s", gender));
            LogUtils.d(String.format("%d____%d", mUserModel.id, MyApplication.getInstance().getUserId_2()));
            invalidateOptionsMenu();
        }
    }

    /**
     * Inflated once and reused, so every menu rebuild attaches the same view with its current
     * label and listener.
     */
    TextView menuButton;
    private TextView getMenuButton() {
        if(menuButton == null) {
            menuButton = (TextView)getLayoutInflater().inflate(R.layout.menu_textview, null);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFollowedViewClick();
                }
            });
        }
        return menuButton;
    }

    /**
     * Checks run in order: a profile is loaded, the network is available, the user is authorized.
     * Only unfollowing asks for confirmation; following goes straight to the request.
     */
    public void onFollowedViewClick() {
        if(mUserModel == null) return ;

        if (!NetWorkManager.isNetworkValid(PeopleActivity.this)) {
            ToastUtil.show(R.string.network_error);
            return;
        }

        if (ActivityController.checkAuthorization(PeopleActivity.this)) {
            // Captured before the dialog so the request uses the state at the moment of the tap.
            final boolean isFollowed = mUserModel.followed;
            if(isFollowed) {
                new MaterialDialog.Builder(PeopleActivity.this)
                        .title("提示")
                        .content("你确定取消关注对方吗？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .callback(new MaterialDialog.ButtonCallback(){
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                follow(isFollowed);
                            }


                        })
                        .show();
            }else {
                follow(isFollowed);
            }
        }
    }

    /**
     * isFollowed is the state before the tap. The label flips immediately, before the server
     * answers, and the error listener restores it. For example, isFollowed = false sends "follow",
     * shows the followed label, and on success toasts and posts FollowEvent(true, id).
     */
    private void follow(final boolean isFollowed) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", String.valueOf(mUserModel.id));
            jsonObject.put("follow_type", isFollowed ? "unfollow" : "follow");
            updateFollowView(!isFollowed);
            JSONRequest request = AppClientManager.postRequest("follows.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!isFollowed) {
                        ToastUtil.show("关注成功！");
                    }
                    // Posted only after the server confirms, so other screens update only on a
                    // successful follow change.
                    EventBus.getDefault().post(new FollowEvent(!isFollowed, mUserModel.id));
                    EventBus.getDefault().post(new UserProfileUpdate());
                    MobclickAgent.onEvent(MyApplication.getInstance(), "click_follow_button_on_userview", isFollowed ? "取消" : "关注");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    updateFollowView(isFollowed);
                }
            });
            AppClientManager.addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The follow button is added only when a profile is loaded and belongs to someone else, so
        // the menu stays empty until fillUserInfo runs.
        if(mUserModel != null && MyApplication.getInstance().getUserId_2() != mUserModel.id) {
            menu.add(0, 100, 1, null).setActionView(getMenuButton()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        // The analytics event is logged on every tap, even before the profile loads.
        MobclickAgentUtil.onEvent("clicked_my_friends");
        if(mUserModel != null ){
            switch(v.getId()) {
                case R.id.tvFollowView :
                    // Opens the list screen with type 0 for the follow view and 1 for the fan
                    // view. Both pass the viewed user's id and gender.
                    ActivityController.openUserFansActivity(this, 0, mUserModel.id, true, mUserModel.gender);
                    break;
                case R.id.tvFansView :
                    ActivityController.openUserFansActivity(this, 1, mUserModel.id, true, mUserModel.gender);
                    break;
            }
        }
    }
}
