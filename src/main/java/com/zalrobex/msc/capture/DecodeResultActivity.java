/*
 * Shows the outcome of a scanned code by sending it to a remote scan service and then handing the
 * user on to a result or web view screen. onCreate builds the loading dialog in initView, then
 * handleCode2 reads the "format", "result" and "type" extras, picks a scan type for the barcode
 * format and posts a JSON body built by getRequestParams through reqService. The HTTP callbacks
 * pass the response text to mHandler, using a message code chosen by the caller. The handler runs
 * on the main thread, closes the dialog and hands the parsed JSON to one of the refreshNetData
 * methods, which start the next activity and finish this one. mResultcode, result, itb and
 * mLdDialog are shared between the request side and the handler, so the dialog must exist before
 * any request is sent.
 */
package com.zalrobex.msc.capture;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.camera.CameraManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.provider.ScanAnnal;
import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.common.struc.Searchdata;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.Barcode.Capture2dBarcodeActivity;
import com.zalrobex.msc.main.MainService;
import com.zalrobex.msc.main.ResActivity;
import com.zalrobex.msc.main.ResWebViewActivity;
import com.zalrobex.msc.main.TloginActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DecodeResultActivity extends BaseActivity implements NetActivity {
	private static final String TAG = DecodeResultActivity.class.getSimpleName();
	private Bitmap mBitmap;
	private String mFormat;
	private String mResultcode;
	private ImageView mImg;
	private TextView mTvstr;
	private Button mTopmenu;
	private String backAddress;
	private Intent itb;
	private String result;
	private Searchdata mSearchd;
	/**
	 * Result codes. DRESULT_WRONG_OPERATION (4) and DRESULT_RESUBMIT (5) are also used as mHandler
	 * message codes by handleResult, which map to refreshNetData3 and refreshNetData4.
	 */
	public static final int DRESULT_GENUINE_GOOD = 1;
	public static final int DRESULT_FAKE_GOOE = 2;
	public static final int DRESULT_TOO_MANY_SEARCH = 3;
	public static final int DRESULT_WRONG_OPERATION = 4;
	public static final int DRESULT_RESUBMIT = 5;
	public static final int DRESULT_NOUPDATEUI = 7;
	
	public static final int DRESULT_RESET_PASSWORD = 9;
	public static final int DRESULT_PLEASE_LOGIN = 10;
	public static final int DRESULT_FAILED = -1;

	private Context mContext;

	private String type = "";
	private ArrayList<String> aln = new ArrayList<String>();
	private ArrayList<String> ald = new ArrayList<String>();

	private boolean mTagg = true;
	private Button mSubmitBtn;
	private LoadingDialog mLdDialog = null;
	private ScanAnnal mSAnnal = null;

	/**
	 * Dispatches by message code: 0 is the failure callback, 1 and 1001 are scan-service replies,
	 * 2 is the reply for a code-check link, 3 restarts the scanner, and 4 and 5 open the scanned
	 * text in a web view. The handler is created during construction without a Looper argument, so
	 * it is bound to that thread's looper, and its UI calls run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					mLdDialog.dismiss();
					showToast("请求超时,请检查网络");
					break;

				case 1:
					Log.i("DD", "===|登录|===post_json======" + result);
					mLdDialog.dismiss();
					try {
						// Lengths 8 and 13 are the codes that handleResult sends with scan type 2,
						// so their replies go to refreshNetData1; all other lengths go to
						// refreshNetData. For example, a 13-digit code goes to refreshNetData1. A
						// null mResultcode throws here, and the catch below absorbs it.
						if(( mResultcode.length()==8)||( mResultcode.length()==13)){
							refreshNetData1(new JSONObject(msg.obj.toString()));
						}else {
							refreshNetData(new JSONObject(msg.obj.toString()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						refreshNetData2(new JSONObject(msg.obj.toString()));
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(R.string.parse_failed);
					}
					break;

				// Finishing before startActivity removes this screen from the back stack, so back
				// from the scanner does not return here.
				case 3:
					Intent intent = new Intent();
					intent.setClass(DecodeResultActivity.this, Capture2dBarcodeActivity.class);
					finish();
					showToast("请扫描正规防伪码");
					startActivity(intent);
					break;
				case 4:
					refreshNetData3();
					break;
				case 5:
					refreshNetData4();
					break;
				case 1001:
					// Replies to the requests sent by handleCode2 always use refreshNetData,
					// whatever the code length.
					mLdDialog.dismiss();
					try {
						refreshNetData(new JSONObject(msg.obj.toString()));
					} catch (Exception e1) {
						e1.printStackTrace();
						showToast(R.string.connect_failed);
					}
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.result_code128);
		try {
			// Any exception from turning off the flash is swallowed, so a camera-side failure does
			// not stop the result screen.
			CameraManager.get().closeflash();
		} catch (Exception e) {
		}
		// initView must come before handleCode2, because reqService shows mLdDialog and would fail
		// if it were still null.
		initView();
		mContext = this;
		MainService.mAllActivity.put(Config.AC_TAG.SERVICE_AC_DECODERESULT, this);
		handleCode2();

	}

	/**
	 * Creates the loading dialog. Releasing the back key cancels it and calls MainService.setStop.
	 * Returning false lets the dialog go on handling the key itself.
	 */
	private void initView() {
		((TextView) findViewById(R.id.textView)).setText("查码结果");
		mLdDialog = new LoadingDialog(DecodeResultActivity.this);
		mLdDialog.setMessage(getText(R.string.searching).toString());
		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					mLdDialog.cancel();
					MainService.setStop();
				}
				return false;
			}
		});
	}

	/**
	 * Routes by barcode format. CODE_128, EAN_13 and EAN_8 are sent with scan type 2. QR, Data
	 * Matrix and Aztec codes are sent with scan type 1 when they are all digits, or when they are
	 * code-check links, in which case StrUtils.regZxCode extracts the number first. Any other 2D
	 * content is opened as a page in the web view with workstate 0. Every request here uses
	 * isQuantity 1 and reply code 1001. Other formats send nothing.
	 */
	private void handleCode2() {
		type = getIntent().getStringExtra("type");
		Log.i("DecodeResultActivity>>>>>>type", "type>>>>" + type);
		String codeType = getIntent().getStringExtra("format");
		String code = getIntent().getStringExtra("result");
		mResultcode = code;
		// Stores the raw code in the global GVariables instance before any routing, so later
		// screens can read it.
		GVariables.getInstance().setBarCode(mResultcode);
		if (BarcodeFormat.CODE_128.toString().equals(codeType)) {
			reqService(getRequestParams(code, 2, 1),1001);
		}else if (BarcodeFormat.QR_CODE.toString().equals(codeType) || BarcodeFormat.DATA_MATRIX.toString().equals(codeType) || BarcodeFormat.AZTEC.toString().equals(codeType)) {

			if(regexNumber(code)){
				reqService(getRequestParams(code, 1, 1), 1001);
			}else if (zalrobexCode(code)) {
				String number = StrUtils.regZxCode(code);
				reqService(getRequestParams(number, 1, 1), 1001);
			}else{
				Intent intent = new Intent();
				intent.setClass(this, ResWebViewActivity.class);
				intent.putExtra("http", code);
				intent.putExtra("workstate", 0);
				finish();
				startActivity(intent);
			}

		} else if (BarcodeFormat.EAN_13.toString().equals(codeType) || BarcodeFormat.EAN_8.toString().equals(codeType)) {
			reqService(getRequestParams(code,2,1),1001);
		}

	}

	/**
	 * Alternative setup that fills the full result screen through code128 instead of querying at
	 * once. It also stores the intent in itb, which code128, refreshNetData3, refreshNetData4 and
	 * refreshNetData2 read. For 2D formats it passes true whether or not the content is numeric.
	 */
	private void handleCode() {

		mTagg = getIntent().getBooleanExtra("tagg", false);
		itb = getIntent();
		type = itb.getStringExtra("type");
		Log.i("DecodeResultActivity>>>>>>type", "type>>>>" + type);
		mFormat = itb.getStringExtra("format");
		mResultcode = itb.getStringExtra("result");
		backAddress = itb.getStringExtra("backScan");
		if (BarcodeFormat.CODE_128.toString().equals(mFormat)) {
			Log.d(TAG, mFormat);
			code128(mFormat, false);
		} else if (BarcodeFormat.QR_CODE.toString().equals(mFormat) || BarcodeFormat.DATA_MATRIX.toString().equals(mFormat) || BarcodeFormat.AZTEC.toString().equals(mFormat)) {
			if (regexNumber(mResultcode)) {
				code128(mFormat, true);
			} else {
				code128(mFormat, true);
			}
		} else if (BarcodeFormat.EAN_13.toString().equals(mFormat) || BarcodeFormat.EAN_8.toString().equals(mFormat)) {
			code128(mFormat, false);
		}

	}

	/**
	 * Saves a history record on a background thread. The code and timestamp are always written.
	 * The preview image is stored as PNG only when the compressed size is under 1,000,000 bytes;
	 * otherwise it is stored as null. A non-empty "nid" extra updates that record, and anything
	 * else adds a new one.
	 */
	private void qrCodeSaveToDb() {
		Thread r = new Thread() {
			@Override
			public void run() {
				ScanAnnal sAnnal = new ScanAnnal();

				String resultCode = mResultcode;
				Bitmap bmap = GVariables.getInstance().bp;
				String intentNid = getIntent().getStringExtra("nid");
				try {
					sAnnal.setBarmsg(resultCode);
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					sAnnal.setCreatetime(df.format(new Date()));
					sAnnal.setBarname((String) getValueFromResources(1, R.string.bartype_comprehensive_info) + "(" + resultCode + ")");
					sAnnal.setBartype("key_comprehensive");
					sAnnal.setIsbar("N");
					if (bmap != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

						byte[] data = baos.toByteArray();
						Log.d(TAG, "data.length" + data.length);
						// Example: a 1,200,000-byte PNG is over the limit, so the record is saved
						// without an image.
						if (data.length < 1000000) {
							sAnnal.setBarimg(data);
						} else {
							sAnnal.setBarimg(null);
						}

						try {
							baos.close();
						} catch (IOException e) {
							Log.d(TAG, "ioexception" + e);
							e.printStackTrace();
						}
					}
					if (!TextUtils.isEmpty(intentNid)) {
						ScanAnnalManager.updataScanAnnal(mContext.getApplicationContext(), intentNid, sAnnal);
					} else {
						ScanAnnalManager.addScanAnnal(mContext.getApplicationContext(), sAnnal);
					}
				} catch (Exception e) {
					Config.log(1, "run error :: " + e.toString());
				} finally {
					// Clears the byte array from the record in all cases once it has been written,
					// including on error.
					sAnnal.setBarimg(null);
				}
			}
		};
		r.start();
	}

	/**
	 * Rebuilds the result layout: the title buttons, the formatted code, the format label and the
	 * captured bitmap, which is hidden when GVariables holds none. It then sets up the loading
	 * dialog and may submit at once. Passing barcode as true labels the screen as a 2D code and
	 * clears mTagg.
	 */
	private void code128(String format, boolean barcode) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.result_code128);

		Button titlebtleft = (Button) findViewById(R.id.title_bt_left);
		titlebtleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.textView);
		tvTitle.setText((String) getValueFromResources(1, R.string.scan_result));

		mTopmenu = (Button) findViewById(R.id.title_bt_right);

		mTopmenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initPopWindow(mTopmenu);
			}
		});

		mImg = (ImageView) findViewById(R.id.img);
		mTvstr = (TextView) findViewById(R.id.tvstr);

		TextView codeType = (TextView) findViewById(R.id.codetype);
		if (barcode) {
			mTagg = false;
			codeType.setText((String) getValueFromResources(1, R.string.preview_2d_code));
		}
		TextView type = (TextView) findViewById(R.id.type);

		mSubmitBtn = (Button) findViewById(R.id.result_submit_btn);

		// Digit-only codes are shown in groups of four (see formatResultCode); any other text is
		// shown unchanged.
		mTvstr.setText(formatResultCode(mResultcode));
		if (mResultcode != null) {
			type.setText(format);
		}

		mBitmap = GVariables.getInstance().bp;
		if (mBitmap != null) {
			mImg.setImageBitmap(mBitmap);
		} else {
			mImg.setVisibility(android.view.View.GONE);
		}

		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!validateCode(mResultcode)) {
					submit();
				}
				submit();
			}
		});

		mLdDialog = new LoadingDialog(DecodeResultActivity.this);
		mLdDialog.setMessage(getText(R.string.searching).toString());
		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					mLdDialog.cancel();
					MainService.setStop();
				}
				return false;
			}
		});

		// Submits automatically when any of three conditions holds: the global autosubmit flag is
		// on and the "isauto" extra is not false (it defaults to true), an "oldsd" extra is
		// present, or "isForceSubmit" is true.
		if ((GVariables.getInstance().autosubmit && getIntent().getBooleanExtra("isauto", true)) || getIntent().getSerializableExtra("oldsd") != null || getIntent().getBooleanExtra("isForceSubmit", false)) {
			if (!validateCode(mResultcode)) {
				submit();
			} else {
				submit();
				// Reads itb, so handleCode must have set it before code128 runs. The history is
				// saved only for codes that pass validateCode.
				boolean toSave = itb.getBooleanExtra("isSaveQrCodeToDb", false);
				if (toSave) {
					qrCodeSaveToDb();
				}

			}
		}
	}

	/**
	 * Shows the dialog first, so it stays visible until the handler cancels or dismisses it.
	 */
	private void submit() {
		mLdDialog.show();
		handleResult();
	}
	/**
	 * Builds the JSON body for the scan service. Callers pass scanType 1 for codes taken from 2D
	 * codes or links and 2 for 1D barcodes. Location fields come from GVariables, and the session
	 * ID is included. JSONObject is built from a HashMap, so key order in the output is not fixed.
	 */
	private String getRequestParams(String code,int scanType,int isQuantity){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Barcode",code);
		params.put("ScanType",scanType);
		params.put("Country",GVariables.getInstance().getCountry());
		params.put("Province",GVariables.getInstance().getProvince());
		params.put("City",GVariables.getInstance().getCity());
		params.put("District",GVariables.getInstance().getDistrict());
		params.put("IsQuantity",isQuantity);
		params.put("CorpID","");
		params.put("InfoCollectionType",4);
		params.put("InfoCollectionChannel",5);
		params.put("InfoCollectionOS",3);
		params.put("InfoCollectionClientNo","1");
		params.put("AppVersion","1");
		params.put("AppID","5");
		params.put("SessionID", GVariables.getInstance().SessionId);
		JSONObject jsonObj = new JSONObject(params);
		return jsonObj.toString();
	}
	/**
	 * Posts the JSON body with UTF-8 JSON content headers. respType becomes msg.what, so each
	 * caller chooses which handler branch reads the reply. Every failure callback posts code 0,
	 * which shows the timeout toast.
	 */
	private void reqService(String reqParams,final int respType) {
		
		mLdDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://scan-service.example:8080/IntegralManagerService.svc/Integral/ScanCode";

		// 请求参数含会话ID，不写入日志
		Log.i("DD=======>", url);
		StringEntity entity = null;
		try {
			entity = new StringEntity(reqParams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		client.post(this, url, entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				// On failure, result still holds the previous reply, or null if none has arrived.
				msg.obj = result;
				mHandler.sendMessage(msg);

			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// result is written on the callback thread before the message is posted. The case
				// 1 branch later reads it for logging.
				result = new String(arg2);
				Log.i("DecodeResultActivity=======>result", "result>>>>>>"+result);
				Message msg = mHandler.obtainMessage();
				msg.what = respType;
				msg.obj = result;
				mHandler.sendMessage(msg);	
			}
		});

}

	/**
	 * Code-check links with type "2" or "3" go straight to ResActivity with workstate 3 and no
	 * request. This needs the "type" extra to be present, because type.equals throws on null.
	 * Other links are reduced to their number: if it has at least 8 characters it is queried with
	 * scan type 1, isQuantity 0 and reply code 2; shorter numbers post code 5 instead.
	 */
	private void handleResult() {
		String s = "";
		if (zalrobexCode(mResultcode)) {
			if (type.equals("2")) {
				Intent intent = new Intent();
				intent.setClass(this, ResActivity.class);
				intent.putExtra("workstate", 3);
				intent.putExtra("type", type);
				intent.putExtra("code", mResultcode);
				finish();
				startActivity(intent);
			} else if (type.equals("3")) {
				Intent intent = new Intent();
				intent.setClass(this, ResActivity.class);
				intent.putExtra("workstate", 3);
				intent.putExtra("type", type);
				intent.putExtra("code", mResultcode);
				finish();
				startActivity(intent);
			} else {
				mResultcode = StrUtils.regZxCode(mResultcode);
				if (!TextUtils.isEmpty(mResultcode) && mResultcode.length() >= 8) {

					s = getRequestParams(mResultcode, 1, 0);
					reqService(s, 2);
				}else{
					Message msg = mHandler.obtainMessage();
					msg.what = DRESULT_RESUBMIT;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}

		} else {
			// Text that contains a web address posts code 4, which opens it in the web view. Plain
			// codes of length 8 or 13 use scan type 2 with isQuantity 0, and all others use scan
			// type 1 with isQuantity 1.
			String url = regexContent(mResultcode);
			if (!TextUtils.isEmpty(url)) {
				Message msg = mHandler.obtainMessage();
				msg.what = DRESULT_WRONG_OPERATION;
				msg.obj = result;
				mHandler.sendMessage(msg);
			} else {
				if(( mResultcode.length()==8)||( mResultcode.length()==13)){
					s = getRequestParams(mResultcode, 2, 0);
				}else {
					s = getRequestParams(mResultcode, 1, 1);
				}
			}
			reqService(s, 1);

		}

	}

	/**
	 * True only when the text starts with the fixed code-check address prefix. The match is
	 * case-sensitive, and a null argument throws.
	 */
	protected boolean zalrobexCode(String mobiles) {
        return mobiles.startsWith("http://m.code-check.example/");

}

	/**
	 * 从内容中提取网址，没有则返回空串
	 */
	private String regexContent(String content) {
		String reg = "((https://|http://|www|wap.)\\S{1,})\\s*";
		Pattern pt = Pattern.compile(reg);
		Matcher mt = pt.matcher(content);
		String s = "";
		if (mt.find()) {
			s = mt.group();
			Log.e("###########", s);
		}

		return s;

	}
	
	/**
	 * True only when the whole string is one or more digits; an empty string gives false.
	 */
	private boolean regexNumber(String content) {
		String reg = "^[\\d]{1,}$";
		Pattern pt = Pattern.compile(reg);
		Matcher mt = pt.matcher(content);
		return mt.matches();
	}

	/**
	 * True for up to 24 characters that are all digits. An empty string gives true because the
	 * loop never runs. Character.isDigit also accepts non-ASCII digits, unlike regexNumber.
	 */
	private boolean validateCode(String code) {
		Log.d(TAG, "code1" + code);
		if (code.length() <= 24) {
			Log.d(TAG, "code2" + code);
			for (int i = 0; i < code.length(); i++) {
				if (!Character.isDigit(code.charAt(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Inserts a space after every fourth digit, but not after the last one. Example: "123456789"
	 * gives "1234 5678 9". Any non-digit returns the input unchanged, and null gives "".
	 */
	private String formatResultCode(String result) {
		if (result != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < result.length(); i++) {
				if (!Character.isDigit(result.charAt(i))) {
					return result;
				}
				sb.append(result.charAt(i));
				if ((i + 1) % 4 == 0 && i != result.length() - 1) {
					sb.append(' ');
				}
			}
			result = sb.toString();
		} else {
			result = "";
		}
		return result;
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the analytics agent so the session is timed.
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
		mSAnnal = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes this screen and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows the server's message. Its OK button opens the login screen and closes this one.
	 */
	private void showTimeOutDlg(String msg) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("提示");
		mBuilder.setMessage(msg);
		mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(DecodeResultActivity.this,TloginActivity.class));
				finish();
			}
		});
		mBuilder.show();

	}

	/**
	 * Handles replies for 8- and 13-digit codes. State 0 shows a maintenance toast and finishes.
	 * State 1 opens BjUrl in the web view with workstate 1. State 2 opens the web view with
	 * workstate 2 and no address. Other states change nothing. A missing State throws a
	 * JSONException, which shows the toast.
	 */
	public void refreshNetData1(Object... param) {
		JSONObject jsonObj = (JSONObject) param[0];
		if (jsonObj == null) {
			showToast(R.string.connect_failed);
		} else {
			try {
				Intent intent = new Intent();
				switch (jsonObj.getInt("State")) {
					case 0:
						showToast("服务端维护中...");
						finish();
						break;
					case 1:
						intent.setClass(this, ResWebViewActivity.class);
						intent.putExtra("http", jsonObj.optString("BjUrl"));
						intent.putExtra("workstate", 1);
						finish();
						startActivity(intent);
						break;
					case 2:
						intent.setClass(this, ResWebViewActivity.class);
						intent.putExtra("workstate", 2);
						finish();
						startActivity(intent);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				showToast("服务端维护中...");
			}

			// A record of the code and time is built in every non-null path. Within this class it
			// is only assigned here and cleared in onDestroy.
			mSAnnal = new ScanAnnal();
			mSAnnal.setBarimg(null);
			mSAnnal.setBarmsg(mResultcode);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			mSAnnal.setCreatetime(df.format(new Date()));

			mLdDialog.cancel();
		}
	}

	/**
	 * Opens the raw scanned text from itb in the web view with workstate 1; refreshNetData4 does
	 * the same for message code 5.
	 */
	public void refreshNetData3() {
		Intent intent = new Intent();
		intent.setClass(this, ResWebViewActivity.class);
		intent.putExtra("http", itb.getStringExtra("result"));
		intent.putExtra("workstate", 1);
		finish();
		startActivity(intent);
	}

	public void refreshNetData4() {
		Intent intent = new Intent();
		intent.setClass(this, ResWebViewActivity.class);
		intent.putExtra("http", itb.getStringExtra("result"));
		intent.putExtra("workstate", 1);
		finish();
		startActivity(intent);
	}

	/**
	 * Handles code-check link replies. Apart from State 0, which toasts and finishes, every state
	 * and every parse error opens the original scanned text with "&appid=1" appended, using
	 * workstate 1.
	 */
	public void refreshNetData2(Object... param) {
		JSONObject jsonObj = (JSONObject) param[0];
		if (jsonObj == null) {
			showToast(R.string.connect_failed);
		} else {
			Intent intent;
			try {
				intent = new Intent();
				switch (jsonObj.getInt("State")) {
					case 0:
						showToast("服务端维护中...");
						finish();
						break;
					case 1:
						intent.setClass(this, ResWebViewActivity.class);
						intent.putExtra("http", itb.getStringExtra("result") + "&appid=1");
						intent.putExtra("workstate", 1);
						finish();
						startActivity(intent);
						break;
					case 2:
						intent.setClass(this, ResWebViewActivity.class);
						intent.putExtra("http", itb.getStringExtra("result") + "&appid=1");
						intent.putExtra("workstate", 1);
						finish();
						startActivity(intent);
						break;
					default:
						intent.setClass(this, ResWebViewActivity.class);
						intent.putExtra("http", itb.getStringExtra("result") + "&appid=1");
						intent.putExtra("workstate", 1);
						finish();
						startActivity(intent);
						break;
				}
			} catch (Exception e) {
				intent = new Intent();
				intent.setClass(this, ResWebViewActivity.class);
				intent.putExtra("http", itb.getStringExtra("result") + "&appid=1");
				intent.putExtra("workstate", 1);
				finish();
				startActivity(intent);
			}

			mSAnnal = new ScanAnnal();
			mSAnnal.setBarimg(null);
			mSAnnal.setBarmsg(mResultcode);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			mSAnnal.setCreatetime(df.format(new Date()));

			mLdDialog.cancel();
		}
	}

	@Override
	public void refreshNetData(Object... param) {
		// 网络服务返回数据统一在此接收，通过参数param[0]传递
		JSONObject jsonObj = (JSONObject) param[0];
		if (jsonObj == null) {
			showToast(R.string.connect_failed);
		} else {
			try {
				Intent intent = new Intent();
				// State 1 goes to ResActivity with product details, State 5 shows the
				// login-expired dialog without finishing, and States 2, 3 and any other go to
				// ResActivity with workstate 3.
				switch (jsonObj.getInt("State")) {
					case 0:
						showToast("服务端维护中...");
						finish();
						break;
					case 1: //查码正常
						String res_compName = jsonObj.optString("CorpName");//厂商名称
						String res_prodName = jsonObj.optString("ProductName");//产品名称
						String res_prodStandard = jsonObj.optString("Specification");//规格型号
						// optInt gives 0 when QueryCount is missing.
						Integer times = jsonObj.optInt("QueryCount");//查询次数
						String msg = jsonObj.optString("FWMessage");
						String Integral = jsonObj.optString("Integral"); //会员积分数

						//***************优惠券返回结果*************
						String CouponsCaMi="";
						String CouponsMoney="";
						String CouponsName="";
						String CouponsUrl="";
						String CropLogoUrl="";
						String SupplierName="";
						// Coupon fields are read only when CouponsInfo is a JSON object, and the
						// coupon ID is stored globally for later screens.
						boolean hasCoupon=jsonObj.optJSONObject("CouponsInfo")!=null?true:false;
						if(hasCoupon) {
							GVariables.getInstance().setCouponId(jsonObj.getJSONObject("CouponsInfo").optString("CouponsID"));
						 CouponsCaMi = jsonObj.getJSONObject("CouponsInfo").optString("CouponsCaMi");
						CouponsMoney = jsonObj.getJSONObject("CouponsInfo").optString("CouponsMoney");
							CouponsName = jsonObj.getJSONObject("CouponsInfo").optString("CouponsName");
						CouponsUrl = jsonObj.getJSONObject("CouponsInfo").optString("CouponsUrl");
						CropLogoUrl = jsonObj.getJSONObject("CouponsInfo").optString("CropLogoUrl");
						SupplierName = jsonObj.getJSONObject("CouponsInfo").optString("SupplierName");
						}
		//****************************************************************************
						if (times == 1) {
							intent.putExtra("workstate", 0);
						} else if (times <= 4) {
							intent.putExtra("workstate", 1);
						} else if (times >= 5) {
							intent.putExtra("workstate", 5);
						} else {
							intent.putExtra("workstate", 2);
						}

						intent.setClass(this, ResActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("code", mResultcode);
						intent.putExtra("msg", msg);
						intent.putExtra("times", times);
						intent.putExtra("res_compName", res_compName);
						intent.putExtra("res_prodName", res_prodName);
						intent.putExtra("res_prodStandard", res_prodStandard);
						intent.putExtra("Integral",Integral);

						intent.putExtra("hasCoupon",hasCoupon);
						// Coupon extras are added only when hasCoupon is true, so ResActivity must
						// check hasCoupon before reading them.
						if(hasCoupon) {
						intent.putExtra("CouponsCaMi", CouponsCaMi);
						intent.putExtra("CouponsMoney", CouponsMoney);
						intent.putExtra("CouponsName", CouponsName);
						intent.putExtra("CouponsUrl", CouponsUrl);

						intent.putExtra("CropLogoUrl", CropLogoUrl);
						intent.putExtra("SupplierName", SupplierName);
						}
						finish();
						startActivity(intent);
						break;
                    case 5://登录已过期
                        Log.i("DecodeResultActivity>>>>登录过期", "msg>>>>"+jsonObj.optString("Msg"));
                        showTimeOutDlg(jsonObj.optString("Msg"));

                        break;
					case 2:
					case 3:

						{
							intent.setClass(this, ResActivity.class);
							intent.putExtra("workstate", 3);
							intent.putExtra("type", type);
							intent.putExtra("code", mResultcode);
							finish();
							startActivity(intent);
						}
						break;
					default:
						intent.setClass(this, ResActivity.class);
						intent.putExtra("workstate", 3);
						intent.putExtra("type", type);
						intent.putExtra("code", mResultcode);
						finish();
						startActivity(intent);
						break;
				}
			} catch (Exception e) {
				// Any exception in this handling, including a missing State key, ends here with a
				// maintenance toast, and the screen stays open.
				e.printStackTrace();
				showToast("服务端维护中...");
			}
			mSAnnal = new ScanAnnal();
			mSAnnal.setBarimg(null);
			mSAnnal.setBarmsg(mResultcode);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			mSAnnal.setCreatetime(df.format(new Date()));

			mLdDialog.cancel();
		}
	}
}
