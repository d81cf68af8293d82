/*
 * Fragment that shows one block of text taken from its "info" argument.
 */
package com.bradalor.inspiration.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.inspiration.R;

public class DetailFragment extends Fragment {
    /**
     * Stores info under "info". A null info makes onCreateView show the fallback text, because
     * Bundle.getString with a default returns the default for a null value.
     */
    public static DetailFragment newInstance(String info){
        Bundle args = new Bundle();
        DetailFragment fragment = new DetailFragment();
        args.putString("info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the layout_ attributes on its root are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_detail, null);
        TextView txtInfo = (TextView) view.findViewById(R.id.tvInfo);
        // getArguments() is non-null only when the fragment is built through newInstance; the long
        // literal is shown when info is missing or null.
        txtInfo.setText(getArguments().getString("info", "控件介绍\n" +
                "这次需要用到得新控件比较多，主要有以下几个：\n\n" +
                "CoordinatorLayout\n" +
                "组织它的子views之间协作的一个Layout，它可以给子View切换提供动画效果。\n" +
                "AppBarLayout\n" +
                "可以让包含在其中的控件响应被标记了ScrollingViewBehavior的View的滚动事件\n" +
                "CollapsingToolbarLayout\n" +
                "可以控制包含在CollapsingToolbarLayout其中的控件，在响应collapse时是移除屏幕和固定在最上面\n" +
                "TabLayout\n" +
                "结合ViewPager，实现多个TAB的切换的功能\n" +
                "NestedScrollView\n" +
                "与ScrollView基本相同，不过包含在NestedScrollView中的控件移动时才能时AppBarLayout缩放\n" +
                "Layout布"));

        return view;
    }
}
