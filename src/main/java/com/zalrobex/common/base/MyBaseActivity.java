/*
 * Abstract base screen that gives each subclass a window without a title bar, a loading dialog, a
 * main-thread Handler and a receiver that finishes the screen on a broadcast. onCreate sets these
 * up before it calls the subclass's initView, so initView runs with the dialog and handler ready.
 * onResume shows a toast when the network is down, and onDestroy dismisses the dialog and
 * unregisters the receiver. Helpers build the shared title bar, inflated label/field rows and
 * pull-to-refresh labels; the cache methods are defaults for subclasses to override.
 */
package com.zalrobex.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrobex.common.utils.ImageLoaderConfig;
import com.zalrobex.common.utils.ImageUtils;
import com.zalrobex.common.utils.NetwopkUtil;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.main.MainService;

public abstract class MyBaseActivity extends FragmentActivity implements
		View.OnClickListener {
	protected Handler handler;
	TextView tvTitle;
	ImageView ivBack;
	protected TextView tvLeft, tvRight;
	protected LoadingDialog mLdDialog = null;
	protected String tag;
	// 退出应用时关闭本界面 (同 BaseActivity)
	private final BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(mExitReceiver, new IntentFilter("com.baseactivity.finish.action"));
		// 去除标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		handler = new Handler();
		// The dialog is built before initView so that subclass setup can already call showPd.
		InitDialog();
		initView();

		// initImageLoader
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfig.initImageLoader(this, Config.BASE_IMAGE_CACHE);
			ImageUtils.setWindowDisplay(this);
		}

	}

	/**
	 * @param
	 * @return void
	 * @Title: InitDialog
	 * @Description: 初始化loading界面
	 */
	private void InitDialog() {
		mLdDialog = new LoadingDialog(MyBaseActivity.this);
		// Releasing Back on the loading dialog cancels it and calls MainService.setStop().
		// Returning false leaves the event to default handling.
		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dialog.cancel();
					MainService.setStop();
				}
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before teardown keeps a showing dialog from outliving the
		// activity's window.
		dissmissPd();
		super.onDestroy();
		unregisterReceiver(mExitReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 检查网络是否连接
		checkNetConnection();
	}

	/**
	 * @param
	 * @return void
	 * @Title: checkNetConnection
	 * @Description: 检查网络是否连接
	 */
	private void checkNetConnection() {
		if (!NetwopkUtil.isNetworkConnected(this)) {
			showToast("请检查网络连接是否正常");
		}
	}

	/**
	 * @param
	 * @return void
	 * @Title: showPd
	 * @Description: 显示对话框
	 */
	protected void showPd() {
		// The isShowing check makes repeated calls harmless; dissmissPd mirrors it.
		if (!mLdDialog.isShowing()) {
			mLdDialog.show();
		}
	}

	/**
	 * @param
	 * @return void
	 * @Title: dissmissPd
	 * @Description: 对话框消失
	 */
	protected void dissmissPd() {
		if (mLdDialog.isShowing()) {
			mLdDialog.dismiss();
		}
	}

	/**
	 * @param
	 * @return void
	 * @Title: showToast
	 * @Description: 吐丝消息
	 */
	protected void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param
	 * @return void
	 * @Title: showToast
	 * @Description: 吐丝消息
	 */
	protected void showToast(int strid) {
		Toast.makeText(this, strid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param
	 * @return void
	 * @Title: showToastLong
	 * @Description: 吐丝消息（显示时间长）
	 */
	protected void showToastLong(int strid) {
		Toast.makeText(this, strid, Toast.LENGTH_LONG).show();
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Needs a focused view, because the window token is taken from getCurrentFocus() without a
		// null check.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * @param
	 * @return void
	 * @Title: initView
	 * @Description: 初始化信息
	 */
	protected abstract void initView();

	/**
	 * @param @param left ：左边视图
	 * @param @param title ：标题
	 * @param @param right ：右边视图
	 * @return void
	 * @Title: initTitle
	 * @Description: 初始化标题栏
	 */
	protected void initTitle(String left, String title, String right) {
		// The subclass's layout must contain these four ids, because the views are used without
		// null checks.
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvLeft = (TextView) findViewById(R.id.tv_left_text);
		tvRight = (TextView) findViewById(R.id.tv_right_text);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		// The left text replaces the back icon only when both left and title are non-empty, and
		// its clicks go to this activity's onClick. Otherwise the back icon keeps its layout
		// visibility and finishes the screen.
		if (  !TextUtils.isEmpty(left) && !TextUtils.isEmpty(title)) {
			
			ivBack.setVisibility(View.GONE);
			tvLeft.setVisibility(View.VISIBLE);
			tvLeft.setText(left);
			tvLeft.setOnClickListener(this);

		} else {
			ivBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// A null title or right leaves the layout's text as it is, while an empty string clears
		// it. The right view's clicks also go to onClick, so subclasses tell the views apart by
		// id.
		if (title != null) {
			tvTitle.setText(title);
		}
		if (right != null) {
			tvRight.setText(right);
			tvRight.setOnClickListener(this);
		}
	}

	/**
	 * The EditText is tagged with its label so callers can find it later with
	 * findViewWithTag(label).
	 */
	protected View initChild(String item, String value) {
		LinearLayout v = (LinearLayout) View.inflate(this, R.layout.item_info, null);
		TextView tv = (TextView) v.findViewById(R.id.item_tv);
		tv.setText(item);
		EditText et = (EditText) v.findViewById(R.id.item_et);
		et.setText(value);
		et.setTag(item);
		return v;
	}

	/**
	 * color is a color resource id, not a color value, and textsize is in sp. flag decides whether
	 * the field accepts input.
	 */
	protected View initChild(String header, String hint, int color,
			float textsize, boolean flag) {
		LinearLayout v = (LinearLayout) View.inflate(this, R.layout.item_info, null);
		TextView tv = (TextView) v.findViewById(R.id.item_tv);
		tv.setText(header);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
		tv.setTextColor(getResources().getColor(color));
		EditText et = (EditText) v.findViewById(R.id.item_et);
		et.setHint(hint);
		et.setEnabled(flag);
		et.setTag(header);
		return v;
	}
	protected View initChild(String item, String value,boolean flag) {
		LinearLayout v = (LinearLayout) View.inflate(this, R.layout.item_info, null);
		TextView tv = (TextView) v.findViewById(R.id.item_tv);
		tv.setText(item);
		EditText et = (EditText) v.findViewById(R.id.item_et);
		et.setText(value);
		et.setEnabled(flag);
		et.setTag(item);
		return v;
	}
	protected View initChild(String item, String hint, String btntxt,
			View.OnClickListener click) {
		LinearLayout v = (LinearLayout) View.inflate(this, R.layout.item_with_button, null);
		TextView tv = (TextView) v.findViewById(R.id.item_tv);
		tv.setText(item);
		EditText et = (EditText) v.findViewById(R.id.item_et);
		// A null or empty hint hides the field and leaves it untagged. The button is tagged with
		// its own text, so one listener can serve several rows.
		if (hint != null && !TextUtils.isEmpty(hint)) {
			et.setHint(hint);
			et.setTag(item);
		} else {
			et.setVisibility(View.GONE);
		}

		TextView btn = (TextView) v.findViewById(R.id.item_btn);
		btn.setText(btntxt);
		btn.setTag(btntxt);
		btn.setOnClickListener(click);
		return v;
	}

	/**
	 * Every label call targets only the end (pull-up) loading layout. With Mode.BOTH set, the
	 * later assignments are the ones that stay, so the pull label ends as pull_to_load and the
	 * start layout keeps its defaults.
	 */
	protected void initPullParams(PullToRefreshListView ptrl) {
		ptrl.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.about));
		ptrl.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		ptrl.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		ptrl.setMode(PullToRefreshBase.Mode.BOTH);
		ptrl.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		ptrl.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		ptrl.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
	}

	/**
	 * @param
	 * @return boolean
	 * @Title: insertCache
	 * @Description: 插入缓存
	 */
	protected boolean insertCache(String data) {
		// The default stores nothing and reports false; a subclass with a cache overrides this and
		// updateCache.
		return false;
	}

	/**
	 * @param
	 * @return String
	 * @Title: getCache
	 * @Description: 获取缓存
	 */
	protected String getCache() {
		// The default returns the tag field, which stays null unless a subclass assigns it.
		return tag;
	}

	/**
	 * @param
	 * @return boolean
	 * @Title: updateCache
	 * @Description: 更新缓存
	 */
	protected boolean updateCache(String data) {
		return false;
	}
}
