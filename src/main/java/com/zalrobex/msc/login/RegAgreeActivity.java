/*
 * Shows the registration agreement in a WebView and returns the user's choice to the caller. A
 * loading dialog covers each page load. Both buttons end the screen with RESULT_OK, and the
 * "isChooseOrder" extra is true for OK and false for cancel.
 */
package com.zalrobex.msc.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.kankanba.R;

public class RegAgreeActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private Button mOkBtn;
	private Button mCancelBtn;
	private LoadingDialog mLdDialog;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_agreement);
		mContext = this;
		// getLoaddingDialog reads mContext, so mContext must be set first.
		mLdDialog = getLoaddingDialog();
		findView();
		setListener();
	}

	private void findView() {
		((TextView) findViewById(R.id.textView)).setText(R.string.reg_title);
		((Button) findViewById(R.id.title_bt_left)).setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.reg_agree_web_id);
		// 加载注册协议页面
		mWebView.setWebViewClient(new WebViewClient() {

			// Every page start, redirects included, shows the dialog, and every page finish
			// dismisses it.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mLdDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mLdDialog.dismiss();
			}

		});
		mWebView.loadUrl("http://docs.example/mscjf/v5.7/msczcxy.html");
		mOkBtn = (Button) findViewById(R.id.ok_btn_id);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn_id);
	}

	private void setListener() {
		mOkBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	private LoadingDialog getLoaddingDialog() {
		LoadingDialog dialog = new LoadingDialog(mContext);
		dialog.setMessage(mContext.getString(R.string.web_loading));
		return dialog;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_btn_id) {
			// 勾选状态为false
			returnResult(false);
		} else if (v.getId() == R.id.ok_btn_id) {
			// 勾选状态为true
			returnResult(true);
		}
	}

	/**
	 * Cancel also returns RESULT_OK, so the caller must read the boolean extra to tell the two
	 * choices apart.
	 */
	private void returnResult(boolean boolVal) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isChooseOrder", boolVal);

		Intent it = new Intent(mContext, RegisterActivity.class);
		// 将结果存入意图内，返回给调用界面
		it.putExtras(bundle);
		// RESULT_OK表示成功，data携带勾选结果
		setResult(RESULT_OK, it);
		finish();
	}

}
