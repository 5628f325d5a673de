/*
 * Shows the signed-in user's account screen and routes its entries. The title's left button closes
 * the screen, and the right one passes mTopMenu to initPopWindow. Three rows start
 * UpPWrodActivity, WriteMyInfoActivity, or RetrieveActivity with isBindEmail set. Logging out
 * takes two steps: the logout button opens a full-screen confirmation PopupWindow built in
 * findView, and its confirm button runs canceledSystem. canceledSystem clears the saved login
 * flags and the GVariables login fields, then finishes the activity. Back, and touches outside the
 * popup's buttons, close that popup first.
 */
package com.zalrobex.msc.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.login.RetrieveActivity;
import com.zalrobex.msc.login.UpPWrodActivity;
import com.umeng.analytics.MobclickAgent;

public class AccountActivity extends BaseActivity{
	private static final String TAG=AccountActivity.class.getSimpleName();
	private TextView mTvTitle;
	private Button mTitlebtLeft, mTopMenu, mBtnLogout;
	private FrameLayout mChangePword, mChangeMyInfo, mBindAccount;
	private TextView mUserName;
	private Context mContext;
	private RelativeLayout mPopLayout;
	private PopupWindow mPop;
	private Button mLogoutBtn, mCancelPopBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_account);
		// mContext must be set before findView, because findView inflates the popup layout through
		// it. findView must also run before setListener, which attaches listeners to every view it
		// found.
		mContext=this;
		findView();
		initDataUpdataUi();
		setListener();
	}

	private void findView() {
		mTitlebtLeft=(Button) findViewById(R.id.title_bt_left);
		mTopMenu=(Button) findViewById(R.id.title_bt_right);
		mTvTitle=(TextView) findViewById(R.id.textView);
		mChangePword=(FrameLayout) findViewById(R.id.change_pword);
		mChangeMyInfo=(FrameLayout) findViewById(R.id.write_my_info);
		mBindAccount=(FrameLayout) findViewById(R.id.bind_account);
		mUserName=(TextView) findViewById(R.id.login_user_name);
		mBtnLogout=(Button) findViewById(R.id.logout_btn);
		// The popup view is inflated without a parent; the PopupWindow sizes it MATCH_PARENT in
		// both directions.
		mPopLayout=(RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.exit_userlogin, null);
		mPop = new PopupWindow(mPopLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// These two buttons are looked up in mPopLayout, the popup's view tree, rather than
		// through the activity's findViewById.
		mLogoutBtn=(Button) mPopLayout.findViewById(R.id.pop_logout_btn);
		mCancelPopBtn=(Button) mPopLayout.findViewById(R.id.pop_cancel_btn);
	}
	private void initDataUpdataUi() {
		mTvTitle.setText(R.string.myaccount_title);
		// When the user is not logged in, the logout button is disabled, but the name field is
		// still filled from GVariables with whatever it holds.
		if (!GVariables.getInstance().isLogin) {
			mBtnLogout.setEnabled(false);
		}
		mUserName.setText(GVariables.getInstance().username);
	}
	
	private void setListener() {
		mTitlebtLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopWindow(mTopMenu);
			}
		});
		mChangePword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itb=new Intent();
				itb.setClass(mContext, UpPWrodActivity.class);
				startActivity(itb);
			}
		});
		mChangeMyInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itb=new Intent();
				itb.setClass(mContext, WriteMyInfoActivity.class);
				startActivity(itb);
			}
		});
		mBindAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itb=new Intent();
				itb.putExtra("isBindEmail", true);
				itb.setClass(mContext, RetrieveActivity.class);
				startActivity(itb);
			}
		});
		mBtnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each show resets the height and animation, then places the popup at the bottom
				// of the view with id beijing.
				mPop.setHeight(LayoutParams.MATCH_PARENT);
				mPop.setAnimationStyle(R.style.popupAnimation);
				mPop.showAtLocation((View) findViewById(R.id.beijing), Gravity.BOTTOM, 0, 0);
				mPop.update();
			}
		});
		// A ViewGroup's touch listener only sees touches that none of its children consumed.
		// Tapping empty popup space therefore dismisses the popup, while the two buttons still get
		// their clicks. Returning false leaves the event unconsumed.
		mPopLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPop.isShowing()) {
					mPop.dismiss();
				}
				return false;
			}
		});
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPop.dismiss();
				canceledSystem();
			}
		});
		mCancelPopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPop.dismiss();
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
	
	/**
	 * Logs out locally, in this order. First it writes autologin and keeppword as false to the
	 * private "user" preferences with a synchronous commit. Then it resets isLogin, username and
	 * password in GVariables and calls logout(). It clears the name and disables logout, and
	 * finally finishes the activity.
	 */
	protected void canceledSystem() {
		SharedPreferences settings = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("autologin", false);
		editor.putBoolean("keeppword", false);
		editor.commit();
		GVariables.getInstance().isLogin=false;
		GVariables.getInstance().username="";
		GVariables.getInstance().password="";
		logout();
		mUserName.setText("");
		mBtnLogout.setEnabled(false);
		finish();
	}
	
	/**
	 * Back is always consumed here: it closes the logout popup if it is showing, otherwise it
	 * finishes the activity. Any other key goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean backFlag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (mPop.isShowing()) {
				mPop.dismiss();
			}else {
				finish();
			}
			backFlag=true;
		}else {
			backFlag=super.onKeyDown(keyCode, event);
		}
		return backFlag;
	}
}
