/*
 * Shows a WebViewFragment built from the launching intent's extras, and titles the toolbar with
 * the "title" extra, or a fixed default text when that extra is empty.
 */
package com.bradalor.inspiration.activities;

import android.os.Bundle;
import android.view.KeyEvent;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.WebViewFragment;
import com.bradalor.inspiration.utils.StringUtil;

public class WebActivity extends BaseToolBarActivity {
    private String title;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getStringFromBundle("title");
        if (StringUtil.isEmpty(title)) {
            title = "云朵出行";
        }
        setTitle(title);
        replaceFragment(WebViewFragment.newInstance(getIntent().getExtras()));
    }

    /**
     * Passes every key straight to the superclass, so back and other keys behave as in the base
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
