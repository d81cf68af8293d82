/*
 * Feedback screen: a toolbar activity with a fixed title that hosts a new FeedBackFragment through
 * the base class's replaceFragment.
 */
package com.bradalor.inspiration.activitys;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.feebback.FeedBackFragment;

public class SuggestionsActivity extends BaseToolBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        replaceFragment(FeedBackFragment.newInstance());
    }

}
