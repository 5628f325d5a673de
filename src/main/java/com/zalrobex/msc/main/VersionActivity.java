/*
 * Checks on launch whether a newer app build is available, then either offers it or moves on to
 * Y_MainActivity. onCreate reads the installed versionCode and toServer posts it as JSON. The HTTP
 * callbacks pass the reply to handler, and refreshNetDataForUpdate stores the reply fields in
 * info. When the server reports a different version, a dialog offers the download. A background
 * thread then fetches the APK, checks its package name and signatures against the installed app,
 * and starts the system installer. The shared info object links the parse step, the dialog and the
 * download thread, so it must be filled before the dialog appears.
 */
package com.zalrobex.msc.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.update.DownLoadManager;
import com.zalrobex.common.update.UpdataInfo;
import com.zalrobex.kankanba.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionActivity extends Activity {
	private final String TAG = getClass().getName();
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1001;	
	private final int GET_UNDATAINFO_ERROR = 1002;
	private final int SDCARD_NOMOUNTED = 1003;
	private final int DOWN_ERROR = 1004;
	/**
	 * Written by refreshNetDataForUpdate; read by the dialog and by the download thread.
	 */
	private UpdataInfo info = new UpdataInfo();
	private Button getVersion;
	private int versionCode;
	private String loadUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);         
		// Feature 1 is FEATURE_NO_TITLE, and it must be requested before setContentView or the
		// call throws.
		requestWindowFeature(1);
		setContentView(R.layout.ac_update);
		try {
			// Must be set before toServer, because getRequestParams reads versionCode when
			// building the body.
			versionCode = getVersionCode();
			Log.i("VersionActivity", "versionCode>>>>>"+versionCode);
			Toast.makeText(this, "ja", 1);
			toServer();// 子线程
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the JSON request body. Keys are sent exactly as written, including the trailing space
	 * in the version key, and AppID goes as the string "5".
	 */
	private String getRequestParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AppID", "5");
		params.put("CurrentVision ",versionCode);
		JSONObject jsonObj = new JSONObject(params);
		return jsonObj.toString();
	}
	private void toServer() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout in milliseconds. A timeout reaches onFailure, which sends the user straight to
		// the main screen.
		client.setTimeout(5000);
		String url="http://update.example:8080/BaseInfoService.svc/base/UpdateVersion";
		Log.i("DD=======>", url + "&&&&" + getRequestParams());
		StringEntity entity = null;
		try {
			entity = new StringEntity(
					getRequestParams(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		
		client.post(this,url, entity, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String responseString = new String(responseBody);
				Log.i("DD===============>", "==weixinBind==return==========="
						+ responseString);
				// The raw body is sent as what=1, which handler parses. Non-JSON text lands in its
				// catch and opens the main screen.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = responseString;
				handler.sendMessage(msg);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Message msg = handler.obtainMessage();
				msg.what = -1;
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * 获取版本名称
	 */
	private String getVersionName() throws Exception {
		// getPackageName()包名
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	/**
	 * 获取版本号
	 */
	private int getVersionCode() throws Exception {
		// getPackageName()包名
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionCode;
	}


	/**
	 * 提示新版本
	 */
	protected void showUpdataDialog() {
		// The message text is the server's "Msg", stored in info by refreshNetDataForUpdate.
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setMessage(info.getDescription());
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "下载apk,更新");
				downLoadApk();
				
			}
		});

		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// UpdateType 1 marks a mandatory update, so cancelling closes the app instead of
				// opening the main screen.
				if (info.getIsMust() == 1) {
					finish();
					ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);	
					am.restartPackage(getPackageName());		
				}else{
					startActivity(new Intent(VersionActivity.this, Y_MainActivity.class));		

				}
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * apk下载
	 */
	protected void downLoadApk() {
		// Runs the download off the UI thread. UI reactions to failure are posted as DOWN_ERROR to
		// handler rather than done on this thread.
		final ProgressDialog pd;
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {					
					File file = DownLoadManager.getFileFromServer(info.getUrl(), pd);
					sleep(3000);
					// A null file, a different package name, or a signature set that differs from
					// the installed one all skip installation and report DOWN_ERROR.
					if (isSignedAsThisApp(file)) {
						installApk(file);
						pd.dismiss();
					} else {
						pd.dismiss();
						Message msg = new Message();
						msg.what = DOWN_ERROR;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;	
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns true only when the archive parses, names this app's package, and has a non-empty
	 * signature set equal to the installed app's. Any lookup problem returns false.
	 */
	private boolean isSignedAsThisApp(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Compared as sets, so order and duplicates do not matter. Archive {A} against
			// installed {A, B} is unequal and returns false.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands the file to whatever activity views package archives, normally the system installer.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	/**
	 * Created on the thread that builds the activity, so its cases run on that thread's looper.
	 * Value 1 carries a server reply, -1 a request failure, and the named constants carry update
	 * and download outcomes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {					
				case UPDATA_NONEED:
					Toast.makeText(getApplicationContext(), "不需要更新", 0).show();
				case UPDATA_CLIENT:
					showUpdataDialog();
					break;
				case DOWN_ERROR:
					Toast.makeText(getApplicationContext(), "下载新版本失败", 1).show();
					Log.i("VersionActivity>>>>", "下载新版本失败");
					startActivity(new Intent(VersionActivity.this, Y_MainActivity.class));
					break;
				// A body that is not JSON, or an exception while handling it, still moves the user
				// on to the main screen.
				case 1:
					Log.i("DD========>", "已接收到返回值" + msg.obj.toString());
					try {
						refreshNetDataForUpdate(new JSONObject(msg.obj.toString()));
					}catch (Exception e) {
						e.printStackTrace();
						startActivity(new Intent(VersionActivity.this, Y_MainActivity.class));
					}
					break;
				case -1:
					startActivity(new Intent(VersionActivity.this, Y_MainActivity.class));

			}
		}
	};

	
	/**
	 * 刷新数据
	 */
	public void refreshNetDataForUpdate(Object... param) {
		// Expects exactly one JSONObject as the first argument; a null object does nothing.
		JSONObject jsonObj = (JSONObject) param[0];
		if (null != jsonObj) {
			try {
				info.setDescription(jsonObj.optString("Msg"));//提示信息
				Log.i("VersionActivity>>>>",info.getDescription());
				// A missing or non-integer "State" throws JSONException and is handled by the
				// catch below, which opens the main screen.
				switch (jsonObj.getInt("State")) {
				case 1:
					JSONObject dataObj = jsonObj.getJSONObject("Data");	
					info.setVersionCode(dataObj.optInt("Version"));//版本号
					info.setUrl(dataObj.optString("DownloadUrl"));//下载路径
					info.setIsMust(dataObj.optInt("UpdateType"));//是否强制更新
					// 如果有更新就提示
					if (info.getVersionCode() != versionCode) {
						showUpdataDialog();
					} else {					
						startActivity(new Intent(VersionActivity.this, Y_MainActivity.class));
					}
					
					break;
				case 2:
					Log.i("VersionActivity>>>>获取版本信息失败", "获取版本信息失败");
					startActivity(new Intent(VersionActivity.this, Y_MainActivity.class));
					break;
				case 3:
					Log.i("VersionActivity>>>>其他异常", jsonObj.optString("Msg"));
					startActivity(new Intent(VersionActivity.this, Y_MainActivity.class));
					break;
				case 6:
					Log.i("VersionActivity>>>>获取版本信息失败", "已经是最新版本了");
					startActivity(new Intent(VersionActivity.this, Y_MainActivity.class));
					// Only this state also closes this activity after opening the main screen.
					finish();
					break;
				default:
					startActivity(new Intent(VersionActivity.this, Y_MainActivity.class));
					break;

				}

			} catch (JSONException e) {
				e.printStackTrace();
				Config.log(1, TAG + ", refreshNetData json: " + e.toString());
				startActivity(new Intent(VersionActivity.this, Y_MainActivity.class));
			}
			
		
		}

	}

}
