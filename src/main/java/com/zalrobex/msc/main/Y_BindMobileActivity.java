/*
 * Binds a phone number and password to the current session in two network steps. Tapping the code
 * label posts the number to the SMS service; mHandler stores the returned code and masks the
 * number in a hint, while a background thread counts down the resend label through the same
 * handler. The register button checks the inputs locally, including the entered code against the
 * stored one, then MD5-hashes the password and posts the bind request. The reply reaches
 * refreshNetData through mHandler. The static time and showTime fields are shared by the countdown
 * thread, the handler and onDestroy.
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
import android.text.TextUtils;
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
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.kankanba.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Y_BindMobileActivity extends MyBaseActivity{

	private static final String TAG = Y_BindMobileActivity.class.getSimpleName();
	/**
	 * Only results that carry this request code are acted on in onActivityResult.
	 */
	private static final int REQUEST_CODE_REGISTRATION = 10;

	private String mStrUsername = "";// 登陆用户名
	/**
	 * Holds the plain text until validation passes, then is replaced by its MD5 hash, which
	 * getRequestParams sends as LoginPwd.
	 */
	private String mStrPassword;      // 密码
	private String mStrPwAgain;

	private EditText mEdtUsername;// 用户名
	private EditText mEdtPassword;// 密码
	private EditText mEdtPwAgain;// 密码

	private TextView mTvTitle;// 标题

	private Button mTitlebtLeft;// 返回键
	private Button mRegisterBtn;// 注册按钮
	private TextView reg_tip;

	private HttpManager mHttp;// 网络管理类
	private Context mContext;// 上下文联系
	private LoadingDialog mLdDialog = null;// 自定义显示框
	/**
	 * Set when the user backs out of the loading dialog so that a late bind reply is ignored by
	 * refreshNetData; each register click resets it.
	 */
	private boolean mCancelLogin = false;// 是否取消正在注册
	private TextView mregtv;
	
	/**
	 * Assigned after the register listener is attached, which is fine because the listener reads
	 * it only when clicked.
	 */
	private EditText log_yzcode_edittext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; the platform rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.y_ac_bindmobile);

		mContext = this;
		mHttp = new HttpManager(mContext);
		// Order matters: setListener attaches a key listener to mLdDialog, which is only created
		// in initDataUpdateUI.
		findView();
		initDataUpdateUI();
		setListener();
	}

	private void findView() {
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		reg_tip = (TextView) findViewById(R.id.reg_tip);
		mTvTitle = (TextView) findViewById(R.id.textView);
		mEdtUsername = (EditText) findViewById(R.id.reg_username_edittext);
		mEdtPassword = (EditText) findViewById(R.id.reg_password_edittext);
		mEdtPwAgain = (EditText) findViewById(R.id.reg_password_et_again);
		mregtv = (TextView)findViewById(R.id.reg_tv);
		mregtv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Disabled so repeated taps cannot send several SMS requests; re-enabled here on a
				// bad number or by handler message -8 when the countdown ends.
				mregtv.setEnabled(false);
				mStrUsername = mEdtUsername.getText().toString();
				// Only the length is checked, so "1380013800" (10 digits) is rejected but any 11
				// characters are sent.
				if(mStrUsername.length() != 11){
					showToast("请输入正确手机号");
					mregtv.setEnabled(true);
				}else{
					getCode();
				}
			}
		});
		mRegisterBtn = (Button) findViewById(R.id.reg_btn);
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mCancelLogin = false;
				mStrUsername = mEdtUsername.getText().toString();// 输入用户名
				mStrPassword = mEdtPassword.getText().toString();// 输入密码
				mStrPwAgain = mEdtPwAgain.getText().toString();//再输入密码

				// Checks run in order and only the first failing one shows its message; nothing is
				// sent unless all pass.
				if (!NetUtils.checkInternet(mContext)) {
					showToastLong(R.string.no_network);
				} else if (TextUtils.isEmpty(mStrUsername)) {
					showToastLong(R.string.please_input_username);
				} else if (mStrUsername.length() < 4) {
					showToastLong(R.string.username_length_error);
				} else if (!(mStrPassword.length()>=6&&mStrPassword.length()<=20)) {
					showToast("请输入6—20位密码");
				} else if (TextUtils.isEmpty(mStrPassword)) {
					showToastLong(R.string.please_input_password);
				} else if (!mStrPassword.equals(mStrPwAgain)) {
					showToastLong(R.string.input_password_no_equals);
				} else if (!log_yzcode_edittext.getText().toString().equals(GVariables.getInstance().getYzcode() + "")) {
					showToast("验证码错误或已过期");
				} else {
					// Hashing must come before toService, because getRequestParams reads
					// mStrPassword when building the body.
					mStrPassword = StrUtils.string2md5(mStrPassword);// 将密码转为Md5格式
					toService();
					// The post is asynchronous, so the dialog shows at once and is dismissed later
					// by handler case 1 or by onFailure.
					mLdDialog.show();// 弹出登陆中提示
				}
			}

		});
		log_yzcode_edittext = (EditText)findViewById(R.id.log_yzcode_edittext);

		mTitlebtLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Returns RESULT_OK to the caller when backing out; a successful bind returns 5
				// instead.
				Y_BindMobileActivity.this.setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * 初始化数据、更新UI
	 */
	private void initDataUpdateUI() {
		mTvTitle.setText("绑定手机");
		mEdtUsername.setHorizontallyScrolling(true);
		mEdtPassword.setHorizontallyScrolling(true);
		mEdtPwAgain.setHorizontallyScrolling(true);

		mContext.getString(R.string.imei_text);
		// Created here because setListener and both request paths dismiss or show this one
		// instance.
		mLdDialog = new LoadingDialog(mContext);
		mLdDialog.setMessage(getString(R.string.dialog_register_msg));
	}

	/**
	 * 监听
	 */
	private void setListener() {
		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Reacting only on ACTION_UP handles one back press once; returning false leaves
				// the key unconsumed, so the dialog's own back handling still runs.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					mLdDialog.cancel();
					MainService.setStop();
					mCancelLogin = true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing showTime ends the countdown loop within about a second, and removing queued
		// messages stops the handler from updating views after destruction.
		showTime = false;
		mHandler.removeCallbacksAndMessages(null);
		if (mHttp != null) {
			mHttp.onDestroy();
		}
	}

	/**
	 * 检查WIFI状态 获取MAC
	 */
	private void checkWifiAndGetMac() {
		WifiManager wfManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The MAC is stored only while Wi-Fi is enabled; otherwise the stored value is left as it
		// was.
		if (wfManager.isWifiEnabled()) {
			GVariables.getInstance().setMacAddress(NetUtils.getMacAddress(this));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_REGISTRATION:
				if (data != null) {
					Bundle b = data.getExtras();
					boolean isTrue = b.getBoolean("isChooseOrder", false);
				}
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

	private String getSendSmsParams() {
		// Gson keeps each value's type, so InfoCollectionType is sent as the number 4 and AppID as
		// the string "5".
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("Mobile", mEdtUsername.getText().toString());
		params.put("SMSType", "15");
		params.put("Content", "");
		params.put("CorpID", "");
		params.put("InfoCollectionType", 4);
		params.put("InfoCollectionChannel", 5);
		params.put("InfoCollectionOS", 3);
		params.put("InfoCollectionClientNo", "1");
		params.put("AppID", "5");
		params.put("SessionID", GVariables.getInstance().SessionId);
		return gson.toJson(params); 
	}

	private void getCode(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example:8080/SMSService.svc/sms/SendSMS";
		Log.i("DD=======>", url);
		StringEntity entity = null;
		try {
			entity = new StringEntity(getSendSmsParams(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		// Only HTTP 200 forwards the body to mHandler as message 0; any other status, or
		// onFailure, writes the failure hint, and onFailure also clears showTime so the countdown
		// stops early.
		client.post(this, url, entity, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg0 == 200) {
					String response = new String(arg2);
					Log.i("DD===============>", "==weixinBind==return===========" + response);
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					msg.obj = response;
					mHandler.sendMessage(msg);
				}else{
					reg_tip.setText("验证码获取失败请检查网络");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				reg_tip.setText("验证码获取失败请检查网络");
				showTime = false;
			}
		});
		// The countdown starts as soon as the request is posted, without waiting for the reply, so
		// the label first reads "(60)".
		time = 60;
		showTime = true;
		mregtv.setText("重新发送" + "(" + time + ")");
		// 倒计时线程，每秒刷新一次重新发送按钮
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each pass sends a tick and then decrements, so the label shows 60 down to 1
				// about one second apart; message -8 is sent whenever the loop ends, normally or
				// because showTime was cleared.
				while (time > 0&&showTime) {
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

	Gson gson = new Gson();

	/**
	 * Builds the bind body: BindType 1, the phone number as BindKey, the MD5 password and the
	 * trimmed verification code.
	 */
	private String getRequestParams() {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("BindType", 1);
		params.put("BindKey", mStrUsername);
		params.put("LoginPwd", mStrPassword);
		params.put("VerifyCode", log_yzcode_edittext.getText().toString().trim());
		params.put("isBind", 0);
		params.put("CorpID", "");
		params.put("InfoCollectionType", 4);
		params.put("InfoCollectionChannel", 5);
		params.put("InfoCollectionOS", 3);
		params.put("InfoCollectionClientNo", "1");
		params.put("AppID", "5");
		params.put("SessionID", GVariables.getInstance().SessionId);
		return gson.toJson(params); 
	}

	private void toService() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example:8080/PowerService.svc/pwr/BindWithThirdParty";
		Log.i("DD=======>", url);
		StringEntity entity = null;
		try {
			entity = new StringEntity(getRequestParams(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		// Any successful response, whatever its status, is passed to mHandler as message 1; a
		// failed request only dismisses the dialog and shows a toast.
		client.post(this, url, entity, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String response = new String(arg2);
				Log.i("DD===============>", "==weixinBind==return===========" + response);
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = response;
				mHandler.sendMessage(msg);

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				mLdDialog.dismiss();
				showToast("绑定手机失败，请重试");
			}
		});
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so every message is
	 * handled on the UI thread: 0 is the SMS reply, 1 the bind reply, -9 a countdown tick and -8
	 * the end of the countdown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mLdDialog.dismiss();
				try {
					JSONObject js = new JSONObject(msg.obj.toString());
					// This stored Data value is what the register button compares against the
					// entered code.
					GVariables.getInstance().setYzcode(js.optString("Data"));
					// Masks digits 4 to 7, for example "13800138000" becomes "138****8000";
					// numbers shorter than 7 characters are shown unmasked.
					String sjh = mStrUsername.length() >= 7 ? mStrUsername.substring(0, 3) + "****" + mStrUsername.substring(7, mStrUsername.length()) : mStrUsername;
					reg_tip.setText("验证码已发送到手机：" + sjh);
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			case 1:
				mLdDialog.dismiss();
				Log.i("DD========>", "已接收到返回值" + msg.obj.toString());
				try {
					// The outer catch covers a body that is not JSON; refreshNetData catches its
					// own errors, such as a missing State.
					refreshNetData(new JSONObject(msg.obj.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			case -9:
				mregtv.setText("重新发送" + "(" + time + ")");
				break;
			case -8:
				mregtv.setText("获取激活码");
				// Sets time to 0 so the loop condition stays false until getCode sets it to 60
				// again.
				time = 0;
				mregtv.setEnabled(true);
				break;
			}
		};
	};

	/**
	 * Static, so the value is shared across instances; getCode overwrites the initial 150 with 60
	 * before any countdown starts.
	 */
	private static int time = 150;
	/**
	 * The countdown runs only while this is true; SMS request failure and onDestroy clear it.
	 */
	private static boolean showTime = false;

	// 绑定接口返回的状态码
	private static final int REG_SUCCESS = 1;
	private static final int REG_WRONG_PASSWORD = 2;
	private static final int REG_OBJ_FAILED = -1;
	private static final int REG_PARSE_FAILED = 3;
	
	/**
	 * 处理绑定手机接口的返回值
	 * 
	 * @param param
	 */
	public void refreshNetData(Object... param) {
		// Replies are dropped after the user cancelled; param[0] must be the parsed reply object.
		if (!mCancelLogin) {
			JSONObject jsonObj = (JSONObject) param[0];
			if (jsonObj != null) {
				try {
					int resultCode = jsonObj.getInt("State");

					switch (resultCode) {

					case REG_SUCCESS: {// 绑定成功
						// Result code 5 tells the caller the bind succeeded, and the bound number
						// is recorded in GVariables before closing.
						setResult(5);
						GVariables.getInstance().setIsBindMobile(1);
						GVariables.getInstance().setMobile(mStrUsername);
						finish();
						break;
					}

					case REG_WRONG_PASSWORD: {// 暂时定为绑定失败
	                       String titleString = "提示";
	                       String messageString = "绑定手机失败，请重试";
	                       String confirmString = "确定";
	                       // Confirming closes the activity; because the dialog is cancelable,
	                       // dismissing it otherwise leaves the activity open for another try.
	                       new AlertDialog.Builder(this).setTitle(titleString)
	                               .setMessage(messageString).setCancelable(true).setPositiveButton(confirmString, new DialogInterface.OnClickListener() {
	                           @Override
	                           public void onClick(DialogInterface dialogInterface, int i) {
	                        	   finish();
	                           }
	                       }).create().show();
						break;
					}

					case REG_OBJ_FAILED: {// 验证失败
						showToast(R.string.register_error);
						break;
					}

					case REG_PARSE_FAILED: {// 账号被注册
						showToast(R.string.register_same_user_error);
						break;
					}

					// Any other State value is ignored and the form stays as it is.
					default:
						break;
					}
				} catch (JSONException e) {
					// A reply without an integer State is only logged, so the user sees no
					// message.
					Config.log(1,
							TAG + ", refreshNetData json: " + e.toString());
				}
			}
		}
	}

}
