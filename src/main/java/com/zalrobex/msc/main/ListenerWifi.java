/*
 * On each broadcast, checks whether Wi-Fi is connected. If so, it builds a multipart upload for
 * every saved photo record from ScanAnnalManager and starts one MainService.wifiUploadImag thread
 * per record. The manager and the last Wi-Fi result are static, so every receiver instance shares
 * them.
 */
package com.zalrobex.msc.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.JsonString;
import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.common.provider.TakeImg;
import com.zalrobex.common.struc.ComplaintXMLString;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class ListenerWifi extends BroadcastReceiver {

	private static final String TAG = ListenerWifi.class.getSimpleName();
	private MainService mMService;
	private static ScanAnnalManager mScanannalService;
	private static boolean mWifi;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		mMService = MainService.mMainService;
		// 连上 WiFi 时上传保存下来的举报照片
		NetworkInfo wifi = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo can return null on a device without Wi-Fi, which counts as not connected.
		mWifi = wifi != null && wifi.isConnected();
		if (mWifi) {
			// Created lazily on the first Wi-Fi broadcast and reused afterwards.
			if (mScanannalService == null) {
				mScanannalService = new ScanAnnalManager(context);
			}
			// Each stored id starts its own thread, so the uploads run concurrently.
			for (Integer id : mScanannalService.getAllTakeImgid()) {
				toService(mScanannalService.getSingleTakeImg(id.toString()), id);
			}
		}
	}

	// 组装图片上传请求并启动上传线程
	private static void toService(TakeImg ti, int uploadid) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		// The payload combines device and account data from GVariables with the record's content
		// and code.
		JsonString xml = new ComplaintXMLString("jpeg", GVariables.getInstance().getMacAddress(),
				"1", GVariables.getInstance().username,
				GVariables.getInstance().password, "", GVariables.getInstance().getImei(),
				ti.getUpcontent(), GVariables.getInstance().getSearchSN(),ti.getCode());

		Config.log(1, TAG + ", json built");
		try {
			// Both text parts are UTF-8. If that charset is unavailable, the method returns early
			// and no thread starts for this record.
			StringBody msg = new StringBody(xml.jsonToString(), Charset
					.forName("UTF-8"));
			reqEntity.addPart("message", msg);
			StringBody msg1 = new StringBody(ti.getImagefilename(), Charset
					.forName("UTF-8"));
			reqEntity.addPart("imageFileName", msg1);
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "Charset wrong. xml string");
			return;
		}
		// The image part points at the record's cache file path.
		FileBody bin = new FileBody(new File(ti.getCachefile()));
		reqEntity.addPart("image", bin);

		// wifiUploadImag receives both the JSON text and the finished entity through this map,
		// under the keys "xml" and "reqEntity".
		param.put("xml", xml.jsonToString());
		param.put("reqEntity", reqEntity);

		MainService.wifiUploadImag s = new MainService.wifiUploadImag(param,
				new File(ti.getCachefile()), uploadid);
		s.start();
	}

}
