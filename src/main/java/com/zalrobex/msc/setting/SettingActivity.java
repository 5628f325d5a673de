/*
 * Settings screen with four toggle switches, a timeout spinner and buttons for password change,
 * logout and more options. Initial states come from the GVariables singleton. Each change is
 * written to that singleton first and then committed to the "setting" preferences file. Logout
 * instead clears account fields in the singleton and in the separate "preferences" file held in sp
 * and editor. onCreate loads mArrn and opens sp before findView and initDataUpdataUi, which read
 * them, and setListener runs last, once every view field has been found.
 */
package com.zalrobex.msc.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.views.SlipButton;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.main.ChangePwdActivity;
import com.zalrobex.msc.main.MainActivity;

public class SettingActivity extends BaseActivity {
	private SlipButton mAutoSubmit, mWarning, mVibrate, mLoginMode;
	private Button mTitlebtLeft, mTopMenu, setingchangepwd;
	private LinearLayout mShowMore;
	private Spinner mSpinner;
	private TextView mTvTitle;
	private Button btnCelan;
	/**
	 * Holds the timeout labels from R.array.time_out; a spinner position indexes both this array
	 * and the value table in SpinnerSelectedListener.
	 */
	private static String[] mArrn;
	private ArrayAdapter<String> mAdapter;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_setting);
		// Loaded before findView and initDataUpdataUi because the spinner adapter and its initial
		// selection both use it.
		mArrn = getResources().getStringArray(R.array.time_out);
		sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		editor = sp.edit();
		findView();
		initDataUpdataUi();
		setListener();
	}
	 
	private void findView() {
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);
		setingchangepwd = (Button) findViewById(R.id.seting_changepwd);
		mSpinner = (Spinner) findViewById(R.id.Spinner01);
		mAutoSubmit = (SlipButton) findViewById(R.id.autosubmit);
		mWarning = (SlipButton) findViewById(R.id.warning);
		mVibrate = (SlipButton) findViewById(R.id.vibrate);
		mLoginMode = (SlipButton) findViewById(R.id.loginmode);
		btnCelan = (Button) findViewById(R.id.seting_clean);
		mShowMore = (LinearLayout) findViewById(R.id.settings_other_more);

		mAutoSubmit.setCheck(GVariables.getInstance().autosubmit);
		mWarning.setCheck(GVariables.getInstance().warning);
		mVibrate.setCheck(GVariables.getInstance().vibrate);
		mLoginMode.setCheck(GVariables.getInstance().loginmode);
		mTvTitle = (TextView) findViewById(R.id.textView);
        // The change-password button is shown only when the stored phone number has at least 11
        // characters.
        if(GVariables.getInstance().getPhoneNumber().length()<11){
        	setingchangepwd.setVisibility(View.GONE);
        }
        // The logout button is hidden when the stored QQ nickname is empty.
        if(GVariables.getInstance().getQqnickname().length()<1){
        	btnCelan.setVisibility(View.GONE);
        }
	}

	@SuppressLint("InflateParams") private void initDataUpdataUi() {
		mTvTitle.setText(R.string.app_settings);
		// 自定义下拉项布局，选中项显示黑色文字、白色背景
		mAdapter = new ArrayAdapter<String>(this,
				R.layout.setting_spinner_item, mArrn) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = getLayoutInflater().inflate(
						R.layout.spinner_item, parent, false);
				TextView label = (TextView) view.findViewById(R.id.label);
				label.setText(getItem(position));
				// Only the currently selected row gets black text on a white background, and other
				// rows keep spinner_item's own styling. A fresh view is inflated on each call
				// rather than reusing convertView.
				if (mSpinner.getSelectedItemPosition() == position) {
					label.setTextColor(Color.BLACK);
					view.setBackgroundColor(getResources().getColor(R.color.white));
				}
				return view;
			}
		};

		mSpinner.setAdapter(mAdapter);
		// The stored timeout is matched against the labels by appending the 秒 suffix, so a stored
		// "10" matches the label "10秒". If several labels match, the last one wins, and if none
		// matches, position 0 is selected.
		String globatimeout=GVariables.getInstance().timetout+"秒";
		int timeoutid=0;
		for(int i=0;i<mArrn.length;i++){
			if(mArrn[i].equals(globatimeout)){
				timeoutid=i;
			}
		}
		mSpinner.setSelection(timeoutid);
		mSpinner.setVisibility(Spinner.VISIBLE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to MainActivity, finishes this screen and consumes the key; any other key
		// falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent itb2 = new Intent();
			itb2.setClass(this, MainActivity.class);
			startActivity(itb2);
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	private void setListener() {
		/**
		 * SlipButton的点击事件
		 */
		mAutoSubmit.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean enabled) {
				// The singleton is updated before the preference is committed synchronously, so
				// both hold the same value once onChanged returns.
				GVariables.getInstance().autosubmit = enabled;
				SharedPreferences sp2 = getSharedPreferences("setting",MODE_PRIVATE);
				SharedPreferences.Editor edit = sp2.edit();
				edit.putBoolean("autosubmit", enabled);
				edit.commit();
			}
		});
		btnCelan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String titleString="提示";
				String messageString="是否退出当前登录";
				String confirmString="确定";
				String concealString="取消";
				new AlertDialog.Builder(SettingActivity.this)
				.setTitle(titleString)
				.setMessage(messageString)
				.setCancelable(true)
				.setPositiveButton(confirmString,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logout resets the singleton's account fields to empty strings, sets
						// gender to 1, turns QQ login off and replaces the photo with the bundled
						// default bitmap.
						GVariables.getInstance().setNickName("");
						GVariables.getInstance().setQqnickname("");
						GVariables.getInstance().setQqcity("");
						GVariables.getInstance().setQQgender(1);
						GVariables.getInstance().setQqlogin(false);
						GVariables.getInstance().setQqphotostr("");
						GVariables.getInstance().setOpenid("");
						GVariables.getInstance().setPhoneNumber("");
						// The cast assumes my_youxiang is a bitmap resource; any other drawable
						// type would fail here.
						Drawable drawable =getResources().getDrawable(R.drawable.my_youxiang);
				        BitmapDrawable bd = (BitmapDrawable) drawable;  
				        Bitmap bitmap = bd.getBitmap();
						GVariables.getInstance().setQqphoto(bitmap);
						// These keys are written to the "preferences" file opened in onCreate, not
						// to the "setting" file that the toggles use.
						editor.putString("qqnickname", "");
						editor.putString("qqcity", "");
						editor.putString("myNickName", "");
						editor.putString("qqphotostr", "");
						editor.putInt("qqgender", 1);
						editor.putString("openid", "");
						editor.putString("phone", "");
						editor.commit();
						showToast("已退出登录");
						finish();
					}
				})
				.setNegativeButton(concealString,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				}).create().show();
			}
		});
		// The warning, vibrate and login-mode switches follow the same pattern, each stored under
		// the name of its singleton field.
		mWarning.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean enabled) {
				GVariables.getInstance().warning = enabled;
				SharedPreferences sp = getSharedPreferences("setting",MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("warning", enabled);
				edit.commit();
			}
		});
		mVibrate.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean enabled) {
				GVariables.getInstance().vibrate = enabled;
				SharedPreferences sp = getSharedPreferences("setting",MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("vibrate", enabled);
				edit.commit();
			}
		});
		mLoginMode.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean enabled) {
				GVariables.getInstance().loginmode = enabled;
				SharedPreferences sp = getSharedPreferences("setting",MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("loginmode", enabled);
				edit.commit();
			}
		});

		/**
		 * Button的点击事件
		 */
		mTitlebtLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});

		mTopMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.initPopWindow(mTopMenu);
			}
		});
		
		setingchangepwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish only schedules teardown, so the startActivity call that follows still
				// launches the password screen from this context.
				SettingActivity.this.finish();
				startActivity(new Intent(SettingActivity.this, ChangePwdActivity.class));
			}
		});
		

		mShowMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itb = new Intent();
				itb.setClass(SettingActivity.this, MoresActivity.class);
				SettingActivity.this.startActivity(itb);
			}
		});

		/**
		 * Spinner的点击事件
		 */
		mSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
	}
	class SpinnerSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Maps spinner positions to stored timeout values: position 0 maps to "99999" and
			// positions 1 to 5 map to 5 through 30. Label i in R.array.time_out must correspond to
			// arrd[i], and a seventh label would make arrd[position] throw.
			String[] arrd = { "99999", "5", "10", "15", "20", "30" };

			GVariables.getInstance().timetout = arrd[position];
			SharedPreferences sp = getSharedPreferences("setting",MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// This string is what initDataUpdataUi later compares against the labels, with 秒
			// appended.
			edit.putString("timetout", arrd[position]);
			edit.commit();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
