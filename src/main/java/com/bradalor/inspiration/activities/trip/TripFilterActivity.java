package com.bradalor.inspiration.activities.trip;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.trip.TripFilterFragment;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.utils.StringUtil;

import de.greenrobot.event.EventBus;

/**
 * Screen around TripFilterFragment that closes when a BackToRootActivity event is posted.
 */
public class TripFilterActivity extends BaseToolBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The EventBus register call needs the public onEvent method below, which the bus finds by
        // its name.
        EventBus.getDefault().register(this);
        String title = getStringFromBundle("title");
        // A missing or empty "title" extra falls back to a fixed default title.
        if(StringUtil.emptyOrNull(title)){
            title = "氢游记";
        }
        setTitle(title);
        // All intent extras are forwarded to the filter fragment unchanged.
        replaceFragment(TripFilterFragment.newInstance(getIntent().getExtras()));
    }

    public void onEvent(BackToRootActivity event) {
        finish();
    }
}
