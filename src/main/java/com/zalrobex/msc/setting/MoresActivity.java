/*
 * Menu screen with entries for sharing the app by SMS, opening the partner list and opening the
 * about page. The left title button closes it and the right one opens the base class's pop-up
 * menu. mUpdateHandler drives a single ProgressDialog from message codes, either switching it to a
 * downloading state or cancelling it alongside a toast or a dialog.
 */
package com.zalrobex.msc.setting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.kankanba.R;

public class MoresActivity extends BaseActivity implements View.OnClickListener{
	
	private Button mTitlebtLeft,mTopMenu;
	private ProgressDialog mUpdateProgressDialog;
	private LinearLayout mSoftShare,mAbout,mPartners;
	protected Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_mores);
		// Built once here so that every handler branch updates or cancels the same dialog
		// instance.
		mUpdateProgressDialog = new ProgressDialog(mContext);
		findView();		
		setListener();
	}
	private void findView() {
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);
		mSoftShare =(LinearLayout)findViewById(R.id.softshare);
		mAbout = (LinearLayout)findViewById(R.id.about);
		mPartners = (LinearLayout)findViewById(R.id.partners);
		TextView tvTitle = (TextView)findViewById(R.id.textView);
		tvTitle.setText(R.string.more);
	}
	private void setListener() {
			mTopMenu.setOnClickListener(this);
			mTitlebtLeft.setOnClickListener(this);
			mSoftShare.setOnClickListener(this);
			mAbout.setOnClickListener(this);
			mPartners.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.softshare:
			// A smsto: URI with a blank recipient opens the SMS composer with only the share text
			// filled in through the sms_body extra.
			Uri uri = Uri.parse("smsto: ");
			Intent itb = new Intent(Intent.ACTION_SENDTO, uri);  
			itb.putExtra("sms_body",getString(R.string.share_sms));
            startActivity(itb);
		break;
		case R.id.partners:
			itb = new Intent();
			// SINGLE_TOP reuses the target activity if it is already on top of the stack instead
			// of starting a second copy.
			itb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			itb.setClass(mContext, MoreActivity.class);
			startActivity(itb);	
		break;
		case R.id.about:
			itb = new Intent();
			itb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			itb.setClass(mContext, AboutActivity.class);
			startActivity(itb);
			break;
		
		case R.id.title_bt_left:
			this.finish();
			break;
		case R.id.title_bt_right:
			initPopWindow(mTopMenu);
			break;
		default:
			break;
		}
		
	}
	@SuppressLint("HandlerLeak")
	private Handler mUpdateHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 11:
					// Moves the dialog from an indeterminate spinner to a determinate bar starting
					// at 1.
					mUpdateProgressDialog.setIndeterminate(false);
					mUpdateProgressDialog.setProgress(1);
					mUpdateProgressDialog.setMessage(MoresActivity.this.getText(R.string.downloading_new_version).toString());
					break;
				case 12:
					showToast(R.string.newest_version);
					showDialog(R.string.newest_version);
					// Shows both a toast and a dialog before cancelling the progress dialog.
					mUpdateProgressDialog.cancel();
					break;
				case 41:
					mUpdateProgressDialog.cancel();
					break;
				case 3:
					showToast((String) getValueFromResources(1, R.string.check_network));
					// 继续执行 default：提示更新失败
				default:
					// Every code not matched above ends up here, so unknown messages are reported
					// as a failed update.
					showDialog(R.string.update_failed);
					mUpdateProgressDialog.cancel();
					break;
				}
			}
		};

	
}
