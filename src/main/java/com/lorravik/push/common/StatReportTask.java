/*
 * Runnable that collects the app key and basic device facts (OS version, maker, brand and model,
 * screen size, language, country, time zone) into form parameters. It POSTs them to a stats path
 * that carries the client key and app key, and hands the reply to a ReportCallback bound to this
 * task.
 */
package com.lorravik.push.common;

import android.content.Context;

import com.lorravik.push.net.HttpPostRequest;
import com.lorravik.push.net.NameValuePair;
import com.lorravik.push.util.AppInfoUtils;
import com.lorravik.push.util.SystemInfoUtils;

import java.util.ArrayList;
import java.util.List;

final class StatReportTask implements Runnable {
	final Context appContext;

	StatReportTask(Context context) {
		this.appContext = context;
	}

	public void run() {
		String uuid = AppInfoUtils.getAppKey(this.appContext);
		List<NameValuePair> params = new ArrayList<>();
		params.add(new NameValuePair("app", uuid));
		params.add(new NameValuePair("os", "android"));
		params.add(new NameValuePair("ver", SystemInfoUtils.getOsVersion()));
		params.add(new NameValuePair("made", SystemInfoUtils.getManufacturer()));
		// Brand and model are joined into one value with "@", for example "Acme@X1".
		params.add(new NameValuePair("brand", SystemInfoUtils.getBrand() + "@" + SystemInfoUtils.getModel()));
		// Screen size is sent as width*height in pixels, for example "1080*1920".
		params.add(new NameValuePair("screen",
				String.valueOf(this.appContext.getResources().getDisplayMetrics().widthPixels) + "*"
						+ String.valueOf(this.appContext.getResources().getDisplayMetrics().heightPixels)));
		params.add(new NameValuePair("lang", SystemInfoUtils.getLanguage(this.appContext)));
		params.add(new NameValuePair("country", SystemInfoUtils.getCountry(this.appContext)));
		params.add(new NameValuePair("zone", SystemInfoUtils.getTimeZone(this.appContext)));
		String cskey = AppInfoUtils.getClientKey(this.appContext);
		// The client key comes first and the app key second, for example
		// "/api/statis/<cskey>/<app>"; UrlUtils then turns this path into the full address.
		String destPath = String.format("/api/statis/%s/%s", cskey, uuid);
		String dest = UrlUtils.buildUrl(this.appContext, destPath);
		new HttpPostRequest(dest, params, new ReportCallback(this)).send();
	}
}
