/*
 * Shows the trip-sharing fragment with no toolbar: it loads the base fragment layout, hides the
 * toolbar view inside it and passes the intent extras on to the fragment.
 */
package com.bradalor.inspiration.activitys.share;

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
        findViewById(R.id.mToolbar).setVisibility(View.GONE);
        replaceFragment(TripShareFragment.newInstance(getIntent().getExtras()));
    }
}
