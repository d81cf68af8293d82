/*
 * Toolbar activity that shows a static usage-tips screen: a TipFragment whose only content is the
 * fragment_tip layout.
 */
package com.bradalor.inspiration.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;

public class AppTipActivity extends BaseToolBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("使用说明");
        // A new TipFragment is created on every onCreate, including after the activity is
        // recreated.
        replaceFragment(TipFragment.newInstance());
    }

    public static class TipFragment extends BaseFragment {

        @Override
        public int getLayoutResId() {
            return R.layout.fragment_tip;
        }

        public static Fragment newInstance() {
            return new TipFragment();
        }
    }

}
