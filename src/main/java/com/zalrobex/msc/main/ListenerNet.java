/*
 * Broadcast receiver that reports location and network state to Main. On each broadcast it reads
 * the allowed location providers from secure settings and stores the GPS and network-location
 * flags in GVariables. It then sends Main a location message (3 if either provider is on, 4 if
 * both are off), followed by a connectivity message (1 if connected, 2 if not). MyLocationListner
 * updates the same flags on provider enable or disable and notifies Main only when a flag actually
 * changes.
 */
package com.zalrobex.msc.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;

/**
 * 监听网络
 */
public class ListenerNet extends BroadcastReceiver {
	private Main mActivity;
	// gps位置监听
	private LocationManager mLocationManager;
	private LocationListener mDevGpsListener = null; // gps设备定位
	private LocationListener mGpsNetworkListner = null; // 网络设备定位

	public ListenerNet(Main activity) {
		mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The setting is a comma-separated provider list. For "network", the GPS flag becomes
		// false and the network flag true, so sendMsg(3) follows.
		String ids = Settings.Secure.getString(
				mActivity.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		Config.log(1, "net message: " + ids);
		// A missing setting is treated as no providers, giving both flags false and message 4.
		if (ids == null) {
			ids = "";
		}
		if (ids.contains("gps")) {
			GVariables.getInstance().setDevGpsOpen(true);
		} else {
			GVariables.getInstance().setDevGpsOpen(false);
		}
		if (ids.contains("network")) {
			GVariables.getInstance().setGpsNetWorkOpen(true);
		} else {
			GVariables.getInstance().setGpsNetWorkOpen(false);
		}
		// The location message always precedes the connectivity message, so each broadcast
		// produces two messages.
		gpsDeviceStateChange();
		// 网络监听
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A network that reports connected but whose state is not CONNECTED is still reported as
		// 2.
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				mActivity.sendMsg(1); // 有网络
			} else {
				mActivity.sendMsg(2);
			}
		} else {
			mActivity.sendMsg(2); // 无网络
		}
	}

	// 定位设备状态变化，通知Main界面
	private void gpsDeviceStateChange() {
		// Message 3 if either provider is on; message 4 only when both are off.
		if (GVariables.getInstance().getDevGpsOpen()
				|| GVariables.getInstance().getGpsNetWorkOpen()) {
			mActivity.sendMsg(3);
		}else {
			mActivity.sendMsg(4);
		}
	}

	/**
	 * location 监听方法类
	 */
	private class MyLocationListner implements LocationListener {
		// 当设备位置发生变化时触发此功能
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		/* Provider被enable时触发此函数，比如GPS被打开 */
		@Override
		public void onProviderEnabled(String provider) {
			// The flag is checked before it is set so that repeated enable events send no
			// duplicate messages.
			if (LocationManager.GPS_PROVIDER.equals(provider)) {
				if (!GVariables.getInstance().getDevGpsOpen()) {
					GVariables.getInstance().setDevGpsOpen(true);
					gpsDeviceStateChange(); // 设备状态改变
				}
			} else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
				if (!GVariables.getInstance().getGpsNetWorkOpen()) {
					GVariables.getInstance().setGpsNetWorkOpen(true);
					gpsDeviceStateChange();
				}
			}
		}

		/* Provider被disable时触发此函数，比如GPS被关闭 */
		@Override
		public void onProviderDisabled(String provider) {
			// Mirrors onProviderEnabled: only a real on-to-off change is reported.
			if (LocationManager.GPS_PROVIDER.equals(provider)) {
				if (GVariables.getInstance().getDevGpsOpen()) {
					GVariables.getInstance().setDevGpsOpen(false);
					gpsDeviceStateChange(); // 设备状态改变
				}
			} else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
				if (GVariables.getInstance().getGpsNetWorkOpen()) {
					GVariables.getInstance().setGpsNetWorkOpen(false);
					gpsDeviceStateChange();
				}
			}
		}
	}
}
