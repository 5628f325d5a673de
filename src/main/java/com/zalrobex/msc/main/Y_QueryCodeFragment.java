/*
 * Shows the page at Config.QUERY_CODE_URL in a WebView with JavaScript enabled; each call to
 * onCreateView builds a new view and loads the page again.
 */
package com.zalrobex.msc.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrobex.common.base.BaseFragment;
import com.zalrobex.common.base.Config;
import com.zalrobex.kankanba.R;

/**
 * 主界面的“查码”页：显示查码说明网页
 */
public class Y_QueryCodeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.y_querycode, null);
        WebView webView = (WebView) v.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, links would open outside the app; this one keeps them in the
        // fragment.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Config.QUERY_CODE_URL);
        return v;
    }
}
