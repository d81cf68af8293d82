/*
 * Shows the user activity list fragment under a toolbar titled from the intent's "title" extra,
 * passing all intent extras to the fragment.
 */
package com.bradalor.inspiration.activitys;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.home.trip.UserActivityFragment;

public class InspirationActivity extends BaseToolBarActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getStringFromBundle("title"));
        replaceFragment(UserActivityFragment.newInstance(getIntent().getExtras()));
    }


}
