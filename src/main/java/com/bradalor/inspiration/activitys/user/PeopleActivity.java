/*
 * Hosts the PeopleContainer fragment, built from this activity's intent extras, and adds no other
 * logic.
 */
package com.bradalor.inspiration.activitys.user;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.PeopleContainer;

public class PeopleActivity extends BaseToolBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        replaceFragment(PeopleContainer.newInstance(getIntent().getExtras()));
    }
}
