/*
 * Shows the user's wish-list destinations as tabbed pages, along with one-time usage tips.
 * onCreate loads three tip flags from SharedSqlite, and getTips turns the flags still set into
 * PlanTipItem views. Dismissing a tip clears its flag, saves it and posts PlanTipsUpdate over
 * EventBus, so listeners can ask for the tips again. SectionsPagerAdapter makes one MyPlanFragment
 * page per entry in data.
 */
package com.bradalor.inspiration.activities.plan;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.fragment.MyPlanFragment;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.event.PlanTipsUpdate;
import com.bradalor.inspiration.ui.PlanTipItem;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyPlanActivity extends BaseActivity {

    ViewPager mViewPager;

    TabLayout mTabLayout;

    SectionsPagerAdapter mAdapter;

    View loadingView;

    List<Destination> data;

    /**
     * Each flag mirrors the SharedSqlite key of the same name without the show prefix; true means
     * that tip is still shown.
     */
    boolean showDeleteTipView;
    boolean showLongTouchTipView;
    boolean showSortTipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_plan);
        
        configToolBar();
        setTitle("旅行心愿单");

        loadingView = (View) findView(R.id.loadingView);

        mTabLayout = (TabLayout) findView(R.id.tabLayout);
        mViewPager = (ViewPager) findView(R.id.viewPager);

        // Keys that were never stored default to true, so every tip appears on first use until its
        // button is pressed.
        showDeleteTipView = SharedSqlite.getInstance().getBooleanValue("deleteTipView", true);
        showLongTouchTipView = SharedSqlite.getInstance().getBooleanValue("longTouchTipView", true);
        showSortTipView = SharedSqlite.getInstance().getBooleanValue("sortTipView", true);

        getDestinations();
    }

    /**
     * Builds new views on each call, in the fixed order delete, long-press sort, date sort, and
     * skips dismissed tips. With only the delete tip dismissed, the list holds two items; once all
     * three are dismissed, it is empty.
     */
    public List<View> getTips () {
        List<View> tips = new ArrayList<>();
        if (showDeleteTipView) {
            PlanTipItem planTipItem = new PlanTipItem(this);
            planTipItem.getTextView().setText("横滑删除");
            planTipItem.getKnowItView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is cleared before the event is posted, so a getTips call made
                    // after the event leaves this tip out.
                    showDeleteTipView = false;
                    SharedSqlite.getInstance().addValue("deleteTipView", showDeleteTipView);
                    EventBus.getDefault().post(new PlanTipsUpdate());
                    LogUtils.d("showDeleteTip");
                }
            });
            tips.add(planTipItem);
        }
        if (showLongTouchTipView) {
            PlanTipItem planTipItem = new PlanTipItem(this);
            planTipItem.getTextView().setText("长按卡片对地点排序");
            planTipItem.getKnowItView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLongTouchTipView = false;
                    SharedSqlite.getInstance().addValue("longTouchTipView", showLongTouchTipView);
                    EventBus.getDefault().post(new PlanTipsUpdate());
                    LogUtils.d("longTouchTipView");
                }
            });
            tips.add(planTipItem);
        }
        if (showSortTipView) {
            PlanTipItem planTipItem = new PlanTipItem(this);
            planTipItem.getTextView().setText("点击日期对目的地排序");
            planTipItem.getKnowItView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSortTipView = false;
                    SharedSqlite.getInstance().addValue("sortTipView", showSortTipView);
                    EventBus.getDefault().post(new PlanTipsUpdate());
                    LogUtils.d("sortTipView");
                }
            });
            tips.add(planTipItem);
        }
        return tips;
    }

    private void getDestinations () {
    }


    /**
     * Makes one page per destination in data, and each page gets its Destination as the parcelable
     * argument "destination".
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new MyPlanFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("destination", data.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages, so getItem and getPageTitle are not asked for any
            // position.
            return data != null ? data.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab label is the destination's name field.
            return data != null ? data.get(position).name : null;
        }
    }
}
