/*
 * Home screen that links to the app's feature screens and drives location requests by broadcast.
 * onCreate wires the views, a connectivity receiver and click handling, starts MainService unless
 * MainService.mIsRun is set, records screen metrics, starts a version check and asks for a fix.
 * The location loop runs through mHandler. A start broadcast goes out when connected, or is
 * retried after 60 seconds. When the service announces a location change, resetDataByReceiver
 * stops location and schedules the next start five minutes later.
 */
package com.zalrobex.msc.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.common.utils.DownloadVer;
import com.zalrobex.common.utils.NetUtils;
import com.zalrobex.common.utils.UpdateVersion;
import com.zalrobex.common.views.ComDialog;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.Barcode.Capture2dBarcodeActivity;
import com.zalrobex.msc.account.AccountActivity;
import com.zalrobex.msc.action.ActionActivity;
import com.zalrobex.msc.message.MessageActivity;
import com.zalrobex.msc.money.MoneyActivity;
import com.zalrobex.msc.scanAnnal.ScanAnnalActivity;
import com.zalrobex.msc.setting.SettingActivity;
import com.zalrobex.msc.trophy.TrophyActivity;
import com.umeng.analytics.MobclickAgent;

public class Main extends BaseActivity implements View.OnClickListener {

	private static final String TAG = Main.class.getSimpleName();

	private Button mLeftbutton;
	private Button mTopmenu;
	private TextView mTvTitle;
	private FrameLayout mLineanotwork;
	private FrameLayout mLineagps;
	private Button mNotworksettings;
	private Button mNotgpssettings;

	private Button mBarCodeBtn;
	private Button mQrCodeBtn;
	private Button mScanAnnalBtn;
	private Button mTrophyBtn;
	private Button mMoneyBtn;
	private Button mMessageBtn;
	private Button mAccountBtn;
	private Button mActionBtn;
	private Button mSettingBtn;

	private GridView mGView;
	private TextView mFailTv;
	private UpdateVersion mUpdater;

	/**
	 * mTag and mBackTime implement the double-press Back exit: mTag marks that a first press
	 * happened, and mBackTime records when it happened.
	 */
	private boolean mTag = false;
	private long mBackTime = 0;

	private Context mContext;

	/**
	 * Created on the first accepted update and reused afterwards; handler code 51 cancels it.
	 */
	private LoadingDialog mLdDialog = null;

	/**
	 * Created and registered in initDataUpdateUI for CONNECTIVITY_ACTION, and unregistered in
	 * onDestroy.
	 */
	private ListenerNet mLNet;

	// 更新版本
	private DownloadVer mDownload = null;

	/**
	 * Codes posted to mHandler: the NET pair toggles the network banner and the GPS pair toggles
	 * the GPS banner. They must stay distinct from the other codes mHandler handles (11, 12, 41,
	 * 51 and RESTART_GET_LOCATION).
	 */
	public final static int MAIN_NETOK = 1;
	public final static int MAIN_NETERR = 2;
	public final static int MAIN_GPSOK = 3;
	public final static int MAIN_GPSERR = 4;

	private RelativeLayout mTitleLayout;

	@Override
	public void onCreate(Bundle savedInstanceSate) {
		super.onCreate(savedInstanceSate);
		setContentView(R.layout.ac_main);
		mContext = this;

		// 错误测试
		if (!Config.DBG) {
			// Uncaught-exception reporting to the analytics library is switched on only when
			// Config.DBG is false.
			MobclickAgent.setCatchUncaughtExceptions(true);
		}
		// 查找控件资源
		findView();
		// 初始化界面数据
		initDataUpdateUI();
		// 注册点击监听器
		setListener();

		// The optional "logoAutoLogin" extra is shown as a toast when it is not empty.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("logoAutoLogin"))) {
			showToast(getIntent().getStringExtra("logoAutoLogin"));
		}
		// The MAC and phone number are gathered only while the stored MAC equals the empty string.
		if ("".equals(GVariables.getInstance().getMacAddress())) {
			checkWifiAndGetMac();
		}

		// The static flag is set before startService so that recreating this activity does not
		// start the service again.
		if (!MainService.mIsRun) {
			MainService.mIsRun = true;
			Intent it = new Intent(mContext, MainService.class);
			startService(it);
		}

		// 获取屏幕尺寸
		Config.DENSITY = getResources().getDisplayMetrics().density;
		// Screen density and size are kept in Config for other screens to use.
		Config.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		Config.SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;

