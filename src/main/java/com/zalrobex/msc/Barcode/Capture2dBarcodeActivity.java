/*
 * Runs the two-dimensional code scanning screen on top of CaptureActivity. onCreate initialises
 * CameraManager, binds the views and sets listeners. initCamera opens the camera in portrait mode
 * and creates the CaptureActivityHandler; handleDecode, overriding the base class, receives each
 * decoded Result with its bitmap. The scanway radio group sets the shared type field ("1", "2" or
 * "3"), which goes out with every accepted result to DecodeResultActivity, while the second radio
 * group leaves for MainActivity. handleDecode re-reads the raw text as UTF-8 or GB2312, beeps, and
 * forwards texts of eight or more characters; anything shorter restarts this screen with a toast.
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
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.zalrobex.msc.main.MainActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/***
 * 扫描2维码
 * 
 */
public class Capture2dBarcodeActivity extends CaptureActivity implements View.OnClickListener {
    private static final String TAG = Capture2dBarcodeActivity.class
            .getSimpleName();

    private Button         btn_back;
    private RadioGroup     rg;
    private RadioButton    door_manager_radio_btn, my_center_radio_btn;
    /**
     * Holds the two navigation buttons of radio_group1; the listener compares their ids with the
     * checked id and sends the matching index.
     */
    private RadioButton[]  radioButton;

    private RadioGroup     scanway;     //扫描方式
    private RadioButton    radioBtn0, radioBtn1, radioBtn2; //扫描方式的按钮
    private TextView       title;

