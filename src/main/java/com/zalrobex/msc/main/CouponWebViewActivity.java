/*
 * Opens the coupon page whose URL GVariables holds, with JavaScript on, then clears that URL so it
 * serves a single load.
 */
package com.zalrobex.msc.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;

/**
 * 显示领到的优惠券页面 (GVariables 中的 couponUrl)，用过即清除
 */
public class CouponWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupon_web_view);
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// another app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(GVariables.getInstance().getCouponUrl());
		GVariables.getInstance().setCouponUrl("");
	}
}
