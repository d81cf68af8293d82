/*
 * Toolbar activity with a fixed settings title whose only content is a newly created
 * SettingFragment, swapped in on each onCreate.
 */
package com.bradalor.inspiration.activities;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.user.SettingFragment;

public class SettingActivity extends BaseToolBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置");
        replaceFragment(SettingFragment.newInstance());
    }
}
