/*
 * Hosts the trip tag creation fragment. The fragment is created without arguments, so no intent
 * extras reach it.
 */
package com.bradalor.inspiration.activitys.user;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.user.trip.create.CreateTripTagFragment;

public class CreateTripTagActivity extends BaseToolBarActivity {

    CreateTripTagFragment createTripTagFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTripTagFragment = new CreateTripTagFragment();
        replaceFragment(createTripTagFragment);
    }
}
