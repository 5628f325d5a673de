/*
 * Screen that lets a signed-in user change their password: it checks the three text fields when
 * the button is pressed, turns the old and new passwords into MD5 with StrUtils.string2md5, and
 * posts them as a JSON body to the UpdatePassword service. The HTTP callback passes the reply text
 * to mHandler, which dismisses the loading dialog, parses the text and hands the JSONObject to
 * refreshNetData to act on its State field. setListener must run after initDataUpdateUI, because
 * it attaches a key listener to mLdDialog, which initDataUpdateUI creates. mCancelLogin is shared
 * between the dialog and refreshNetData: backing out of the dialog sets it, so a late reply is
 * ignored.
 */
package com.zalrobex.msc.main;

import android.annotation.SuppressLint;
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

public class Y_ChangePwdActivity extends MyBaseActivity {
	private static final String TAG = Y_ChangePwdActivity.class.getSimpleName();

	private static final int REG_SUCCESS = 1;
	private static final int REG_WRONG_PASSWORD = 2;
	private static final int REG_PARSE_FAILED = 3;
	private static final int REG_OBJ_FAILED = -1;
	private static int time = 150;

	private static final int REQUEST_CODE_REGISTRATION = 10;

	private static boolean showTime = false;
	private String mStrUsername = "";
	private String mStrPassword;
	private String mStrPwAgain;
	private EditText mEdtUsername;
	private EditText mEdtPassword;
	private EditText mEdtPwAgain;
	private TextView reg_tip;// 注册提示
	private Context mContext;
	private Button mRegisterBtn;
	private Button mTitlebtLeft;
	private TextView mTvTitle;
	private LoadingDialog mLdDialog = null;
	private HttpManager mHttp;
	private boolean mCancelLogin = false;
	Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.y_ac_changepwd);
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
		mEdtUsername = (EditText) findViewById(R.id.reg_username_edittext);
		mEdtPassword = (EditText) findViewById(R.id.reg_password_edittext);
		mEdtPwAgain = (EditText) findViewById(R.id.reg_password_et_again);
		mRegisterBtn = (Button) findViewById(R.id.reg_btn);
		// Checks run in a fixed order and stop at the first failure, each with its own toast:
		// network, empty old password, empty new password, length 6 to 20, then a match with the
		// repeat field. For example, a five-character new password gets the length toast even when
		// the repeat field differs, because the match is only tested inside the length branch.
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset on every press so that the reply to this new request is not dropped by
				// refreshNetData after an earlier cancel.
				mCancelLogin = false;
				mStrUsername = mEdtUsername.getText().toString();
				mStrPassword = mEdtPassword.getText().toString();
				mStrPwAgain = mEdtPwAgain.getText().toString();
				// 判断网络
				if (!NetUtils.checkInternet(mContext)) {
					showToastLong(R.string.no_network);
					// 原密码为空
				} else if (TextUtils.isEmpty(mStrUsername)) {
					Toast.makeText(getApplicationContext(), "请输入原密码",
							Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(mStrPassword)) {
					showToastLong(R.string.please_input_password);
					// 密码长度为6到20位
				} else if (mStrPassword.length() >= 6
						&& mStrPassword.length() <= 20) {
					// 两次输入密码是否一致
					if (!mStrPassword.equals(mStrPwAgain)) {
						showToastLong(R.string.input_password_no_equals);
					} else {
						// 原密码和新密码 MD5转换
						mStrUsername = StrUtils.string2md5(mStrUsername);
						mStrPassword = StrUtils.string2md5(mStrPassword);

						toService();// 提交修改请求
						// The post returns at once, and every response path (the handler, a
						// non-200 status, a failure) dismisses this dialog again.
						mLdDialog.show();// 显示提示框
					}
				} else {
					showToast("请输入6—20位密码");
				}

			}
		});
		mTitlebtLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initDataUpdateUI() {

		mTvTitle.setText("修改密码");
		mEdtUsername.setHorizontallyScrolling(true);
		mEdtPassword.setHorizontallyScrolling(true);
		mEdtPwAgain.setHorizontallyScrolling(true);
		String imeiText = mContext.getString(R.string.imei_text);

		// Must exist before setListener runs, since setListener attaches to it straight away.
		mLdDialog = new LoadingDialog(mContext);
		mLdDialog.setMessage(getString(R.string.dialog_register_msg));

	}

	private void setListener() {
		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the key-up of Back acts, so one press runs this once rather than on both
				// down and up. Returning false leaves the event to the dialog's own handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					mLdDialog.cancel();
					MainService.setStop();
					// The HTTP call is not stopped here. This flag makes refreshNetData ignore its
					// reply.
					mCancelLogin = true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHttp != null) {
			// Releases the HttpManager built in onCreate; the AsyncHttpClient used by toService is
			// a separate object and is not touched here.
			mHttp.onDestroy();
		}
	}

	/**
	 * 判断WIFI是否打开，打开再获取mac地址
	 */
	private void checkWifiAndGetMac() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The MAC address is read and stored in the GVariables singleton only while Wi-Fi is
		// enabled.
		if (wifi.isWifiEnabled()) {// WIFI打开
			GVariables.getInstance().setMacAddress(NetUtils.getMacAddress(this));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result for REQUEST_CODE_REGISTRATION with non-null data is looked at;
		// the isChooseOrder extra defaults to false when it is absent.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_REGISTRATION:
				if (data != null) {
					boolean isChooseOrder = data.getExtras().getBoolean(
							"isChooseOrder", false);
				}
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch by view id: the title back button finishes the activity, the same action as the
		// listener set in findView.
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
	 * Builds a JSON body for an SMS request. Mobile is read from the first text field at call
	 * time, and the common fields are the same as in getRequestParams. Gson writes a HashMap, so
	 * the key order in the output follows the map, not the order of the put calls.
	 */
	private String getSendSmsParams() {
		// // 业务参数
		Map<String, Object> params = new HashMap();
		params.put("Mobile", mEdtUsername.getText().toString());// 必填*
		params.put("SMSType", "8");// 必填*
		params.put("Content", "");// String，非必填， 自定义内容
		params.put("CorpID", "");// String，非必填，CorpID
		// //公共参数
		params.put("InfoCollectionType", 4);// 传入类型 必填*
		params.put("InfoCollectionChannel", 5);// 传入渠道 必填*
		params.put("InfoCollectionOS", 3);// 传入系统类型 必填*
		params.put("InfoCollectionClientNo", "1");// 传入客户端版本号
		params.put("AppID", "5");
		params.put("SessionID", GVariables.getInstance().SessionId); // 必填*
		return gson.toJson(params);
	}

	/**
	 * Builds the body for toService. OldPwd and NewPwd come from fields the click handler has
	 * already replaced with MD5 hashes, so this must run after that step. LoginName comes from
	 * GVariables, not from this screen. Integer values such as OpType 2 become JSON numbers, while
	 * AppID and InfoCollectionClientNo stay strings.
	 */
	private String getRequestParams() {
		// // 业务参数
		Map<String, Object> params = new HashMap();
		params.put("OpType", 2);// 必填* 修改类型
		params.put("LoginName", GVariables.getInstance().getMobile());// 必填*//登录名称
		params.put("VerifyCode", "");// String，非必填， 验证码
		params.put("OldPwd", mStrUsername);// 原密码（MD5）
		params.put("NewPwd", mStrPassword);// 新密码（MD5）
		params.put("CorpID", "");// string，非必填
		// //公共参数
		params.put("InfoCollectionType", 4);// 传入类型 必填*
		params.put("InfoCollectionChannel", 5);// 传入渠道 必填*
		params.put("InfoCollectionOS", 3);// 传入系统类型 必填*
		params.put("InfoCollectionClientNo", "1");// 传入客户端版本号
		params.put("AppID", "5");
		params.put("SessionID", GVariables.getInstance().SessionId); // 必填*
		return gson.toJson(params);
	}

	private void toService() {
		AsyncHttpClient clientPost = new AsyncHttpClient();
		String url = "http://kkb.example:8080/PowerService.svc/pwr/UpdatePassword";
		Log.i("DD=======>", url);
		StringEntity entity = null;
		try {
			entity = new StringEntity(getRequestParams(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");

		// Asynchronous post with a JSON content type; the handler methods below are called later
		// with the result.
		clientPost.post(this, url, entity, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Only status 200 counts as a reply. The body is decoded with the platform
						// default charset and sent to mHandler as what 1, the only value
						// handleMessage acts on.
						if (arg0 == 200) {
							String str = new String(arg2);
							Log.i("DD===============>", "==weixinBind==return==========="
									+ str);
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = str;
							mHandler.sendMessage(msg);
						} else {
							mLdDialog.dismiss();
							Toast.makeText(getApplicationContext(), "注册失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// Network or HTTP errors close the dialog and show a failure toast;
						// refreshNetData is not reached.
						mLdDialog.dismiss();
						Toast.makeText(getApplicationContext(), "修改失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Made with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity. The dialog is dismissed before parsing, so it also closes when the body
	 * is not valid JSON; that case shows the parse_failed toast.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLdDialog.dismiss();
				Log.i("DD========>", "已接收到返回值" + msg.obj.toString());
				try {
					refreshNetData(new JSONObject(msg.obj.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Treats its first argument as a JSONObject and does nothing when mCancelLogin is set. State 1
	 * shows success and closes the screen. State 2 shows the server's Msg text, or an empty string
	 * if Msg is missing. Any other State leaves the screen unchanged. A missing or non-integer
	 * State throws JSONException, which is logged and shown as a parse_failed toast.
	 */
	@SuppressLint("ShowToast")
	public void refreshNetData(Object... objs) {
		if (!mCancelLogin) {
			JSONObject obj = (JSONObject) objs[0];
			if (obj != null) {
				try {
					switch (obj.getInt("State")) {
					case 1:
						Toast.makeText(this, "修改成功!", Toast.LENGTH_LONG).show();
						finish();
						break;
					case 2:
						Toast.makeText(this, "提示："+obj.optString("Msg"), Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					Config.log(1, TAG + ", refreshNetData json: "
							+ e.toString());
					showToast(R.string.parse_failed);
				}
			}
		}
	}
}
