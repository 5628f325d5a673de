/*
 * Takes a code that the user types or speaks and starts a lookup for it. Entries of 8 or 13
 * characters open the product lookup screen directly; other codes go to MainService as a query
 * task while a loading dialog is shown. onCreate wires the views, checks for a speech recognizer,
 * restores a passed-in or cached code and, on return from login, submits at once. Results come
 * back through refreshNetData, keyed by the status in its first argument: it records a ScanAnnal
 * history entry and opens the result screen, asks the user to log in, or reports failure.
 * mResultCode carries the submitted code from submission to result handling.
 */
package com.zalrobex.msc.capture;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.base.Task;
import com.zalrobex.common.provider.ScanAnnal;
import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.common.struc.SearchMLString;
import com.zalrobex.common.struc.Searchdata;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.main.MainService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 事件名称:输入码界面 完成功能:输入防伪码进行验证
 * 
 */
public class HandInputActivity extends BaseActivity implements View.OnClickListener,
		NetActivity {
	private static final String TAG = HandInputActivity.class.getSimpleName();
	private EditText mHandwtHandwttxt;
	private Button mHandwt_qd, mCancelb, mYuyinInput;
	private Button mTitlebtLeft;
	private TextView mTvTitle;
	/**
	 * Status codes compared against param[0] in refreshNetData. GENUINE_GOOD, PLEASE_LOGIN,
	 * HAND_FAILED, WRONG_OPERATION and RESET_PASSWORD have their own branches; any other value
	 * falls to default, which only closes the loading dialog.
	 */
	public static final int PLEASE_LOGIN = 110;
	public static final int GENUINE_GOOD = 111;
	public static final int FAKE_GOOE = 12;
	public static final int TOO_MANY_SEARCH = 13;
	public static final int WRONG_OPERATION = 14;
	public static final int RESUBMIT = 15;
	public static final int HAND_FAILED = -1;
	public static final int NOUPDATEUI = 17;
	public static final int RESET_PASSWORD = 19;
	/**
	 * Created in initDataUpdateUI, shown before each submission and cancelled when a result
	 * arrives.
	 */
	private LoadingDialog mLdDialog = null;
	private Context mContext;

	private Button mTopMenu;
	private Searchdata mSearchd;

	/**
	 * Rebuilt on every refreshNetData call, so each result produces its own history entry.
	 */
	private ScanAnnal mSAnnal = null;

	// VOICE_RECOGNITION_REQUEST_CODE 是语音识别请求码，
	// 会在startActivityForResult(Intent intent,int requestCode) 函数中使用到
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	/**
	 * Read once from the "tagg" extra and forwarded to SubmitResultActivity.
	 */
	private boolean taggBool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.handwt);
		mContext = this;
		taggBool = getIntent().getBooleanExtra("tagg", false);

		findView();
		// Must run after findView because it writes to the views. It may submit a query before
		// setListener attaches the click handlers.
		initDataUpdateUI();
		setListener();
		// Registers this instance in MainService.mAllActivity under the hand-input key so it can
		// be looked up by that key.
		MainService.mAllActivity.put(
				Config.AC_TAG.SERVICE_AC_HANDINPUT, this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void findView() {
		mHandwtHandwttxt = (EditText) findViewById(R.id.handwttxt);
		mHandwt_qd = (Button) findViewById(R.id.handwt_qd);
		mCancelb = (Button) findViewById(R.id.cancelb);
		mYuyinInput = (Button) findViewById(R.id.yuyininput);
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTvTitle = (TextView) findViewById(R.id.textView);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);
	}

	private void setListener() {
		mHandwt_qd.setOnClickListener(this);
		mCancelb.setOnClickListener(this);
		mYuyinInput.setOnClickListener(this);
		mTopMenu.setOnClickListener(this);
		mTitlebtLeft.setOnClickListener(this);
	}

	private void initDataUpdateUI() {
		mTvTitle.setText((String) getValueFromResources(
				1, R.string.input_bar));
		// 判断设备是否存在语音识别程序
		PackageManager pm = getPackageManager();
		// With flag 0 this lists every activity that handles the speech action; an empty list
		// hides the voice button.
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			mYuyinInput.setVisibility(View.VISIBLE);
		} else {
			mYuyinInput.setVisibility(View.GONE);
		}

		mLdDialog = new LoadingDialog(this);
		mLdDialog.setMessage(getText(R.string.searching).toString());
		// Releasing Back on the loading dialog cancels it and stops MainService work. Returning false
		// leaves the key unconsumed.
		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dialog.cancel();
					MainService.setStop();
				}
				return false;
			}
		});
		// The code extra is shown first. A non-blank cached code replaces it and is then cleared,
		// so a cached entry is restored only once.
		mHandwtHandwttxt.setText(getIntent().getStringExtra("code"));
		String cacheCodeStr = getCacheCode();
		if (cacheCodeStr != null && !"".equals(cacheCodeStr.trim())) {
			mHandwtHandwttxt.setText(cacheCodeStr);
			// 清楚缓存文件
			clearCacheCode();
		}
		// On return from login with a non-blank code, the query is sent straight away. The
		// 8/13-character product check in onClick is not applied here.
		if (getIntent().getBooleanExtra("isLoginSelect", false)) {
			mResultCode = getIntent().getStringExtra("code");
			if (mResultCode != null && !"".equals(mResultCode.trim())) {
				mLdDialog.show();
				toService();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and returns true so the default handling does not also
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Last code submitted, set in onClick or initDataUpdateUI. toService sends it, and
	 * refreshNetData uses it for the history entry and the result intent.
	 */
	private String mResultCode;

	// 当Intent返回以后，就会调用OnActiviyResult函数，这是在Android中界面向别的界面输出的公用函数，
	// 在代码里通过获取 resultCode 是否等于 RESULT_OK来判断语音识别是否成功：
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// 取得语音的字符
			ArrayList<String> results = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Only the first recognition result is used, and only its digits reach the field.
			// Spoken words for numbers are not converted, so "code 12 34" becomes "1234".
			String resultString = results.get(0);
			mHandwtHandwttxt
					.setText(getNumber(resultString));
			Config.log(1, TAG + ", resultString: " + resultString);
			Toast.makeText(this, resultString, Toast.LENGTH_LONG).show();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/******************
	 * 从字符串中提取出数字
	 * 
	 * @param str
	 * @return
	 ******************/
	public String getNumber(String str) {
		// Appends every single-digit match in order, so "A1-b2 3" yields "123". A string with no
		// digits yields an empty string.
		String res = "";
		String regEx = "[0-9]"; // 表示0-9的所有数字
		Pattern pt = Pattern.compile(regEx);
		Matcher mt = pt.matcher(str);
		while (mt.find()) {
			res += mt.group();
		}
		
		if("" == res){
			res = "";
		}
		return res;
	}

	private void toService() {

		// Location fallback: if the current location is "noaddress", use endLocation. If that is
		// also "noaddress", use endappLocation.
		String location = GVariables.getInstance().getLocation();
		String endLocation = GVariables.getInstance().endLocation;
		if ("noaddress".equals(location)) {
			if (!"noaddress".equals(endLocation)) {
				location = endLocation;
			} else {
				location = GVariables.getInstance().endappLocation;

			}
		}

		HashMap<String, Object> param = new HashMap<String, Object>();
		//系统配置表状态id
		SearchMLString searchStr = new SearchMLString(
				GVariables.getInstance().getUserStateId(), mResultCode,
				location, GVariables.getInstance().getMacAddress(),
				GVariables.getInstance().getImei(), "0",
				GVariables.getInstance().username,
				GVariables.getInstance().password, "",
				GVariables.getInstance().qryReqType);

		Config.log(1, "GlobalVariables.getInstance().qryReqType: "
				+ GVariables.getInstance().qryReqType);

		Config.log(1, TAG + ", searchStr: " + searchStr.jsonToString());
		// The serialized query goes under the key "xml" in a task of type 203 queued on
		// MainService.
		param.put("xml", searchStr.jsonToString());
		Task sumbitTask = new Task(203, param);
		MainService.addNewTask(sumbitTask);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yuyininput:
			try {
				// 以下为启动语音识别的Acitity
				Intent intent = new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

				// 提示语句
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
						(String) getValueFromResources(
								1,
								R.string.start_talken));

				// 此处开始启动一个intent并等待结果
				startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
			} catch (Exception e) {
				e.printStackTrace();
				showToast((String) getValueFromResources(
						1,
						R.string.un_found_talken_app));
			}

			break;

		case R.id.handwt_qd:

			// 输入条码，条码校验
			mResultCode = mHandwtHandwttxt.getText().toString();
			// Only an exactly empty field is rejected. Whitespace is not trimmed, so a
			// blank-looking entry is still submitted.
			if (mHandwtHandwttxt.getText().toString().equals("")) {
				showToast(R.string.input_code_numebr);
				return;
			}
			// Clears the shared bp value before either lookup path starts.
			GVariables.getInstance().bp = null;

			// 13位或8位按商品条码处理
			if (mHandwtHandwttxt.getText().toString().length() == 13
					|| 8 == mHandwtHandwttxt.getText().toString().length()) {
				Intent itb = new Intent();
				itb.putExtra("result", mResultCode);
				itb.putExtra("backScan",
						"com.zalrobex.msc.capture.HandInputActivity");
				itb.putExtra("tagg",
						getIntent().getBooleanExtra("tagg", false));
				itb.putExtra(
						"format",
						"EAN_13"
								);
				itb.setClass(this, ProductResultActivity.class);
				startActivity(itb);
				return;
			}

			mLdDialog.show();
			toService();
			break;
		case R.id.cancelb:
			mHandwtHandwttxt.setText("");

			break;
		case R.id.title_bt_left:
			// 返回键
			finish();
			break;
		case R.id.title_bt_right:
			// 输入有效内容准备跳转至登录界面
			String editValueStr = mHandwtHandwttxt.getText().toString();
			if (editValueStr != null && !"".equals(editValueStr.trim())) {
				// 缓存已输入的内容
				setCacheCode(editValueStr);
			}
			initPopWindow(mTopMenu);
			break;
		default:
			break;
		}

	}

	@Override
	public void refreshNetData(Object... param) {
		// Every result starts a history entry holding the code and the current time in "yyyy-MM-dd
		// HH:mm:ss" form.
		mSAnnal = new ScanAnnal();
		mSAnnal.setBarimg(null);
		mSAnnal.setBarmsg(mResultCode);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		mSAnnal.setCreatetime(df.format(new Date()));
		switch ((Integer) param[0]) {
		case GENUINE_GOOD:
			Intent itb = new Intent();
			mSearchd = (Searchdata) param[1];

			String beyondareas = "";
			// beyondAreas keeps only "0" or "1"; any other value, including null, becomes an empty
			// string.
			if ("0".equals(mSearchd.getBeyondAreas())) {

				beyondareas = "0";
			} else if ("1".equals(mSearchd.getBeyondAreas())) {

				beyondareas = "1";
			}

			Config.log(1, TAG + ", beyondareas: " + beyondareas);

			mSearchd.setBeyondAreas(beyondareas);

			mSAnnal.setBeyondAreas(beyondareas);
			
			//设置系统表状态
			mSAnnal.setState(mSearchd.getState());
			
			mSAnnal.setFwMsg(mSearchd.getFwMsg());
			mSAnnal.setWlMsg(mSearchd.getWlMsg());

			mSAnnal.setBarname(mSearchd.getProductName());
			mSAnnal.setIsbar("Y");

			// Query types "0" and "1" are both labelled anti-counterfeit and "2" is labelled
			// logistics. Any other value leaves the bar type unset.
			if ("0".equals(mSearchd.getQueryType())) {
				mSAnnal.setBartype("key_anti_counterfeit");
			} else if ("1".equals(mSearchd.getQueryType())) {
				mSAnnal.setBartype("key_anti_counterfeit");
			} else if ("2".equals(mSearchd.getQueryType())) {
				mSAnnal.setBartype("key_logistics_info");
			}
			mSearchd.setQueryType(mSearchd.getQueryType());

			// When an earlier result was passed in as "oldsd", its anti-counterfeit message and
			// state are kept and the query type is forced to "0". An old camera flag of "1"
			// combined with a new "2" becomes "3"; combined with a new "0" it stays "1".
			if (getIntent().getSerializableExtra("oldsd") != null) {
				itb.putExtra("iswl", true);
				Searchdata oldsd = (Searchdata) getIntent()
						.getSerializableExtra("oldsd");
				mSearchd.setFwMsg(oldsd.getFwMsg());
				mSearchd.setQueryType("0");
				mSearchd.setState(oldsd.getState());
				if ("1".equals(oldsd.getCameraFlag())
						&& "2".equals(mSearchd.getCameraFlag())) {
					mSearchd.setCameraFlag("3");
				} else if ("1".equals(oldsd.getCameraFlag())
						&& "0".equals(mSearchd.getCameraFlag())) {
					mSearchd.setCameraFlag("1");
					itb.putExtra("iswl", true);
				}
			}

			// The entry is saved only after all its fields are set. The result screen then opens
			// and this screen finishes, so Back does not return here.
			ScanAnnalManager.addScanAnnal(mContext.getApplicationContext(),
					mSAnnal);
			itb.putExtra("sd", mSearchd);
			itb.putExtra("result", mResultCode);
			itb.putExtra("format", mContext
					.getString(R.string.input_format_title));
			itb.putExtra("input", true);
			itb.putExtra("tagg", taggBool);
			itb.putExtra("sendReport", true);
			itb.setClass(this, SubmitResultActivity.class);
			startActivity(itb);
			this.finish();
			break;
		case PLEASE_LOGIN:
			
			// Login prompt. OK switches the request type to logistics and opens login, passing
			// this class name and the code so login can return here.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle((String) getValueFromResources(1, R.string.login_with_account));
			builder.setMessage((String) getValueFromResources(1, R.string.logistics_need_login));
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	            	  dialog.dismiss();
	            	  GVariables.getInstance().qryReqType = "2"; // 请求类型切换为物流查询
	            	  Bundle bundle =new Bundle();
	            	  bundle.putString("result", mResultCode);
	            	  bundle.putString("format", "format");
	            	  bundle.putBoolean("tagg", getIntent().getBooleanExtra("tagg", false));
	            	  goLoginThenActivity(HandInputActivity.this, "com.zalrobex.msc.capture.HandInputActivity", 
	            		bundle);
	              }
			});
			builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	            	  dialog.dismiss();
	              }
			  });
			builder.setOnKeyListener(new DialogInterface.OnKeyListener(){  
	          @Override  
	          public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {  
	                // Back dismisses only this dialog and consumes the key.
	                if(keyCode==KeyEvent.KEYCODE_BACK){   
	                      dialog.dismiss();  
	                      return true;
	                }  
	                return false;  
	          }  
			});
			
			builder.show();
			
			break;
		case HAND_FAILED:
			// Failure records an entry with isbar "N" and a failed-query title, then shows a
			// toast. The early return skips the final cancel, which is already done on the line
			// above.
			mLdDialog.cancel();
			mSAnnal
					.setBarname(mContext.getString(R.string.query_failed_title,
							mResultCode));
			mSAnnal.setBartype("key_query_failed");
			mSAnnal.setIsbar("N");
			ScanAnnalManager.addScanAnnal(mContext.getApplicationContext(),
					mSAnnal);
			showToastLong(R.string.connect_failed);
			return;
		case WRONG_OPERATION:
			showToast((String) getValueFromResources(
					1, R.string.input_error));
			break;
		case RESET_PASSWORD:
			userPasswordUpate(this);
			break;
		default:
			break;
		}
		// Reached by every branch that does not return early, so the loading dialog closes once
		// the result is handled.
		mLdDialog.cancel();
	}
	
}
