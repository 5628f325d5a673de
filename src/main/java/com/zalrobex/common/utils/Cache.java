/*
 * Writes a BitmapDrawable as a JPEG under a cache folder in an app directory on external storage,
 * creating each directory on the way. Nothing happens when the drawable is null or storage is not
 * mounted, and errors are only logged.
 */
package com.zalrobex.common.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.TextUtils;

import com.zalrobex.common.base.Config;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class Cache {
	private static String mAppFolder = Environment.getExternalStorageDirectory().toString() // SD根目录
			+ "/" + "ZalroBex" + "/";//指定程序的根目录
	
	private static String mCacheFolder = "cache/"; 
	
	/**
	 * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
	 */
	private static int mQulity = 90;

	/**
	 * Check sdcard is exist
	 * @return
	 */
	public static boolean checkSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	// 将图片以JPEG格式缓存到SD卡的程序缓存目录下
	public static void cacheFile(String filePath, BitmapDrawable cacheDrawable) {
		
		if (cacheDrawable != null && checkSDCard()) {
			try {
				String folderPath = "";//文件夹路径
				
				File folder = new File(folderPath = mAppFolder);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				folderPath += mCacheFolder;
				
				folder = new File(folderPath);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				
				// Every segment but the last, the file name, becomes a directory; empty segments
				// from leading or doubled slashes are skipped, so "img/a/b.jpg" creates cache/img
				// and cache/img/a before writing cache/img/a/b.jpg.
				String urls[] = filePath.split("/");
				String tempFolderPath = folderPath;
				for (int i = 0; i < urls.length-1; i++) {
					String pname = urls[i];
					if(TextUtils.isEmpty(pname)) continue;
					tempFolderPath += pname + "/";
					
					folder = new File(tempFolderPath);
					if (!folder.exists()) {
						folder.mkdirs();
					}
				}
				
				filePath = folderPath + filePath;
				
				File file = new File(filePath);
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				// If compression or closing throws, written stays false, and the finally block
				// closes the stream and deletes the partial file before the catch logs the error.
				boolean written = false;
				try {
					Bitmap bm = cacheDrawable.getBitmap();
					bm.compress(Bitmap.CompressFormat.JPEG, mQulity, bos);
					bos.flush();
					bos.close();
					written = true;
				} finally {
					if (!written) {
						try {
							bos.close();
						} catch (Exception closeEx) {
							// already failed, nothing more to do
						}
						file.delete();
					}
				}
				
			} catch (Exception ex) {
				Config.log(1, "Cache cacheFile: " + ex.toString());
			}
		}
	}
}
