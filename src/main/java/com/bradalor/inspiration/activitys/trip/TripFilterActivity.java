/*
 * Hosts the trip filter fragment, built from the intent extras, with a default title when none is
 * given. The activity finishes itself when a BackToRootActivity event arrives on the default
 * EventBus.
 */
package com.bradalor.inspiration.activitys.trip;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.trip.TripFilterFragment;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.utils.StringUtil;

import de.greenrobot.event.EventBus;

public class TripFilterActivity extends BaseToolBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        String title = getStringFromBundle("title");
        title = StringUtil.emptyOrNull(title) ? "氢游记" : title;
        setTitle(title);

        replaceFragment(TripFilterFragment.newInstance(getIntent().getExtras()));
    }

    /**
     * Called by EventBus for each posted BackToRootActivity, which works because onCreate
     * registered this activity.
     */
    public void onEvent(BackToRootActivity backToRootActivity) {
        finish();
    }
}
