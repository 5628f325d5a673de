/*
 * Registers a new user by phone number in two server round trips: the send-code label requests an
 * SMS code, and the register button submits the account. Both requests post a Gson-built JSON body
 * with AsyncHttpClient, and a 200 response is forwarded to mHandler as message 0 (code) or 1
 * (registration). mHandler parses the body and passes it to refreshNetData1 or refreshNetData,
 * which act on its integer "State". The code returned by the send-code call is kept in GVariables
 * and compared with the typed code before registering. A countdown thread drives the resend label
 * through the same handler, and mCancelLogin, set by the back key on the loading dialog, makes
 * both result handlers ignore late replies.
 */
package com.zalrobex.msc.login;

import android.app.Activity;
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
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.main.MainService;
import com.zalrobex.msc.main.TloginActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class RegisterActivity extends MyBaseActivity {
	private static final String TAG = RegisterActivity.class.getSimpleName();

	/**
	 * Request code that onActivityResult matches before reading the "isChooseOrder" extra.
	 */
	private static final int REQUEST_CODE_REGISTRATION = 10;
	/**
	 * Values of the server's "State" field, shared by the send-code and registration replies; any
	 * other value falls through both switches with no effect.
	 */
	private static final int REG_OBJ_FAILED = -1;
	private static final int REG_WRONG_PASSWORD = 2;
	private static final int REG_PARSE_FAILED = 3;
	private static final int REG_SUCCESS = 1;

	private Context mContext;
	private HttpManager mHttp;

	private Button mTitlebtLeft;
	private TextView mTvTitle;
	
	private EditText mEdtUsername;
	private EditText mEdtPassword;
	private EditText mEdtPwAgain;

	private Button mRegisterBtn;

	private String mStrUsername = "";

	private String mStrPassword;
	private String mStrPwAgain;
	private LoadingDialog mLdDialog = null;

	/**
	 * True once the user backs out of the loading dialog; checked first in refreshNetData and
	 * refreshNetData1 and reset on each register tap.
	 */
	private boolean	mCancelLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.ac_register);
		
		mContext = RegisterActivity.this;
		mHttp = new HttpManager(mContext);

		// Order matters: initDataUpdateUI needs the views found here, and setListener needs the
		// LoadingDialog that initDataUpdateUI creates.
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
		mregtv = (TextView) findViewById(R.id.reg_tv);
		mregtv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label stays disabled while a request and its countdown run, so repeated taps
				// cannot send a second SMS; it is re-enabled below on bad input or by handler
				// message -8.
				mregtv.setEnabled(false); 
				mStrUsername = mEdtUsername.getText().toString();
				if(mStrUsername.length() == 11 && StrUtils.isMobileNO(mStrUsername)){
					getCode();
				}else{
					showToast(R.string.please_input_phone_err);
					mregtv.setEnabled(true); 
				}
			
			}
		});
		mRegisterBtn = (Button) findViewById(R.id.reg_btn);
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared so that a back-key cancel from an earlier attempt does not suppress this
				// attempt's reply.
				mCancelLogin = false;
				mStrUsername = mEdtUsername.getText().toString();
		    	mStrPassword = mEdtPassword.getText().toString();
		    	mStrPwAgain = mEdtPwAgain.getText().toString();
				//判断网络 
				if(!NetUtils.checkInternet(mContext)) 
				{
					showToastLong(R.string.no_network);
				}
				else if (TextUtils.isEmpty(mStrUsername)) {	// 判断是否填了用户名
					showToastLong(R.string.please_input_phone);
				}else if(mStrUsername.length() < 11 ){
					showToastLong(R.string.please_input_phone_err);
				}else if(mStrPassword.length() < 6 || mStrPassword.length() > 20){
					showToast("请输入6—20位密码");
				} else if (TextUtils.isEmpty(mStrPassword)) {	// 判断是否填了密码
					showToastLong(R.string.please_input_password);
				} else if (!mStrPassword.equals(mStrPwAgain)) {	// 判断两次输入的密码是否相同
					showToastLong(R.string.input_password_no_equals);
				}else if (!(log_yzcode_edittext.getText().toString()).equals(GVariables.getInstance().getYzcode()+"")){
					showToast("验证码错误或已过期");
				} else {
					// The typed password is replaced with the result of StrUtils.string2md5,
					// because getRequestParams reads mStrPassword as the value sent in "LoginPwd".
					mStrPassword = StrUtils.string2md5(mStrPassword);
					toService();
					mLdDialog.show();
				}
			}
		});
		log_yzcode_edittext = (EditText) findViewById(R.id.log_yzcode_edittext);
		mTitlebtLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
	}


	@Override
	protected void initView()
	{
		
	}

	private void initDataUpdateUI() {
		mTvTitle.setText("手机号注册");
		mEdtUsername.setHorizontallyScrolling(true);
		mEdtPassword.setHorizontallyScrolling(true);
		mEdtPwAgain.setHorizontallyScrolling(true);
		mContext.getString(R.string.imei_text);
		mLdDialog = new LoadingDialog(mContext);
		mLdDialog.setMessage(getString(R.string.dialog_register_msg));
	}
	
	private void setListener() {		
		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{
				// Acting only on ACTION_UP handles one back press once. Setting mCancelLogin makes
				// a reply that arrives later be ignored, and returning false leaves the key to the
				// dialog's normal handling.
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
		// MobclickAgent session tracking is paired across onResume and onPause.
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
		if (mHttp != null) {
			mHttp.onDestroy();
		}
		// Interrupting the countdown and removing every pending handler message stops -9/-8 ticks
		// and late server replies from touching views after the activity is gone.
		if (mCountThread != null) {
			mCountThread.interrupt();
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	private void checkWifiAndGetMac()
	{
		
		WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		// The MAC address is fetched and saved to GVariables only when Wi-Fi is enabled; otherwise
		// the stored value is left as it was.
		if(wifi.isWifiEnabled()){
			GVariables.getInstance().setMacAddress(NetUtils.getMacAddress(this));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_REGISTRATION:
				if(null!=data) {
					Bundle bundle = data.getExtras();
					boolean isChoose =  bundle.getBoolean("isChooseOrder", false);
					
				}
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches clicks by view id; only the title back button has an action, which is to
		// finish the activity.
		switch (v.getId()) {
		case R.id.title_bt_left:
			finish();
			break;
		default:
			break;
		}
	}

	// 调用获取验证码的参数
	private String getSendSmsParams() {
		// The mobile number is read from the text field at call time. The other entries are fixed
		// codes plus the session id from GVariables, and getCode calls this twice, each call
		// building a fresh JSON string.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Mobile", mEdtUsername.getText().toString());
		params.put("SMSType", "8");
		params.put("Content", "");
		params.put("CorpID", "");
		params.put("InfoCollectionType", 4);
		params.put("InfoCollectionChannel", 5);
		params.put("InfoCollectionOS", 3);
		params.put("InfoCollectionClientNo", "1");
		params.put("AppID", "5");
		params.put("SessionID", GVariables.getInstance().SessionId);
		String parameter = gson.toJson(params);
		return parameter;
	}
	
	
	/**
	 * A single Gson instance serializes both request bodies; it is created with the activity,
	 * before any click can use it.
	 */
	Gson gson = new Gson();
	
	private void getCode() {
		// A new client is created for each request, and its JSON body is posted with an explicit
		// UTF-8 encoding and JSON content type.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example:8080/SMSService.svc/sms/SendSMS";
		Log.i("DD=======>", url + "&&&&" + getSendSmsParams());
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
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						reg_tip.setText("验证码获取失败请检查网络");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Only a 200 reply is forwarded, as message 0 with the body decoded as a
						// String using the platform default charset; other codes and failures just
						// show a network error in reg_tip.
						if (statusCode == 200) {		
							String uu = new String(responseBody);
							Log.i("DD===============>", "==weixinBind==return===========" + uu);
							Message msg = mHandler.obtainMessage();
							msg.what = 0;
							msg.obj = uu;
							mHandler.sendMessage(msg);
						}else{
							reg_tip.setText("验证码获取失败请检查网络");
						}
					}
				});

		// The countdown starts as soon as the request is queued, whatever the reply turns out to
		// be, so the label is re-enabled only after 60 seconds.
		time = 60;
		showTime = true;
		mregtv.setText("重新发送(" + time + ")");
		// 倒计时线程，每秒通知界面刷新重新发送的剩余秒数
		if (mCountThread != null) {
			// Interrupting any previous thread keeps a single countdown running, which restarts
			// from 60.
			mCountThread.interrupt();
		}
		mCountThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass posts -9 to show the current time, sleeps one second, then decrements.
				// Starting at 60, the label shows 60 down to 1 over 60 ticks; then time is 0, the
				// loop ends and -8 resets the label.
				while (time > 0 && showTime && !Thread.currentThread().isInterrupted()) {
					mHandler.sendEmptyMessage(-9);
					if (time <= 0) {
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt during sleep ends the thread without posting -8, since the
						// activity is being torn down or a new countdown has replaced this one.
						return;
					}
					time--;
				}
				if (!Thread.currentThread().isInterrupted()) {
					mHandler.sendEmptyMessage(-8);
				}
			}
		});
		mCountThread.start();
	}

	private Thread mCountThread;
	/**
	 * The field starts at 150, but getCode always sets it to 60 before the thread reads it;
	 * showTime stays false until the first send-code request.
	 */
	private int time = 150;
	private boolean showTime =false;
	private TextView mregtv;
	 private EditText log_yzcode_edittext;
	private TextView reg_tip;
	
	// 注册请求的参数
		private String getRequestParams()
		{
			Map<String, Object> params = new HashMap<String, Object>();
			// The phone number serves as both login name and mobile. By this point mStrPassword
			// already holds the string2md5 result, and the verify code is the trimmed text from
			// the code field.
			params.put("LoginName", mStrUsername);
			params.put("Mobile", mStrUsername);
			params.put("Email", "");
			params.put("LoginPwd", mStrPassword);
			params.put("NickName", "");
			params.put("VerifyCode", log_yzcode_edittext.getText().toString().trim());
			params.put("UserType", 1);
			params.put("RegType", 2);
			params.put("Gender", 0);
			params.put("Birthdate", "");
			params.put("Buyway", "");
			params.put("LikeCategory", "");
			params.put("IsSaveThirdPartyInfo", 1);
			params.put("IsCheckAccountInfo", 1);
			params.put("CorpID", "");
			params.put("InfoCollectionType", 4);
			params.put("InfoCollectionChannel", 5);
			params.put("InfoCollectionOS", 3);
			params.put("InfoCollectionClientNo", "1");
			params.put("AppID", "5");
			params.put("SessionID", GVariables.getInstance().SessionId);
			String parameter = gson.toJson(params);
			return parameter;
		}

		private void toService() {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = "http://api.example:8080/PowerService.svc/pwr/RegisterUser";
			Log.i("DD=======>", url);
			StringEntity entity = null;
			try {

				entity = new StringEntity(getRequestParams(), "UTF-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			entity.setContentEncoding("UTF-8");
			entity.setContentType("application/json");
			// A failure or a non-200 reply closes the loading dialog and shows a failure toast
			// here. A 200 reply is passed to mHandler as message 1, where the dialog is closed
			// after parsing starts.
			client.post(this, url, entity, "application/json",
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							mLdDialog.dismiss();
							Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {		
								String uu = new String(responseBody);
								Log.i("DD===============>", "==weixinBind==return===========" + uu);
								Message msg = mHandler.obtainMessage();
								msg.what = 1;
								msg.obj = uu;
								mHandler.sendMessage(msg);
							}else{
								mLdDialog.dismiss();
								Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	
	/**
	 * The handler is created with the activity on the main thread, so messages posted by the
	 * countdown thread and the HTTP callbacks all update views on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -9:
				mregtv.setText("重新发送(" + time + ")");
				break;
			case -8:
				mregtv.setText("发送验证码");
				time = 0;
				mregtv.setEnabled(true); 
				break;
			case 0:
				mLdDialog.dismiss();
				Log.i("DD========>", "已接收到返回值"+msg.obj.toString());
				// A body that is not a JSON object throws here, and the user sees the parse_failed
				// toast instead of a result.
				try {
					refreshNetData1(new JSONObject(msg.obj.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			case 1:
				mLdDialog.dismiss();
				Log.i("DD========>", "已接收到返回值"+msg.obj.toString());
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
		};
	};

	
	// 获取验证码的服务器返回数据处理
			public void refreshNetData1(Object... args)
			{
				// Arguments are positional: args[0] must be the parsed reply, and nothing happens
				// if the user cancelled.
				if (mCancelLogin)
				{
					return;
				}
				
				JSONObject jsonObj = (JSONObject)args[0];
				if (jsonObj == null)
				{
					return;
				}
				try
				{

					// getInt throws JSONException when "State" is missing or not numeric; that is
					// only logged below through Config.log and nothing is shown.
					int flag = jsonObj.getInt("State");
					switch (flag)
					{
					case REG_OBJ_FAILED:
						showToast(R.string.register_error);
						break;
					case REG_SUCCESS:		
						JSONObject js = new JSONObject(jsonObj.toString());
						// optString yields an empty string when "Data" is absent, and that value
						// is then what the typed code must match.
						GVariables.getInstance().setYzcode(js.optString("Data"));
						// Masks the middle four digits for display, for example 12345678901
						// becomes 123****8901; this relies on mStrUsername being the 11-character
						// number checked before the request.
						String numd = mStrUsername.substring(0,3)+"****"+mStrUsername.substring(7,mStrUsername.length());
						reg_tip.setText("验证码已发送到手机："+numd);
						break;
					case REG_WRONG_PASSWORD:
						String titleString = "提示";
						String messageString = "手机号已注册，请直接登录";
						String confirmString = "确定";
						// The dialog's confirm button opens TloginActivity and closes this screen.
						// Because it is cancelable, dismissing it leaves the user on the
						// registration form.
						new AlertDialog.Builder(this).setTitle(titleString)
						.setMessage(messageString).setCancelable(true)
						.setPositiveButton(confirmString, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which)
							{
								startActivity(new Intent(RegisterActivity.this, TloginActivity.class));
								finish();
							}
						})
						.create().show();
						break;
					case REG_PARSE_FAILED:
						showToast(R.string.register_same_user_error);
						break;
					}
				}
				catch (JSONException e)
				{
					Config.log(1, TAG + ", refreshNetData json: "
							+ e.toString());
				}
			}
			
			
			// 服务器返回数据处理
		public void refreshNetData(Object... args)
		{
			// Same State dispatch as refreshNetData1, but applied to the registration reply.
			if (mCancelLogin)
			{
				return;
			}
			
			JSONObject jsonObj = (JSONObject)args[0];
			if (jsonObj == null)
			{
				return;
			}
			try
			{

				int flag = jsonObj.getInt("State");
				switch (flag)
				{
				case REG_OBJ_FAILED:
					showToast(R.string.register_error);
					break;
				case REG_SUCCESS:
					// On success the user is sent to TloginActivity and this activity finishes, so
					// back navigation does not return to the filled-in form.
					showToast(R.string.register_success);
					finish();
					startActivity(new Intent(RegisterActivity.this, TloginActivity.class));
					break;
				case REG_WRONG_PASSWORD:
					String titleString = "提示";
					String messageString = "手机号已注册，请直接登录";
					String confirmString = "确定";
					new AlertDialog.Builder(this).setTitle(titleString)
					.setMessage(messageString).setCancelable(true)
					.setPositiveButton(confirmString, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int which)
						{
							startActivity(new Intent(RegisterActivity.this, TloginActivity.class));
							finish();
						}
					})
					.create().show();
					break;
				case REG_PARSE_FAILED:
					showToast(R.string.register_same_user_error);
					break;
				}
			}
			catch (JSONException e)
			{
				Config.log(1, TAG + ", refreshNetData json: "
						+ e.toString());
			}
		}

	
}
