/*
 * Network helpers: a connectivity check on the active network, the Wi-Fi MAC address with null
 * mapped to "", and a blocking POST that returns the parsed JSON reply. sendPost creates a new
 * DefaultHttpClient for each call, with Config.TIME_OUT_DELAY as both connect and read timeout. It
 * logs the request and reply through Config.log and shuts the client down in finally. Callers must
 * treat null as any kind of failure.
 */
package com.zalrobex.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.zalrobex.common.base.Config;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络工具
 */
public class NetUtils {

    /**
     * 是否有可用网络
     */
    public static boolean checkInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Requires a connected network: isConnected is false while a network is still being
        // brought up.
        return info != null && info.isConnected();
    }

    /**
     * 本机 WLAN 的 MAC 地址，取不到时为空串
     */
    public static String getMacAddress(Context context) {
        // The application context is used for the Wi-Fi service, so the lookup holds no Activity.
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // tripNull also maps the literal "null" to "".
        return info == null ? "" : StrUtils.tripNull(info.getMacAddress());
    }

    /**
     * 同步请求服务器：有 entity 时按原样提交 multipart，否则把 json 作为表单字段 message 提交。
     * 地址为 host + path，失败时返回 null。
     */
    public static JSONObject sendPost(String json, String host, String path, MultipartEntity entity) {
        DefaultHttpClient client = null;
        try {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, Config.TIME_OUT_DELAY);
            HttpConnectionParams.setSoTimeout(params, Config.TIME_OUT_DELAY);
            HttpPost post = new HttpPost(host + path);
            if (entity != null) {
                post.setEntity(entity);
            } else {
                List<NameValuePair> form = new ArrayList<NameValuePair>();
                // A null or empty json sends an empty form body instead of a "message=" field.
                if (!TextUtils.isEmpty(json)) {
                    form.add(new BasicNameValuePair("message", json));
                }
                post.setEntity(new UrlEncodedFormEntity(form, HTTP.UTF_8));
            }
            Config.log(1, "sendPost [" + path + "]: " + json);
            client = new DefaultHttpClient(params);
            HttpResponse response = client.execute(post);
            // Any status other than 200, including other 2xx codes, returns null without reading
            // the body.
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            Config.log(1, "sendPost result [" + path + "]: " + result);
            // The reply must be a JSON object; any other body throws JSONException, which is
            // caught below and returns null.
            return new JSONObject(result);
        } catch (Exception e) {
            Config.log(4, "sendPost [" + path + "] failed: " + e);
            return null;
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }
}
