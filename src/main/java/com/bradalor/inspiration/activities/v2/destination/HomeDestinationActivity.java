/*
 * Shows the detail page for one destination, chosen by the destinationId long in the starting
 * bundle. onCreate binds views, wraps each section container in a helper that starts hidden, makes
 * the toolbar fade in with scrolling, then requests a DestinationDetailModel. The response fills
 * the header and wiki links and stores the flight link that drives the options menu. It also
 * routes each SearchSection by its type string to one helper. The activity finishes when a
 * BackToRootActivity event reaches it through EventBus.
 */
package com.bradalor.inspiration.activities.v2.destination;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.search.ui.CustomPlanLayout;
import com.bradalor.inspiration.activities.v2.destination.UI.DestinationLayout;
import com.bradalor.inspiration.activities.v2.destination.UI.DestinationMapLayout;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V2.DestinationDetailModel;
import com.bradalor.inspiration.model.V2.search.SearchSection;
import com.bradalor.inspiration.model.V2.wiki.PageObject;
import com.bradalor.inspiration.model.V2.wiki.WikiDestination;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.ui.SingleUserActivityView;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.imageview.RatioImageView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import de.greenrobot.event.EventBus;

public class HomeDestinationActivity extends BaseActivity {
    /**
     * Read from the "destinationId" bundle entry in onCreate. It is the request parameter and also
     * part of the request-queue tag.
     */
    private long destinationId;

    @InjectView(R.id.headerImage)
    RatioImageView headerImage;
    @InjectView(R.id.wikiLayout)
    View wikiLayout;
    @InjectView(R.id.wikiTitleView)
    TextView wikiTitleView;
    @InjectView(R.id.mScrollView)
    ObservableScrollView mScrollView;
    @InjectView(R.id.nameView)
    TextView nameView;
    @InjectView(R.id.nameEnView)
    TextView nameEnView;
    @InjectView(R.id.loadingView)
    View loadingView;

    /**
     * Helpers over parts of the content view. initViews builds them and resetUI hides all of them;
     * fillData configures only those whose section types come back.
     */
    private DestinationLayout destinationLayout;
    private DestinationLayout childDestinations;
    private DestinationMapLayout planMapLayout;
    private CustomPlanLayout customPlanLayout;
    private SingleUserActivityView tripLayout;

    public Toolbar mToolbar;

