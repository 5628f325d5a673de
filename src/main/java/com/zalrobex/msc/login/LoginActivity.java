/*
 * Shows the login form, checks what was typed, posts a JSON login request and acts on the reply.
 * onCreate finds the views and restores saved username, password and checkbox states from the
 * "user" preferences before it attaches listeners. A login press hashes the password unless it is
 * the restored one, and toService then posts the request without blocking. The HTTP callback posts
 * a message to mHandler, which parses the JSON and calls refreshNetData; on State 1 it saves
 * session data to GVariables and preferences, then opens the requested screen or Y_MainActivity.
 * Pressing Back on the loading dialog sets mCancelLogin, so a reply that arrives later is not
 * acted on.
 */
package com.zalrobex.msc.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.common.utils.NetUtils;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.capture.SubmitResultActivity;
import com.zalrobex.msc.main.MainService;
import com.zalrobex.msc.main.Y_MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements NetActivity,
        View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Request code for RegisterActivity; onActivityResult matches it to log in with the new
     * account.
     */
    private static final int REQUEST_CODE_USER_REGISTER = 200;
    /**
     * Values of the reply's "State" field that refreshNetData handles; any other value shows the
     * parse-failed toast.
     */
    private static final int LOGIN_SUCCESS = 1;
    private static final int LOGIN_WRONG_PASSWORD = 2;
    private static final int LOGIN_NO_REGISTERED = 3;
    private static final int LOGIN_OBJ_FAILED = -1;

    // 标头控件
    private Button mTopMenu;
    private Button mLoginBtn, mRegisterBtn, mRetrieveBtn;
    private TextView mTvTitle;
    private EditText mEdtUsername, mEdtPassword;
    private CheckBox mKeepPassword, mAutoLogin;
    private TextView mTvImei;
    private Button mTitlebtLeft;
    private LoadingDialog mLdDialog;
    private Context mContext;
    private HttpManager mHttp;
    private String mStrUsername;
    private String mStrPassword;
    /**
     * Set by Back on the loading dialog and cleared when the login button starts a new attempt;
     * refreshNetData checks it before anything else.
     */
    private boolean mCancelLogin = false;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;// 存储手机内 相关的键值对的 东西
    /**
     * Shared by the static getLoginReqParams, which has no instance to hold its own Gson.
     */
    static Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it is the first call after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_login);
        mContext = this;
        mHttp = new HttpManager(mContext);
        // initDataUpdateUI needs the views that findView looks up. Listeners are attached only
        // afterwards, so restoring the checkbox states does not fire them. For example, a restored
        // auto-login tick does not lock the keep-password box.
        findView();
        initDataUpdateUI();
        setListener();
        checkNetConnect(this);
    }

    // 2.查找控件
    private void findView() {
        // 标题处的控件
        mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
        mTopMenu = (Button) findViewById(R.id.title_bt_right);
        // The right title button stays hidden. The single title button is relabelled as register
        // in initDataUpdateUI and opens RegisterActivity in onClick.
        mTopMenu.setVisibility(View.GONE);
        mLoginBtn = (Button) findViewById(R.id.title_single_bt);
        mLoginBtn.setVisibility(View.VISIBLE);
        // 中间控件
        mTvTitle = (TextView) findViewById(R.id.textView);
        mEdtUsername = (EditText) findViewById(R.id.log_username_edittext);
        mEdtPassword = (EditText) findViewById(R.id.log_password_edittext);
        mKeepPassword = (CheckBox) findViewById(R.id.keep_password);
        mAutoLogin = (CheckBox) findViewById(R.id.auto_login);
        mTvImei = (TextView) findViewById(R.id.imei_textview);
        // Despite the field name, onClick runs the login path for this view, whose id is
        // login_btn.
        mRegisterBtn = (Button) findViewById(R.id.login_btn);
        mRetrieveBtn = (Button) findViewById(R.id.retrieve_btn);
    }

    // 3初始化数据，更新UI
    private void initDataUpdateUI() {
        // title
        mTvTitle.setText(R.string.login_text);
        mLoginBtn.setText(R.string.register_text);
        mEdtUsername.setHorizontallyScrolling(true);
        mEdtPassword.setHorizontallyScrolling(true);
        // 刷新IMEI实现
        String imeiStr = mContext.getString(R.string.imei_text);
        // The IMEI label is the prefix from resources followed by the value held in GVariables.
        mTvImei.setText(imeiStr + GVariables.getInstance().getImei());
        // 从手机中取出相应数据
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        // A saved "keeppword" flag restores both username and password; without it the fields stay
        // empty and the box stays unticked.
        boolean b = sp.getBoolean("keeppword", false);
        if (b) {// 若存在，则赋值
            String pwd = sp.getString("password", "");
            mEdtUsername.setText(sp.getString("username", ""));
            if (!TextUtils.isEmpty(pwd)) {
                mEdtPassword.setText(pwd);
                // The saved password was stored after hashing, so the tag lets onClick recognise
                // it. While the field still equals the tag it is sent as is; after any edit it is
                // hashed again.
                mEdtPassword.setTag(pwd);
            }
            mKeepPassword.setChecked(true);
        }
        // Here the saved auto-login flag only ticks the box; it does not start a login.
        boolean autologinbutton = sp.getBoolean("autologin", false);
        if (autologinbutton) {
            mAutoLogin.setChecked(true);
        }
        // 配置登录进度条
        mLdDialog = new LoadingDialog(mContext);
        mLdDialog.setMessage(mContext.getString(R.string.dialog_logining_msg));
        // Back on key-up cancels the dialog, stops MainService and marks the attempt as cancelled.
        // Returning false lets the dialog's default key handling run as well.
        mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.cancel();
                    MainService.setStop();
                    mCancelLogin = true;
                }
                return false;
            }
        });
    }

    // 4设置监听事件
    private void setListener() {
        mTitlebtLeft.setOnClickListener(this);
        mTopMenu.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mRetrieveBtn.setOnClickListener(this);
        // 记住密码
        mKeepPassword
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Unticking wipes the saved flag, username and password at once. Ticking
                        // writes nothing; refreshNetData saves the values only after a successful
                        // login.
                        if (!isChecked) {
                            SharedPreferences sp2 = getSharedPreferences(
                                    "user", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp2.edit();
                            editor.putBoolean("keeppword", false);
                            editor.putString("username", "");
                            editor.putString("password", "");
                            editor.commit();
                        }
                    }
                });
        // 自动登录
        mAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Auto-login forces keep-password on and locks that box, since logging in again
                // needs the saved password. Unticking clears the saved auto-login flag and unlocks
                // the box.
                if (isChecked) {
                    mKeepPassword.setChecked(true);
                    mKeepPassword.setEnabled(false);
                } else {
                    SharedPreferences sp3 = getSharedPreferences("user",
                            MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp3.edit();
                    edit.putBoolean("autologin", false);
                    edit.commit();
                    mKeepPassword.setEnabled(true);
                }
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
        // Releases the HttpManager created in onCreate.
        if (mHttp != null) {
            mHttp.onDestroy();
        }
    }

    /**
     * 检测Wifi，并获取Mac地址
     */
    private void checkWifiAndGetMac() {
        WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
        // The MAC address is stored only while Wi-Fi is on; otherwise the value in GVariables is
        // left unchanged.
        if (wifi.isWifiEnabled()) {
            GVariables.getInstance().setMacAddress(
                    NetUtils.getMacAddress(LoginActivity.this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retrieve_btn:
                Intent ret = new Intent();
                ret.setClass(mContext, RetrieveActivity.class);
                startActivity(ret);
                break;
            case R.id.login_btn:
                // Starts a new attempt, so an earlier Back-cancel does not suppress this reply.
                mCancelLogin = false;
                // 获取用户填的数据
                mStrUsername = mEdtUsername.getText().toString();
                mStrPassword = mEdtPassword.getText().toString();
                // verification input:网络检测
                if (!NetUtils.checkInternet(mContext)) {// 无网络
                    showToastLong(R.string.no_network);
                    break;
                }
                if (TextUtils.isEmpty(mStrUsername)) {
                    showToastLong(R.string.login_no_input_user_pass);
                    break;
                } else {
                    if (mStrUsername.length() < 4) {
                        showToastLong(R.string.username_length_error);
                        break;
                    }
                }
                if (TextUtils.isEmpty(mStrPassword)) {
                    showToastLong(R.string.login_no_input_user_pass);
                    break;
                }
                // An empty tag means nothing was restored, so the typed password is always hashed.
                // A restored tag "x" with field text "x" skips hashing, while field text "y" is
                // hashed.
                String bakPwd = "";
                if (mEdtPassword.getTag() != null) {
                    bakPwd = (String) mEdtPassword.getTag();
                }
                if (TextUtils.isEmpty(bakPwd) || !bakPwd.equals(mStrPassword)) {
                    // password to Md5
                    mStrPassword = StrUtils.string2md5(mStrPassword);
                }
                // invoke network request
                toService();
                break;
            case R.id.title_bt_left:
                loginFinish();
                break;
            case R.id.title_bt_right:
                initPopWindow(mTopMenu);
                break;
            case R.id.title_single_bt:
                Intent itb = new Intent();
                itb.setClass(mContext, RegisterActivity.class);
                // The result comes back to onActivityResult under REQUEST_CODE_USER_REGISTER.
                startActivityForResult(itb, REQUEST_CODE_USER_REGISTER);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from registration logs in. The username and password taken from
        // GVariables go to toService without the MD5 step that onClick applies.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_USER_REGISTER:
                    // 注册完成后直接登录[将注册的用户名、密码赋值,再登录]
                    mEdtUsername.setText(GVariables.getInstance().username);
                    mStrUsername = GVariables.getInstance().username;
                    mStrPassword = GVariables.getInstance().password;
                    toService();
                    break;
            }
        }
    }

    private void loginFinish() {
        finish();
    }

    /** The UserLogin body for a name and its MD5 password; TloginActivity sends it too. */
    public static String getLoginReqParams(String name, String md5Pwd) {
        // Builds the request as a map that Gson turns into one JSON object. The name, password and
        // current SessionID from GVariables vary; every other field is fixed. HashMap gives no
        // fixed key order in the output.
        Map<String, Object> params = new HashMap<>();
        params.put("LoginName", name);
        params.put("LoginPwd", md5Pwd);
        params.put("UserType", 1);
        params.put("IsThirdPartyLogin", 0);
        params.put("CorpID", "");
        params.put("InfoCollectionType", 4);
        params.put("InfoCollectionChannel", 5);
        params.put("InfoCollectionOS", 3);
        params.put("InfoCollectionClientNo", "1");
        params.put("AppID", "5");
        params.put("SessionID", GVariables.getInstance().SessionId);
        return gson.toJson(params);
    }

    // 执行网络请求
    private void toService() {
        // 显示loading
        mLdDialog.show();
        String url = "http://service.example:8080/PowerService.svc/pwr/UserLogin";
        StringEntity entity = null;
        try {
            // The body is the JSON from getLoginReqParams, encoded as UTF-8 and sent as
            // application/json.
            entity = new StringEntity(getLoginReqParams(mStrUsername, mStrPassword), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        entity.setContentEncoding("UTF-8");
        entity.setContentType("application/json");
        Log.i("DD=======>", url);

        // A new client is made for each attempt. Its callbacks do no parsing: failure posts what
        // 0, and a 200 reply posts what 1 with the body text.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(LoginActivity.this, url, entity, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int arg0, Header[] arg1,
                                          byte[] arg2, Throwable arg3) {
                        // 请求失败，关闭loading并提示
                        Message msg = mHandler.obtainMessage();
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        // Any status other than 200 that reaches onSuccess dismisses the dialog
                        // and shows a failure toast here, without going through mHandler.
                        if (arg0 == 200) {
                            // Decodes the body with the platform default charset.
                            String result = new String(arg2);
                            Log.i("DD===============>", "==QQBind==return===========");
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        } else {
                            mLdDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "登录失败", 0).show();
                        }
                    }

                });

    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and can touch the dialog and views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    mLdDialog.dismiss();
                    showToast("请求超时,请检查网络");
                    break;
                case 1:// 通过json获取返回数据
                    mLdDialog.dismiss();
                    Log.i("DD========>", "已接收到返回值");
                    try {
                        // Any exception, whether from parsing or thrown inside refreshNetData,
                        // ends in the parse_failed toast.
                        JSONObject jsonObj = new JSONObject(msg.obj.toString());
                        refreshNetData(jsonObj);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        showToast(R.string.parse_failed);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 6处理网络返回结果,进行相应处理
    @Override
    public void refreshNetData(Object... param) {
        // A login cancelled with Back ignores the reply entirely, with no toast and no navigation.
        if (mCancelLogin) {
            return;
        }
        JSONObject jsonObj = (JSONObject) param[0];
        // A null reply shows connect_failed instead of being parsed.
        if (jsonObj == null) {
            showToast(R.string.connect_failed);
        } else {
            try {
                // Throws JSONException if "Data" is missing, so such a reply shows parse_failed
                // before "State" is read.
                jsonObj.getString("Data");
                // Routes on the server's State: 1 logs in, -1, 2 and 3 show their own messages,
                // and anything else shows parse_failed.
                switch (jsonObj.getInt("State")) {// 判断并实现相应的跳转
                    case LOGIN_SUCCESS:// 1
                        Toast.makeText(getApplicationContext(), "登录成功", 0).show();
                        // The same SessionID value serves as both the session id and the user
                        // state id; a missing SessionID or NickName becomes "".
                        String session = jsonObj.getJSONObject("Data").optString("SessionID", "");
                        GVariables.getInstance().setPhoneNumber(mStrUsername);
                        GVariables.getInstance().setSessionId(session);
                        GVariables.getInstance().setNickName(jsonObj.getJSONObject("Data").optString("NickName", ""));
                        GVariables.getInstance().setUserStateId(session);
                        GVariables.getInstance().isLogin = true;
                        GVariables.getInstance().username = mStrUsername;
                        GVariables.getInstance().password = mStrPassword;
                        GVariables.getInstance().setPhoneLogin(true);
                        // 保存登录信息，下次启动时自动登录
                        getSharedPreferences("user", MODE_PRIVATE).edit().putBoolean("isphonelogin", true)
                                .putString("loginname", mStrUsername).putString("loginpwd", mStrPassword)
                                .putBoolean("keeppword", mKeepPassword.isChecked()).putBoolean("autologin", mAutoLogin.isChecked())
                                .putString("username", mKeepPassword.isChecked() ? mStrUsername : "")
                                .putString("password", mKeepPassword.isChecked() ? mStrPassword : "").commit();
                        // The "user" file written above always keeps loginname and loginpwd, but
                        // keeps username and password only when keep-password is ticked and stores
                        // "" otherwise. The phone number also goes into a separate "preferences"
                        // file.
                        getSharedPreferences("preferences", MODE_PRIVATE).edit().putString("phone", mStrUsername).commit();
                        // 回到要求登录的界面，没有则进入主页面
                        String upactivity = getIntent().getStringExtra("upactivity");
                        Intent mainIntent = new Intent(this,
                                Y_MainActivity.class);
                        try {
                            if (!TextUtils.isEmpty(upactivity)) {
                                // Class.forName needs the full class name. If it throws, the
                                // assignment never happens, so mainIntent stays Y_MainActivity and
                                // the name is only logged. The caller's extras are passed on to
                                // the target.
                                mainIntent = new Intent(this, Class.forName(upactivity));
                                if (getIntent().getExtras() != null) {
                                    mainIntent.putExtras(getIntent().getExtras());
                                }
                            }
                        } catch (ClassNotFoundException e) {
                            Config.log(1, TAG + ", upactivity: " + upactivity);
                        }
                        startActivity(mainIntent);
                        // Closes the login screen so that Back from the next screen does not
                        // return here.
                        finish();
                        break;
                    case LOGIN_OBJ_FAILED:// -1
                        showToast(R.string.login_failed);
                        break;
                    case LOGIN_WRONG_PASSWORD:// 2
                        showToast("账号或密码错误");
                        break;
                    case LOGIN_NO_REGISTERED:// 3
                        showToast(R.string.login_no_account_pwd);
                        break;
                    default:
                        showToast(R.string.parse_failed);
                        break;
                }
            } catch (JSONException e) {
                Config.log(1, TAG + ", refreshNetData json: "
                        + e.toString());
                showToast(R.string.parse_failed);
            }
        }
    }

    /**
     * If the launch extras hold "oldsd", it is forwarded as "sd" to SubmitResultActivity and the
     * method returns true; otherwise nothing starts and it returns false.
     */
    public boolean goSubActivity() {
        if (getIntent().getExtras()
                .getSerializable("oldsd") != null) {
            Intent itb = new Intent();
            itb.putExtra("sd", getIntent().getExtras().getSerializable(
                    "oldsd"));
            itb.setClass(mContext, SubmitResultActivity.class);
            startActivity(itb);
            return true;
        } else {
            return false;
        }
    }
}
