/*
 * Toolbar activity with a fixed feedback title whose only content is a newly created
 * FeedBackFragment, swapped in on each onCreate.
 */
package com.bradalor.inspiration.activities;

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
