/*
 * Drives a two-step password reset by phone. The user enters an 11-digit mobile number and
 * requests an SMS code from a web service, while a 60-second resend countdown runs on a background
 * thread that posts ticks to mHandler. The code the service returns is kept in GVariables, and the
 * typed code must match it before the phone/code panel gives way to the new-password panel.
 * Submitting hashes the new password with MD5 and posts it as JSON to an update service. mHandler
 * parses the reply on the UI thread and hands it to refreshNetData, which maps the State field to
 * a toast and finishes on success. The static time and showTime fields are shared between the
 * countdown thread and the UI.
 */
package com.zalrobex.msc.login;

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
import android.widget.LinearLayout;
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
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 找回密码界面
 */
public class RetrieveActivity extends MyBaseActivity {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    private static final int REQUEST_CODE_REGISTRATION = 10;

    /**
     * State codes read from the "State" field of the update reply; refreshNetData switches on them
     * and silently ignores any other value.
     */
    private static final int REG_OBJ_FAILED = -1;// 修改失败
    private static final int REG_WRONG_PASSWORD = 2;// 修改失败
    private static final int REG_SUCCESS = 1;// 修改成功
    private static final int REG_PARSE_FAILED = 3;

    /**
     * One Gson instance serialises the parameter maps built by both getSendSmsParams and
     * getRequestParams.
     */
    Gson gson = new Gson();

    private EditText log_yzcode_edittext;
    private TextView mregtv;
    private LinearLayout ll_first, ll_second;
    /**
     * Seconds left on the resend countdown. It is static so the countdown thread and the handler
     * read the same value; getCode sets it to 60 and the -8 message sets it to 0.
     */
    private static int time = 150;


    /**
     * 标题bar
     */
    private TextView mTvTitle;
    private Button mTitlebtLeft;

    private Context mContext;
    private HttpManager mHttp;

    /**
     * Phone number captured when the send-code link is clicked. toShowPwdPanel validates this copy
     * rather than the live field, and toGetPwd refreshes it from the field before building the
     * request.
     */
    private String mStrUsername = "";

    private TextView reg_tip;
    private EditText mEdtUsername = null;

    private EditText mEdtPassword = null;
    private String mStrPassword = null;

    private EditText mEdtPwAgain = null;
    private String mStrPwAgain = null;

    private Button mRegisterBtn = null;

    private LoadingDialog mLdDialog = null;