    private Button         mPicdecode;
    private Button         mLightSwitchBtn;
    private Button         mInputByHandBtn;
    /**
     * Scan type sent as the "type" extra; stays "1" until the user checks another scanway button.
     */
    private String type = "1";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Keeps the display awake for as long as the camera preview is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.capturebarcode);
        CameraManager.init(getApplication());

        findView();

        mViewfinderView.setLongClickable(true);
        mViewfinderView.setBackgroundColor(Color.TRANSPARENT);

        mActivity = this;
        // A null handler makes initCamera build a fresh CaptureActivityHandler the first time the
        // surface is ready.
        mHandler = null;
        mBeepManager = new BeepManager(this);
        setListener();
    }

    private void findView() {
    	title=(TextView) findViewById(R.id.titlecap);
    	scanway=(RadioGroup) findViewById(R.id.scanway);
    	radioBtn0=(RadioButton) findViewById(R.id.radio0);
    	radioBtn1=(RadioButton) findViewById(R.id.radio1);
    	radioBtn2=(RadioButton) findViewById(R.id.radio2);
    	scanway.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  //单选button选中监听
			@Override
			public void onCheckedChanged(RadioGroup group, int checkid) {
				// Each branch sets both the title and the type, so the type that is sent always
				// matches the label the user sees.
				if (checkid==radioBtn0.getId()) {
					title.setText("普通码扫描");
					type="1";
				}else if (checkid==radioBtn1.getId()) {
					title.setText("安全码扫描");
					type="2";


				}
				// This is a separate if rather than an else-if, but the three button ids differ,
				// so at most one branch runs. A checked id of -1, as when the group is cleared,
				// leaves the title and the type unchanged.
				if (checkid==radioBtn2.getId()) {
					title.setText("鼎九码扫描");
					type="3";
				}



			}
		});
    	rg = (RadioGroup) findViewById(R.id.radio_group1);
        door_manager_radio_btn = (RadioButton) findViewById(R.id.door_manager_radio_btn1);
        my_center_radio_btn = (RadioButton) findViewById(R.id.my_center_radio_btn1);
        mViewfinderView = (ViewfinderView2dBarcode) findViewById(R.id.viewfinder_view);
        btn_back = (Button) findViewById(R.id.btn_back);
        mInputByHandBtn = (Button) findViewById(R.id.handwt);
        mLightSwitchBtn = (Button) findViewById(R.id.kaiguanbt);
        mPicdecode = (Button) findViewById(R.id.picdecode);
        
        // The decode_2d_code array must hold at least three strings; the second one is wrapped in
        // a #FF3366 font tag so that it shows in pink between the other two.
        final String[] decodeImgs = getResources().getStringArray(
                R.array.decode_2d_code);
        TextView capturetext = (TextView) findViewById(R.id.capturetext);
        capturetext
                .setText(Html
                        .fromHtml(decodeImgs[0]
                                + "<font color='#FF3366'>"
                                + decodeImgs[1]
                                + "</FONT>"
                                + decodeImgs[2]));
        
        radioButton = new RadioButton[] { door_manager_radio_btn,
                my_center_radio_btn };
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            Intent itb = null;

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking either navigation button opens MainActivity with that button's index (0
                // or 1) as "tagg" and finishes this scanner.
                for (int i = 0; i < radioButton.length; i++) {
                    if (radioButton[i].getId() == checkedId
                            && (i == 0 || i == 1)) {
                        itb = new Intent();
                        itb.putExtra("tagg", i);
                        itb.setClass(Capture2dBarcodeActivity.this, MainActivity.class);
                        startActivity(itb);
                        finish();
                    }
                }

            }
        });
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
            // Handle light switch button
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
            // Hand input 2D code
            clearCacheCode();
            Intent itb = new Intent();
            // Sends "tagg" false, where the one-dimensional scanner sends true to the same
            // HandInputActivity.
            itb.putExtra("tagg", false);
            itb.setClass(this, HandInputActivity.class);
            startActivity(itb);
            break;
        case R.id.btn_back:
            finish();
            break;
        default:
            break;
        }
    }

    private void gotoPic() {
        Intent itb = new Intent();
        Log.d(TAG, "tagg: " + getIntent().getBooleanExtra("tagg", false));
        // Passes on the boolean "tagg" this activity was started with, or false when the extra is
        // absent.
        itb.putExtra("tagg", getIntent().getBooleanExtra("tagg", false));
        itb.setClass(this, SelectImageActivity.class);
        startActivity(itb);
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode)
            throws UnsupportedEncodingException {
        Config.log(1, "liyao ==== Capture2dBarcodeActivity handleDecode");
        try {
            // Turns the flash off once a code is read; any exception here is swallowed so that the
            // result is still handled.
            CameraManager.get().closeflash();
        } catch (Exception e) {
        }

        drawResultPoints(barcode, result);

        // Intent to DecodeResultActivity
        Intent itb = new Intent();
        String cs = result.getText();
        String GB_Str = "";

        // Turns each character back into its ISO-8859-1 byte and reads the bytes as UTF-8. For
        // example, a three-byte UTF-8 character that the decoder returned as three Latin-1
        // characters becomes one character again.
        String UIF_Str = new String(cs.getBytes("ISO-8859-1"), "utf-8");

        boolean is_cN = IsChineseOrNot.isChineseCharacter(UIF_Str);
        // A special character in the raw text forces the UTF-8 reading, even when no Chinese
        // character was found.
        boolean b = IsChineseOrNot.isSpecialCharacter(cs);
        if (b) {
            is_cN = true;
        }
        if (!is_cN) {
            // Otherwise the same bytes are read as GB2312 and used as the result.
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

        String newStr = rs;
        // Only non-empty text of eight or more characters counts as a valid code. For example, a
        // seven-character result goes to the else branch and the screen restarts.
        if (!TextUtils.isEmpty(newStr) && newStr.length() >= 8) {
            itb.putExtra("result", newStr);

            Log.d(TAG, "format is : " + result.getBarcodeFormat().toString());
            itb.putExtra("format", result.getBarcodeFormat().toString());
            // The scanned bitmap goes through the GVariables singleton rather than the intent.
            GVariables.getInstance().bp = barcode;
            itb.putExtra("tagg", false);
            // Only this screen sets isSaveQrCodeToDb; the one-dimensional scanner leaves it out.
            itb.putExtra("isSaveQrCodeToDb", true);
            itb.putExtra("type", type);
            itb.setClass(this, DecodeResultActivity.class);
            startActivity(itb);
        } else {
        	// Finishes this instance and starts a new one, which resets the camera and handler,
        	// and shows a toast asking for a proper anti-counterfeit code.
        	Intent intent = new Intent();
            intent.setClass(this, Capture2dBarcodeActivity.class);
            finish();
            showToast("请扫描正规防伪码");
            startActivity(intent);
        }

    }

    @Override
    public void initCamera(SurfaceHolder surfaceHolder) {
        Config.log(1, "liyao ==== Capture2dBarcodeActivity initCamera");
        try {
            CameraManager.get().closeDriver();
            // Any open driver is closed first, then the camera reopens in portrait; the handler
            // gets true here, whereas the one-dimensional scanner passes false.
            CameraManager.get().openDriverPortrait(surfaceHolder);
            if (mHandler == null) {
                mHandler = new CaptureActivityHandler(this, true);
            }

            // The saved flash preference, false by default, is applied on every camera
            // initialisation.
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(mActivity);
            boolean isLightOpen = prefs.getBoolean(
                    "preferences_light_open", false);
            switchLight(mLightSwitchBtn, isLightOpen);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            // Both an IO failure and any runtime failure while opening the camera end in the same
            // message-and-exit path.
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializating camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }
}
