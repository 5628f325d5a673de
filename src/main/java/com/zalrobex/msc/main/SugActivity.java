/*
 * Collects feedback text and posts it as JSON with fixed collection fields and the global session
 * id. The text must be non-empty and at most 200 characters after trimming. The HTTP callbacks
 * only post messages to mHandler: 0 for a connection failure, 1 carrying the body for status 200,
 * and 2 for other statuses. handleMessage hides the progress dialog and then reacts, with
 * refreshNetData reading State and clearing the input on success. The title box is injected but
 * never read or sent.
 */
package com.zalrobex.msc.main;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.kankanba.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_sug)
public class SugActivity extends MyBaseActivity {
	@ViewInject(R.id.sug_btn_sub)
	private Button sug_btn_sub;
	@ViewInject(R.id.sug_content)
	private EditText sug_content;
	@ViewInject(R.id.sug_title)
	private EditText sug_title;
	/**
	 * Written by onClick and read by getRequestParams, so the validation must run before the
	 * request is built.
	 */
	private String sug;
	private String result;
	Thread thread;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissing before the switch closes the progress dialog for every outcome, unknown
			// message codes included.
			dissmissPd();
			switch (msg.what) {
			
			case 0:
				showToast("提交失败!");
				break;
			case 1:
				Log.i("SugActivity>>>>>>>>", "提交成功");

				try {
					refreshNetData(new JSONObject(msg.obj.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			case 2:
				showToast("数据错误，提交失败!");
				break;

			default:
				break;
			}
		}
	};

	private void refreshNetData(final JSONObject jsonObj) {
		int state;
		try {
			state = jsonObj.getInt("State");
			switch (state) {
			case 1:
				// Only the content box is cleared on success, so the same text cannot be
				// resubmitted by accident.
				sug_content.setText("");
				Toast.makeText(getApplicationContext(), "提交成功",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				// optString yields an empty string when "Msg" is absent, so the toast then shows
				// just the prefix.
				Toast.makeText(getApplicationContext(),
						"提交失败:" + jsonObj.optString("Msg"), Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				showToast(R.string.parse_failed);
				break;
			}

		} catch (JSONException e) {

			// JSON errors here are only logged, so the user sees no message and the dialog is
			// already gone.
			Config.log(1, ", refreshNetData json: "
					+ e.toString());
		}
	}

	@Override
	@OnClick(R.id.sug_btn_sub)
	public void onClick(View arg0) {
		sug = sug_content.getText().toString().trim();
		// Trimming first means input of only spaces, such as "   ", becomes "" and hits the
		// empty-content toast. A 201-character entry hits the limit toast and nothing is sent.
		if (sug != null && sug.length() > 0) {
			if (sug.length() > 200) {
				showToast("输入内容不得多于200个字符");
			} else{
				toService();
			}
		}
		else 
		{
			showToast("内容不能为空");
		}

	}

	/*
	 * 组建意见反馈请求的JSON参数
	 */
	private String getRequestParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Sends the trimmed text captured at click time.
		params.put("Content", sug);
		params.put("CorpID", "");
		params.put("InfoCollectionType", 4);
		params.put("InfoCollectionChannel", 5);
		params.put("InfoCollectionOS", 3);
		params.put("InfoCollectionClientNo", "1");
		params.put("AppID", "5");
		params.put("SessionID", GVariables.getInstance().SessionId);
		JSONObject jsonObj = new JSONObject(params);
		return jsonObj.toString();
	}

	private void toService() {
		showPd();
		// 直接上传的参数，需要组织成一个JsonObject对象,并转换成string类型的json字符串
		// 使用AsyncHttpClient上传
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example:8080/SystemOperatorService.svc/sys/AddOpinionFeedBack";
		Log.i("SugActivity>>>>>>>>>>>url", "url=" + url);
		StringEntity entity = null;
		try {
			entity = new StringEntity(getRequestParams(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		client.post(this, url, entity, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// 服务器连接异常
						Message msg = mHandler.obtainMessage();
						// Code 0 makes handleMessage show the generic submit-failure toast.
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (arg0 == 200) {
							String response = new String(arg2);
							Log.i("DD===============>",
									"==weixinBind==return===========" + response);
							// 在handler中处理UI的交互动作
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = response;
							mHandler.sendMessage(msg);
						} else {
							Message msg = mHandler.obtainMessage();
							// Code 2 covers statuses other than 200 that still reach onSuccess and
							// shows the data-error toast.
							msg.what = 2;
							mHandler.sendMessage(msg);
						}
					}
				});
	}

	@Override
	protected void initView() {
		// Fills the @ViewInject fields and binds the @OnClick handler; until this runs the view
		// fields are null.
		ViewUtils.inject(this);
		initTitle("", "意见反馈", null);
	}
}
