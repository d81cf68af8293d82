/*
 * Shows a destination's categories as swipeable tabs, one CardCategoryFragment per page, with a
 * footer that leads to the destination's plan. onCreate reads destinationId, categoryId and dayId
 * from the bundle and requests the category list. The response is stored in list and passed to
 * configAdapter, which builds the pager and opens the tab whose id matches categoryId. Each
 * onResume requests the popup data again, which fills entryDestination and
 * destination_wishes_count for the footer's click handler to read. The activity finishes when a
 * back-to-root or back-to-plan-map event is posted on EventBus.
 */
package com.bradalor.inspiration.activities.card;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.fragment.home.card.CardCategoryFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V2.AliasModel;
import com.bradalor.inspiration.model.event.BackToPlanMapActivity;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DestinationCategoryActivity extends BaseActivity {
    @InjectView(R.id.pre_loadingView)
    public View pre_loadingView;

    @InjectView(R.id.tabLayout)
    public TabLayout mTabLayout;

    @InjectView(R.id.viewPager)
    public ViewPager mViewPager;

    /**
     * Null until the category request succeeds. The pager adapter reads it by position, so it must
     * be set before configAdapter installs the adapter.
     */
    private List<AliasModel> list;
    @InjectView(R.id.destinationLy)
    public  View destinationLy;
    @InjectView(R.id.destinationView)
    public TextView destinationView;
    @InjectView(R.id.numberView)
    public TextView numberView;


    private long destinationId;
    private long categoryId;
    /**
     * A dayId above zero means the screen belongs to a specific plan day, which changes the footer
     * text, the badge visibility and the click behaviour.
     */
    private long dayId;
    /**
     * Set by requestPlanMap and 0 until a response arrives, so tapping the footer before then
     * shows the tip dialog.
     */
    private int destination_wishes_count;
    /**
     * The destination parsed from the popup response. The plan-list branch of the footer click is
     * skipped while this is null.
     */
    private Destination entryDestination;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.destination_category_layout);
        ButterKnife.inject(this);

        configToolBar();

        // Registering lets the onEvent methods below receive BackToRootActivity and
        // BackToPlanMapActivity posts.
        EventBus.getDefault().register(this);

        destinationId = getLongFromBundle("destinationId");
        categoryId = getLongFromBundle("categoryId");
        dayId = getLongFromBundle("dayId");

        String title = getStringFromBundle("title");
        setTitle(title + "旅行榜单");

        getAliasData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on creation, so the footer text and wish count
        // refresh after the user comes back from another screen.
        requestPlanMap();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_card_category, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_card_search:
                ActivityController.openSearchCardActivity(this, destinationId,dayId);
                MobclickAgentUtil.onEvent("clicked_inspiration_in_search", "category");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getAliasData() {
        // The request is tagged getAliasModelList. Its error listener does nothing, so on failure
        // the loading view stays visible and no tabs are built.
        AppClientManager.addToRequestQueue(AppClientManager.getAliasModelList(destinationId, new ObjectArrayRequest.ObjectArrayListener<AliasModel>(){
            @Override
            public void onResponse(List<AliasModel> response) {

                list = response;
                configAdapter();
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<AliasModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean isCached) {

            }
        }), "getAliasModelList");

    }


    public void requestPlanMap() {
        // For destinationId 42 this builds BASE_API +
        // "v2/destinations/popup.json?target_type=Destination&target_value=42".
        StringBuilder sb = new StringBuilder();
        sb.append(AppClientManager.BASE_API)
                .append("v2/")
                .append("destinations/popup.json")
                .append("?target_type=").append("Destination").append("&target_value=").append(destinationId);

        LogUtils.d(sb.toString());
        AppClientManager.addToRequestQueue(AppClientManager.doBaseRequest(Request.Method.GET, sb.toString(), null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject data = response.getJSONObject("data");
                            entryDestination = GsonHelper.jsonToType(data.getString("destination"), Destination.class);
                            if (entryDestination != null) {
                                // With a day set, the footer shows a fixed map label. Otherwise it
                                // shows the destination name followed by a fixed suffix.
                                destinationView.setText(dayId > 0 ? "查看行程地图" : String.format("%s行程单", entryDestination.name));

                                destination_wishes_count = data.getInt("wishes_count");
                                numberView.setText(String.valueOf(destination_wishes_count));
                                // The badge shows only when there are wishes and no day is set. A
                                // count of 3 with dayId 0 is visible; a count of 3 with dayId 5 is
                                // gone.
                                numberView.setVisibility(destination_wishes_count > 0 && dayId == 0 ? View.VISIBLE : View.GONE);
                            }
                        } catch (JSONException e) {
                            // A missing data, destination or wishes_count key ends up here,
                            // leaving any fields already assigned above as they were.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }), "requestPlanMap");
    }



    /**
     * Sets up the tab bar for the size of list. One entry hides the bar, two use fixed tabs, three
     * or more scroll. An empty list keeps the bar visible in its default mode.
     */
    private void configAdapter() {
        if (null == list)
            return;
        if (list.size() == 1) {
            mTabLayout.setVisibility(View.GONE);
        }

        if (list.size() >= 3) {
            mTabLayout
                    .setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            if (list.size() == 2) {
                mTabLayout
                        .setTabMode(TabLayout.MODE_FIXED);
            }
        }

        // Picks the tab to open: the first entry whose id equals categoryId, or 0 if none matches.
        // For ids [5, 9, 12] and categoryId 9, index is 1.
        int index = 0;
        for(int i =0,zi = list.size();i<zi;i++){
            AliasModel bean = list.get(i);
            if (bean.id == categoryId) {
                index = i;
                break;
            }
        }

        // The loading view is swapped for the footer only once category data has arrived.
        destinationLy.setVisibility(View.VISIBLE);
        pre_loadingView.setVisibility(View.GONE);

        SectionsPagerAdapter mAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Keeps up to three pages on each side alive, so with only a few categories every fragment
        // stays built while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);
        // The selection is made after the adapter is attached, because setCurrentItem needs the
        // adapter's page count.
        mViewPager.setCurrentItem(index);
        // This listener is added after setCurrentItem, so the initial jump to index is not
        // reported as a tab switch.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MobclickAgentUtil.onEvent("switch_tab_in_collections_agg", String.valueOf(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        destinationLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three-way choice. With zero wishes, a tip dialog appears. Otherwise, with a day
                // set, it posts BackToPlanMapActivity, which also finishes this activity through
                // onEvent. Otherwise it opens the plan list once entryDestination is known.
                if (destination_wishes_count == 0) {
                    final MaterialDialog.Builder builder = new MaterialDialog.Builder(DestinationCategoryActivity.this)
                            .canceledOnTouchOutside(false)
                            .backgroundColorRes(R.color.tip_dialog_bg)
                            .customView(R.layout.card_list_dialog_tip, true);
                    final MaterialDialog dialog = builder.build();
                    View view = dialog.getCustomView();
                    // Both buttons in the custom view only dismiss the dialog.
                    if (view != null) {
                        view.findViewById(R.id.favButton).setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }

                    dialog.show();
                } else if (dayId > 0) {
                    EventBus.getDefault().post(new BackToPlanMapActivity());
                    MobclickAgentUtil.onEvent("view_plan_from_category_list");
                } else if (entryDestination != null) {
                    ActivityController.openPlanListActivity(DestinationCategoryActivity.this, entryDestination, false);
                    MobclickAgentUtil.onEvent("view_plan_from_inspiration_list", "category_list");
                }
            }
        });

    }


    /**
     * Pages map one-to-one to the entries in list. The adapter needs list to be non-null, which
     * configAdapter checks before creating it.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            AliasModel aliasModel = list.get(position);
            Bundle mBundle = new Bundle();
            // The category's own id goes under the key destinationId, alongside this screen's
            // dayId.
            mBundle.putLong("destinationId", aliasModel.id);
            mBundle.putLong("dayId", dayId);
            return CardCategoryFragment.newInstance(mBundle);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).name;
        }
    }

    /**
     * Both events close this screen. EventBus finds these handlers by the onEvent name and the
     * event parameter type.
     */
    public void onEvent(BackToRootActivity ev) {
        finish();
    }

    public void onEvent(BackToPlanMapActivity ev) {
        finish();
    }


}
