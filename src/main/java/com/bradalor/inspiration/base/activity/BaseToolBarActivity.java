package com.bradalor.inspiration.base.activity;

import android.os.Bundle;

import com.bradalor.inspiration.R;

/**
 * A screen of a toolbar over one fragment container: subclasses set the title and hand their
 * content to replaceFragment.
 */
public class BaseToolBarActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_toolbar);
        configToolBar();
    }
}
