/*
 * Shows one user's profile: a header with avatar, name, follow counts, gender icon and a follow
 * button, above a three-page ViewPager of that user's activity in list, grid and text form, with
 * an icon tab bar. onCreate reads the user id from the arguments, and SectionsPagerAdapter hands
 * it on to each page fragment. onViewCreated wires the views, keeps tabs and pager in step through
 * currentSelectIndex, links the header movement to ScrollableLayout, then requests the profile;
 * the response fills the header through fillUserInfo. The follow button changes follow state at
 * once through updateFollowView and restores it if the request fails.
 */
package com.bradalor.inspiration.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activitys.manager.ActivityController;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.app.AppApplication;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.fragment.user.useractivity.PeopleGridModelTripFragment;
import com.bradalor.inspiration.fragment.user.useractivity.PeopleUserActivityListModelFragment;
import com.bradalor.inspiration.fragment.user.useractivity.PeopleUserActivityTextModelFragment;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.event.TripStatusUpdte;
import com.bradalor.inspiration.model.event.UserProfileUpdate;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.ToastUtil;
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

public class PeopleContainer extends BaseFragment {
    /**
     * Argument key for the viewed user's id, read in onCreate and passed unchanged to every page
     * fragment.
     */
    public static final String USER_ID = "USER_ID";
    @Override
    public int getRootViewLayoutId() {
        return R.layout.fragment_people_container;
    }

    /**
     * One tab icon per pager page, in the order the adapter adds them (list, grid, text); getCount
     * returns this length, so each icon needs a matching fragment.
     */
    public static final int[] ICONS = new int[] {
        R.drawable.user_tab_trip_indicator_list,
        R.drawable.user_tab_trip_indicator_grid,
        R.drawable.user_tab_trip_indicator_text,
    };
    private TextView userNameView, userDescView, followedView;
    private CircleImageView userImageView;
    private ImageView userGenderView;


    private View v_indicator_view;

