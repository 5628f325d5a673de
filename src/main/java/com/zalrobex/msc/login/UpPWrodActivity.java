/*
 * Lets a logged-in user change their password. After the form checks pass, the old and new
 * passwords are MD5-hashed and queued as task 808 on MainService, and the reply comes back through
 * refreshNetData. The activity registers itself in MainService.mAllActivity in onCreate and
 * removes itself in onDestroy. On success, the new hash replaces the in-memory password and, when
 * auto-login or remember-password is set, the saved one; a dialog then closes the screen.
 */
package com.zalrobex.msc.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.base.Task;
import com.zalrobex.common.struc.UpPwdString;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.common.views.ComDialog;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.main.MainService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 *
 *
 */
public class UpPWrodActivity extends BaseActivity implements NetActivity, View.OnClickListener {
	
	private static final String TAG = UpPWrodActivity.class.getSimpleName();
	
	/**
	 * Result codes read from the ResultId field of the reply; 2, -1 and 9 share one failure
	 * message in refreshNetData.
	 */
	private static final int UPPW_FAILED = -1;// 修改密码失败
	private static final int UPPW_PWD_ERR = 2;// 密码错误
	private static final int UPPW_OLD_PWD_ERR = 4;// 修改密码时，旧密码错误
	private static final int UPPW_SUCCESS = 1;// 修改密码成功
	private static final int UPPW_ACCOUNT_ERR = 9;// 帐号错误
	
	private TextView mTvTitle;
	private Button mTitlebtLeft;
	private Button mTopMenu;
	
	private EditText mOldPassword;
	
	private EditText mNewPassword;
	
	private EditText mAganPassword;
	
	private Button mUpdataPassword;
	
	private Context mContext;
	
	private LoadingDialog mLdDialog;
	
	private String mOldPwdStr;
	
