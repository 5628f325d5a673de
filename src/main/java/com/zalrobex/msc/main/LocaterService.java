/*
 * Runs a location client inside a background service and copies each fix into the shared
 * GVariables singleton. onStart builds a fresh LocationClient configured by setLocationOption.
 * MyBroadcastReceiver restarts or stops that same client on the "gps_location_start" and
 * "gps_location_stop" actions registered in onCreate. MyLocationListener stores coordinates and
 * region names, falls back to getMscAddress when the fix carries no address, and then broadcasts a
 * location-change action. A fix whose type is 161 stops the client, so no further fixes arrive
 * until a start broadcast or a new onStart.
 */
package com.zalrobex.msc.main;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.utils.StrUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocaterService extends Service {
	/**
	 * 主类定位相关
	 */
	public LocationClient mLocationClient = null;

	/**
	 * Registered in onCreate for both actions and unregistered in onDestroy.
	 */
	private MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
	public BDLocationListener myListener = new MyLocationListener();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("DD=============", "======定位启动=======================");

		IntentFilter mapfilter = new IntentFilter("gps_location_start");
		IntentFilter filtermap = new IntentFilter("gps_location_stop");
		registerReceiver(myBroadcastReceiver, mapfilter);
		registerReceiver(myBroadcastReceiver, filtermap);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Each start command discards the previous client so that an older client does not keep
		// delivering fixes alongside the new one.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(this.getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		// The options are applied before start so that the first request already uses them.
		this.setLocationOption();

		mLocationClient.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcastReceiver);
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	/**
	 * 接收activity发出的广播
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String ac = intent.getAction();
			if (ac.equals("gps_location_start")) {

				// Start acts only on an existing client that is not running. It reapplies the
				// options, and once the client reports started it asks for a fix at once instead
				// of waiting for the scan interval.
				if (mLocationClient != null && !mLocationClient.isStarted()) {
					Config.log(1, "LocaterService mLocationClient.start");
					LocaterService.this.setLocationOption();
					mLocationClient.start();
					if (mLocationClient != null && mLocationClient.isStarted()) {
						mLocationClient.requestLocation();
					}
				}
			} else if (ac.equals("gps_location_stop")) {
				// Stop is ignored when the client is absent or already stopped.
				if (mLocationClient != null && mLocationClient.isStarted()) {
					Config.log(1, "LocaterService mLocationClient.stop");
					mLocationClient.stop();
				}
			}

		}
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				String addr = location.getAddrStr();
				// When the fix has no address text, getMscAddress makes a blocking HTTP request on
				// this callback's thread.
				if (TextUtils.isEmpty(addr)) {
					addr = getMscAddress(location.getLongitude(), location.getLatitude());
				}

				// Coordinates and region fields are overwritten on every non-null fix, even when
				// no address text was found.
				GVariables.getInstance().longitude = location.getLongitude();
				GVariables.getInstance().latitude = location.getLatitude();
				GVariables.getInstance().country = location.getCountry();
				GVariables.getInstance().province = location.getProvince();
				GVariables.getInstance().city = location.getCity();
				GVariables.getInstance().district = location.getDistrict();

				// An empty address leaves the previously stored location text in place.
				if (!TextUtils.isEmpty(addr)) {
					GVariables.getInstance().setLocation(getApplicationContext(), addr);
				}
				// Sent only after GVariables is updated, so receivers read the new values. Main
				// reacts to this action by stopping location and scheduling the next request.
				sendBroadcast(new Intent("com.baseactivity.locationchange.action"));
				String s = location.getLocType() + "";
				Log.i("DD=============", "======location.getLocTyp=======================" + s);
				// The type code is compared as text, so 161 becomes "161" and stops the client.
				// Fixes of any other type keep arriving at the 1000 ms scan span.
				if (s.equals("161")) {
					mLocationClient.stop();
					Log.i("DD=============", "======获取地址并成功关闭====================" + s);
				}
			}

		}

		/**
		 * Builds a multi-line log entry from the fix fields; the address line is added only when
		 * the type is 161.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("Poi time : ");
				sb.append(poiLocation.getTime());
				sb.append("\ntype code : ");
				sb.append(poiLocation.getLocType());
				sb.append("\nlatitude : ");
				sb.append(poiLocation.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(poiLocation.getLongitude());
				sb.append("\nradius : ");
				sb.append(poiLocation.getRadius());
				if (poiLocation.getLocType() == 161) {
					sb.append("\naddr : ");
					sb.append(poiLocation.getAddrStr());
				}
				Config.log(1, "onReceivePoi:======================== " + sb.toString());
			}
		}
	}

	/**
	 * Reverse-geocodes a point through a public web geocoding service and returns the first
	 * result's formatted address. It returns "" on a non-OK status, a JSON error or an I/O
	 * failure. Latitude is placed first in the query although the parameters take longitude first:
	 * lng 116.4 and lat 39.9 give "latlng=39.9,116.4".
	 */
	private String getMscAddress(double lng, double lat) {

		Config.log(1, "getMscAddress lng: " + lng + ", lat: " + lat);

		String url = String.format("http://maps.google.com/maps/api/geocode/json?" + "latlng=%s,%s&language=zh-CN"
				+ "&sensor=true", lat, lng);

		String addre = "";
		InputStreamReader insr = null;
		try {
			URL mURL = new URL(url);
			URLConnection urlcon = mURL.openConnection();
			String date = "";
			insr = new InputStreamReader(urlcon.getInputStream(), "UTF-8");
			BufferedReader br = new BufferedReader(insr);
			String str = null;
			// Lines are trimmed and joined with no separator before the text is parsed as JSON.
			while ((str = br.readLine()) != null) {
				date += StrUtils.tripNull(str.trim());
			}
			JSONObject rObj = new JSONObject(date);
			String status = rObj.getString("status");
			if ("OK".equals(status)) {
				JSONArray addr = rObj.getJSONArray("results");
				// Only the first result is used; an empty results array throws JSONException,
				// which the catch turns into "".
				JSONObject jobj = (JSONObject) addr.get(0);
				addre = jobj.getString("formatted_address");
				Config.log(1, "getMscAddress date Address: " + addre);
			} else {
				addre = "";
			}
			insr.close();

		} catch (JSONException w) {
			addre = "";
		} catch (IOException w) {
			addre = "";
		} catch (Exception e) {
			addre = "";
		} finally {
			// The reader may already be closed by the try body; closing it here also covers the
			// exception paths.
			if (insr != null) {
				try {
					insr.close();
				} catch (IOException e) {
				}
			}
		}

		if (TextUtils.isEmpty(addre)) {
			addre = "";
		}

		return addre;
	}

	/**
	 * Writes into mLocationClient, so it must run after the client is created. It requests
	 * high-accuracy mode with GPS, a 1000 ms repeat interval, and address, description and POI
	 * data.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
		option.setIsNeedLocationPoiList(true);// 可选，设置是否需要周边poi信息
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);// 可选，设置是否需要过滤gps仿真结果
		mLocationClient.setLocOption(option);
	}

}
