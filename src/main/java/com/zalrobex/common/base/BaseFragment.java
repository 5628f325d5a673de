/*
 * Base class for the app's fragments that supplies shared UI helpers: long toasts, a cancellable
 * loading dialog, a last-updated label for pull-to-refresh lists, and title-bar setup. Both
 * initTitle variants look up the title-bar views inside the root view they are given, so that
 * layout must contain iv_back, tv_left_text, tv_right_text and tv_title. Left-text taps reach this
 * fragment's onClick unless a separate listener is passed.
 */
package com.zalrobex.common.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.main.MainService;

public class BaseFragment extends Fragment implements OnClickListener {
	
	/** 加载数据dialog */
	protected LoadingDialog mLdDialog = null;
	/**
	 * Set by initTitle; these stay null until it has run on a view.
	 */
	protected ImageView ivBack;
	protected TextView tvLeft, tvRight, tvTitle;
	protected String tag;
	
	/**
	 * Both overloads take their context from getActivity(), so they need the fragment to be
	 * attached to an activity; the int form takes a string resource id.
	 */
	public void showToast(int tips) {
		Toast.makeText(getActivity(), tips, Toast.LENGTH_LONG).show();
	}
	
	public void showToast(String tips) {
		Toast.makeText(getActivity(), tips, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Each call replaces mLdDialog with a new dialog; until the first call the field is null, so
	 * this must run before the dialog is shown.
	 */
	protected void InitDialog(Context context) {
		mLdDialog = new LoadingDialog(context);
		// Releasing Back on the dialog cancels it and calls MainService.setStop().
		// Returning false lets the dialog's default key handling still run.
		mLdDialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dialog.cancel();
					MainService.setStop();
				}
				return false;
			}
		});
	}
	
	/** 给pull-to-refresh的刷新布局设置刷新时间 */
	protected void updateFreshTime(PullToRefreshBase<ListView> refreshView) {
		// Builds the label from the current time, showing both date and time in abbreviated form
		// as the device locale formats them.
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}
	
	/**
	 * 设置标题栏信息
	 * 
	 * @param left
	 *            null默认显示图片返回按钮，存在显示文字
	 * @param title
	 *            标题文字
	 * @param right
	 *            null不设置，否则显示文字
	 */
	protected void initTitle(String left, String title, String right, View v) {
		ivBack = (ImageView) v.findViewById(R.id.iv_back);
		tvLeft = (TextView) v.findViewById(R.id.tv_left_text);
		tvRight = (TextView) v.findViewById(R.id.tv_right_text);
		tvTitle = (TextView) v.findViewById(R.id.tv_title);
		// Text replaces the back icon only when left is non-null and title is non-empty; for
		// example initTitle("Cancel", "", null, v) keeps the image button and ignores "Cancel". In
		// that case the icon's visibility is left as the layout set it, and tapping it finishes
		// the host activity.
		if (left != null && !TextUtils.isEmpty(title)) {
			ivBack.setVisibility(View.GONE);
			tvLeft.setVisibility(View.VISIBLE);
			// Sends left-text taps to this fragment's onClick, which subclasses override to react.
			tvLeft.setOnClickListener(this);
			tvLeft.setText(left);
		}
		else {
			ivBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
		
		// A null title or right leaves the layout's existing text in place; the right text's
		// visibility is never changed here.
		if (title != null) {
			tvTitle.setText(title);
		}
		
		if (right != null) {
			tvRight.setText(right);
		}
	}
	
	/**
	 * 设置标题栏信息
	 * 
	 * @param left
	 *            null默认显示图片返回按钮，存在显示文字
	 * @param title
	 *            标题文字
	 * @param right
	 *            null不设置，否则显示文字
	 */
	protected void initTitle(OnClickListener leftLinstener, String left, String title, String right,
			OnClickListener rightLinstener, View v) {
		
		ivBack = (ImageView) v.findViewById(R.id.iv_back);
		tvLeft = (TextView) v.findViewById(R.id.tv_left_text);
		tvRight = (TextView) v.findViewById(R.id.tv_right_text);
		tvTitle = (TextView) v.findViewById(R.id.tv_title);
		// Same rule as the other overload; afterwards a non-null leftLinstener replaces the
		// fragment as the left-text handler.
		if (left != null && !TextUtils.isEmpty(title)) {
			ivBack.setVisibility(View.GONE);
			tvLeft.setVisibility(View.VISIBLE);
			tvLeft.setOnClickListener(this);
			tvLeft.setText(left);
			if (leftLinstener != null)
				tvLeft.setOnClickListener(leftLinstener);
		}
		else {
			ivBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
		
		if (title != null) {
			tvTitle.setText(title);
		}
		
		if (right != null) {
			tvRight.setText(right);
			// The right listener is attached only when right text is given, so a listener passed
			// together with a null right is dropped.
			if (rightLinstener != null)
				tvRight.setOnClickListener(rightLinstener);
		}
	}
	
	/**
	 * Empty by default, so subclasses handle only the clicks they route to this fragment.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
