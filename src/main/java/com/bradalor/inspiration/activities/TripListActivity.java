/*
 * Shows trips for the topic of a CardModel passed in the intent extras, with a month filter above
 * the list. onCreate reads the extras first and then binds views with ButterKnife. Only when a
 * CardModel arrived does it set up the toolbar title, attach a TripListFragment and fill the date
 * filter's popup with twelve month entries. Popup selections are reported to this activity through
 * onPopUpItemSelect.
 */
package com.bradalor.inspiration.activities;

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


    public static final String CARDMODEL_EXTRA = "CardModel";
    private TripListFragment mTripListFragment;

    @InjectView(R.id.mToolbar)
    Toolbar mToolBar;

    @InjectView(R.id.dateFilterItem)
    FilterItemView dateFilterItem;
    @InjectView(R.id.rateFilterItem)
    FilterItemView rateFilterItem;
    private CardModel mCardModel;

    /**
     * Leaves mCardModel null when there are no extras or no "CardModel" key; onCreate then stops
     * after the layout and view binding.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(CARDMODEL_EXTRA)) {
                mCardModel = extras_.getParcelable(CARDMODEL_EXTRA);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_trip_list);
        injectExtras_();
        // Must run after setContentView, because the injector looks the views up by id in the
        // inflated layout.
        ButterKnife.inject(this);
        if (mCardModel != null) {
            if (null != mToolBar) {
                setSupportActionBar(mToolBar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            getSupportActionBar().setTitle(mCardModel.topic + "轻游记");

            // Looks the fragment up by tag first, so after recreation the fragment restored by the
            // FragmentManager is reused instead of a second one being added.
            mTripListFragment = (TripListFragment) getSupportFragmentManager().findFragmentByTag("mTripListFragment");
            if (mTripListFragment == null) {
                mTripListFragment = new TripListFragment();
                getSupportFragmentManager().beginTransaction().
                        add(R.id.list_content, mTripListFragment, "mTripListFragment").commit();
            }

            // The popup is sized at 5.5 navigation rows; with a 48px dimension it is (int)(5.5 ×
            // 48) = 264px.
            int itemViewHeight = (int) getResources().getDimensionPixelSize(R.dimen.default_navigation_height);
            dateFilterItem.popupwindowHeight = (int) (5.5 * itemViewHeight);
            dateFilterItem.setPopUpViewItemSelectListener(this);
            dateFilterItem.setPopupView(getLayoutInflater().inflate(R.layout.layout_popup_listview, null));
            List<BaseModel> dates = new ArrayList<>();
            // Builds one entry per month, ids 1 to 12; e.g. i = 3 gives id 3 with aliasName "3月".
            for (int i = 1; i <= 12; i++) {
                BaseModel item = new BaseModel();
                item.aliasName = String.format("%d月", i);
                item.id = i;
                dates.add(item);
            }
            // The 1L passed with the list equals the id of the first (January) entry.
            dateFilterItem.insertPopUpData(dates, 1L);
            dateFilterItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click toggles the filter view's state and then shows the popup.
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
