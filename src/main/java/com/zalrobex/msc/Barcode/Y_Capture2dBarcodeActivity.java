/*
 * Drives the 2D barcode scanning screen on top of the CaptureActivity base, wiring its buttons for
 * torch, hand input, picking an image and going back. initCamera reopens the camera in portrait
 * and creates the decode handler, which later delivers results to handleDecode. handleDecode
 * routes each result by text length: 13-character codes go to a comparison screen, and longer ones
 * are re-decoded as UTF-8 or GB2312 and passed to the result screen. Very short decoded text
 * restarts this screen.
 */
package com.zalrobex.msc.Barcode;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.utils.BeepManager;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.capture.CaptureActivityHandler;
import com.zalrobex.msc.capture.DecodeResultActivity;
import com.zalrobex.msc.capture.HandInputActivity;
import com.zalrobex.msc.capture.IsChineseOrNot;
import com.zalrobex.msc.capture.SelectImageActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Y_Capture2dBarcodeActivity extends CaptureActivity implements View.OnClickListener {

	private static final String TAG = Y_Capture2dBarcodeActivity.class.getSimpleName();
	private Button btn_back;
	private TextView title;
	private Button mInputByHandBtn;
	private Button mLightSwitchBtn;
	private Button mPicdecode;

	private RadioButton my_center_radio_btn;
	/**
	 * Sent unchanged as the "type" extra to DecodeResultActivity.
	 */
	private String type = "1";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.y_capturebarcode);
		CameraManager.init(getApplication());
		findView();
		mViewfinderView.setLongClickable(true);
		mViewfinderView.setBackgroundColor(0);
		// These fields belong to CaptureActivity; leaving mHandler null makes initCamera create
		// the decode handler once the surface exists.
		mActivity = this;
		mHandler = null;
		mBeepManager = new BeepManager(this);
		setListener();
	}

	private void findView() {
		title = (TextView) findViewById(R.id.titlecap);
		my_center_radio_btn = (RadioButton) findViewById(R.id.my_center_radio_btn1);

		mViewfinderView = (ViewfinderView2dBarcode) findViewById(R.id.viewfinder_view);
		btn_back = (Button) findViewById(R.id.btn_back);
		mInputByHandBtn = (Button) findViewById(R.id.handwt);
		mLightSwitchBtn = (Button) findViewById(R.id.kaiguanbt);
		mPicdecode = (Button) findViewById(R.id.picdecode);

		String[] decodeImgs = getResources().getStringArray(R.array.decode_2d_code);
		TextView capturetext = (TextView) findViewById(R.id.capturetext);
		// The prompt is built from three string-array entries, with the middle one shown in a
		// highlight colour, so the array needs at least three items.
		capturetext.setText(Html.fromHtml(decodeImgs[0] + "<font color='#FF3366'>" + decodeImgs[1] + "</FONT>" + decodeImgs[2]));
	}

	private void setListener() {
		btn_back.setOnClickListener(this);
		mInputByHandBtn.setOnClickListener(this);
		mLightSwitchBtn.setOnClickListener(this);
		mPicdecode.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kaiguanbt:
			// Toggles the torch from the base class's mIsLightOpen state, which switchLight is
			// passed the new value for.
			if (mIsLightOpen) {
				switchLight(mLightSwitchBtn, false);
			} else {
				switchLight(mLightSwitchBtn, true);
			}
			break;
		case R.id.picdecode:
			gotoPic();
			break;
		case R.id.handwt:
			// Cached codes are cleared before hand input, and the input screen always receives
			// "tagg" false.
			clearCacheCode();
			Intent itb = new Intent();
			itb.putExtra("tagg", false);
			itb.setClass(this, HandInputActivity.class);
			this.startActivity(itb);
			break;
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void gotoPic() {
		Intent itb = new Intent();
		Log.d(TAG,"tagg: "+this.getIntent().getBooleanExtra("tagg", false));
		// Passes on the "tagg" flag this screen was started with, defaulting to false.
		itb.putExtra("tagg", this.getIntent().getBooleanExtra("tagg", false));
		itb.setClass(this, SelectImageActivity.class);
		this.startActivity(itb);
	}

	@Override
	public void handleDecode(Result result, Bitmap barcode) throws UnsupportedEncodingException {
		
		Config.log(1, "devuser ==== Capture2dBarcodeActivity handleDecode");
		
		try {
			// Any failure to close the flash is ignored so the result is still handled.
			CameraManager.get().closeflash();
		} catch (Exception e) {
		}
		drawResultPoints(barcode, result);
		Intent itb = new Intent();
		String cs = result.getText();
		// Texts under 13 characters only raise a toast. Exactly 13 characters go to
		// CompareActivity as "code" without a beep, and longer texts are decoded further.
		if (cs.length() < 13) {
			Toast.makeText(this, "无效二维码", Toast.LENGTH_SHORT).show();
		} else if (cs.length() == 13) {
			itb.putExtra("code", cs);
			itb.setClass(this, CompareActivity.class);
			startActivity(itb);
		} else {
			String newStr = "";
			String GB_Str = "";
			// Converting back to ISO-8859-1 bytes recovers one byte per character, which is then
			// read as UTF-8. When the UTF-8 text is not judged Chinese and the raw text has no
			// special characters, the same bytes are read as GB2312 instead.
			String UIF_Str = new String(cs.getBytes("ISO-8859-1"), "utf-8");
			boolean is_cN = IsChineseOrNot.isChineseCharacter(UIF_Str);
			boolean b = IsChineseOrNot.isSpecialCharacter(cs); // 判断是否包含特殊字符
			if (b) {
				is_cN = true;
			}
			if (!is_cN) {
				GB_Str = new String(cs.getBytes("ISO-8859-1"), "GB2312");
			}
			newStr = is_cN ? UIF_Str : GB_Str;

			mBeepManager.playBeepSoundAndVibrate();

			// Decoded text that is empty or under 8 characters restarts this activity with a toast
			// instead of showing a result.
			if (TextUtils.isEmpty(newStr) || newStr.length() < 8) {
				Intent intent = new Intent();
				intent.setClass(this, Y_Capture2dBarcodeActivity.class);
				finish();
				showToast("请扫描正规防伪码");
				startActivity(intent);
			} else {
				itb.putExtra("result", newStr);

				Log.d(TAG, "format is : " + result.getBarcodeFormat().toString());

				Log.i(Y_Capture2dBarcodeActivity.class.getSimpleName() + ">>>>>>resultCode", "resultCode>>>>" + newStr);
				Log.i(Y_Capture2dBarcodeActivity.class.getSimpleName() + ">>>>>>QR_CODE", "QR_CODE>>>>" + result
						.getBarcodeFormat().toString());
				itb.putExtra("format", result.getBarcodeFormat().toString());
				// The bitmap goes through the GVariables singleton rather than the intent;
				// DecodeResultActivity gets the text, format and flags as extras.
				GVariables.getInstance().bp = barcode;
				itb.putExtra("tagg", false);
				itb.putExtra("isSaveQrCodeToDb", true);
				itb.putExtra("type", type);
				itb.setClass(this, DecodeResultActivity.class);
				startActivity(itb);
				finish();
			}

		}
	}

	@Override
	public void initCamera(SurfaceHolder surfaceHolder) {
		
		Config.log(1, "devuser ==== Capture2dBarcodeActivity initCamera");
		
		try {
			// The driver is closed before being reopened in portrait, so calling this again does
			// not leave a second camera session open.
			CameraManager.get().closeDriver();
			
			CameraManager.get().openDriverPortrait(surfaceHolder);

			if (mHandler == null) {
				mHandler = new CaptureActivityHandler(this, true);
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
			// The torch starts in the state saved under "preferences_light_open", off by default.
			// Any IO or runtime failure during setup shows the error message and exits.
			switchLight(mLightSwitchBtn, prefs.getBoolean("preferences_light_open", false));
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializating camera", e);
			displayFrameworkBugMessageAndExit();
		}
	}
}
