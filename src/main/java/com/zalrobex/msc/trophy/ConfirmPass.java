/*
 * Second password check before redeeming a prize. onCreate wires the views and reads the CID,
 * trophy id, name and cost from the launching intent. Tapping the commit button shows one loading
 * dialog and posts the transformed password for verification. Only a ResultId of 1 chains into the
 * exchange request, which reuses that same dialog. refreshNetData maps the exchange ResultId to a
 * toast. On success it lowers the cached points for the CID, broadcasts the change, opens the
 * success page and finishes. mLdDialog is shared by both requests, so it must be created (by
 * onClick) before either callback runs.
 */
package com.zalrobex.msc.trophy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.JsonString;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.struc.ConfirmPassString;
import com.zalrobex.common.struc.GetTrophyString;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.kankanba.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分宝兑换奖品二次确认密码
 */
public class ConfirmPass extends BaseActivity implements View.OnClickListener,
		NetActivity {
	/**
	 * Prize cost as text from the "trophyIntegral" extra. On a successful exchange it is parsed
	 * and subtracted from the cached points for mCidStr; null or empty skips the subtraction.
	 */
	private String mIntegral = "";
	private Button mTopMenu, mTitlebtLeft;
	private TextView mTvTitle;
	private EditText mPasswd;
	private String mCidStr;
	private String mTrophyIdStr; // 抽奖活动ID
	private String mTrophyName;
	/**
	 * Created anew by showWaitDialog on each commit tap. Both network callbacks and both result
	 * handlers dereference it without a null check, relying on that earlier creation.
	 */
	private LoadingDialog mLdDialog;
	private HttpManager mHttp;
	private Context mContext;
	/**
	 * ResultId values of the password-verification reply, handled in getConfirmPassResult.
	 */
	private static final int NET_RESULT_FAIL = -1;
	private static final int NET_RESULT_SUCCESS = 1;
	private static final int NET_RESULT_FORMAT = 2;
	private static final int NET_RESULT_PWERR = 3;
	private static final int NET_RESULT_ERROR = 9;
	/**
	 * ResultId values of the prize-exchange reply, handled in refreshNetData. -1 and 9 carry the
	 * same meaning as in the verification set.
	 */
	private static final int PRIZE_RESULT_FAIL = -1;
	private static final int PRIZE_RESULT_SUCCESS = 1;
	private static final int PRIZE_RESULT_NOBIND = 2;
	private static final int PRIZE_RESULT_NOINFO = 3;
	private static final int PRIZE_RESULT_NOMONEY = 4;
	private static final int PRIZE_RESULT_NOPRIZE = 5;
	private static final int PRIZE_RESULT_NOACTIVE = 6;
	private static final int PRIZE_RESULT_ACCOUNT = 8;
	private static final int PRIZE_RESULT_ERROR = 9;
	private Button mCommitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_confirm_pass);
		this.mContext = this;
		mHttp = new HttpManager(this);
		findView();
		setListener();
		// Runs after the views are bound; it only fills fields that are first read when the commit
		// button triggers the requests.
		getParameters();
	}

	private void findView() {
		mTvTitle = (TextView) findViewById(R.id.textView);
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);
		mTitlebtLeft.setBackgroundResource(R.drawable.login_cancel_btn_bg);
		mTitlebtLeft.setText(R.string.button_cancel);
		mTopMenu.setVisibility(View.GONE);
		mTvTitle.setText(R.string.confirm_Pass_text);
		mCommitBtn = (Button) findViewById(R.id.trophy_confirm_pass_btn);
		mPasswd = (EditText) findViewById(R.id.password_trophy_et);
	}

	private void setListener() {
		mTitlebtLeft.setOnClickListener(this);
		mCommitBtn.setOnClickListener(this);
	}

	/**
	 * 获得acitivity通信参数
	 * **/
	private void getParameters() {
		Intent intent = getIntent();
		// getStringExtra yields null for a missing key, so any of these four fields may be null if
		// the caller omitted it.
		this.mCidStr = intent.getStringExtra("CID");
		this.mTrophyIdStr = intent.getStringExtra("trophyId");
		this.mTrophyName = intent.getStringExtra("trophyName");
		this.mIntegral = intent.getStringExtra("trophyIntegral");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHttp != null)
			mHttp.onDestroy();
	}

	/**
	 * 物理按键实现
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the loading dialog is visible, Back is consumed, so the user cannot leave
		// mid-request. Otherwise HttpManager is torn down before the default handling finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLdDialog != null && mLdDialog.isShowing())
				return true;
			if (mHttp != null)
				mHttp.onDestroy();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trophy_confirm_pass_btn:
			String inputStr = mPasswd.getText().toString();
			// Only a zero-length entry is rejected here; whitespace-only input is still sent to
			// the server.
			if (!TextUtils.isEmpty(inputStr)) {
				showWaitDialog(getString(R.string.wait_check_pwd_text));
				sendPwdToServer(inputStr);
			} else
				showToast(R.string.please_input_password);
			break;
		case R.id.title_bt_left:
			finish();
			break;
		}
	}

	private void showWaitDialog(String msg) {
		// Each call replaces the previous reference, so only the newest dialog is dismissed by
		// later steps.
		mLdDialog = new LoadingDialog(this);
		mLdDialog.setMessage(msg);
		mLdDialog.show();
	}

	private void sendPwdToServer(String pwdStr) {
		// Only the StrUtils.string2md5 result of the typed text goes into the request body,
		// together with the user state id and the device fields from GVariables.
		String md5Pwd = StrUtils.string2md5(pwdStr);
		JsonString jStr = new ConfirmPassString(GVariables.getInstance()
				.getUserStateId(), md5Pwd, GVariables.getInstance()
				.getLocation(), GVariables.getInstance().getPhoneNumber(),
				GVariables.getInstance().getMacAddress(), GVariables
						.getInstance().getImei());
		String reqStr = jStr.jsonToString();
		mHttp.sendPost("http://api.example:81",
				"/mscjf/v5.7/Account/VerifyPassword.do", reqStr,
				new HttpManager.HttpCallback() {
					@Override
					public void onLoaded(JSONObject jsonObj,
							boolean isException, String errorStr) {
						// On a transport error the dialog is closed, and a toast appears only when
						// the error text is non-empty. Otherwise the reply goes to
						// getConfirmPassResult.
						if (isException) {
							mLdDialog.dismiss();
							if (!TextUtils.isEmpty(errorStr))
								ConfirmPass.this.showToast(errorStr);
						} else {
							getConfirmPassResult(jsonObj);
						}
					}
				});
	}

	/**
	 * Expects the reply JSONObject as the first argument; an empty argument list does nothing and
	 * leaves the dialog open. Only ResultId 1 keeps the dialog showing and moves on to
	 * getTrophyFromServer. Every other code, a missing ResultId (JSONException) or a null reply
	 * dismisses it.
	 */
	private void getConfirmPassResult(Object... param) {
		if (param.length >= 1) {
			JSONObject jsonObj = (JSONObject) param[0];
			if (null != jsonObj) {
				try {
					int result = jsonObj.getInt("ResultId");
					switch (result) {
					case NET_RESULT_FAIL:
						mLdDialog.dismiss();
						mLdDialog
								.setMessage(getString(R.string.get_trophy_error_text));
						showToast(R.string.get_trophy_error_text);
						break;
					case NET_RESULT_SUCCESS:
						mLdDialog.setMessage(getString(R.string.check_pwd_success_text));
						getTrophyFromServer();
						break;
					case NET_RESULT_FORMAT:
						mLdDialog.dismiss();
						mLdDialog
								.setMessage(getString(R.string.pwd_format_error_text));
						showToast(R.string.pwd_format_error_text);
						break;
					case NET_RESULT_PWERR:
						mLdDialog.dismiss();
						mLdDialog
								.setMessage(getString(R.string.confirm_passwd_error));
						showToast(R.string.confirm_passwd_error);
						break;
					// 重新登录
					case NET_RESULT_ERROR:
						mLdDialog.dismiss();
						// ResultId 9 hands off to the base class re-login flow instead of showing
						// a toast.
						timeOutAndRelogin(mContext);
						break;
					default:
						mLdDialog.dismiss();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mLdDialog.dismiss();
					showToast(R.string.get_trophy_error_text);
				}
			} else {
				mLdDialog.dismiss();
				showToast(R.string.get_trophy_error_text);
			}
		}
	}

	private void getTrophyFromServer() {
		// Reuses the dialog left open by a successful verification, only changing its text.
		mLdDialog.setMessage(getString(R.string.get_trophy_ing_text));
		// The exchange request identifies the prize by the CID and trophy id taken from the
		// intent, plus the same user and device fields as the verification.
		JsonString jStr = new GetTrophyString(GVariables.getInstance()
				.getUserStateId(), mCidStr, mTrophyIdStr, GVariables
				.getInstance().getLocation(), GVariables.getInstance()
				.getPhoneNumber(), GVariables.getInstance().getMacAddress(),
				GVariables.getInstance().getImei());
		String reqStr2 = jStr.jsonToString();
		mHttp.sendPost("http://api.example:81",
				"/mscjf/v5.7/Prize/ExchangePrize.do", reqStr2,
				new HttpManager.HttpCallback() {
					@Override
					public void onLoaded(JSONObject jsonObj,
							boolean isException, String errorStr) {
						if (isException) {
							mLdDialog.dismiss();
							if (!TextUtils.isEmpty(errorStr))
								ConfirmPass.this.showToast(errorStr);
						} else {
							refreshNetData(jsonObj);
						}
					}
				});
	}

	@Override
	public void refreshNetData(Object... param) {
		// Dismissed before any check, so the dialog is closed whatever the reply turns out to be.
		mLdDialog.dismiss();
		if (param.length >= 1) {
			JSONObject jsonObj = (JSONObject) param[0];
			if (null != jsonObj) {
				try {
					int result = jsonObj.getInt("ResultId");
					switch (result) {
					case PRIZE_RESULT_FAIL:
						showToast(R.string.get_trophy_error_text);
						break;
					case PRIZE_RESULT_SUCCESS:
						showToast(R.string.goto_trophy_success_text);
						// Example: cached points 500 and cost "120" give 380. With cached 100 and
						// cost 120 the cache is left at 100 rather than going negative.
						int integ = GVariables.getInstance().getIntegralByCid(
								mCidStr);
						if (!TextUtils.isEmpty(mIntegral)) {
							int delInt = Integer.parseInt(mIntegral);
							if (integ >= delInt)
								GVariables.getInstance().setCidIntegral(mCidStr,
										integ - delInt);
						}
						// Notifies any receiver registered for this action which CID's points
						// changed.
						Intent it = new Intent("com.baseactivity.delintegral.action");
						it.putExtra("CID", mCidStr);
						sendBroadcast(it);
						// The success page is started before finish(), so closing it does not
						// return to this password screen.
						gotoSucPage();
						finish();
						break;
					case PRIZE_RESULT_NOBIND:
						showToast(R.string.account_relevance_error);
						break;
					case PRIZE_RESULT_NOINFO:
						showToast(R.string.account_data_un_perfect);
						break;
					case PRIZE_RESULT_NOMONEY:
						showToast(R.string.coin_insufficient);
						break;
					case PRIZE_RESULT_NOPRIZE:
						showToast(R.string.trophy_insufficient);
						break;
					case PRIZE_RESULT_NOACTIVE:
						showToast(R.string.trophy_no_active);
						break;
					case PRIZE_RESULT_ACCOUNT:
						showToast(R.string.account_information_synch_fail);
						break;
					case PRIZE_RESULT_ERROR:
						timeOutAndRelogin(mContext);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(R.string.get_trophy_error_text);
				}
			}
		}
	}

	private void gotoSucPage() {
		// Passes the prize name, and under the "trophyId" key the CID, to TrophySucActivity.
		Intent mIntent = new Intent();
		mIntent.putExtra("trophyName", mTrophyName);
		mIntent.putExtra("trophyId", mCidStr);
		mIntent.setClass(this, TrophySucActivity.class);
		startActivity(mIntent);
	}

}
