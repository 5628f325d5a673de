/*
 * Decodes a barcode from a picture handed over through the GVariables singleton, then sends the
 * decoded text to the next screen. onCreate sets up a ZXing reader. initDataUpdateUI then either
 * starts a DecodeThread on the shared bitmap or, when reopened with a "result" extra, shows that
 * text and enables submit. The worker thread shrinks the bitmap, tries a decode, retries once
 * rotated 90 degrees, and reports through mHandler with codes 1 (decoding), 3 (success, read from
 * mResult) and 4 (failure). Picking another picture and submitting both start the next screen and
 * then finish this activity.
 */
package com.zalrobex.msc.capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.Barcode.RGBLuminanceSource;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImgDecodeAcitvity extends BaseActivity  implements View.OnClickListener{
	private static final String TAG = ImgDecodeAcitvity.class.getSimpleName();
	private static final String HAS_DECODE_THREAD = "has_decode_thread";
	/**
	 * Rebuilt on each onCreate and shared with DecodeThread. With ISO-8859-1 as the character set,
	 * every payload byte becomes one char, which case 3 turns back into bytes.
	 */
	private static Hashtable<DecodeHintType, Object> mHints;
	private static MultiFormatReader mMultiFormatReader;

	private Bitmap mBitmap;
	private byte[] mPicData;
	private Button mSubmitBtn;
	private Button mSelectPic;
	private ImageView mImgView;
	private TextView mTip;
	private ProgressBar mPBar;
	private TextView mTiaoSms;
	private String mResultCode;
	private Button mTitlebtLeft;
	private String mFormat;

	/**
	 * Written by DecodeThread before it posts message 3, and read by the handler on the main
	 * thread after that message arrives.
	 */
	private Result mResult;
	private TextView mTvTitle;
	
	private static int flag1 = 0;
	
	private boolean isDecodeThreadRun = false;

	private DecodeThread mDeThread;
	private Button mTopMenu;

	/**
	 * Created during construction on the main thread, so messages from the worker are handled
	 * there and may touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			// 根据推送回来的消息类型进行不同的操作
			switch (msg.what) 
			{
			case 1:
				mTip.setText(R.string.decoding);
				break;
			case 3:
				Intent itb = new Intent();

				String cs = mResult.getText();

				String GB_Str = ""; 
				String UIF_Str = ""; 

				String rs = "";

				try 
				{
					boolean is_cN = true; 

					// getBytes with ISO-8859-1 restores the raw payload bytes. Decoding them as
					// UTF-8 turns any invalid sequence into U+FFFD, which isChineseCharacter
					// reports as false.
					UIF_Str = new String(cs.getBytes("ISO-8859-1"), "utf-8");

					is_cN = IsChineseOrNot.isChineseCharacter(UIF_Str);

					boolean b = IsChineseOrNot.isSpecialCharacter(cs);
					if (b)
					{
						is_cN = true;
					}

					// The bytes are read as GB2312 only when the UTF-8 reading held U+FFFD and the
					// fixed substring was absent from the raw text.
					if (!is_cN)
					{
						GB_Str = new String(cs.getBytes("ISO-8859-1"),"GB2312");
					}

					if(is_cN)
					{
						rs = UIF_Str;
					}else{
						rs = GB_Str;
					}

				} catch (UnsupportedEncodingException e) 
				{
					// If a charset is unsupported, rs stays an empty string.
					e.printStackTrace();
				}

				// Falls back to the decoded text when StrUtils.regexZxContent yields an empty
				// string.
				String newStr = StrUtils.regexZxContent(rs);
				if(TextUtils.isEmpty(newStr)){
					itb.putExtra("result", rs);	
				}else{
					itb.putExtra("result", newStr);
				}

				itb.putExtra("format", mResult.getBarcodeFormat().toString());
				itb.putExtra("spic", mPicData);
				itb.putExtra("tagg", getIntent().getBooleanExtra("tagg", false));
				itb.putExtra("type", "1");

				// The bitmap goes to the next screen through the singleton rather than the intent,
				// and a reopened instance reads it back in initDataUpdateUI.
				GVariables.getInstance().bp = mBitmap;
				// All-digit text, e.g. "6901234567892", goes straight to the result screen without
				// the isSaveQrCodeToDb flag.
				if(regexNumber(rs)){
					itb.setClass(ImgDecodeAcitvity.this, DecodeResultActivity.class);
					startActivity(itb);
					finish();
				}else{
					// 2D formats go to the result screen. Other formats reopen this activity with
					// "result" set, which shows the text and enables the submit button. "tagslect"
					// is not set, so the image is not decoded again.
					if(BarcodeFormat.QR_CODE.toString().equals(mResult.getBarcodeFormat().toString())
							||BarcodeFormat.DATA_MATRIX.toString().equals(mResult.getBarcodeFormat().toString())
							||BarcodeFormat.AZTEC.toString().equals(mResult.getBarcodeFormat().toString())){
						itb.putExtra("isSaveQrCodeToDb", true);
						itb.setClass(ImgDecodeAcitvity.this, DecodeResultActivity.class);
					}else{
						itb.putExtra("isSaveQrCodeToDb", true);
						itb.setClass(ImgDecodeAcitvity.this, ImgDecodeAcitvity.class);
					}
					startActivity(itb);
					finish();
				}

				
				break;
			case 4:
				// Both decode tries failed, so the error is shown, submit is disabled and picking
				// another picture is allowed again.
				mTip.setTextColor(Color.RED);
				mTip.setText(R.string.parse_failed_check_pic);
				ProgressBar pBar = (ProgressBar)findViewById(R.id.imgdecode_progressbar);
				pBar.setVisibility(View.GONE);
				String codeInfoStr = (String)getValueFromResources(1, R.string.code_info);
				String unKonwStr = (String)getValueFromResources(1, R.string.unknow);
				mTiaoSms.setText(codeInfoStr + unKonwStr);
				mSubmitBtn.setEnabled(false);
				mSubmitBtn.setTextColor(getResources()
						.getColor(R.color.viewfinder_mask));
				isDecodeThreadRun = false;
				mSelectPic.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imgdecode);
		mHints = new Hashtable<DecodeHintType, Object>(3);
		mHints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
		mMultiFormatReader = new MultiFormatReader();
		mMultiFormatReader.setHints(mHints);
		findView();
		initDataUpdateUI(savedInstanceState);
		setListener();
	}

	private void setListener() {
		mSubmitBtn.setOnClickListener(this);
		mSelectPic.setOnClickListener(this);
		mTitlebtLeft.setOnClickListener(this);
		mTopMenu.setOnClickListener(this);
	}

	private void initDataUpdateUI(Bundle savedInstanceState) {
		ProgressBar pBar = (ProgressBar)findViewById(R.id.imgdecode_progressbar);
		mTvTitle.setText((String)getValueFromResources(1, R.string.image_parse));
		mSubmitBtn.setEnabled(false);
		mSubmitBtn.setBackgroundResource(R.drawable.retrieve_pwd_btn_bg);
		mSubmitBtn.setTextColor(getResources()
				.getColor(R.color.viewfinder_mask));
		Intent mIntent = getIntent();

		pBar.setVisibility(View.GONE);
		// Set only when arriving with a freshly chosen picture. Any bitmap this instance held is
		// recycled before the shared one is taken.
		if (mIntent.getBooleanExtra("tagslect", false)) {

			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}

			mBitmap = GVariables.getInstance().bp;

			if (mBitmap == null) {
				mSelectPic.setEnabled(true);
			} else {
				// onSaveInstanceState always stores true, so a recreated activity decodes again,
				// and a first launch has null state.
				if (savedInstanceState == null || savedInstanceState.getBoolean(HAS_DECODE_THREAD, false)) {
					mImgView.setImageBitmap(mBitmap);
					mDeThread = new DecodeThread();
					mDeThread.start();
					isDecodeThreadRun = true;
					mSelectPic.setEnabled(false);
					pBar.setVisibility(View.VISIBLE);
				}
			}
		}

		mResultCode = mIntent.getStringExtra("result");
		mFormat = mIntent.getStringExtra("format");
		// Set when case 3 reopened this activity for a non-2D, non-numeric code. This is the only
		// path that enables submit.
		if (mResultCode != null) {
			mImgView.setImageBitmap(GVariables.getInstance().bp);
			mTip.setText((String)getValueFromResources(1, R.string.parse_done));
			mTiaoSms.setText(getValueFromResources(1, R.string.code_info).toString() + mResultCode);
			mSubmitBtn.setEnabled(true);
			mSelectPic.setEnabled(true);
			mSubmitBtn.setBackgroundResource(R.drawable.blue_btn);
			mSubmitBtn.setTextColor(Color.WHITE);
			pBar.setVisibility(View.GONE);
		}
	}

	private void findView() {
		mSubmitBtn = (Button) findViewById(R.id.pic_decode_cancel_btn);
		mSelectPic = (Button) findViewById(R.id.select_pic);
		mImgView = (ImageView) findViewById(R.id.img_decode_img);
		mTip = (TextView) findViewById(R.id.img_decode_tipview);
		mPBar = (ProgressBar) findViewById(R.id.imgdecode_progressbar);
		mTiaoSms = (TextView) findViewById(R.id.tiaosms);
		mTitlebtLeft = (Button)findViewById(R.id.title_bt_left);
		mTvTitle = (TextView)findViewById(R.id.textView);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Read in initDataUpdateUI so decoding restarts after the activity is recreated.
		savedInstanceState.putBoolean(HAS_DECODE_THREAD, true);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
		// The thread checks this flag between steps and returns without posting. A decode already
		// running is not interrupted.
		if (mDeThread != null) mDeThread.setStop();
	}

	private class DecodeThread extends Thread {
		private boolean isStop = false;

		synchronized boolean isStop() {
			return isStop;
		}

		synchronized void setStop() {
			isStop = true;
		}

		@Override
		public void run() {
			if (mBitmap != null) {

				int width = mBitmap.getWidth();
				int height = mBitmap.getHeight();

				int max1 = 500;
				int max2 = 1500;
				// If both sides are at least 500 they are halved, and if both are at least 1500
				// they are quartered. For example, 2000x1600 becomes 500x400 (scale 0.25), 800x600
				// becomes 400x300, and 400x2000 stays at full size.
				if(width >= max1 && height >= max1){
					if(width >= max2 && height >= max2){
						width = width / 4;
						height = height / 4;
					}else{
						width = width / 2;
						height = height / 2;
					}
				}
				float scaleWidth = ((float) width) / mBitmap.getWidth();
				float scaleHeight = ((float) height) / mBitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				Matrix mt = new Matrix();
				mt.postScale(scaleWidth / 4, scaleHeight / 4);
				Bitmap newbpp = Bitmap.createBitmap(mBitmap, 0, 0,
						mBitmap.getWidth(), mBitmap.getHeight(), mt, true);
				// newbp is the scaled copy that gets decoded.
				Bitmap newbp = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
				// Checked before each step so a destroyed activity receives no further messages.
				if (isStop())
					return;

				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
				Config.log(1, TAG + ", transfer to bmp... width: " + width + ", height: " + height);

				if (isStop())
					return;
				try{
					Log.d(TAG, "decoding...");
					LuminanceSource source = new  RGBLuminanceSource(newbp);
					BinaryBitmap bbitmap = new BinaryBitmap(new HybridBinarizer(source));
					// Uses the hints set in onCreate. A miss throws, which leads to the rotated
					// retry.
					mResult = mMultiFormatReader.decodeWithState(bbitmap);
				}catch(Exception e){
					Log.d(TAG, "decode error.");
					if (isStop())
						return;
					try{
						Log.d(TAG, "decoding第二次...");						
						// The second try uses the scaled bitmap turned 90 degrees, for codes lying
						// across the image.
						Matrix matrix2 = new Matrix();
						matrix2.setRotate(90);
						newbp = Bitmap.createBitmap(newbp, 0, 0, newbp.getWidth(), newbp.getHeight(), matrix2, true);
						LuminanceSource source = new RGBLuminanceSource(newbp);
						BinaryBitmap bbitmap = new BinaryBitmap(new HybridBinarizer(source));
						mResult = mMultiFormatReader.decodeWithState(bbitmap);
					}catch(Exception e1){
						Log.d(TAG, "decode error.");
						if (isStop())
							return;

						// Both tries failed, so the handler shows the failure state.
						Message message1 = new Message();
						message1.what = 4;
						mHandler.sendMessage(message1);
						return;
					}
				}

				if (isStop())
					return;


				Log.d(TAG, "deocde done.");

				if (mResult != null){
					Message message1 = new Message();
					message1.what = 3;
					mHandler.sendMessage(message1);
				}
			}
		}
	}

	private boolean regexNumber(String content){
		// Matches one or more digits with nothing else. The empty string gives false, "690123"
		// gives true and "69a" gives false.
		String reg = "^[\\d]{1,}$";
		Pattern pt = Pattern.compile(reg);
		Matcher mt = pt.matcher(content);
		return mt.matches();
	}

	private boolean validateCode(String code) {
		boolean result = false;
		Config.log(1, TAG + ", code1: " + code);
		// Accepts only digit strings of at most 24 characters. An empty string passes because the
		// loop never runs, and a 25-digit code fails on length.
		if (code.length() <= 24) {
			Config.log(1, TAG + ", code2: " + code);
			for (int i = 0; i < code.length(); i++) {
				if (!Character.isDigit(code.charAt(i))) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_pic:
			gotoPic();
			break;
		case R.id.title_bt_left:
			finish();
			break;
		case R.id.title_bt_right:
			initPopWindow(mTopMenu);
			break;
		case R.id.pic_decode_cancel_btn:
			gotoResult();
			break;
		}
	}

	private void gotoResult() {

		// Submit is enabled only when mResultCode is non-null, so validateCode gets a non-null
		// value here.
		if (!validateCode(mResultCode)) {
			showToast(R.string.wrong_code_format);
			return;
		}

		Intent itb = new Intent();
		String newStr = StrUtils.regexZxContent(mResultCode);
		if(TextUtils.isEmpty(newStr)){
			itb.putExtra("result", mResultCode);	
		}else{
			itb.putExtra("result", newStr);
		}
		itb.putExtra("format", mFormat);
		// Forwards the picture bytes received in this activity's own intent.
		itb.putExtra("spic", getIntent().getByteArrayExtra("spic"));
		itb.putExtra("tagg", getIntent().getBooleanExtra("tagg", false));
		// Unlike the automatic path in the handler, a manual submit carries isForceSubmit set to
		// true.
		itb.putExtra("isForceSubmit", true);

		itb.setClass(this, DecodeResultActivity.class);
		startActivity(itb);

		finish();

	}

	private void gotoPic() {
		Intent itb = new Intent();

		Log.d(TAG, "tagg: " + getIntent().getBooleanExtra("tagg", false));
		// Hands the "tagg" flag on to SelectImageActivity, and this screen closes.
		itb.putExtra("tagg", getIntent().getBooleanExtra("tagg", false));
		itb.setClass(this, SelectImageActivity.class);
		startActivity(itb);
		finish();
	}
}
