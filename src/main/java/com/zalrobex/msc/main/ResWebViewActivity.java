/*
 * Shows a web page whose address comes in the "http" extra, or an error panel when no page can be
 * shown. onCreate sets the layout and finds both views itself, then initView1 decides: with
 * workstate 0 or 1 and a non-empty address it turns on JavaScript and loads the page; otherwise it
 * hides the web view. Link clicks are kept inside the web view, and Back walks its history before
 * leaving the screen.
 */
package com.zalrobex.msc.main;

import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.kankanba.R;

public class ResWebViewActivity extends MyBaseActivity {

	private WebView webview;
	private LinearLayout errtext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_res_web_view);
		webview = (WebView) findViewById(R.id.webview);
		errtext = (LinearLayout) findViewById(R.id.errtext);
 		initView1();
	}

private void initView1() {
	initTitle("", "查询结果", null);
	
	// States 0 and 1 (the default is 0) come with a page to load. State 2, a failed query, and any
	// other value show the error panel.
	int workstat = this.getIntent().getIntExtra("workstate",0);//拿到查询结果的状态
	
	if(workstat <= 1){
		
		String webadd = getIntent().getStringExtra("http");//拿到网址
		Log.i("RseWebViewActivity>>>", "url>>>>" + webadd+"是不是空的？");
		if (webadd != null && webadd.length() > 0) {
			Log.i("RseWebViewActivity>>>", "进入加载网址>>>>" + webadd);
			WebSettings settings = webview.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setSupportZoom(false);
			/*
			 * 设置WebView是否使用预览模式加载界面
			 */
			settings.setUseWideViewPort(true);

			webview.loadUrl(webadd);
			// The HelloWebViewClient set at the end of this branch replaces this client, so only
			// that later client stays attached.
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL in the same view and returning true keeps navigation in the
					// app instead of handing it to a browser.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// cancel() stops the load when the certificate check fails.
					handler.cancel();
				}
			});
		}else{
			webview.setVisibility(View.GONE);
			errtext.setVisibility(View.VISIBLE);
		}
		webview.setWebViewClient(new HelloWebViewClient());
	}else{
		webview.setVisibility(View.GONE);
		errtext.setVisibility(View.VISIBLE);
	}
}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_res_web_view, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		
		
	}

	/**
	 * The views of this screen are found with findViewById in onCreate; this override only runs
	 * the xUtils injection.
	 */
	@Override
	protected void initView() {
		ViewUtils.inject(this);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps to the previous page in the web view while it has history; once none is left,
		// the default handling leaves the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();// 返回前一个页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
}
