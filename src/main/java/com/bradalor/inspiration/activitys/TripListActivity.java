/*
 * Lists trips for the topic of a CardModel passed in the launching intent, with a month filter
 * above the list. onCreate reads the extra, binds the views, and only when a model arrived sets up
 * the toolbar, the list fragment and the filter popup. Without the model, the layout is shown with
 * none of this set up. The activity receives popup choices through onPopUpItemSelect as the
 * filter's listener.
 */
package com.bradalor.inspiration.activitys;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.fragment.trip.TripListFragment;
import com.bradalor.inspiration.model.BaseModel;
import com.bradalor.inspiration.model.V1.CardModel;
import com.bradalor.inspiration.view.FilterItemView;

import java.util.ArrayList;
import java.util.List;

public class TripListActivity extends BaseActivity implements FilterItemView.OnPopUpViewItemSelectListener {
    /**
     * Intent key for the Parcelable CardModel; injectExtras_ checks this key but reads the
     * literal, which holds the same text.
     */
    public static final String CARDMODEL_EXTRA = "CardModel";

    private CardModel mCardModel;
    @InjectView(R.id.mToolbar)
    Toolbar mToolBar;
    @InjectView(R.id.dateFilterItem)
    FilterItemView dateFilterItem;
    @InjectView(R.id.rateFilterItem)
    FilterItemView rateFilterItem;
    private TripListFragment mTripListFragment;

    //注入Extras
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // An intent with no extras leaves mCardModel null, which skips all setup in onCreate.
        if (extras_ != null) {
            if (extras_.containsKey(CARDMODEL_EXTRA)) {
                mCardModel = (CardModel) extras_.getParcelable("CardModel");
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_trip_list);
        // Runs before the null check below, and the layout is set first so ButterKnife can find
        // the views.
        injectExtras_();
        ButterKnife.inject(this);
        if (mCardModel != null) {
            if (mToolBar != null) {
                setSupportActionBar(mToolBar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            getSupportActionBar().setTitle(mCardModel.topic + "轻游记");
            // After recreation the manager restores the fragment under this tag, so it is reused
            // rather than added a second time.
            mTripListFragment = (TripListFragment) getSupportFragmentManager().findFragmentByTag("mTripListFragment");
            if (mTripListFragment == null) {
                mTripListFragment = new TripListFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.list_content, mTripListFragment, "mTripListFragment").commit();
            }
            int itemViewHeight = getResources().getDimensionPixelSize(R.dimen.default_navgation_height);
            // Popup height is 5.5 item heights: a 48px navigation height gives 264px, so five and
            // a half months show and the list scrolls.
            dateFilterItem.popupwindowHeight = (int) (itemViewHeight * 5.5);
            dateFilterItem.setPopUpViewItemSelectListener(this);
            dateFilterItem.setPopupView(getLayoutInflater().inflate(R.layout.layout_popup_listview, null));
            List<BaseModel> dates = new ArrayList<BaseModel>();
            // Twelve entries with ids 1 to 12, one per month, each labelled with the month number
            // and a suffix.
            for (int i = 1; i <= 12; i++) {
                BaseModel item = new BaseModel();
                item.aliasName = String.format("%d月", i);
                item.id = i;
                dates.add(item);
            }
            dateFilterItem.insertPopUpData(dates, 1L);
            dateFilterItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dateFilterItem.toggleView();
                    dateFilterItem.showPopup();
                }
            });
        }

    }

    @Override
    public void onPopUpItemSelect(BaseModel object) {

    }


}
