/*
 * Runs the barcode scanning screen that shows the decode_1d_code prompt, on the same
 * CaptureActivity base as the two-dimensional scanner. onCreate sets up the camera manager, views
 * and listeners, and initCamera opens the driver in its default orientation with a
 * CaptureActivityHandler built with false. handleDecode rebuilds the text as UTF-8 or GB2312 and
 * passes it through StrUtils.regexZxContent, falling back to the unfiltered text when that yields
 * nothing. It always opens DecodeResultActivity with "tagg" true and type "1". The back key must
 * be pressed twice within two seconds, and then the task moves to the background instead of
 * finishing.
 */
package com.zalrobex.msc.Barcode;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.utils.BeepManager;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.capture.CaptureActivityHandler;
import com.zalrobex.msc.capture.DecodeResultActivity;
import com.zalrobex.msc.capture.HandInputActivity;
import com.zalrobex.msc.capture.ImgDecodeAcitvity;
import com.zalrobex.msc.capture.IsChineseOrNot;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class CaptureBarcodeActivity extends CaptureActivity implements
        View.OnClickListener {
    private static final String TAG = CaptureBarcodeActivity.class
            .getSimpleName();

    private Button mInputByHandBtn;
    private Button mScanplanar;
    private Button mPicdecode;
    private Button mLightSwitchBtn;
    /**
     * mTag and mBackTime record the first back press, so that onKeyDown can tell whether a second
     * press came within the time window.
     */
    private boolean mTag=false;
    private long mBackTime=0;

  
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.capturebarcode);
        // 初始化
        CameraManager.init(getApplication());

        findView();
        mViewfinderView.setLongClickable(true);
        mViewfinderView.setBackgroundColor(Color.TRANSPARENT);

        mActivity = this;
        mHandler = null;
        mBeepManager = new BeepManager(this);
        setListener();
        Config.log(1, "CaptureBarcodeActivity onCreate done.");
    }

    /**
     * FindView and if find Then Process it.
     */
    private void findView() {
        // This screen reuses the capturebarcode layout and viewfinder class of the two-dimensional
        // scanner.
        mViewfinderView = (ViewfinderView2dBarcode) findViewById(R.id.viewfinder_view);
        mInputByHandBtn = (Button) findViewById(R.id.handwt);
        mLightSwitchBtn = (Button) findViewById(R.id.kaiguanbt);
        mPicdecode = (Button) findViewById(R.id.picdecode);

        TextView mCapturetext = (TextView) findViewById(R.id.capturetext);
        final String[] decode1dcodeStrs = getResources().getStringArray(
                R.array.decode_1d_code);
        mCapturetext.setText(Html.fromHtml(decode1dcodeStrs[0]
                + "<FONT color='#FF3366'>" + decode1dcodeStrs[1] + "</FONT>"
                + decode1dcodeStrs[2]));

    }

    /**
     * Set Listener for buttons clicked and so on.
     */
    private void setListener() {
        mInputByHandBtn.setOnClickListener(this);
        // mScanplanar is never looked up, so it may be null
        if (mScanplanar != null) {
            mScanplanar.setOnClickListener(this);
        }
        mPicdecode.setOnClickListener(this);
        mLightSwitchBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.kaiguanbt:
            // Handle light switch button
            if (mIsLightOpen) {
                switchLight(mLightSwitchBtn, false);
            } else {
                switchLight(mLightSwitchBtn, true);
            }
            break;
        case R.id.picdecode:
            // Handle picture decode button
            Intent itb = new Intent();
            // Picture decoding goes to ImgDecodeAcitvity with "tagg" true.
            itb.putExtra("tagg", true);
            itb.setClass(CaptureBarcodeActivity.this, ImgDecodeAcitvity.class);
            startActivity(itb);
            break;
        case R.id.handwt:
            // Handle input data by hand
        	clearCacheCode();
            Intent itb1 = new Intent();
            itb1.putExtra("tagg", true);
            itb1.setClass(CaptureBarcodeActivity.this, HandInputActivity.class);
            startActivity(itb1);
            break;

        }
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode)
            throws UnsupportedEncodingException {
        Config.log(1, "liyao ==== CaptureBarcodeActivity handleDecode");
        try {
            // Turns the flash off after a read; an exception is ignored so that decoding can go
            // on.
            CameraManager.get().closeflash();
        } catch (Exception e) {
        }

        drawResultPoints(barcode, result);

        // Intent to DecodeResultActivity
        Intent itb = new Intent();
        String cs = result.getText();
        String GB_Str = "";

        // Each character is turned back into its ISO-8859-1 byte and read as UTF-8. If a special
        // character appears in the raw text, or a Chinese character appears in the UTF-8 form,
        // that form is used; otherwise the bytes are read as GB2312.
        String UIF_Str = new String(cs.getBytes("ISO-8859-1"), "utf-8");

        boolean is_cN = IsChineseOrNot.isChineseCharacter(UIF_Str);
        boolean b = IsChineseOrNot.isSpecialCharacter(cs);
        if (b) {
            is_cN = true;
        }
        if (!is_cN) {
            GB_Str = new String(cs.getBytes("ISO-8859-1"), "GB2312");
        }

        String rs = "";
        if (is_cN) {
            rs = UIF_Str;
        } else {
            rs = GB_Str;
        }
        // 播放提示音
        mBeepManager.playBeepSoundAndVibrate();

        // The filtered text is sent when regexZxContent returns something non-empty; otherwise the
        // unfiltered rs is sent. Unlike the two-dimensional scanner, this screen applies no length
        // check.
        String newStr = StrUtils.regexZxContent(rs);
        if (TextUtils.isEmpty(newStr)) {
            itb.putExtra("result", rs);
        } else {
            itb.putExtra("result", newStr);
        }

        Log.d(TAG, "format is : " + result.getBarcodeFormat().toString());
        itb.putExtra("format", result.getBarcodeFormat().toString());
        // The bitmap is shared through the GVariables singleton instead of the intent.
        GVariables.getInstance().bp = barcode;
        itb.putExtra("tagg", true);
        itb.putExtra("type", "1");
        itb.setClass(CaptureBarcodeActivity.this, DecodeResultActivity.class);
        startActivity(itb);
    }

    @Override
    public void initCamera(SurfaceHolder surfaceHolder) {
        Config.log(1, "liyao ==== CaptureBarcodeActivity initCamera");
        try {
            CameraManager.get().closeDriver();
            // Closes any open driver, then opens it in the default orientation; the handler is
            // built with false and only when none exists yet.
            CameraManager.get().openDriver(surfaceHolder);
            if (mHandler == null) {
                mHandler = new CaptureActivityHandler(this, false);
            }

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(mActivity);
            boolean isLightOpen = prefs.getBoolean(
                    "preferences_light_open", false);
            switchLight(mLightSwitchBtn, isLightOpen);
        } catch (IOException ioe) {
            // Any failure opening the camera ends in the same message-and-exit path, and neither
            // exception is logged here.
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            displayFrameworkBugMessageAndExit();
        }

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag=true;
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            // A second back press within 2000 ms sends the task to the background. For example,
            // with a first press at 10000 ms, a press at 11500 ms (1500 ms later) moves the task
            // back, while one at 12500 ms shows the toast again and restarts the window.
            if (mTag && System.currentTimeMillis() - mBackTime < 2000) {
                mTag=false;
                moveTaskToBack(false);
            }else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mTag=true;
                mBackTime=System.currentTimeMillis();
            }
        }else {
            flag=super.onKeyDown(keyCode, event);
        }
        // The back key always returns true, so the default finish is never triggered; all other
        // keys return what super returns.
        return flag;
    }

}
