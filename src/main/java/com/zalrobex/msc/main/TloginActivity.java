/*
 * Handles phone-number login. onClick checks the two fields, and login posts a JSON body built by
 * LoginActivity.getLoginReqParams. onLogin parses the reply; on success it fills the GVariables
 * singleton, stores the login in the "user" and "preferences" shared preferences, and finishes
 * with RESULT_OK. The same screen also opens RegisterActivity, or sends a WeChat authorization
 * request through ZalroBexApplication.weixinApi and closes itself at once.
 */
package com.zalrobex.msc.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.common.utils.ZalroBexApplication;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.login.LoginActivity;
import com.zalrobex.msc.login.RegisterActivity;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 类描述：登录。手机号和密码登录、注册、微信登录；登录成功后回到要求登录的界面。
 */
public class TloginActivity extends BaseActivity implements View.OnClickListener {
	private EditText mUsername;
	private EditText mPassword;
	/**
	 * Created once in onCreate and shown for the length of each request.
	 */
	private LoadingDialog mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tlogin);
		mUsername = (EditText) findViewById(R.id.log_username_edittext);
		mPassword = (EditText) findViewById(R.id.log_password_edittext);
		findViewById(R.id.new_login_btn).setOnClickListener(this);
		findViewById(R.id.tlogin_btn_mobilereg).setOnClickListener(this);
		findViewById(R.id.new_loginweixin_btn).setOnClickListener(this);
		mLoading = new LoadingDialog(this);
		mLoading.setMessage(getString(R.string.dialog_logining_msg));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_login_btn:
			String name = mUsername.getText().toString().trim();
			String pwd = mPassword.getText().toString().trim();
			// Both fields are trimmed, so fields holding only spaces count as empty.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
				showToast(R.string.login_no_input_user_pass);
			} else {
				// Only the value from StrUtils.string2md5 is sent and stored, never the typed
				// password.
				login(name, StrUtils.string2md5(pwd));
			}
			break;
		case R.id.tlogin_btn_mobilereg:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.new_loginweixin_btn:
			// Config.ISBIND is false here and true in Y_SafeActivity's binding request, and the
			// state string differs too.
			Config.ISBIND = false;
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "login";
			ZalroBexApplication.weixinApi.sendReq(req);
			finish();
			break;
		}
	}

	private void login(final String name, final String md5Pwd) {
		StringEntity entity;
		try {
			entity = new StringEntity(LoginActivity.getLoginReqParams(name, md5Pwd), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If the body cannot be encoded, the method returns before showing the dialog, so no
			// request is made and the user sees nothing.
			return;
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		// Shown before the post and dismissed in both callbacks, so it does not stay up after the
		// request ends.
		mLoading.show();
		new AsyncHttpClient().post(this, "http://api.example:8080/PowerService.svc/pwr/UserLogin", entity,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int status, Header[] headers, byte[] body) {
						mLoading.dismiss();
						// The body is decoded with the platform default charset.
						onLogin(name, md5Pwd, new String(body));
					}

					@Override
					public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
						mLoading.dismiss();
						// Every failure, whatever its status, gets the same network message.
						showToast("请求超时,请检查网络");
					}
				});
	}

	private void onLogin(String name, String md5Pwd, String reply) {
		try {
			JSONObject json = new JSONObject(reply);
			// Any State other than 1 is a failed login, including a missing one, for which optInt
			// gives 0.
			if (json.optInt("State") != 1) {
				showToast(R.string.login_failed);
				return;
			}
			// Data is required: getJSONObject throws when it is absent, which ends in the
			// parse_failed toast below.
			JSONObject data = json.getJSONObject("Data");
			JSONObject info = json.optJSONObject("PersonInfo");
			// A missing PersonInfo becomes an empty object so the defaults below apply: Mobile
			// falls back to the login name and each bind flag to 0.
			if (info == null) {
				info = new JSONObject();
			}
			GVariables gv = GVariables.getInstance();
			gv.setSessionId(data.optString("SessionID", ""));
			gv.setNickName(data.optString("NickName", ""));
			// NickName fills both the nickname and the name.
			gv.setName(data.optString("NickName", ""));
			gv.setPhoneNumber(name);
			gv.setMobile(info.optString("Mobile", name));
			gv.setIsBindMobile(info.optInt("IsBindMobile", 0));
			gv.setIsBindQQ(info.optInt("IsBindQQ", 0));
			gv.setIsBindWeiBo(info.optInt("IsBindWeiBo", 0));
			gv.setIsBindWeiXin(info.optInt("IsBindWeiXin", 0));
			gv.setPhoneLogin(true);
			// The user state ID is the session ID stored just above.
			gv.setUserStateId(gv.getSessionId());
			gv.isLogin = true;
			gv.username = name;
			gv.password = md5Pwd;
			// The "user" preferences file keeps the phone-login flag, the name and the hashed
			// password.
			SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
			editor.putBoolean("isphonelogin", true);
			editor.putString("loginname", name);
			editor.putString("loginpwd", md5Pwd);
			editor.commit();
			getSharedPreferences("preferences", MODE_PRIVATE).edit().putString("phone", name).commit();
			showToast("登录成功");
			// A caller that started this screen for a result gets RESULT_OK only on this path.
			setResult(RESULT_OK);
			finish();
		} catch (Exception e) {
			showToast(R.string.parse_failed);
		}
	}
}
