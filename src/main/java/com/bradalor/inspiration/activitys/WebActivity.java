/*
 * Hosts a WebViewFragment built from the intent's extras under a toolbar titled by the "title"
 * extra, or by a fixed default title when that extra is empty.
 */
package com.bradalor.inspiration.activitys;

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
            title = "氢气球旅行";
        }
        setTitle(title);
        replaceFragment(WebViewFragment.newInstance(getIntent().getExtras()));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, goes straight to the base class.
        return super.onKeyDown(keyCode, event);
    }


}
