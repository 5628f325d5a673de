/*
 * Shows a comparison web page for a scanned code. onCreate reads the "code" extra and calls
 * reqService, which posts a JSON body built by getRequestParams. On success the response text is
 * handed to mHandler as message 1, and handleMessage parses its State. State 1 loads BJUrl into
 * the WebView, state 5 shows a session-expired dialog that leads to TloginActivity, and any other
 * state, a parse error or an HTTP failure shows a toast.
 */
package com.zalrobex.msc.Barcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.main.TloginActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对比数据
 * 
 */
public class CompareActivity extends BaseActivity {

	private WebView webview;
	private ImageView iv_back;
	 /**
	  * The handler is created while the activity is being constructed on the main thread, so
	  * handleMessage runs there and can touch the WebView.
	  */
	 Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					// optInt returns 0 when State is missing or not numeric, which falls through
					// to the default toast.
					switch (jsonObj.optInt("State")) {
					case 1:
						String url= jsonObj.optString("BJUrl");
						WebSettings webSettings =webview.getSettings();
						webSettings.setJavaScriptEnabled(true);  //是否允许执行javascript脚本，默认不允许
						webSettings.setSupportZoom(false); //是否允许页面放大
						webview.loadUrl(url);
						// The client is set after loadUrl is called; it reloads every link inside
						// this WebView, so navigation never leaves for an external browser.
						webview.setWebViewClient(new WebViewClient(){
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								view.loadUrl(url);
								return true;
							}
							
						});
						
						break;
					// The server's Msg text becomes the dialog message. Confirming it opens the
					// login screen and finishes this activity.
					case 5: // 登录过期、或未登录 States
						Log.i("DecodeResultActivity>>>>登录过期", "msg>>>>"
								+ jsonObj.optString("Msg"));
						showTimeOutDlg(jsonObj.optString("Msg"));
						break;
					default: // 异常请求结果 States
						Toast toast = Toast.makeText(CompareActivity.this,
								"请求异常", Toast.LENGTH_LONG);
						toast.show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompareActivity.this, "请求异常",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.y_activity_compare);
		String code = getIntent().getStringExtra("code");
		Log.i("CompareActivity>>>>>code", "code>>>>" + code);
		webview = (WebView) findViewById(R.id.webview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The intent code goes out as Barcode with ScanType 2.
		reqService(code, 2);
	}

	/**
	 * 退出登录提示框
	 * 
	 * @param msg
	 */
	private void showTimeOutDlg(String msg) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("提示");
		mBuilder.setMessage(msg);
		mBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						Intent lintent = new Intent(CompareActivity.this,
								TloginActivity.class);
						startActivity(lintent);
						finish();

					}
				});
		mBuilder.show();
	}

	/**
	 * Builds the JSON request: the code, the scan type, location fields and the session id from
	 * the GVariables singleton, plus fixed client identifiers; reqService always passes 1 for
	 * isQuantity.
	 */
	private String getRequestParams(String code, int scanType, int isQuantity) {
		Map<String, Object> params = new HashMap<>();
		params.put("Barcode", code);
		params.put("ScanType", scanType);
		params.put("Country", GVariables.getInstance().getCountry());
		params.put("Province", GVariables.getInstance().getProvince());
		params.put("City", GVariables.getInstance().getCity());
		params.put("District", GVariables.getInstance().getDistrict());
		params.put("IsQuantity", isQuantity);
		params.put("CorpID", "");
		params.put("InfoCollectionType", 4);
		params.put("InfoCollectionChannel", 5);
		params.put("InfoCollectionOS", 3);
		params.put("InfoCollectionClientNo", "1");

		params.put("AppVersion", "1");
		params.put("AppID", "5");
		params.put("SessionID", GVariables.getInstance().SessionId);

		JSONObject jsonObj = new JSONObject(params);
		return jsonObj.toString();
	}

	private void reqService(String reqParams, int respType) {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example:8080/IntegralManagerService.svc/Integral/ScanCode";
		Log.i("DD=======>", url);


		StringEntity entity = null;
		try {
			// The body is encoded as UTF-8 and sent with an application/json content type.
			entity = new StringEntity(
					getRequestParams(reqParams, respType, 1), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");

		client.post(this, url, entity, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(CompareActivity.this, "请求失败",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The response bytes are turned into text with the platform default
						// charset before being handed to the handler.
						String result = new String(responseBody);
						Log.i("DecodeResultActivity=======>result", "result>>>>>>" + result);
						// Parsing and view updates are left to mHandler through message 1 rather
						// than done in this callback.
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				});

	}

}