		checkUpdateVersion();
		// Runs last in onCreate, after the connectivity receiver and the service start.
		gpsLocationStart();

	}

	@Override
	protected void onStart() {
		super.onStart();
		log("onStart ......");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		log("onRestart ......");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Provider state can change while the activity is hidden, so the banners are re-evaluated
		// on every resume.
		resetNetGpsStateTip();// 重新显示网络gps状态

		MobclickAgent.onResume(this);
	}

	/**
	 * 判断当前GPS和网络定位功能是否开启
	 */
	private void resetNetGpsStateTip() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// Both flags default to true, so a provider check that throws counts as enabled and does
		// not show the banner.
		boolean gpsIsOpen = true;
		boolean netIsOpen = true;

		try {
			gpsIsOpen = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			Config.log(1, "resetNetGpsStateTip GPS_PROVIDER error: " + e.toString());
		}

		try {
			netIsOpen = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			Config.log(1, "resetNetGpsStateTip NETWORK_PROVIDER error: " + e.toString());
		}

		GVariables.getInstance().setDevGpsOpen(gpsIsOpen);
		GVariables.getInstance().setGpsNetWorkOpen(netIsOpen);

		// MAIN_GPSERR is posted only when both providers are off.
		if (!GVariables.getInstance().getDevGpsOpen() && !GVariables.getInstance().getGpsNetWorkOpen()) {
			// 这里就是提示用户想尽一切办法定位啊！
			sendMsg(Main.MAIN_GPSERR);
		} else {
			sendMsg(Main.MAIN_GPSOK);
		}
	}

	/**
	 * A message code for mHandler, not a delay; mHandler handles it by calling gpsLocationStart
	 * again.
	 */
	private static final int RESTART_GET_LOCATION = 500;

	private void gpsLocationStart() {
		// 启动服务定位，判断网络是否开启，若开启开始定位
		if (NetUtils.checkInternet(mContext)) {
			sendBroadcast(new Intent("gps_location_start"));
		} else {
			// 開啟定时器重新获取位置
			Message msg = mHandler.obtainMessage(RESTART_GET_LOCATION);
			// While offline, each attempt posts another retry, so the check repeats every 60
			// seconds until a connection is reported.
			mHandler.sendMessageDelayed(msg, 60000L);
		}
	}

	/**
	 * 
	 * @param isExitApp
	 *            是否是退出主程序，否则通知重新定位
	 */
	private void gpsLocationStop(boolean isExitApp) {
		// Stops the client through LocaterService's receiver. When not exiting, a restart is
		// posted 5 * 60 * 1000 = 300000 ms later, which produces a fresh fix roughly every five
		// minutes.
		sendBroadcast(new Intent("gps_location_stop"));
		if (!isExitApp) {
			Message msg = mHandler.obtainMessage(RESTART_GET_LOCATION);
			mHandler.sendMessageDelayed(msg, 5 * 60 * 1000L);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		log("onStop ......");
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in initDataUpdateUI before the activity is torn down.
		unregisterReceiver(mLNet);
		super.onDestroy();

		// Passing true stops location without scheduling a restart. System.exit then ends the
		// process, so any messages still queued on mHandler never run.
		gpsLocationStop(true);
		finish();
		System.exit(0);
	}

	private void findView() {
		mLeftbutton = (Button) findViewById(R.id.title_bt_left);
		mTopmenu = (Button) findViewById(R.id.title_bt_right);
		mTvTitle = (TextView) findViewById(R.id.textView);

		mLineanotwork = (FrameLayout) findViewById(R.id.setnotwork);
		mLineagps = (FrameLayout) findViewById(R.id.setnotgps);

		mNotworksettings = (Button) findViewById(R.id.setnotworksettings);
		mNotgpssettings = (Button) findViewById(R.id.setngpssettings);

		mBarCodeBtn = (Button) findViewById(R.id.item_barcode);
		mQrCodeBtn = (Button) findViewById(R.id.item_qrcode);
		mScanAnnalBtn = (Button) findViewById(R.id.item_scanannal);
		mTrophyBtn = (Button) findViewById(R.id.item_trophy);
		mMoneyBtn = (Button) findViewById(R.id.item_money);
		mMessageBtn = (Button) findViewById(R.id.item_message);
		mAccountBtn = (Button) findViewById(R.id.item_account);
		mActionBtn = (Button) findViewById(R.id.item_action);
		mSettingBtn = (Button) findViewById(R.id.item_settings);
		mFailTv = (TextView) findViewById(R.id.fail_scan_num);
	}

	private void initDataUpdateUI() {
		mTvTitle.setText(R.string.simple_app_name);
		mLineanotwork.setVisibility(View.GONE);
		mLineagps.setVisibility(View.GONE);
		mLeftbutton.setVisibility(View.GONE);
		// The failed-scan count shown in mFailTv is the ScanAnnalManager count for the
		// "key_query_failed" type.
		int count = ScanAnnalManager.getScanAnnalTypeCount(mContext.getApplicationContext(),
				"key_query_failed");
		mFailTv.setText(count + "");
		// 注册网络监听器
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mLNet = new ListenerNet(this);
		registerReceiver(mLNet, filter);

	}

	/**
	 * The left title button gets no listener; initDataUpdateUI hides it.
	 */
	private void setListener() {
		mTopmenu.setOnClickListener(this);

		mNotworksettings.setOnClickListener(this);
		mNotgpssettings.setOnClickListener(this);

		mBarCodeBtn.setOnClickListener(this);
		mQrCodeBtn.setOnClickListener(this);
		mScanAnnalBtn.setOnClickListener(this);
		mTrophyBtn.setOnClickListener(this);
		mMoneyBtn.setOnClickListener(this);
		mMessageBtn.setOnClickListener(this);
		mAccountBtn.setOnClickListener(this);
		mActionBtn.setOnClickListener(this);
		mSettingBtn.setOnClickListener(this);
	}

	/**
	 * The stored "setting_mac_address" value is only logged. The MAC saved to GVariables comes
	 * from NetUtils and only while Wi-Fi is enabled. An empty or null line number is replaced by a
	 * single space so the stored phone number is never empty.
	 */
	private void checkWifiAndGetMac() {
		String mac = PreferenceManager.getDefaultSharedPreferences(this).getString("setting_mac_address", null);
		Config.log(1, TAG + ", mac: " + mac);

		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		Config.log(1, TAG + ", wifi: " + wifi);
		if (wifi.isWifiEnabled()) {
			GVariables.getInstance().setMacAddress(NetUtils.getMacAddress(mContext));
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		GVariables.getInstance().setPhoneNumber(tm.getLine1Number());
		if (TextUtils.isEmpty(GVariables.getInstance().getPhoneNumber())) {
			GVariables.getInstance().setPhoneNumber(" ");
		}
	}

	@Override
	protected void resetDataByReceiver(Intent intent) {
		// 每当广播通知定位界面bd地址已经修改之后
		if (intent != null && intent.getAction().equals("com.baseactivity.locationchange.action")) {
			Config.log(1, "update address from gps: " + GVariables.getInstance().getLocation());
			gpsLocationStop(false);
		}
	}

	private void checkUpdateVersion() {
		// The progress callbacks are empty, so this check shows no progress. mHandler is passed
		// in, and it handles code 11 by offering the URL held in mUpdater.mUrlStr.
		mUpdater = new UpdateVersion(mContext, mHandler, new UpdateVersion.ProgressUpdater() {

			@Override
			public void updateValue(int proce) {
			}

			@Override
			public void setMax(int max) {
			}
		}, false);
		mUpdater.start();
	}

	/**
	 * Asks before downloading. OK creates or reuses mLdDialog, starts DownloadVer with the same
	 * mHandler and shows the dialog; Cancel only dismisses the prompt.
	 */
	private void doUpdateVersion(final String versionUrl) {
		ComDialog.Builder builder = new ComDialog.Builder(this);
		builder.setTitle(R.string.dialog_hint);
		builder.setMessage(getString(R.string.hava_new_version));
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (null == mLdDialog) {
					mLdDialog = new LoadingDialog(mContext);
				}
				mLdDialog.setMessage(mContext.getString(R.string.loading_new_version));
				mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							// Back while downloading cancels the dialog and stops the download;
							// mDownload is assigned below, before the dialog is shown, so it is set by
							// the time a key can arrive.
							mLdDialog.cancel();
							mDownload.setStop();
						}
						return false;
					}
				});
				mDownload = new DownloadVer(versionUrl, mContext, mHandler);
				mDownload.start();
				mLdDialog.show();
			}
		});
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.create().show();
	}

	private void checkLoginToast() {
		// 验证是否登录
		if (!GVariables.getInstance().isLogin && GVariables.getInstance().loginmode) {
			ComDialog.Builder builder = new ComDialog.Builder(mContext);
			builder.setTitle(R.string.show_login_dialog_title);
			builder.setMessage(R.string.show_login_dialog_msg);
			builder.setPositiveButton(R.string.show_login_dialog_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					goLoginThenActivity(mContext, "", null);
				}
			});
			builder.setNegativeButton(R.string.show_login_dialog_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	@Override
	public void onClick(View v) {

		// Both banner buttons open the general system settings screen, and the barcode and QR
		// buttons open the same capture activity. Items behind login pass their destination class
		// name to goLoginThenActivity when logged out and start that class directly otherwise.
		switch (v.getId()) {
		case R.id.setnotworksettings:
			Intent itb = new Intent(Settings.ACTION_SETTINGS);
			startActivity(itb);
			break;
		case R.id.setngpssettings: {
			itb = new Intent(Settings.ACTION_SETTINGS);
			startActivity(itb);
		}
			break;
		case R.id.item_barcode:
			itb = new Intent();
			itb.setClass(this, Capture2dBarcodeActivity.class);
			startActivity(itb);
			break;
		case R.id.item_qrcode:
			itb = new Intent();
			itb.setClass(this, Capture2dBarcodeActivity.class);
			startActivity(itb);
			break;
		case R.id.item_scanannal:
			itb = new Intent();
			itb.setClass(this, ScanAnnalActivity.class);
			startActivity(itb);
			break;
		case R.id.item_trophy:
			if (!GVariables.getInstance().isLogin) {
				goLoginThenActivity(mContext, "com.zalrobex.msc.trophy.TrophyActivity", null);
			} else {
				itb = new Intent();
				itb.setClass(mContext, TrophyActivity.class);
				startActivity(itb);
			}
			break;
		case R.id.item_money:
			if (!GVariables.getInstance().isLogin) {
				goLoginThenActivity(mContext, "com.zalrobex.msc.money.MoneyActivity", null);
			} else {
				itb = new Intent();
				itb.setClass(mContext, MoneyActivity.class);
				startActivity(itb);
			}
			break;
		case R.id.item_message:
			if (!GVariables.getInstance().isLogin) {
				goLoginThenActivity(mContext, "com.zalrobex.msc.message.MessageActivity", null);
			} else {
				itb = new Intent();
				itb.setClass(mContext, MessageActivity.class);
				startActivity(itb);
			}
			break;
		case R.id.item_account:
			if (!GVariables.getInstance().isLogin) {
				goLoginThenActivity(mContext, "com.zalrobex.msc.account.AccountActivity", null);
			} else {
				itb = new Intent();
				itb.setClass(mContext, AccountActivity.class);
				startActivity(itb);
			}
			break;
		case R.id.item_action:
			if (!GVariables.getInstance().isLogin) {
				goLoginThenActivity(mContext, "com.zalrobex.msc.action.ActionActivity", null);
			} else {
				itb = new Intent();
				itb.setClass(this, ActionActivity.class);
				startActivity(itb);
			}
			break;
		case R.id.item_settings: {
			itb = new Intent();
			itb.setClass(this, SettingActivity.class);
			startActivity(itb);
		}
			break;
		case R.id.title_bt_right: {
			initPopWindow(mTopmenu);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts with no delay, so the banner change happens after the caller, such as
	 * resetNetGpsStateTip, returns.
	 */
	public void sendMsg(int sdMsg) {
		Message msg = mHandler.obtainMessage(sdMsg);
		mHandler.sendMessage(msg);
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread and may change views.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MAIN_NETOK:
				// Regaining the network hides the banner and requests a fix immediately, without
				// waiting for a pending retry.
				mLineanotwork.setVisibility(View.GONE);
				// 启动服务定位，检测网络
				gpsLocationStart();
				break;
			case MAIN_NETERR:
				// The GPS banner is hidden here so that only the network banner shows while
				// offline.
				mLineanotwork.setVisibility(View.VISIBLE);
				mLineagps.setVisibility(View.GONE);
				break;
			case MAIN_GPSOK:
				mLineagps.setVisibility(View.GONE);
				break;
			case MAIN_GPSERR: // 添加网络状态判断，用以用户提示网络状态
				// The GPS banner is shown only while a connection is reported; otherwise its
				// visibility is left unchanged.
				if (NetUtils.checkInternet(Main.this)) {
					mLineagps.setVisibility(View.VISIBLE);
				}

				break;
			case 12:
				Config.log(1, TAG + " Updater.UPDATER_NO_VERSION");
				break;
			case 11:
				// Uses the URL that the running UpdateVersion holds in mUrlStr.
				doUpdateVersion(mUpdater.mUrlStr);
				break;
			case 41:
				Config.log(1, TAG + " Updater.UPDATER_DONE");
				break;
			case 51:
				// Cancels the loading dialog only if one was ever created.
				if (null != mLdDialog) {
					mLdDialog.cancel();
				}
				break;
			case RESTART_GET_LOCATION:
				// 從新获取位置
				gpsLocationStart();
				break;
			default:
				break;
			}

		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Defaults to true so Back is always consumed; any other key gets the result of
		// super.onKeyDown.
		boolean isActionUp = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed: the first press only shows a hint, and a second press
			// within two seconds calls isUpLoading.
			if (mTag && System.currentTimeMillis() - mBackTime < 2000) {
				mTag = false;
				isUpLoading();
			} else {
				Toast.makeText(this, getString(R.string.try_exit_app_note), Toast.LENGTH_SHORT).show();
				mTag = true;
				mBackTime = System.currentTimeMillis();
			}

		} else {
			isActionUp = super.onKeyDown(keyCode, event);
		}

		return isActionUp;
	}

	private void log(String msg) {
		Config.log(1, TAG + ", msg: " + msg);
	}
}