    public ActionBar mActionBar;
    public Drawable mActionBarBackgroundDrawable;
    /**
     * Reads headerImage, mScrollView and the support action bar, so it must run after
     * ButterKnife.inject and setSupportActionBar. With no action bar it returns without installing
     * the scroll fade.
     */
    public void initActionBar() {
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            // The bar starts fully transparent over the header image. The scroll callback raises
            // the alpha from here.
            mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.toolbar_bg);
            mActionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);
            // On API 16 and below, each invalidation of the drawable goes to mDrawableCallback,
            // which sets it as the bar background again.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
            }
            mActionBarBackgroundDrawable.setAlpha(0);

            // Measured height is only known after layout, so it is read in a posted runnable.
            // Until that runs, headerImageHeight is 0.
            headerImage.post(new Runnable() {
                @Override
                public void run() {
                    headerImageHeight = headerImage.getMeasuredHeight();
                }
            });

            final TextView textView = getToolBarTextView();
            if (textView != null) {
                textView.setAlpha(0);
            }

            mScrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
                @Override
                public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                    // Negative offsets from overscroll are clamped so the computed alpha never
                    // drops below 0.
                    if (scrollY < 0) {
                        scrollY = 0;
                    }
                    int newAlpha;
                    // Once the scroll passes the header's full height, the bar and title are fully
                    // opaque.
                    if (scrollY > headerImageHeight) {
                        newAlpha = 255;
                        if (textView != null) {
                            textView.setAlpha(1);
                        }
                    } else {
                        // Linear fade with scroll distance. For example, a 600 px header and
                        // scrollY 150 give (150/600)*255 = 63.75, truncated to bar alpha 63, and
                        // title alpha 0.25.
                        newAlpha = (int) ((((double) scrollY) / (headerImageHeight * 1.0)) * 255);

                        if (textView != null) {
                            textView.setAlpha((float) (scrollY / (headerImageHeight * 1.0)));
                        }
                    }
                    if (mActionBarBackgroundDrawable != null)
                        mActionBarBackgroundDrawable.setAlpha(newAlpha);
                }

                @Override
                public void onDownMotionEvent() {

                }

                @Override
                public void onUpOrCancelMotionEvent(ScrollState scrollState) {

                }
            });
        }
    }

    /**
     * Installed only on API 16 and below. It answers each invalidate by setting the drawable as
     * the action bar background again; scheduling calls are ignored.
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
     * Header height in pixels, written by the runnable posted in initActionBar. It is the scroll
     * distance over which the bar goes from transparent to opaque.
     */
    private int headerImageHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is what lets EventBus deliver onEvent(BackToRootActivity) to this activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.layout_home_destination_act);
        // Must follow setContentView so the injected fields find their views in the inflated
        // layout.
        ButterKnife.inject(this);
        MobclickAgentUtil.onEvent("view_destination");

        destinationId = getLongFromBundle("destinationId");
        mToolbar = (Toolbar) findViewById(R.id.mToolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.default_back_icon);
        }
        // initViews creates the helpers fillData needs, and initActionBar uses views injected
        // above. Both therefore run before getData starts the request.
        initViews();
        initActionBar();
        // Leaves the toolbar title empty until fillHeader sets the destination name.
        setTitle(null);
        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The flight button is built once, and only after fillData has stored a non-empty
        // ctrip_airport_url and called invalidateOptionsMenu. Before that, toolBarMenu is null.
        if (StringUtil.isNotEmpty(ctrip_airport_url) && toolBarMenu == null) {
            toolBarMenu = getToolBarMenu();
            toolBarMenu.setText("查机票");
            toolBarMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityController.openWebView(HomeDestinationActivity.this, "携程机票", ctrip_airport_url);
                    MobclickAgentUtil.onEvent("clicked_airticket");
                }
            });
        }
        // An item is added on each menu build. Until the link arrives, the item's action view is
        // the null toolBarMenu.
        menu.add("").setActionView(toolBarMenu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    private TextView toolBarMenu;
    /**
     * Flight link from the latest response. Null or empty means no button is built.
     */
    private String ctrip_airport_url;

    private void initViews() {
        destinationLayout = new DestinationLayout(findViewById(R.id.destinationLayout));
        childDestinations = new DestinationLayout(findViewById(R.id.childDestinations));
        planMapLayout = new DestinationMapLayout(findViewById(R.id.destinationMapLayout));
        customPlanLayout = new CustomPlanLayout(findViewById(R.id.planLayout));
        tripLayout = new SingleUserActivityView(findViewById(R.id.tripLayout));
        // Every helper starts hidden. Helpers with no matching section type in the response are
        // never configured and stay hidden.
        resetUI();
    }

    private void resetUI() {
        destinationLayout.hidden();
        planMapLayout.hidden();
        customPlanLayout.hidden();
        tripLayout.hidden();
        childDestinations.hidden();
    }

    /**
     * Queues one detail request. Success and failure both hide loadingView, but only success fills
     * the page. After a failure the header stays empty and the sections stay hidden.
     */
    public void getData() {
        ObjectRequest<DestinationDetailModel> request = AppClientManager.getDestinationDetail(destinationId, new Response.Listener<DestinationDetailModel>() {
            @Override
            public void onResponse(DestinationDetailModel response) {
                fillData(response);
                loadingView.setVisibility(View.GONE);
            }
        }, new ObjectRequest.ObjectErrorListener<DestinationDetailModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean fromDiskCache) {
                loadingView.setVisibility(View.GONE);
            }
        });
        // For example, destination id 42 gives the tag "getDestinationDetail42".
        AppClientManager.addToRequestQueue(request, "getDestinationDetail" + destinationId);
    }

    private void fillData(DestinationDetailModel response) {
        ctrip_airport_url = response.ctrip_airport_url;
        // Rebuilds the options menu so onCreateOptionsMenu sees the new ctrip_airport_url and can
        // add the flight button.
        invalidateOptionsMenu();

        fillHeader(response);

        // Types are compared ignoring case. Unknown types are skipped, and a type listed twice
        // configures its helper twice.
        for (SearchSection section : response.sections) {
            if (section.type.equalsIgnoreCase("Destination")) {

                // Requires non-null destination and parent_destination. Equal ids send the section
                // to destinationLayout; otherwise it goes to childDestinations.
                if (response.destination.id == response.parent_destination.id) {
                    fillDestination(response, section);
                } else {
                    fillChildDestination(response, section);
                }

            } else if (section.type.equalsIgnoreCase("ActivityCollection")) {
                fillCustomPlan(response, section);
            } else if (section.type.equalsIgnoreCase("UserActivity")) {
                fillUserActivity(response, section);
            } else if (section.type.equalsIgnoreCase("Plan")) {
                fillPlanMap(response, section);
            } else if (section.type.equalsIgnoreCase("SearchActivityCollectionDestinationEntity")) {
                // ActivityCollection and SearchActivityCollectionDestinationEntity sections both
                // feed customPlanLayout. The first goes through configData and the second through
                // conCardCategory.
                fillCardCategory(response, section);
            }
        }
    }

    private void fillPlanMap(DestinationDetailModel response, SearchSection section) {
        planMapLayout.configData(response, section);
    }

    private void fillChildDestination(DestinationDetailModel response, SearchSection section) {
        childDestinations.configData(response, section);
    }

    private void fillDestination(DestinationDetailModel response, SearchSection section) {
        destinationLayout.configData(response, section);
    }


    /**
     * Fills the image, names and title from response.destination, then sets up the wiki entry
     * point.
     */
    private void fillHeader(DestinationDetailModel response) {
        Destination destination = response.destination;

        ImageLoaderUtils.displayPic(destination.photo_url, headerImage);
        nameView.setText(destination.name);
        nameEnView.setText(destination.name_en);

        setTitle(destination.name);

        final WikiDestination wikiDestination = response.wiki_destination;
        final PageObject wikiPage = response.wiki_page;

        boolean hasWiki = false;
        // The wiki entry is shown when either wiki object is present.
        if (wikiDestination != null || wikiPage != null) {
            hasWiki = true;
        }

        wikiLayout.setVisibility(hasWiki ? View.VISIBLE : View.GONE);
        if (hasWiki) {
            // One listener is shared by the header image and wikiLayout. With both objects
            // present, a click opens the wiki activity and then the related-content activity.
            View.OnClickListener wikiClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wikiDestination != null)
                        ActivityController.openWikiActivity(HomeDestinationActivity.this, wikiDestination);
                    if (wikiPage != null)
                        ActivityController.openWikiRelatedContentActivity(HomeDestinationActivity.this, wikiPage, true);
                    MobclickAgentUtil.onEvent("clicked_wiki_on_search");
                }
            };
            headerImage.setOnClickListener(wikiClick);
            // Puts the destination name into the fixed format string for the wiki row's label.
            wikiTitleView.setText(String.format("查看%s攻略", destination.name));
            wikiLayout.setOnClickListener(wikiClick);
        }
    }

    private void fillCustomPlan(DestinationDetailModel response, SearchSection section) {
        // Sections with null models are skipped, which leaves customPlanLayout hidden from
        // resetUI.
        if (section != null && section.models != null) {
            customPlanLayout.configData(response, section);
        }
    }

    private void fillCardCategory(DestinationDetailModel response, SearchSection section) {
        // Same null guard as fillCustomPlan, but the section goes through conCardCategory.
        if (section != null && section.models != null) {
            customPlanLayout.conCardCategory(response, section);
        }
    }

    private void fillUserActivity(DestinationDetailModel response, SearchSection section) {
        // Skips sections with null models, which leaves tripLayout hidden.
        if (section != null && section.models != null) {
            tripLayout.configData(response, section);
        }
    }


    /**
     * Delivered by EventBus through the onEvent method name when a BackToRootActivity is posted.
     * It closes this screen.
     */
    public void onEvent(BackToRootActivity event) {
        finish();
    }

}