	/**
	 * MD5 hash of the new password, kept so a successful reply can store it in memory and in
	 * preferences.
	 */
	private String mNewPwdStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.updatepasswrod);
		// 将该activity加入到allactivity中
		MainService.mAllActivity.put(Config.AC_TAG.SERVICE_AC_UPPWROD, this);
		
		mContext = this;
		
		findView();
		initDataUpdataUi();
		setListener();
	}
	
	private void findView() {
		mTvTitle = (TextView) findViewById(R.id.textView);
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);
		
		mOldPassword = (EditText)findViewById(R.id.oldpassword);
		mNewPassword = (EditText)findViewById(R.id.newpassword);
		mAganPassword = (EditText)findViewById(R.id.aganpassword);
		
		mUpdataPassword = (Button)findViewById(R.id.updatapassword);
	}
	
	private void initDataUpdataUi() {
		mTvTitle.setText(R.string.uppw_change_pw);
		
		mLdDialog = new LoadingDialog(mContext);
		mLdDialog.setMessage(getString(R.string.uppw_dialog_msg));
	}
	
	private void setListener() {
		mTitlebtLeft.setOnClickListener(this);
		mTopMenu.setOnClickListener(this);
		mUpdataPassword.setOnClickListener(this);
		
		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Releasing the back key cancels the loading dialog and calls MainService.setStop;
				// returning false leaves the event to default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dialog.cancel();
					MainService.setStop();
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在allactivity中删除该activity
		if (MainService.mAllActivity.containsKey(Config.AC_TAG.SERVICE_AC_UPPWROD)) {
			MainService.mAllActivity.remove(Config.AC_TAG.SERVICE_AC_UPPWROD);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bt_left:
			finish();
			break;
		case R.id.title_bt_right:
			initPopWindow(mTopMenu);
			break;
		case R.id.updatapassword:
			// Checks run in order: old password present, both new entries present, new entries
			// equal, then logged in. Only the first failing check shows a message.
			if(TextUtils.isEmpty(mOldPassword.getText().toString())) {
				showToast(R.string.uppw_input_old_pass);
			} else if(TextUtils.isEmpty(mNewPassword.getText().toString()) || TextUtils.isEmpty(mAganPassword.getText().toString())) {
				showToast(R.string.uppw_input_new_pass);
			} else if(mNewPassword.getText().toString().equals(mAganPassword.getText().toString())){
				// An empty username in GVariables is treated as not logged in; the user is offered
				// the login screen and nothing is sent.
				if (TextUtils.isEmpty(GVariables.getInstance().username)) {
					// 登录
					ComDialog.Builder builder = new ComDialog.Builder(mContext);
					builder.setTitle(R.string.dialog_hint);
					builder.setMessage(R.string.uppw_need_login);
					builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent itb = new Intent();
							itb.setClass(mContext, LoginActivity.class);
							startActivity(itb);
						}
					});
					builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					
				} else {
					mLdDialog.show();
					// Hashes are taken from the fields at submit time; mNewPwdStr must be set
					// before toService so a success reply saves the right value.
					mOldPwdStr = StrUtils.string2md5(mOldPassword.getText().toString());
					mNewPwdStr = StrUtils.string2md5(mNewPassword.getText().toString());
					
					toService();
					
				}
			} else {
				showToast(R.string.uppw_pass_diff_error);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送网络修改
	 */
	private void toService() {
		HashMap<String, String> param = new HashMap<String, String>();
		// Combines the two hashes with the user state id, location, phone number, IMEI and MAC
		// address held in GVariables.
		UpPwdString mUpPasswdString = new UpPwdString(GVariables.getInstance().getUserStateId(), mOldPwdStr, mNewPwdStr,
				GVariables.getInstance().getLocation(), GVariables.getInstance().getPhoneNumber(), GVariables.getInstance().getImei(),
				GVariables.getInstance().getMacAddress());
		param.put("xml", mUpPasswdString.jsonToString());
		Task updatepasswrod = new Task(808, param);
		// The request is queued on MainService rather than sent here; its result arrives later
		// through refreshNetData.
		MainService.addNewTask(updatepasswrod);
	}
	
	@Override
	public void refreshNetData(Object... args) {
		mLdDialog.cancel();
		// The reply JSON is expected at args[1]; a null value is reported as a generic failure.
		JSONObject jsonObj = (JSONObject) args[1];
		if (jsonObj == null) {
			showToast(getString(R.string.uppw_change_other_fail));
		} else {
			try {
				switch (jsonObj.getInt("ResultId")) {
				case UPPW_SUCCESS:
					GVariables.getInstance().password = mNewPwdStr;
					// 如果选中了自动登录或记住密码，则把保存的密码也改掉
					SharedPreferences sp = this.getSharedPreferences("user", Context.MODE_PRIVATE);
					// The saved password is rewritten only if either preference flag is set, so
					// users who saved nothing keep nothing stored.
					if (sp.getBoolean("autologin", false) || sp.getBoolean("keeppword", false)) {
						SharedPreferences.Editor edit = this.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
						edit.putString("password", mNewPwdStr);
						edit.commit();
					}
					
					ComDialog.Builder builder = new ComDialog.Builder(mContext);
					builder.setTitle(R.string.uppw_change_sucess_title);
					builder.setMessage(R.string.uppw_passwd_sucess_msg);
					builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
					builder.create().show();
					break;
				case UPPW_PWD_ERR :
				case UPPW_FAILED:
				case UPPW_ACCOUNT_ERR :
					showToast(getString(R.string.uppw_change_other_fail));
					break;
				case UPPW_OLD_PWD_ERR:
					showToast(getString(R.string.uppw_change_fail_pwerror));
					break;
					
				default:
					break;
				}
			} catch (JSONException e) {
				// A missing or non-integer ResultId is only logged; the loading dialog was already
				// cancelled, so the screen stays usable.
				Config.log(1, TAG + ", refreshNetData json: " + e.toString());
			}
		}
	}
}
