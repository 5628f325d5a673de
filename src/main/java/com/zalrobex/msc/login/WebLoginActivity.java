/*
 * Lets the user link an account by username and password on a login form, then returns to the
 * screen that opened it. A tap on the login button checks the network and both fields, builds a
 * request from the typed values, the intent's "trophyId" extra and device data in GVariables, then
 * posts it through HttpManager while a loading dialog shows. The reply's ResultId either posts
 * WEBLOGIN_CONNECTION_SUCCESS to mHandler, which goes back to the caller, or shows a toast.
 * mCancelLogin is set when the dialog sees Back and makes a late reply be ignored.
 */
package com.zalrobex.msc.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.struc.RelaCorpAccountString;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.common.utils.NetUtils;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.main.MainService;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLoginActivity extends BaseActivity implements NetActivity,View.OnClickListener {

  /**
   * Compared with the reply's "ResultId" in refreshNetData; a value that matches none of them is
   * ignored without any message.
   */
  public static final int WEBLOGIN_FAILED=-1;
  public static final int WEBLOGIN_SUCCESS=1;
  public static final int WEBLOGIN_ACCOUNT_EXISTS=2;
  public static final int WEBLOGIN_ACCOUNT_INPUT_ERROR=3;
  public static final int WEBLOGIN_ACCOUNT_VALIDATION_FAILED=4;
  public static final int WEBLOGIN_ACCOUNT_ANONYMOUS_FAILED=5;
  public static final int WEBLOGIN_ACCOUNT_FAILED=9;
  
  /**
   * Message code posted to mHandler once linking succeeds; it is outside the ResultId range so the
   * two can't be confused.
   */
  public static final int WEBLOGIN_CONNECTION_SUCCESS=101;

  private static final String TAG=WebLoginActivity.class.getSimpleName();
  
  private Context mContext;
  
  /**
   * True once Back is released while the loading dialog is up; a reply that arrives after that is
   * not acted on. Cleared on each new login tap.
   */
  private boolean mCancelLogin=false;
  private LoadingDialog mLdDialog;
  private HttpManager mHttp;
  
  private Button mTitlebtLeft;
  private TextView mTvTitle;
  private Button mTopMenu;
  private Button mLoginBtn;
  private TextView mTvImei;
  private EditText mEdtUsername;
  private EditText mEdtPassword;
  
  private String mStrUsername;
  private String mStrPassword;

  /**
   * Taken from the "trophyId" extra, then sent as the request's cid and used as the key when
   * storing the linked account in GVariables.
   */
  private String mCid="";
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.ac_weblogin);
    
    mContext=this;
    
    mHttp=new HttpManager(mContext);
    
    findView();
    initDataUpdateUI();
    setListener(); 
    
    checkNetConnect(this);
    
    getParameter();
  }
  
  private void getParameter(){
    Bundle bundle=getIntent().getExtras();
    // Reads the extra from the launching intent; getExtras() is not checked for null here.
    mCid=bundle.getString("trophyId");
  }
  
  private void findView() {
    mTitlebtLeft=(Button)findViewById(R.id.title_bt_left);
    mTopMenu=(Button)findViewById(R.id.title_bt_right);
    mTopMenu.setVisibility(View.GONE);
    mLoginBtn=(Button)findViewById(R.id.title_single_bt);
    mLoginBtn.setVisibility(View.VISIBLE);
    
    mTvTitle=(TextView)findViewById(R.id.textView);

    mEdtUsername=(EditText)findViewById(R.id.log_username_edittext);
    mEdtPassword=(EditText)findViewById(R.id.log_password_edittext);
    mTvImei=(TextView)findViewById(R.id.imei_textview);
  }

  private void initDataUpdateUI() {
    mTvTitle.setText(R.string.weblogin_title);
    mLoginBtn.setText(R.string.login_text);
    
    mEdtUsername.setHorizontallyScrolling(true);
    mEdtPassword.setHorizontallyScrolling(true);
    mEdtUsername.setWidth(40);
    mEdtPassword.setWidth(40);
    
    String imeiStr=getString(R.string.imei_text);
    mTvImei.setText(imeiStr+GVariables.getInstance().getImei());
    
    mLdDialog=new LoadingDialog(mContext);
    mLdDialog.setMessage(getString(R.string.dialog_weblogin_msg));
  }
  
  private void setListener() {
    mTitlebtLeft.setOnClickListener(this);
    mTopMenu.setOnClickListener(this);
    mLoginBtn.setOnClickListener(this);
    
    // Back released while the dialog is showing calls MainService.setStop() and marks the login as
    // cancelled; returning false leaves the key unconsumed, so the dialog still gets its normal
    // Back handling.
    mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){    
      @Override 
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
          MainService.setStop();
          mCancelLogin=true;
        }
        return false; 
      } 
    }); 
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    if(mHttp!=null) mHttp.onDestroy();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Releases the HTTP helper on Back as well as in onDestroy, so it can be called twice for
      // one close.
      if(mHttp!=null) mHttp.onDestroy();
    }  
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
    case R.id.title_single_bt:
      // Reset first so a cancel from an earlier attempt does not hide this attempt's reply.
      mCancelLogin=false;
      mStrUsername=mEdtUsername.getText().toString();
      mStrPassword=mEdtPassword.getText().toString();
      
      // Checks run in order: no network, then empty username, then empty password. Both
      // empty-field cases show the same message, so the user can't tell which field is missing.
      if(!NetUtils.checkInternet(mContext)){
        showToastLong(R.string.no_network);
      }
      else{
        if(TextUtils.isEmpty(mStrUsername)){
          showToastLong(R.string.weblogin_user_pass_error);
        }
        else if(TextUtils.isEmpty(mStrPassword)){
          showToastLong(R.string.weblogin_user_pass_error);
        }
        else{
          // The request goes out before the dialog is shown; the callback dismisses the dialog.
          gotoLoginWeb();
          mLdDialog.show();
        }
      }
     break;
    }
  }
  
  private void gotoLoginWeb() {
    // Request body mixes the typed credentials with stored device data: state id, location, phone
    // number, MAC and IMEI.
    RelaCorpAccountString  actString=new RelaCorpAccountString();
    GVariables mGVariables=GVariables.getInstance();
    actString.setUserStateId(mGVariables.getUserStateId());
    actString.setCid(mCid);
    actString.setPosition(mGVariables.endLocation);
    actString.setPhoneNum(mGVariables.getPhoneNumber());
    actString.setMac(mGVariables.getMacAddress());
    actString.setImei(mGVariables.getImei());
    actString.setJfwLoginName(mStrUsername);
    actString.setJfwPassword(mStrPassword);
    
    String reqStr=actString.jsonToString();
    mHttp.sendPost("http://service.example:81","/mscjf/v5.7/BarCode/RelaCorpAccount.do",reqStr,new HttpManager.HttpCallback() {
      @Override
      public void onLoaded(JSONObject jsonObj,
          boolean isException, String errorStr) {
        // On an exception the dialog is dismissed and the error shown only when errorStr is
        // non-empty; otherwise nothing on this path closes it.
        if(isException){
          if(!TextUtils.isEmpty(errorStr)){
            mLdDialog.dismiss();
            showToast(errorStr);
          }
        }
        else{
          mLdDialog.dismiss();
          // The dialog closes even after a cancel, but the reply is then dropped, so no toast or
          // navigation follows.
          if(!mCancelLogin) refreshNetData(jsonObj);
        }
      }
    });
  }

  @Override
  public void refreshNetData(Object... param) {
    // Takes the reply JSON as the first argument; with no argument or a null object nothing
    // happens.
    if (param.length >= 1) {
      JSONObject jsonObj = (JSONObject) param[0];
      if (jsonObj != null) {
        try {
          int resultId=jsonObj.getInt("ResultId");
          switch(resultId){
          case WEBLOGIN_SUCCESS: 
            // Records the link for this cid in GVariables before leaving, so screens opened
            // afterwards can see it.
            GVariables.getInstance().setCidJfwCustomerId(mCid,"0000");
            // Navigation is posted through mHandler instead of called directly, so goBackActivity
            // runs later as its own message.
            Message msg = mHandler.obtainMessage(WEBLOGIN_CONNECTION_SUCCESS);
            mHandler.sendMessage(msg);
            break;
          case WEBLOGIN_ACCOUNT_EXISTS:
            showToast(getString(R.string.account_connected));
            break;
          case WEBLOGIN_ACCOUNT_INPUT_ERROR:
            showToast(getString(R.string.weblogin_user_pass_error));
            break;
          case WEBLOGIN_ACCOUNT_VALIDATION_FAILED:
            showToast(getString(R.string.weblogin_user_pass_error));
            break;
          case WEBLOGIN_ACCOUNT_ANONYMOUS_FAILED:
            showToast(getString(R.string.weblogin_account_anonymous_failed));
            break;
          case WEBLOGIN_FAILED:
            showToast(getString(R.string.weblogin_error_0));
            break;
            
          case WEBLOGIN_ACCOUNT_FAILED:
            // Result 9 hands over to timeOutAndRelogin instead of showing a toast.
            timeOutAndRelogin(mContext);
            break;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * The "upactivity" extra holds a class name resolved with Class.forName. If it is empty the
   * screen just closes; otherwise every extra from this screen's intent is copied to the new
   * intent before it starts.
   */
  private void goBackActivity() {
    Intent itb=new Intent();
    Intent upitb=getIntent();
    String upActivity=upitb.getStringExtra("upactivity");
    if(TextUtils.isEmpty(upActivity)){
      finish();
    }
    else{
      Bundle bundle=upitb.getExtras();
      if(bundle!=null) itb.putExtras(bundle);
      
      Class targetActivity;
      try {
        targetActivity = Class.forName(upActivity);
        itb.setClass(mContext, targetActivity);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
      startActivity(itb);
      finish();
    }
  }
  
  private Handler mHandler=new Handler(){
    @Override
    public void handleMessage(Message msg) {
       switch (msg.what) {
       case WEBLOGIN_CONNECTION_SUCCESS:
         goBackActivity();
         break;
       default:
         break;
       }
    }
  };
  
}
