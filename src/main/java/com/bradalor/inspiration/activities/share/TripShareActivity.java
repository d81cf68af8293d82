/*
 * Hosts the trip share fragment in the base fragment layout with the toolbar hidden, handing the
 * launching extras to the fragment as its arguments.
 */
package com.bradalor.inspiration.activities.share;

import android.os.Bundle;
import android.view.View;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.fragment.share.TripShareFragment;

public class TripShareActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_base_fragment);

        // The toolbar is part of the shared layout, so it can only be hidden after setContentView.
        findViewById(R.id.mToolbar).setVisibility(View.GONE);

        replaceFragment(TripShareFragment.newInstance(getIntent().getExtras()));
    }
}
