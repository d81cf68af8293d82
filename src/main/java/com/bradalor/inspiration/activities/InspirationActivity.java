/*
 * Toolbar activity titled from the "title" extra that shows a UserActivityFragment, passing it the
 * full extras Bundle so the fragment reads its own arguments.
 */
package com.bradalor.inspiration.activities;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.home.trip.UserActivityFragment;

public class InspirationActivity extends BaseToolBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getStringFromBundle("title"));
        replaceFragment(UserActivityFragment.newInstance(getIntent().getExtras()));
    }
}