    private TabLayout mTabLayout;
    private int currentSelectIndex=0;
    private LinearLayout topView,indicatorView;
    /**
     * Builds the fragment with only the user id in its arguments.
     */
    public static PeopleContainer newInstance(long user_id) {
        PeopleContainer fragment = new PeopleContainer();
        Bundle bundle = new Bundle();
        bundle.putLong(USER_ID, user_id);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * The bundle must carry a long under USER_ID; Bundle.getLong yields 0 when the key is absent.
     */
    public static PeopleContainer newInstance(Bundle bundle) {
        PeopleContainer fragment = new PeopleContainer();
        fragment.setArguments(bundle);
        return fragment;
    }

    public PeopleContainer() {
    }
    private long user_id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as both newInstance methods do; this must run before
        // onViewCreated builds the adapter, which reads user_id.
        user_id = getArguments().getLong(USER_ID);
    }
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topView = (LinearLayout) view.findViewById(R.id.headerViewLayout);
        indicatorView = (LinearLayout) view.findViewById(R.id.user_indicator);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        v_indicator_view = view.findViewById(R.id.v_indicator_view);
        userNameView = (TextView) topView.findViewById(R.id.user_name);
        userDescView = (TextView) topView.findViewById(R.id.user_desc);
        followedView = (TextView) topView.findViewById(R.id.followed);
        userGenderView = (ImageView) topView.findViewById(R.id.genderView);
        userImageView = (CircleImageView) topView.findViewById(R.id.profile_image);
        followedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowedViewClick();
            }
        });
        // Hidden until the profile loads and fillUserInfo decides whether the viewed user is
        // someone else.
        followedView.setVisibility(View.GONE);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOffscreenPageLimit(2);

        ScrollableLayout scrollableLayout = (ScrollableLayout) findView(view, R.id.scrollable_layout);

        // Lets ScrollableLayout ask the visible page whether its content can still scroll, so the
        // header collapses before inner scrolling takes over.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                return mSectionsPagerAdapter.canScrollVertically(mViewPager.getCurrentItem(), direction);
            }
        });

        scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                float tabsTranslationY;
                // The tab row only moves once the header is fully scrolled away. For example, with
                // maxY 400 and y 450, it shifts down by 50, which pins it at the top; for any y
                // below 400 it stays at 0.
                if (y < maxY) {
                    tabsTranslationY = .0F;
                } else {
                    tabsTranslationY = y - maxY;
                }
                indicatorView.setTranslationY(tabsTranslationY);
                // Integer division gives the header a half-speed shift, e.g. y 301 moves it by
                // 150.
                topView.setTranslationY(y/2);
            }
        });
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Paging by swipe updates the shared index, and autoScrollPager then selects the
                // matching tab; tab taps go the other way.
                currentSelectIndex = position;
                autoScrollPager();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.setOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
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
                }
        );

        // Tabs are added without titles; getPageTitle returns null, so the icons are the only
        // labels.
        for (int i = 0; i < ICONS.length; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            mTabLayout.addTab(tab);
            tab.setIcon(ICONS[i]);
        }

        updateTab();
        getUserProfiles();
    }


    /**
     * Applies currentSelectIndex to both pager and tab bar, so whichever one changed, the other
     * follows.
     */
    private void autoScrollPager() {
        mViewPager.setCurrentItem(currentSelectIndex);
        mTabLayout.getTabAt(currentSelectIndex).select();
    }
    protected <V> V findView(View view, @IdRes int id) {
        return (V) view.findViewById(id);
    }

    private UserModel userModel;
    private void getUserProfiles() {
        // Runs asynchronously; the result is stored in userModel, which every header update and
        // the follow click read.
        ObjectRequest<UserModel> request = AppClientManager.getUserProfiles(user_id, new Response.Listener<UserModel>() {
            @Override
            public void onResponse(UserModel response) {
                userModel = response;
                fillUserInfo();
            }
        }, new ObjectRequest.ObjectErrorListener<UserModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean isCacheDelivered) {
            }
        });
        // Tags the queued request with the user id appended, so each user's profile request has
        // its own tag.
        AppClientManager.addToRequestQueue(request,"get_User_Profiles"+user_id);
    }
    private void fillUserInfo() {
        // The response can arrive after the fragment is detached, when getResources and the views
        // are no longer usable.
        if (!isAdded()) {
            return;
        }
        if(userModel != null) {
            setTitle(userModel.name);
            ImageLoaderUtils.displayPic(userModel.photoUrl, userImageView, R.drawable.avtar_placeholder_big);
            userNameView.setText(userModel.name);
            // Fills the description with following and follower counts, e.g. 12 followings and 5
            // followers read "关注12，粉丝5".
            userDescView.setText(String.format("关注%d，粉丝%d", userModel.followings_count, userModel.followers_count));
            setTitle(userModel.name);
            updateFollowView(userModel.followed);
            int resourceId = 0;
            // Gender 0 picks the female icon and 1 the male icon; any other value leaves
            // resourceId 0.
            switch (userModel.gender) {
                case 0:
                    resourceId = R.drawable.gender_w;
                    break;
                case 1:
                    resourceId = R.drawable.gender_m;
                    break;
            }
            // Unknown gender has no icon
            userGenderView.setBackground(resourceId != 0 ? getResources().getDrawable(resourceId) : null);
            // The indicator view shows only for level 3 and above.
            v_indicator_view.setVisibility(userModel.level >= 3 ? View.VISIBLE : View.GONE);
            // Hides the follow button when the viewed id equals the value from getUserId_2(), so
            // it appears only for other users.
            followedView.setVisibility(AppApplication.getInstance().getUserId_2() == user_id ? View.GONE : View.VISIBLE);
        }
    }
    /**
     * Supplies the three page fragments, each given a bundle holding the viewed user id.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> mFragments = new ArrayList<BaseFragment>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            Bundle bundle=new Bundle();
            bundle.putLong(USER_ID, user_id);
            BaseFragment fragment_1= new PeopleUserActivityListModelFragment();
            BaseFragment fragment_2 = new PeopleGridModelTripFragment();
            BaseFragment fragment_3 = new PeopleUserActivityTextModelFragment();
            fragment_1.setArguments(bundle);
            fragment_2.setArguments(bundle);
            fragment_3.setArguments(bundle);
            mFragments.add(fragment_1);
            mFragments.add(fragment_2);
            mFragments.add(fragment_3);
        }

        @Override
        public BaseFragment getItem(int position) {
            return (mFragments.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may return a fragment the FragmentManager already holds instead
            // of calling getItem; storing it keeps mFragments pointing at the fragment actually on
            // screen, which canScrollVertically depends on.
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

        /**
         * Delegates to the page at position, which must be within 0..2 or the list lookup throws.
         */
        boolean canScrollVertically(int position, int direction) {
            return getItem(position).canScrollVertically(direction);
        }
    }

    private void updateTab(){
        switch (currentSelectIndex) {
            case 0:

                break;
            case 1:
                break;
        }
    }

    /**
     * Checks run in order: a profile must be loaded, the network must be up, and the user must
     * pass ActivityController's authorization check; any failure ends the click without a request.
     */
    public void onFollowedViewClick() {
        if (userModel == null) {
            return;
        }
        if (!NetWorkManager.isNetworkValid(getActivity())) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        if (!ActivityController.checkAuthorization(getActivity())) {
            return;
        }
        try {
            // Captured before the button is flipped, because updateFollowView overwrites
            // userModel.followed; both callbacks need the state from before the click.
            final boolean isFollowed = userModel.followed;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", String.valueOf(userModel.id));
            // The action is the opposite of the current state: following users get "unfollow",
            // others "follow".
            jsonObject.put("follow_type", isFollowed ? "unfollow" : "follow");
            // Updates the button before the server answers, so the user sees the change at once.
            updateFollowView(!isFollowed);
            JSONRequest jsonRequest = AppClientManager.postRequest("follows.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The confirmation toast appears only after a follow, not an unfollow; both
                    // cases log the analytics event and post the two update events.
                    if (!isFollowed) {
                        ToastUtil.show("关注成功！");
                    }
                    MobclickAgent.onEvent(AppApplication.getInstance(), "click_follow_button_on_userview", isFollowed ? "取消" : "关注");
                    EventBus.getDefault().post(new TripStatusUpdte(2));
                    EventBus.getDefault().post(new UserProfileUpdate());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Restores the pre-click state when the request fails.
                    updateFollowView(isFollowed);
                }
            });
            AppClientManager.addToRequestQueue(jsonRequest);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Writes the follow state into userModel as well as the view, so the next click reads the
     * value shown on screen.
     */
    public void updateFollowView(boolean isFollowed){
        if (!isAdded()) {
            return;
        }
        if(userModel != null) {
            userModel.followed = isFollowed;
            // The label uses a gendered pronoun for genders 0 and 1 and falls back to "TA" for any
            // other value, e.g. "关注她" for gender 0 when not followed.
            String gender = "TA";
            switch (userModel.gender) {
                case 0:
                    gender = "她";
                    break;
                case 1:
                    gender = "他";
                    break;
            }
            followedView.setText(userModel.followed ? "已关注" : String.format("关注%s", gender));
            followedView.setBackgroundResource(userModel.followed ?
                    R.drawable.gray_stroke : R.drawable.blue_stroke);
            followedView.setTextColor(getResources().getColor(userModel.followed ?
                    R.color.unfollowed_text_color : R.color.followed_text_color));
            // Padding is set after the background because a background drawable with its own
            // padding replaces the view's padding.
            followedView.setPadding(getResources().getDimensionPixelSize(R.dimen.default_padding),
                    getResources().getDimensionPixelSize(R.dimen.default_small_padding),
                    getResources().getDimensionPixelSize(R.dimen.default_padding),
                    getResources().getDimensionPixelSize(R.dimen.default_small_padding));
        }
    }
}
