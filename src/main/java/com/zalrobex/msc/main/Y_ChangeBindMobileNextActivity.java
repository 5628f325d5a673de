/*
 * Runs the screen for binding a new phone number: the user types a number, asks for an SMS code,
 * types the code and submits the bind request. Both requests are JSON POSTs whose successful
 * responses reach `mHandler` as messages: what 0 for the SMS reply and REG_SUCCESS for the bind
 * reply, which `refreshNetData` then parses. A background countdown thread shares the static
 * `time` and `showTime` fields with the main thread and drives the resend label through messages
 * -9 and -8. The submit button checks the typed code against the code stored from the SMS reply
 * before it sends anything.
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
import android.widget.Toast;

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

public class Y_ChangeBindMobileNextActivity extends MyBaseActivity {
	private static final String TAG = Y_ChangeBindMobileNextActivity.class.getSimpleName();

	private Context mContext;
	private HttpManager mHttp;

	// Title
	private Button mTitlebtLeft;
	private TextView mTvTitle;

	// 提示
	private TextView reg_tip;
	// 注册手机
	private EditText mEdtUsername;
	private TextView mregtv;
	// 注册按钮
	private Button mRegisterBtn;
	private EditText log_yzcode_edittext;
	/**
	 * Holds the number last read from the phone field by either click listener; the masked hint
	 * and the bind request read it later, not the live field.
	 */
	private String mStrUsername = "";


	// 请求结果
	private static final int REG_SUCCESS = 1;
	/**
	 * These values serve both as the "State" codes from the server and, for REG_SUCCESS, as the
	 * handler message id of the bind reply.
	 */
	private static final int REG_WRONG_PASSWORD = 2;
	private static final int REG_PARSE_FAILED = 3;
	private static final int REG_OBJ_FAILED = -1;

	private static final int REQUEST_CODE_REGISTRATION = 10;

	// 对话框
	private LoadingDialog mLdDialog = null;
	/**
	 * Set by a back press on the loading dialog so that a bind reply arriving afterwards is
	 * dropped; each submit click clears it.
	 */
	private boolean mCancelLogin = false;

	Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android rejects requestWindowFeature once content has been set, so this call must come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

		setContentView(R.layout.y_ac_changebindmobilenext);

		mContext = this;
		mHttp = new HttpManager(mContext);
		// 填充控件
		findView();
		// 更新界面UI
		initDataUpdateUI();
		// 监听器
		setListener();
	}

	// 填充控件
	private void findView() {

		// 标题
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);

		reg_tip = (TextView) findViewById(R.id.reg_tip);
		mTvTitle = (TextView) findViewById(R.id.textView);
		// 注册手机
		mEdtUsername = (EditText) findViewById(R.id.reg_username_edittext);
		// 注册手机
		mregtv = (TextView) findViewById(R.id.reg_tv);
		// The button is disabled at once so repeated taps cannot start parallel requests and
		// countdowns; it is re-enabled right away when the length check fails, otherwise only by
		// the -8 message when the countdown ends.
		mregtv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mregtv.setEnabled(false);
				mStrUsername = mEdtUsername.getText().toString();
				// Only the length is checked, so any 11 characters pass and go on to getCode.
				if (mStrUsername.length() != 11) {
					showToast("请输入正确手机号");
					mregtv.setEnabled(true);
				} else {
					getCode();
				}
			}
		});

		// 注册按钮
		mRegisterBtn = (Button) findViewById(R.id.reg_btn);
		// The checks run in order and stop at the first failure: network, empty number, fewer than
		// 4 characters, then the typed code compared with the stored code as strings.
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCancelLogin = false;
				mStrUsername = mEdtUsername.getText().toString();
				if (!NetUtils.checkInternet(mContext)) {
					showToastLong(R.string.no_network);
				} else if (TextUtils.isEmpty(mStrUsername)) {
					showToastLong(R.string.please_input_username);
				} else if (mStrUsername.length() < 4) {
					showToastLong(R.string.username_length_error);
				} else if (!log_yzcode_edittext.getText().toString()
						.equals(GVariables.getInstance().getYzcode() + "")) {
					showToast("验证码错误或已过期");
				} else {
					// The post is asynchronous, so the dialog appears before any reply; the
					// handler or the failure callbacks dismiss it.
					toService();
					mLdDialog.show();
				}
			}

		});

		// This lookup comes after the listeners are attached, which works because they read this
		// field only when clicked.
		log_yzcode_edittext = (EditText) findViewById(R.id.log_yzcode_edittext);

		mTitlebtLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

	}

	// 更新界面UI
	private void initDataUpdateUI() {
		// 设置标题
		mTvTitle.setText("绑定手机");

		mEdtUsername.setHorizontallyScrolling(true);

		mContext.getString(R.string.imei_text);
		// 对话框
		mLdDialog = new LoadingDialog(mContext);
		mLdDialog.setMessage(getString(R.string.dialog_register_msg));
	}

	// 监听器
	private void setListener() {
		// Back on the dialog cancels it, calls MainService.setStop and flags the reply to be
		// ignored; checking ACTION_UP keeps one press from running this twice for its down and up
		// events.
		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					mLdDialog.cancel();
					MainService.setStop();
					mCancelLogin = true;
				}
				// Returning false leaves the key event unconsumed, so the dialog's own handling
				// still runs.
				return false;
			}
		});

	}

	@Override
	// 重写方法的执行顺序: onCreate() ......onResume()
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	// 重写方法的执行顺序: onPause()......onDestroy()
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 重写方法的执行顺序: onCreate() ...... onDestroy()
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHttp != null) {
			mHttp.onDestroy();
		}
		// Interrupting the thread wakes its sleep, and the catch returns without posting -8.
		if (mCountThread != null) {
			mCountThread.interrupt();
		}
		// A null token removes every pending message, so no queued tick or reply touches views
		// after destruction.
		mHandler.removeCallbacksAndMessages(null);
	}

	// 检查WIFI并获取mac地址
	private void checkWifiAndGetMac() {
		// 获取当前WIFI状态
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifi.isWifiEnabled()) {
			// WIFI已启用, 直接获取
			GVariables.getInstance().setMacAddress(
					NetUtils.getMacAddress(this));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_REGISTRATION:{
				if (data != null) {
					Bundle bundle = data.getExtras();
					boolean isChooseOrder = bundle.getBoolean("isChooseOrder",false);
				}
			}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the left title button is handled here; it finishes without the RESULT_OK that its
		// own listener sets.
		switch (v.getId()) {
		case R.id.title_bt_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {

	}

	/**
	 * Gson writes the map as one JSON object, numbers unquoted and strings quoted, with key order
	 * following the HashMap's iteration.
	 */
	private String getSendSmsParams() {
		Map<String, Object> mp = new HashMap<>();
		mp.put("Mobile", mEdtUsername.getText().toString());
		mp.put("SMSType", "15");
		mp.put("Content", "");
		mp.put("CorpID", "");
		mp.put("InfoCollectionType", 4);
		mp.put("InfoCollectionChannel", 5);
		mp.put("InfoCollectionOS", 3);
		mp.put("InfoCollectionClientNo", "1");
		mp.put("AppID", "5");
		mp.put("SessionID", GVariables.getInstance().SessionId);

		return gson.toJson(mp);
	}

	/**
	 * The countdown starts as soon as the request is sent, without waiting for a reply.
	 */
	private void getCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://service.example:8080/SMSService.svc/sms/SendSMS";

		Log.i("DD=======>", url);

		StringEntity sen = null;
		try {
			sen = new StringEntity(getSendSmsParams(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sen.setContentEncoding("UTF-8");
		sen.setContentType("application/json");

		client.post(this, url, sen, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						reg_tip.setText("验证码获取失败请检查网络");
						// Clearing showTime ends the loop at its next check; the thread then posts
						// -8, which re-enables the button.
						showTime = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The body goes to the main thread as message 0 so that the handler can
						// update views.
						if (statusCode == 200) {
							String response = new String(responseBody);
							Log.i("DD===============>", "==weixinBind==return===========");
							Message m = mHandler.obtainMessage();
							m.what = 0;
							m.obj = response;
							mHandler.sendMessage(m);
						} else {
							reg_tip.setText("验证码获取失败请检查网络");
						}
					}
				});
		// With time at 60 the loop posts ticks showing 60 down to 1, one per second, then exits at
		// 0 and posts -8.
		time = 60;
		showTime = true;
		mregtv.setText("重新发送(" + time + ")");
		mCountThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (time > 0 && showTime) {  
					mHandler.sendEmptyMessage(-9);  
					if (time <= 0) {  
						break;  
					}  
					try {  
						Thread.sleep(1000);  
					} catch (InterruptedException e) {  
						e.printStackTrace();  
						return;
					}  
					time--;  
				}  
				mHandler.sendEmptyMessage(-8);

			}
		});
		mCountThread.start();
	}

	/**
	 * Static, so every instance of this screen shares them with the count thread; getCode sets
	 * both before the thread reads them.
	 */
	private static int time = 150;
	private static boolean showTime = false;
	private Thread mCountThread;

	/**
	 * Built with no looper argument, so it binds to the thread that constructs the activity, which
	 * is the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Bind reply from toService; an unparsable body shows the parse_failed toast.
			case REG_SUCCESS:
				mLdDialog.dismiss();
				Log.i("DD========>", "已接收到返回值" + msg.obj.toString());
				try {
					refreshNetData(new JSONObject(msg.obj.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			// SMS reply: its "Data" field becomes the code that the submit button checks against.
			case 0:
				mLdDialog.dismiss();
				try {
					JSONObject js = new JSONObject(msg.obj.toString());
					GVariables.getInstance().setYzcode(js.optString("Data"));
					// Masks the middle digits: "13812345678" becomes "138****5678"; this needs at
					// least 7 characters, which the 11-character check before getCode provides.
					String str = mStrUsername.substring(0, 3)+"****"+mStrUsername.substring(7, mStrUsername.length());
					reg_tip.setText("验证码已发送到手机：" + str);
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			case -9:
				mregtv.setText("重新发送(" + time + ")");
				break;
			// Setting time to 0 also stops a loop that might still be running.
			case -8:
				mregtv.setText("获取激活码");
				time = 0;
				mregtv.setEnabled(true);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * LoginName comes from mStrUsername as read at submit, and VerifyCode is the trimmed field
	 * text.
	 */
	private String getRequestParams() {
		Map<String, Object> mp = new HashMap<>();
		mp.put("BindType", "1");
		mp.put("LoginName", mStrUsername);
		mp.put("LoginPwd", "");
		mp.put("ThirdPartyLoginKey",
				GVariables.getInstance().getOpenid());
		mp.put("VerifyCode", log_yzcode_edittext.getText().toString()
				.trim());
		mp.put("CorpID", "");
		mp.put("InfoCollectionType", 4);
		mp.put("InfoCollectionChannel", 5);
		mp.put("InfoCollectionOS", 3);
		mp.put("InfoCollectionClientNo", "1");
		mp.put("AppID", "5");
		mp.put("SessionID", GVariables.getInstance().SessionId);

		return gson.toJson(mp);
	}

	/**
	 * Only a 200 reply reaches the handler; a failure or another status dismisses the dialog and
	 * shows a toast right here.
	 */
	private void toService() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://service.example:8080/AppMemberService.svc/mbr/BindWithThirdParty";
		Log.i("DD=======>", url);
		StringEntity sen = null;
		try {
			sen = new StringEntity(getRequestParams(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sen.setContentEncoding("UTF-8");
		sen.setContentType("application/json");
		client.post(this, url, sen, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mLdDialog.dismiss();
						Toast.makeText(getApplicationContext(), "更改绑定手机失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (statusCode == 200) {
							String response = new String(responseBody);
							Log.i("DD===============>",
									"==weixinBind==return===========" + response);
							Message m = mHandler.obtainMessage();
							m.what = REG_SUCCESS;
							m.obj = response;
							mHandler.sendMessage(m);
						} else {
							mLdDialog.dismiss();
							Toast.makeText(getApplicationContext(), "更改绑定手机失败", Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	// 刷新网络传来的数据
	public void refreshNetData(Object... param) {
		// 取消登录
		if (mCancelLogin) {
			// A reply arriving after a back press on the dialog is dropped, so no navigation,
			// toast or dialog follows.
			return;
		}
		// Callers pass a JSONObject first; the handler always builds one from the reply body.
		JSONObject jsonObj = (JSONObject) param[0];
		if (jsonObj != null) {
			try {
				// getInt throws JSONException when "State" is missing or not numeric; the catch
				// below only logs it.
				int state = jsonObj.getInt("State");
				// -1 shows register_error, 1 stores the number and opens the user detail screen, 2
				// shows a retry dialog, 3 shows the same-user toast; any other value does nothing.
				switch (state) {
				// 注册失败
				case REG_OBJ_FAILED: {
					showToast(R.string.register_error);
				}
					break;
				
				case 1: {// 成功
					// Stores the trimmed live field text, not mStrUsername.
					GVariables.getInstance().setMobile(mEdtUsername.getText().toString().trim());
					Intent intent = new Intent(this, Y_UserDtlActivity.class);
					startActivity(intent);
					finish();
				}
					break;
				case 2:{
					String titleString = "提示";
					String messageString = "绑定手机失败，请重试";
					String confirmString = "确定";

					// Only the positive button closes the screen; dismissing the cancelable dialog
					// leaves it open for another try.
					new AlertDialog.Builder(this)
							.setTitle(titleString)
							.setMessage(messageString)
							.setCancelable(true)
							.setPositiveButton(confirmString,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											finish();
										}
									}).create().show();
				}
				
					break;
				// 用户名已存在
				case REG_PARSE_FAILED: {
					showToast(R.string.register_same_user_error);
				}
					break;
				}
			} catch (JSONException e) {
				Config.log(1, TAG + ", refreshNetData json: "
						+ e.toString());
			}
		}
	}



}
