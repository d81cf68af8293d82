/*
 * Shows a web page inside the app. onCreateView builds the WebView and sets it up, and
 * onViewCreated, which runs after it, reads the url argument and loads it, so loading relies on
 * mWebView already being set.
 */
package com.bradalor.inspiration.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.utils.StringUtil;

/**
 * Shows the page named by the "url" argument. Links opened from it stay in this WebView.
 */
public class WebViewFragment extends BaseFragment {

    private WebView mWebView;

    /**
     * The bundle becomes the fragment's arguments, which is where onViewCreated looks for the
     * "url" string.
     */
    public static WebViewFragment newInstance(Bundle bundle) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        mWebView = (WebView) view.findViewById(R.id.webView);
        // JavaScript and DOM storage are turned on so pages that depend on scripts or local
        // storage can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read from the arguments on each view creation, so a recreated view loads the same page
        // again.
        String url = getStringFromBundle("url");
        // A missing or empty url leaves the page blank.
        if (StringUtil.isNotEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }
}