    /**
     * Set when the user backs out of the loading dialog, so refreshNetData drops a late reply
     * instead of toasting or finishing.
     */
    private boolean mCancelLogin = false;
    /**
     * Keeps the countdown loop running; cleared on send failure and in onDestroy so the thread
     * exits at its next check.
     */
    private static boolean showTime = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 关闭提示框
                    mLdDialog.dismiss();
                    Log.i("DD========>", "已接收到返回值" + msg.obj.toString());
                    try {
                        // The parsed reply becomes the single vararg that refreshNetData reads at
                        // index 0; malformed JSON shows the parse-failed toast instead.
                        JSONObject josn = new JSONObject(msg.obj.toString());
                        refreshNetData(josn);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.parse_failed);
                    }
                    break;

                case 0:
                    mLdDialog.dismiss();
                    JSONObject js = null;
                    try {
                        js = new JSONObject(msg.obj.toString());
                        // The code from Data is kept so toShowPwdPanel can compare the typed code
                        // against it.
                        GVariables.getInstance().setYzcode(js.optString("Data"));
                        // Masks the middle digits, e.g. 13812345678 becomes 138****5678;
                        // substring(7) relies on the 11-digit check made before getCode was
                        // called.
                        String hphone = mStrUsername.substring(0, 3) + "****" + mStrUsername.substring(7, mStrUsername.length());
                        reg_tip.setText("验证码已发送到手机：" + hphone);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(R.string.parse_failed);
                    }

                    break;

                // Sent once the countdown loop ends, resetting the link so a new code can be
                // requested.
                case -8:// 刷新文字
                    mregtv.setText("发送验证码");
                    time = 0;
                    mregtv.setEnabled(true);

                    break;
                case -9:// 刷新文字
                    mregtv.setText("重新发送(" + time + ")");

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_forgetpwd);
        mContext = this;
        mHttp = new HttpManager(mContext);

        // Order matters: findView binds the views, initDataUpdateUI creates mLdDialog, and
        // setListener then attaches a key listener to that dialog.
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
        ll_first = (LinearLayout) findViewById(R.id.ll_first);
        ll_second = (LinearLayout) findViewById(R.id.ll_second);

        mregtv = (TextView) findViewById(R.id.reg_tv);

        mregtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps cannot start a second request and countdown; it
                // is re-enabled here on invalid input, or by the -8 message when the countdown
                // ends.
                mregtv.setEnabled(false);

                mStrUsername = mEdtUsername.getText().toString();
                if(mStrUsername.length() == 11 && StrUtils.isMobileNO(mStrUsername)){
                    getCode();
                }else {
                    showToast(R.string.please_input_phone_err);
                    mregtv.setEnabled(true);
                }

            }
        });

        mRegisterBtn = (Button) findViewById(R.id.reg_btn);

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both steps. toShowPwdPanel relabels it to 确定, so the label
                // decides whether a tap verifies the code or submits the new password.
                if ("下一步".equals(mRegisterBtn.getText().toString().trim())) {
                    toShowPwdPanel();
                } else {
                    toGetPwd();
                }
            }

        });

        log_yzcode_edittext = (EditText) findViewById(R.id.log_yzcode_edittext);
        mTitlebtLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void toShowPwdPanel() {

        if (TextUtils.isEmpty(mStrUsername)) {
            showToastLong(R.string.please_input_phone);
            return;
        }

        // Only a lower bound is checked here; the exact 11-digit check happened when the code was
        // requested.
        if(mStrUsername.length()<11){
            showToastLong(R.string.please_input_phone_err);
            return;
        }
        // Concatenation turns the stored code into a String even when it is null, so the
        // comparison itself cannot throw.
        if (!(log_yzcode_edittext.getText().toString().equals(GVariables.getInstance().getYzcode() + ""))) {
            showToast("验证码错误或已过期");
            return;
        }
        // Switches to the second step: the phone/code panel and tip are hidden and the password
        // panel is shown.
        mRegisterBtn.setText("确定");
        ll_first.setVisibility(View.GONE);
        ll_second.setVisibility(View.VISIBLE);
        reg_tip.setVisibility(View.GONE);
    }

    private void toGetPwd() {

        mCancelLogin = false;
        mStrUsername = mEdtUsername.getText().toString();
        mStrPassword = mEdtPassword.getText().toString();
        mStrPwAgain = mEdtPwAgain.getText().toString();

        // Network availability is checked before any field validation, so offline users only see
        // the no-network toast.
        if (!NetUtils.checkInternet(mContext)) {
            showToastLong(R.string.no_network);
            return;
        }

        // Length must be 6 to 20 characters inclusive; for example, a 5-character entry is
        // rejected with this toast.
        if (!(mStrPassword.length() >= 6 && mStrPassword.length() <= 20)) {
            showToast("请输入6—20位密码");
            return;
        }
        if (TextUtils.isEmpty(mStrPassword)) {
            showToastLong(R.string.please_input_password);
            return;
        } else if (!mStrPassword.equals(mStrPwAgain)) {
            showToastLong(R.string.input_password_no_equals);
            return;
        }

        // Only the MD5 hash is sent. mStrPassword is overwritten here, and getRequestParams reads
        // it as NewPwd.
        mStrPassword = StrUtils.string2md5(mStrPassword);
        toService();
        // Dismissed later by mHandler case 1, or directly on a non-200 status or a request
        // failure.
        mLdDialog.show();
    }

    private void initDataUpdateUI() {
        mTvTitle.setText("找回密码");

        mEdtUsername.setHorizontallyScrolling(true);
        mEdtPassword.setHorizontallyScrolling(true);
        mEdtPwAgain.setHorizontallyScrolling(true);
        mContext.getString(R.string.imei_text);
        // Created here so the dialog exists before setListener attaches its key listener and
        // before any request shows it.
        mLdDialog = new LoadingDialog(mContext);
        mLdDialog.setMessage(getString(R.string.dialog_register_msg));
    }

    private void setListener() {

        mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Releasing the back key cancels the dialog, calls MainService.setStop and marks
                // the request cancelled so a late reply is ignored; returning false leaves the
                // event to default handling.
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
        // Clearing the static flag lets the countdown thread stop at its next check, and pending
        // handler messages are removed.
        showTime = false;
        mHandler.removeCallbacksAndMessages(null);
        if (mHttp != null) {
            mHttp.onDestroy();
        }
    }

    /**
     * wifi可用时获取mac地址
     */
    private void checkWifiAndGetMac() {
        // Stores the MAC address in GVariables only when Wi-Fi is enabled; otherwise the stored
        // value is left as it was.
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // 获取wifi是否可用
        if (wifi.isWifiEnabled()) {
            GVariables.getInstance().setMacAddress(NetUtils.getMacAddress(this));
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored before the request code is examined.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_REGISTRATION:
                if (data != null) {
                    data.getExtras().getBoolean("isChooseOrder", false);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Closes the screen for the title back button; all other view ids fall through with no
        // action.
        switch (v.getId()) {
            case R.id.title_bt_left:// 返回按钮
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
     * 生成发送短信验证码时待发送的json串
     * @return
     */
    private String getSendSmsParams() {

        // Body for the send-code request. The mobile number is read from the field at call time;
        // SMSType and the InfoCollection entries are fixed values sent as-is.
        Map<String, Object> mm = new HashMap<String, Object>();

        mm.put("Mobile", mEdtUsername.getText().toString()); // 手机号码
        mm.put("SMSType", "3"); // 短信类型
        mm.put("Content", ""); // 短信内容
        mm.put("CorpID", ""); // 所属公司
        mm.put("InfoCollectionType", 4);
        mm.put("InfoCollectionChannel", 5);
        mm.put("InfoCollectionOS", 3);
        mm.put("InfoCollectionClientNo", "1");
        mm.put("AppID", "5");
        mm.put("SessionID", GVariables.getInstance().SessionId);


        return gson.toJson(mm);

    }

    private void getCode() {

        String uri = "http://api.example:8080/SMSService.svc/sms/SendSMS";

        AsyncHttpClient client = new AsyncHttpClient();
        Log.i("DD=======>", uri+"&&&&"+getSendSmsParams());

        StringEntity entity = null;
        try {
            entity = new StringEntity(getSendSmsParams(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        entity.setContentEncoding("UTF-8");
        entity.setContentType("application/json");

        // A 200 reply is forwarded to mHandler as message 0. A non-200 status or a failure only
        // updates reg_tip, and a failure also clears showTime to stop the countdown.
        client.post(RetrieveActivity.this, uri, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    final String result = new String(responseBody);
                    // 返回内容含验证码，不写入日志
                    Log.i("DD===============>", "==weixinBind==return===========");
                    Message msgToActivity = mHandler.obtainMessage();
                    msgToActivity.what = 0;
                    msgToActivity.obj = result;
                    mHandler.sendMessage(msgToActivity);
                } else {
                    reg_tip.setText("验证码获取失败请检查网络");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                reg_tip.setText("验证码获取失败请检查网络");
                showTime = false;
            }
        });

        // The countdown starts as soon as the request is issued, not when it succeeds.
        time = 60;
        showTime= true;
        mregtv.setText("重新发送(" + time + ")");

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Each pass posts a tick, sleeps one second, then decrements. Starting at 60, the
                // label counts down roughly from 重新发送(60) to 重新发送(1) over about 60 seconds;
                // clearing showTime ends the loop early.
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
                    --time;
                }
                // Sent whether the loop ran out or was stopped, so the link is re-enabled in both
                // cases.
                mHandler.sendEmptyMessage(-8);
            }

        }).start();


    }

    /**
     * 生成修改密码时待发送的json串
     * @return
     */
    private String getRequestParams() {

        // Built from mStrUsername and the hashed password stored by toGetPwd, plus the typed
        // verification code, so it must run after toGetPwd has updated those fields. OldPwd is
        // empty on this reset path.
        Map<String, Object> mm = new HashMap<String, Object>();

        mm.put("OpType", 1); // 操作类型
        mm.put("LoginName", mStrUsername); // 登录名
        mm.put("VerifyCode", log_yzcode_edittext.getText().toString()); // 验证码
        mm.put("OldPwd", ""); // 旧密码
        mm.put("NewPwd", mStrPassword); // 新密码
        mm.put("CorpID", ""); // 所属公司
        mm.put("InfoCollectionType", 4);
        mm.put("InfoCollectionChannel", 5);
        mm.put("InfoCollectionOS", 3);
        mm.put("InfoCollectionClientNo", "1");
        mm.put("AppID", "5");
        mm.put("SessionID", GVariables.getInstance().SessionId);


        return gson.toJson(mm);

    }

    private void toService() {

        String uri = "http://api.example:8080/PowerService.svc/pwr/UpdatePassword";

        AsyncHttpClient client = new AsyncHttpClient();
        // 请求参数含密码和验证码，不写入日志
        Log.i("DD=======>", uri);

        StringEntity entity = null;
        try {
            entity = new StringEntity(getRequestParams(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        entity.setContentEncoding("UTF-8");
        entity.setContentType("application/json");

        // A 200 reply goes to mHandler as message 1; any other status, or a failure, dismisses the
        // dialog and shows the failure toast directly.
        client.post(RetrieveActivity.this, uri, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    final String result = new String(responseBody);
                    Log.i("DD===============>", "==weixinBind==return===========" + result);
                    Message msgToActivity = mHandler.obtainMessage();
                    msgToActivity.what = 1;
                    msgToActivity.obj = result;
                    mHandler.sendMessage(msgToActivity);
                } else {
                    mLdDialog.dismiss();
                    Toast.makeText(RetrieveActivity.this.getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mLdDialog.dismiss();
                Toast.makeText(RetrieveActivity.this.getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Expects the parsed reply at args[0] and does nothing if the user cancelled. State 1 shows
     * success and finishes; -1 and 2 share one failure toast; 3 shows the same-user error. A
     * missing or non-integer State throws JSONException, which is logged and shown as the
     * parse-failed toast.
     */
    public void refreshNetData(Object... args) {

        if (mCancelLogin) {
            return;
        }
        JSONObject jsonObj = (JSONObject) args[0];
        if (jsonObj == null)
            return;
        try {
            switch (jsonObj.getInt("State")) {
                case REG_OBJ_FAILED:
                    showToast("修改失败");
                    break;

                case REG_WRONG_PASSWORD:
                    showToast("修改失败");
                    break;

                case REG_SUCCESS:

                    showToast("修改成功");
                    RetrieveActivity.this.finish();
                    break;

                case REG_PARSE_FAILED:
                    showToast(R.string.register_same_user_error);
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            Config.log(1, TAG + ", refreshNetData json: " + e.toString());
            showToast(R.string.parse_failed);
        }
    }

}
