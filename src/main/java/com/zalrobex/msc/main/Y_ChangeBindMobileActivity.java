/*
 * Lets a user start changing the bound mobile number by proving they still control the current
 * one. The screen shows the stored number masked, asks the server to SMS a code, and stores the
 * returned code in GVariables. A background countdown thread and the main-thread handler share the
 * static time and showTime fields: the thread decrements time and posts messages, and the handler
 * redraws the resend button. Tapping the confirm button compares the typed code with the stored
 * one before opening Y_ChangeBindMobileNextActivity.
 */
package com.zalrobex.msc.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.common.utils.NetUtils;
import com.zalrobex.kankanba.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Y_ChangeBindMobileActivity extends MyBaseActivity {
	private static final String TAG = Y_ChangeBindMobileActivity.class.getSimpleName();

	/**
	 * Seconds left on the resend countdown; static, so it is shared by the countdown thread, the
	 * handler and any other instance of this screen.
	 */
	private static int time = 150;
	/**
	 * Keeps the countdown loop running; cleared by a failed SMS request and by onDestroy so the
	 * thread stops after its current sleep.
	 */
	private static boolean showTime = false;

	// 界面控件
	private String maskNumber;
	private Button mTitlebtLeft, mRegisterBtn;
	private TextView mregtv,tv_phone;
	private EditText log_yzcode_edittext;
	private TextView reg_tip;

	private TextView mTvTitle = null;// 标题TextView
	private String mStrUsername = "";
	private LoadingDialog mLdDialog = null;

	private boolean mCancelLogin = false;// 登录取消标志
	/**
	 * Message codes: -9 redraws the remaining seconds, -8 ends the countdown, 0 carries the SMS
	 * response body and 1 carries a JSON body for refreshNetData.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -9:
				mregtv.setText("重新发送(" + time + ")");

				break;
			case -8:

				mregtv.setText("获取激活码");
				// Setting time to 0 also makes the countdown loop's condition false if it is still
				// running.
				time = 0;
				mregtv.setEnabled(true);
				break;
			case 0:
				mLdDialog.dismiss();
				JSONObject js;
				try {
					js = new JSONObject(msg.obj.toString());

					// The server's Data field is taken as the code itself and stored globally, so
					// the confirm button can compare against it later.
					yzCode = js.optString("Data");
					GVariables.getInstance().setYzcode(yzCode);
					reg_tip.setText("验证码已发送到手机：" + maskNumber);
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			case 1:
				mLdDialog.dismiss();
				Log.i("DD========>", "已接收到返回值" + msg.obj.toString());

				try {
					refreshNetData(new JSONObject(msg.obj.toString()));
				} catch (Exception e1) {
					e1.printStackTrace();
					showToast(R.string.parse_failed);
				}

				break;
			}
		}
	};
	private Context mContext;
	private HttpManager mHttp;
	String yzCode;Gson gson = new Gson();

	/** 注册返回值 成功 **/
	private static final int REG_SUCCESS = 1;
	/** 注册返回值 密码错误 **/
	private static final int REG_WRONG_PASSWORD = 2;
	/** 注册返回值 解析失败 **/
	private static final int REG_PARSE_FAILED = 3;
	/** 注册返回值 obj对象为空 **/
	private static final int REG_OBJ_FAILED = -1;

	/** 注册请求码 **/
	private static final int REQUEST_CODE_REGISTRATION = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.y_ac_changebindmobile);

		mContext = this;
		mHttp = new HttpManager(mContext);

		findView();

		initDataUpdateUI();

		setListener();
	}

	private void findView() {

		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		reg_tip = (TextView) findViewById(R.id.reg_tip);
		mTvTitle = (TextView) findViewById(R.id.textView);
		tv_phone= (TextView) findViewById(R.id.tv_phone);
		String phoneNumber=GVariables.getInstance().getMobile();
		 // Keeps the first three and the characters from index 7 on, so "13812345678" becomes
		 // "138****5678"; a stored mobile shorter than 7 characters makes substring throw.
		 maskNumber = phoneNumber.substring(0, 3) + "****"
	                + phoneNumber.substring(7, phoneNumber.length());
		tv_phone.setText(maskNumber);
		
		mregtv = (TextView) findViewById(R.id.reg_tv);
		mregtv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		mRegisterBtn = (Button) findViewById(R.id.reg_btn);
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Appending "" turns the stored code into a String for equals, so the check is a
				// plain text match with the typed input.
				if (log_yzcode_edittext.getText().toString()
						.equals(GVariables.getInstance().getYzcode()+"")) {
					startActivity(new Intent(Y_ChangeBindMobileActivity.this,Y_ChangeBindMobileNextActivity.class));
				} else {
					showToast("验证码错误或已过期");
				}
			}
		});

		log_yzcode_edittext = (EditText) findViewById(R.id.log_yzcode_edittext);

		mTitlebtLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns RESULT_OK to the caller even when the user just backs out.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/***
	 * 设置注册更新UI
	 */
	private void initDataUpdateUI() {
		mTvTitle.setText("更换手机号");
		// Reads a string resource without using the result.
		mContext.getString(R.string.imei_text);

		mLdDialog = new LoadingDialog(mContext);
		mLdDialog.setMessage(getString(R.string.dialog_register_msg));

	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {

		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Acts only on the key release so one back press is handled once; returning false
				// leaves the default back handling in place.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					mLdDialog.cancel();
					MainService.setStop();
					// Once set, refreshNetData ignores every later server response for this
					// screen.
					mCancelLogin = true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();
		// 友盟application onResume and onPause 统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		// 友盟application onResume and onPause 统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops the countdown loop, and removing queued messages keeps pending -9/-8 updates from
		// reaching the views after the screen is destroyed.
		showTime = false;
		mHandler.removeCallbacksAndMessages(null);

		if (mHttp != null) {
			mHttp.onDestroy();
		}
	}

	/**
	 * 检查wifi是否打开，并获取mac地址
	 * */
	private void checkWifiAndGetMac() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The MAC address is only recorded while Wi-Fi is enabled; otherwise the stored value is
		// left as it was.
		if (wifi.isWifiEnabled()) {
			GVariables.getInstance().setMacAddress(NetUtils.getMacAddress(this));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request code 10 reads the isChooseOrder extra.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_REGISTRATION:
				boolean isChooseOrder = false;
				if (data != null) {
					isChooseOrder = data.getExtras().getBoolean(
							"isChooseOrder", false);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void initView() {
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_bt_left:
			finish();
			break;
		}
	}

	/**
	 * Builds the JSON body of the send-SMS request with Gson: the current mobile number and
	 * session id come from GVariables, and the other fields are fixed values.
	 */
	private String getSendSmsParams() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Mobile", GVariables.getInstance().getMobile());
		map.put("SMSType", "15");
		map.put("Content", "");
		map.put("CorpID", "");
		map.put("InfoCollectionType", 4);
		map.put("InfoCollectionChannel", 5);
		map.put("InfoCollectionOS", 3);
		map.put("InfoCollectionClientNo", "1");
		map.put("AppID", "5");
		map.put("SessionID", GVariables.getInstance().SessionId);

		return gson.toJson(map);
	}

	
	private void getCode(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://kkb.example:8080/SMSService.svc/sms/SendSMS";
		Log.i("DD=======>", url);
		StringEntity entity = null;
		try {
			entity = new StringEntity(getSendSmsParams(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");

		client.post(this, url, entity, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						// A 200 response is handed to the handler as message 0 so the JSON is
						// parsed and the dialog dismissed on the main thread.
						if (statusCode == 200) {
							String result = new String(responseBody);
							Log.i("DD===============>", "==weixinBind==return===========" + result);
							
							Message msg = mHandler.obtainMessage();
							msg.what = 0;
							msg.obj = result;
							mHandler.sendMessage(msg);
						} else {
							reg_tip.setText("验证码获取失败请检查网络");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Clearing showTime ends the countdown early, and the thread then posts -8
						// to re-enable the button.
						reg_tip.setText("验证码获取失败请检查网络");
						showTime = false;
					}
				});
		// The countdown starts as soon as the request is queued, without waiting for the reply,
		// and the button stays disabled until the countdown ends.
		time = 60;
		showTime = true;
		mregtv.setEnabled(false);
		mregtv.setText("重新发送(" + time + ")");

		// 倒计时：每秒刷新一次重新发送按钮的文字
		new Thread(new Runnable() {
			public void run() {
				// With time at 60 the thread posts -9 for 60, 59 … 1 at one-second steps, then
				// leaves the loop when time reaches 0 and posts -8.
				while (time > 0 && showTime) {
					mHandler.sendEmptyMessage(-9);
					if (time <= 0) {
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
					time--;

				}
				mHandler.sendEmptyMessage(-8);
			}
		}).start();
	}
	
	/**
	 * Takes a parsed JSONObject as its first argument and acts on its State value: 2 shows a
	 * failure dialog that finishes the screen, 1 finishes with result code 5, -1 and 3 show error
	 * toasts, and other values are ignored.
	 */
	public void refreshNetData(Object... param) {
		
		if (mCancelLogin)
			return;

		JSONObject jsonObj = (JSONObject) param[0];
		if (jsonObj != null) {
			try {
				switch (jsonObj.getInt("State")) {
				case REG_WRONG_PASSWORD:
					new AlertDialog.Builder(this)
							.setTitle("提示")
							.setMessage("绑定手机失败，请重试")
							.setCancelable(true)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											finish();
										}
									}).create().show();
					break;
				case REG_SUCCESS:
					setResult(5);
					finish();
					break;
				case REG_OBJ_FAILED:
					showToast(R.string.register_error);
					break;
				case REG_PARSE_FAILED:
					showToast(R.string.register_same_user_error);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				// A missing or non-integer State is only logged, so the screen stays as it is.
				Config.log(1, TAG + ", " + "refreshNetData json: "
						+ e.toString());
			}
		}
	}
}
