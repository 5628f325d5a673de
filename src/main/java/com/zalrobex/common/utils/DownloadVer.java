/*
 * Runs on its own thread to download an APK into the app's external cache directory as
 * newversion.apk. It then opens the system installer only when the file has this app's package
 * name and signatures, and posts DOWNLOAD_DONE to the caller's Handler. Calling setStop from
 * another thread ends the download after the current 1 KB chunk and skips both the installer and
 * the message. A failed download returns silently, so the Handler gets nothing.
 */
package com.zalrobex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class DownloadVer extends Thread
{
	public static final int DOWNLOAD_DONE = 51;
	private Context mContext = null;
	private String mDownUrl = "";
	private Handler mHandler = null; 
	/**
	 * Written by the caller's thread and read by the download thread, hence the synchronized
	 * accessors.
	 */
	private boolean mIsStop = false;// 点击取消后不再开启安装页面
	
	public DownloadVer(String DownUrl, Context activity, Handler handler)
   	{
   		mDownUrl = DownUrl;
   		mContext = activity;
   		mHandler = handler;
   	}
	
	public synchronized void setStop() {
		mIsStop = true;
	}

	public synchronized boolean isStop() {
		return mIsStop;
	}

	public void run()
	{
		InputStream in = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		
		int total = 0;
		byte[] buf = new byte[1024];
		File file = null;
		
		try {
			for (int i = 0; i< 1; i++) {
				URL url = new URL(mDownUrl);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(30 * 1000);
				in = conn.getInputStream();

				File dir = mContext.getExternalCacheDir();
				file = new File(dir, "newversion.apk");
				fos = new FileOutputStream(file);
				while (true) {
					int cnt = in.read(buf);
					if (cnt == -1)
						break;
					total += cnt;
					fos.write(buf, 0, cnt);

					if (isStop()) {
						break;
					}
				}
				fos.flush();
				in.close();
				fos.close();
			}
			
		} catch (Exception e) {
			return;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
			if (conn != null)
				conn.disconnect();
		}
	    if(!isStop()) {//下载完成后不是点击取消后再开启安装页面
			// The archive is checked only after both streams are closed, so the package manager
			// reads the whole file; a file that fails is deleted, yet DOWNLOAD_DONE is still sent.
			if (isSignedAsThisApp(mContext, file)) {// 只安装与当前应用包名及签名一致的apk
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);
			} else {
				file.delete();
			}
			
			Message msg = mHandler.obtainMessage(DOWNLOAD_DONE);
            mHandler.sendMessage(msg);
	    }
	}

	// 校验下载的apk与当前应用包名及签名一致
	static boolean isSignedAsThisApp(Context context, File file) {
		// False when the archive cannot be parsed, names another package or has no signatures;
		// otherwise the installed app's signature array must equal the archive's, element by
		// element in the same order.
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !context.getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
