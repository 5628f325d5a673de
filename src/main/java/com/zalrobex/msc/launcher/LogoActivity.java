/*
 * Runs the splash screen. It starts the background services, registers push aliases and loads
 * stored settings into the GVariables and Config globals, then decides where to go. On first
 * launch it opens BootActivity. Otherwise it posts a version check, may offer an update, download
 * and install it, and then tries a stored phone or third-party login before opening
 * Y_MainActivity. The HTTP callbacks post coded messages to mHandler, which parses the JSON body
 * and dispatches to refreshNetDataForUpdate, refreshNetData1 or checkAutoLogin. The shared
 * UpdataInfo and versionCode fields carry the server's update data from the version check to the
 * dialog and the download thread.
 */
package com.zalrobex.msc.launcher;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.jpushdemo.ExampleUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.JsonString;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.struc.LoginXMLString;
import com.zalrobex.common.update.DownLoadManager;
import com.zalrobex.common.update.UpdataInfo;
import com.zalrobex.common.utils.BaseUtils;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.common.utils.NetUtils;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.main.LocaterService;
import com.zalrobex.msc.main.MainService;
import com.zalrobex.msc.main.Y_MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends BaseActivity implements NetActivity {
	private static final int LOGO_OBJ_SUCCESS = 1;
	/**
	 * Message code posted with a delay after the HttpManager login path, and removed from the
	 * queue when back is pressed.
	 */
	private static final int LOGO_FINISH_START_MAIN = 500;

	private static final String TAG = LogoActivity.class.getSimpleName();
	private Context mContext;

	/**
	 * Filled by checkAutoLogin from the "user" preferences and read when the login body is built.
	 * The third-party branch assigns only mUsername.
	 */
	private String mUsername, mPassword;
	private String mIsAutoStr = "";
	/**
	 * Created in onCreate and released in onDestroy; only addLoginTask sends through it.
	 */
	private HttpManager mHttp;
	/**
	 * Installed version code, assigned as a side effect of getRequestParams. It stays 0 if the
	 * lookup throws, and then any server version above 0 counts as newer.
	 */
	private int versionCode;
	/**
	 * Created on the main thread, so every message below is handled there, after the current
	 * callback returns. Codes: 2 is a login reply, 3 is a version reply, -3 means the version
	 * request failed, -1 means the login request failed, and -2 means the update download failed
	 * or was rejected.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 按返回键退出后到达的应答不再处理
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
				case 2:
                    // 登录应答含会话ID及个人资料，不写入日志
                    Log.i("DD========>", "已接收到返回值");
                    try {
                        // msg.obj holds the raw body string. A body that is not JSON throws here,
                        // and the catch below still leaves the splash for the main screen.
                        refreshNetData1(new JSONObject(msg.obj.toString()));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // 应答无法解析时进入主界面
                        startActivity(new Intent(LogoActivity.this, Y_MainActivity.class));
                        LogoActivity.this.finish();
                    }
					break;

				case 3:
                    Log.i("DD========>", "已接收到返回值" + msg.obj.toString());
                    try {
                    // A version reply that does not parse falls through to checkAutoLogin, so the
                    // login step still runs.
                    refreshNetDataForUpdate(new JSONObject(msg.obj.toString()));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        checkAutoLogin();
                    }
					break;
                    
                // The version check failed at the network level, so the update step is skipped and
                // the flow goes straight to auto-login.
                case -3:
                    checkAutoLogin();
                    break;
				// The login request failed, so the main screen opens without any login state being
				// set.
				case -1:
					startActivity(new Intent(LogoActivity.this, Y_MainActivity.class));
					LogoActivity.this.finish();
					break;
                // The downloaded APK was rejected or the download threw, so the flow continues as
                // if the user had declined the update.
                case -2:
                    checkAutoLogin();
                    break;
				default:
					break;
			}
		};
	};

	private MessageReceiver mMessageReceiver;
	/**
	 * The only action MessageReceiver reacts to; KEY_MESSAGE and KEY_EXTRAS are the intent extras
	 * it reads.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Sent to JPush in onCreate together with the single tag "1", so every install registers the
	 * same alias.
	 */
	private static String alias = "zalrobex_msc_android";

	/**
	 * Registers at the highest priority, so among ordered broadcasts of this action this receiver
	 * runs first.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Receives the result of setAliasAndTags. Code 0 is success and 6002 is a timeout, for which
	 * it logs only whether the device is connected. Every other code is logged as an error; none
	 * of the cases changes state.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
				case 0:
					logs = "Set tag and alias success";
					Log.i(TAG, logs);
					break;
				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					Log.i(TAG, logs);
					if (ExampleUtil.isConnected(getApplicationContext())) {
						Log.i(TAG, "again");
					} else {
						Log.i(TAG, "No network");
					}
					break;

				default:
					logs = "Failed with errorCode = " + code;
					Log.e(TAG, logs);
			}
		}
	};

	/**
	 * Uses the application context for the long toast rather than the activity.
	 */
	private void setCostomMsg(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds the toast text from the broadcast. For example, message "hi" with empty extras gives
	 * "message : hi\n"; non-empty extras add an "extras : ..." line.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_logo);
		mContext = this;
		mHttp = new HttpManager(mContext);

		// Turns on Umeng push and asks for the registration id; the returned id is not kept here.
		PushAgent mPushAgent = PushAgent.getInstance(mContext);
		mPushAgent.enable();
		UmengRegistrar.getRegistrationId(this);

		Set<String> tagSet = new LinkedHashSet<String>();
		tagSet.add("1");
		JPushInterface.setAliasAndTags(getApplicationContext(), alias, tagSet, mTagsCallback);

		// 自动处理异常信息到服务器
		if (!Config.DBG) {
			MobclickAgent.setCatchUncaughtExceptions(true);
		}
		// The static mIsRun flag keeps MainService from being started again on each splash.
		// onKeyDown clears it when the user backs out.
		if (!MainService.mIsRun) {
			MainService.mIsRun = true;
			Intent it = new Intent(mContext, MainService.class);
			startService(it);
		}
		// LocaterService is started on every create, whatever the MainService flag says.
		startService(new Intent(mContext, LocaterService.class));

		Intent intent = new Intent();
		intent.setAction("gps_location_start");
		// Ordered broadcast with no receiver permission, so any receiver registered for this
		// action gets it.
		this.sendOrderedBroadcast(intent, null);

		// 第一次进入软件
		SharedPreferences sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
		// An empty value means the key was never written. The flag is committed synchronously
		// before BootActivity opens, so the next launch takes the update branch. The lines after
		// this branch still run after finish().
		String firstLogin = sp_user.getString("firstlogin", "");
		if ("".equals(firstLogin)) {
			SharedPreferences.Editor editor = sp_user.edit();// 获取编辑器
			editor.putString("firstlogin", "false");
			editor.commit();
			startActivity(new Intent(this, BootActivity.class));
			this.finish();
		} else {
            // Starts the asynchronous chain: version check, optional update, then auto-login.
            toServerForUpdate();
		}

        // Fades the logo in from 10% to full opacity over 2000 ms.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(2000);
        (findViewById(R.id.ImageView01)).startAnimation(animation);

		// init gvariables values
		setSysVariables();
		checkWifiAndGetMac();
		checkVersionNameCode();

		ImageView ivLoading = (ImageView) findViewById(R.id.progress_image_loading);
		BaseUtils.setLoadingImageAnimation(ivLoading);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session timing and JPush must see each resume and pause to track this screen.
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHttp != null) {
			// Lets HttpManager release its resources when the activity is destroyed.
			mHttp.onDestroy();
		}
	}

	/**
	 * 设置系统的一些变量值 例如GVariables变量赋值
	 */
	private void setSysVariables() {
		// Defaults when a key is missing: autosubmit, warning, vibrate and loginmode are true,
		// wifiupload is false, the timeout is "15" and the end location is "noaddress".
		SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
		GVariables.getInstance().autosubmit = sp.getBoolean("autosubmit", true);
		GVariables.getInstance().warning = sp.getBoolean("warning", true);
		GVariables.getInstance().vibrate = sp.getBoolean("vibrate", true);
		GVariables.getInstance().loginmode = sp.getBoolean("loginmode", true);
		GVariables.getInstance().wifiupload = sp.getBoolean("wifiupload", false);
		GVariables.getInstance().timetout = sp.getString("timetout", "15");
		GVariables.getInstance().endappLocation = sp.getString("endLocation", "noaddress");
	}

	/**
	 * 检查Wifi状态并赋值
	 */
	private void checkWifiAndGetMac() {
		// 检查wifi状态
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The MAC address is read only while Wi-Fi is on; otherwise the stored GVariables value is
		// left unchanged.
		if (wifi.isWifiEnabled()) {
			GVariables.getInstance().setMacAddress(NetUtils.getMacAddress(mContext));
		}
	}

	/**
	 * 获取软件版本名称和版本号
	 */
	private void checkVersionNameCode() {
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// Publishes the version name and code through Config statics. If the package lookup
			// fails, it only logs and the old values remain.
			Config.APP_VERSIONNAME = info.versionName;
			Config.APP_VERSIONCODE = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查用户是否有自动登录
	 */
	private void checkAutoLogin() {
		// The phone flag is checked first, so if both phone and a third-party flag are set, the
		// phone login wins. Phone login sends IsThirdPartyLogin 0 with the stored name and
		// password. QQ, Weibo or WeChat login sends 1 with only the stored name. With no flag set,
		// the main screen opens without a request.
		SharedPreferences sp2 = getSharedPreferences("user", Context.MODE_PRIVATE);
		if (sp2.getBoolean("isphonelogin", false)) {
			Log.i("LogoActivity>>>>>", "进入手机号自动登录");
			GVariables.getInstance().setPhoneLogin(true);
			mUsername = sp2.getString("loginname", "");
			mPassword = sp2.getString("loginpwd", "");

			toService(0);

		} else if (sp2.getBoolean("isqqlogin", false) || sp2.getBoolean("iswblogin", false)
				|| sp2.getBoolean("iswxlogin", false)) {
			Log.i("LogoActivity>>>>>", "进入第三方自动登录");
			// The stored head image is restored only for third-party accounts.
			GVariables.getInstance().setHandImg(sp2.getString("handimage", ""));
			mUsername = sp2.getString("loginname", "");

			toService(1);

		} else {
			startActivity(new Intent(LogoActivity.this, Y_MainActivity.class));
			finish();
		}
	}

	/**
	 * Back exits the app rather than the screen. It clears the shared activity list, resets the
	 * MainService flag, drops any pending finish message and stops both services. It returns true
	 * so that the default back handling does not also run; replies arriving later are dropped by
	 * the isFinishing check.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainService.mAllActivity.clear();
			MainService.mIsRun = false;
			if (mHandler.hasMessages(LOGO_FINISH_START_MAIN)) {
				mHandler.removeMessages(LOGO_FINISH_START_MAIN);
			}
			stopService(new Intent(this, MainService.class));
			stopService(new Intent(this, LocaterService.class));
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 网络获取新版本号
	 */
	private UpdataInfo info = new UpdataInfo();

	/**
	 * b is sent as IsThirdPartyLogin: 0 from the phone branch and 1 from the third-party branch.
	 * The other values are fixed, except SessionID, which comes from GVariables. Key order in the
	 * JSON follows the HashMap, so it is not fixed.
	 */
	private String getLoginReqParams(int b) {
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("LoginName", mUsername);
        params.put("LoginPwd", mPassword);
        params.put("UserType", 1);
        params.put("IsThirdPartyLogin", b);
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

    /**
     * Posts the login JSON with a 5000 ms timeout. A 200 reply is handed to mHandler as code 2 and
     * a failure as code -1. Any other success status only shows a toast and posts nothing.
     */
    private void toService(final int b) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5000);
        String url = "http://api.example:8080/PowerService.svc/pwr/UserLogin";
        StringEntity entity = null;
        try {
            entity = new StringEntity(getLoginReqParams(b), "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        entity.setContentEncoding("UTF-8");
        entity.setContentType("application/json");
        // 请求参数含密码，不写入日志
        Log.i("DD=======>", url);
        client.post(LogoActivity.this, url, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Message msg = mHandler.obtainMessage();
                msg.what = -1;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    // Decodes the body with the platform default charset.
                    String response = new String(responseBody);
                    // 应答含会话ID及个人资料，只记状态码
                    Log.i("DD===============>", "==QQBind==return===========" + statusCode);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 2;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                }
                else {
                    Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                }
            }

        });
        
    }
	/**
	 * 添加登录任务
	 */
	@SuppressWarnings("unused")
	private void addLoginTask() {
		Map<String, String> params = new HashMap<String, String>();
		JsonString loginStr = new LoginXMLString(mUsername, mPassword, GVariables.getInstance().getLocation(),
				GVariables.getInstance().getPhoneNumber(), GVariables.getInstance().getImei(), GVariables.getInstance()
						.getMacAddress());

		mHttp.sendPost("http://api.example:81", "/mscjf/v5.7/Account/Login.do", loginStr.jsonToString(),
				new HttpManager.HttpCallback() {

					@Override
					public void onLoaded(JSONObject jsonObj, boolean isException, String errorStr) {
						if (isException) {
							if (!TextUtils.isEmpty(errorStr)) {
								showToast(errorStr);
							}
							final Message message = mHandler.obtainMessage(LOGO_FINISH_START_MAIN);
							mHandler.sendMessageDelayed(message, 1000);
						} else {
							refreshNetData(jsonObj);
						}
					}
				});
	}

	/**
	 * from interface NetActivity who is implements
	 */
	@Override
	public void refreshNetData(Object... o) {
		// On ResultId 1 it copies the profile into GVariables, URL-decoding UserName and Address
		// and passing each value through tripNull, then marks the user as logged in. getString
		// throws on a missing key, so fields copied before that key stay set and the rest are
		// skipped. Any other ResultId, or a null reply, only sets the error text.
		JSONObject jsonObj = (JSONObject) o[0];
		if (jsonObj == null) {
			mIsAutoStr = mContext.getString(R.string.auto_login_error);
		} else {
			try {
				switch (jsonObj.getInt("ResultId")) {
					case 1:
						GVariables.getInstance().setUserStateId(jsonObj.getString("UserStateId"));
						GVariables.getInstance().setEmail(jsonObj.getString("Email"));
						// 返回客商信息
						String str = StrUtils.tripNull(StrUtils.decodeUrl(jsonObj.getString("UserName")));
						GVariables.getInstance().gRealName = str;
						str = StrUtils.tripNull(jsonObj.getString("Gender"));
						GVariables.getInstance().gGender = str;
						str = StrUtils.tripNull(jsonObj.getString("MobileTel"));
						GVariables.getInstance().gMobileTel = str;
						str = StrUtils.tripNull(jsonObj.getString("ProvinceId"));
						GVariables.getInstance().gProvinceId = str;
						Log.e("gProvinceId--->", str);
						str = StrUtils.tripNull(jsonObj.getString("CityId"));
						GVariables.getInstance().gCityId = str;
						Log.e("gCityId--->", str);
						str = StrUtils.tripNull(jsonObj.getString("DistrictId"));
						GVariables.getInstance().gDistrictId = str;
						Log.e("gDistrictId--->", str);
						str = StrUtils.tripNull(StrUtils.decodeUrl(jsonObj.getString("Address")));
						GVariables.getInstance().gAddress = str;

						// 设置邮编
						str = StrUtils.tripNull(jsonObj.getString("PostCode"));
						GVariables.getInstance().setPostAddress(str);

						GVariables.getInstance().username = mUsername;
						GVariables.getInstance().password = mPassword;
						GVariables.getInstance().isLogin = true;
						mIsAutoStr = mContext.getString(R.string.auto_login_success);
						break;
					default:
						mIsAutoStr = mContext.getString(R.string.auto_login_error);
						break;
				}
			} catch (JSONException e) {
				Config.log(1, TAG + ", refreshNetData json: " + e.toString());
			}
		}

		// Posted outside the try, so the finish message is sent after success, rejection or a JSON
		// error alike.
		final Message message = mHandler.obtainMessage(LOGO_FINISH_START_MAIN);
		mHandler.sendMessageDelayed(message, 10);
	}

	/**
	 * Also refreshes the versionCode field. toServerForUpdate calls this before the request goes
	 * out, so the comparison made later has a value.
	 */
	private String getRequestParams() {

        try {
            versionCode = getVersionCode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("AppID", "5");
        // Sent as a number; the key is used exactly as written.
        params.put("CurrentVision ", versionCode);
        
        JSONObject jsonObj = new JSONObject(params);

        return jsonObj.toString();
    }

    /**
     * Posts the version check with a 5000 ms timeout. A failure is handed to mHandler as code -3,
     * and any success status passes the body on as code 3.
     */
    private void toServerForUpdate() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5000);
        String url = "http://api.example:8080/BaseInfoService.svc/base/UpdateVersion";
        Log.i("DD=======>", url + "&&&&" + getRequestParams());
        StringEntity entity = null;
        try {
            entity = new StringEntity(getRequestParams(), "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        entity.setContentEncoding("UTF-8");
        entity.setContentType("application/json");
        client.post(LogoActivity.this, url, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Message msg = mHandler.obtainMessage();
                msg.what = -3;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.i("DD===============>", "==weixinBind==return===========" + response);
                Message msg = mHandler.obtainMessage();
                msg.what = 3;
                msg.obj = response;
                mHandler.sendMessage(msg);

            }

        });

    }

	/**
     * 处理版本检查结果
     * 
	 * @param o o[0] 为服务器返回的 JSONObject
	 */
    public void refreshNetDataForUpdate(Object... o) {
        // State 1 requires a Data object; a missing object or a missing State throws, and the
        // catch falls back to auto-login. For example, server Version 12 against installed 11
        // shows the dialog, while 11 or a missing Version (optInt gives 0) goes to auto-login.
        // UpdateType is stored as isMust, which the dialog reads.
        JSONObject jsonObj = (JSONObject) o[0];
        if (jsonObj == null) {
            checkAutoLogin();
            return;
        }
        try {
            info.setDescription(jsonObj.optString("Msg"));
            Log.i("LogoActivity>>>>", info.getDescription());

            switch (jsonObj.getInt("State")) {
                case 1:
                    JSONObject dataObj = jsonObj.getJSONObject("Data");
                    info.setVersionCode(dataObj.optInt("Version"));
                    info.setUrl(dataObj.optString("DownloadUrl"));
                    info.setIsMust(dataObj.optInt("UpdateType"));

                    if (info.getVersionCode() > versionCode) {
                        showUpdataDialog();
                    }
                    else {
                        checkAutoLogin();
                    }
                    break;
                default:
                    Log.i("LogoActivity>>>>其他异常", jsonObj.optString("Msg"));
                    checkAutoLogin();
                    break;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            Config.log(1, TAG + ", refreshNetData json: " + e.toString());
            checkAutoLogin();
        }

    }

    /**
     * A missing State reads as 0 and goes to the default branch. State 1 needs both Data and
     * PersonInfo objects; if either is missing, getJSONObject throws and the catch opens the main
     * screen. Fields set before that point stay in GVariables.
     */
    private void refreshNetData1(Object... o) {

        try {
            JSONObject jsonObj = (JSONObject) o[0];
            if (jsonObj == null) {
                showToast(R.string.connect_failed);
                startActivity(new Intent(LogoActivity.this, Y_MainActivity.class));
                finish();
                return;
            }

            switch (jsonObj.optInt("State")) {
                case 1:

                    GVariables.getInstance().setName(jsonObj.getJSONObject("Data").optString("NickName", ""));
                    GVariables.getInstance().setPhoneNumber(jsonObj.getJSONObject("Data").optString("Mobile", ""));

                    GVariables.getInstance().setIsBindMobile(jsonObj.getJSONObject("PersonInfo").optInt("IsBindMobile", 0));
                    GVariables.getInstance().setIsBindQQ(jsonObj.getJSONObject("PersonInfo").optInt("IsBindQQ", 0));
                    GVariables.getInstance().setIsBindWeiBo(jsonObj.getJSONObject("PersonInfo").optInt("IsBindWeiBo", 0));

                    GVariables.getInstance().setIsBindWeiXin(jsonObj.getJSONObject("PersonInfo").optInt("IsBindWeiXin", 0));

                    GVariables.getInstance().setMobile(jsonObj.getJSONObject("PersonInfo").optString("Mobile", ""));
                    GVariables.getInstance().setNickName(jsonObj.getJSONObject("Data").optString("NickName", ""));
                    GVariables.getInstance().setSessionId(jsonObj.getJSONObject("Data").optString("SessionID", ""));
                    // The session id is stored as the user state id as well.
                    GVariables.getInstance().setUserStateId(GVariables.getInstance().getSessionId());
                    GVariables.getInstance().isLogin = true;
                    // When a coupon URL is pending, it opens in a viewer and this activity is not
                    // finished, so the splash stays underneath.
                    if (!TextUtils.isEmpty(GVariables.getInstance().getCouponUrl())) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(GVariables.getInstance().getCouponUrl()));
                        startActivity(i);

                    }
                    else {
                        startActivity(new Intent(LogoActivity.this, Y_MainActivity.class));
                        finish();
                    }

                    break;
                default:
                    // 登录被拒绝等其他应答也进入主界面
                    startActivity(new Intent(LogoActivity.this, Y_MainActivity.class));
                    finish();
                    break;

            }

        }
        catch (Exception e) {
            startActivity(new Intent(LogoActivity.this, Y_MainActivity.class));
            finish();
        }
   
    }

    // 获取版本号
   private int getVersionCode() throws Exception {
       // Throws NameNotFoundException if this package cannot be found; getRequestParams catches it
       // and keeps the old versionCode.
       PackageManager packageManager = getPackageManager();
       PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
       return packInfo.versionCode;
   }

   /*
    * 弹出对话框通知用户更新程序
    */
   protected void showUpdataDialog() {
       // The message is the server's Msg text. Confirm starts the download, which continues only
       // through install or code -2. Cancel on a forced update (isMust 1) finishes the screen and
       // calls restartPackage on this package; otherwise auto-login continues.
       AlertDialog.Builder builer = new AlertDialog.Builder(this);
       
        builer.setTitle("版本升级");

        builer.setMessage(info.getDescription());
        // 返回键不关闭对话框，须选择确定或取消
        builer.setCancelable(false);

        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "下载apk,更新");
                downLoadApk();
            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (info.getIsMust() == 1) {
                    finish();
                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    am.restartPackage(getPackageName());
                    
                }else {
                    checkAutoLogin();
                }
            }
        });

        AlertDialog dialog = builer.create();
        dialog.show();
    }

   /*
    * 从服务器中下载APK
    */
   protected void downLoadApk() {
       // The progress dialog is handed to DownLoadManager, and the download runs off the main
       // thread. Failures reach the main thread only through mHandler code -2.
       final ProgressDialog pd; // 进度条对话框
       pd = new ProgressDialog(this);
       pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
       pd.setMessage("正在下载更新");
       pd.show();
       new Thread() {
           @Override
           public void run() {
               try {
               File file = DownLoadManager.getFileFromServer(info.getUrl(), pd);
               sleep(3000);
               // Installs only when package name and signatures match the running app; otherwise
               // the file is deleted and the flow continues with auto-login.
               if (hasSameSignature(file)) {
                   installApk(file);
               } else {
                   file.delete();
                   mHandler.sendEmptyMessage(-2);
               }
              pd.dismiss();
               }catch (Exception e) {
                   pd.dismiss();
                   Message msg = new Message();
                   msg.what = -2;
                   mHandler.sendMessage(msg);
                   e.printStackTrace();
               }
           }
       }.start();
   }

   // 校验下载的apk与当前应用包名及签名一致
   private boolean hasSameSignature(File file) throws PackageManager.NameNotFoundException {
       PackageManager pm = getPackageManager();
       // getPackageArchiveInfo returns null for a file it cannot parse. Arrays.equals compares the
       // signature arrays element by element, so their count and order must both match those of
       // the installed package.
       PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
       if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null
               || archive.signatures.length == 0) {
           return false;
       }
       PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
       return Arrays.equals(installed.signatures, archive.signatures);
   }

   // 安装apk
   protected void installApk(File file) {
       // Hands the file to the system installer by its APK MIME type; the splash is not finished
       // here.
       Intent intent = new Intent();
       intent.setAction("android.intent.action.VIEW");
       intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
       startActivity(intent);
   }
}
