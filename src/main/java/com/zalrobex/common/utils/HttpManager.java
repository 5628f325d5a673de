/*
 * Sends HTTP requests and hands back the replies as strings or JSON. Two static helpers make a
 * blocking GET or POST on the calling thread, each with a fresh client. The instance API shares
 * one static pooled client. sendPost registers the callback in mHttpHandlerList, runs the request
 * on a worker thread, and delivers JSON or an error text through a Handler bound to the calling
 * thread. onDestroy drops queued results and empties the map.
 */
package com.zalrobex.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalrobex.common.base.Config;
import com.zalrobex.kankanba.R;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
	private static final int HANDLER_MSG_ERROR = 0;
	private static final int HANDLER_MSG_SUCCESS = 1;

	private static HttpClient mHttpClient = null;
	private boolean mNetConnected = false;
	/**
	 * Maps each pending callback to the Handler that will deliver its result; every access locks
	 * the map because worker threads and the Handler's thread both change it.
	 */
	private HashMap<HttpCallback, Handler> mHttpHandlerList = new HashMap<HttpCallback, Handler>();
	private Context mContext = null;

	public interface HttpCallback {
		/**
		 * 连接服务器回调方法
		 * @param object 服务器返回信息
		 * @param error true:连接服务器失败  false:返回正常
		 * @param errorMes 错误信息
		 */
		public void onLoaded(JSONObject object, boolean error, String errorMes);
	}

	public HttpManager(Context context) {
		initHttp(context);
	}


	/**
	 * Appends jsObj to path without encoding and sends a GET; returns the body for status 200, and
	 * "fall" for any other status or any exception.
	 */
	public static String toService(String jsObj, String path) {
		String myresult = "fall";
		String params = jsObj;
		try {
			System.out.println(new StringBuilder(String.valueOf(path)).append(params).toString());
			HttpGet get = new HttpGet(new StringBuilder(String.valueOf(path)).append(params)
					.toString());
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpResponse response = mHttpClient.execute(get);
			Log.i("DD", "======post_json======"  + response.getStatusLine().getStatusCode()
				+ "===========" + path + "===" + jsObj);

			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				myresult = EntityUtils.toString(entity);
				Log.i("DD", "======post_json======" + myresult);
			}  else{
				System.out.println("123");
				myresult = "fall";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return myresult;
	}


	/**
	 *
	 * @param path 接口地址
	 * @param entity json字符串
	 * @return
	 */
	public static String mhttpPost(String path, String entity)
	{
		// Posts entity as a UTF-8 body; returns the reply body for status 200, and the empty
		// string for other statuses or after a logged exception.
		String myresult = "";
		try {


			HttpPost hPost = new HttpPost(path);
			StringEntity entity2 = new StringEntity(entity, HTTP.UTF_8);

			hPost.setEntity(entity2);
			HttpClient httpClient = new DefaultHttpClient();
			Log.i("DD", "httpPost send [" + path + "]: " + entity);
			HttpResponse response = null;
			response = httpClient.execute(hPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity1 = response.getEntity();
				myresult = EntityUtils.toString(entity1);
			}
		} catch (Exception e) {
			Log.i("DD", e.toString());
		}
		return myresult;
	}

	private void initHttp(Context context) {
		mContext = context.getApplicationContext();
		// Network state is read once, and sendPost relies on this snapshot for the instance's
		// whole life.
		mNetConnected = NetUtils.checkInternet(mContext);

		// The client is static, so the first instance builds it, with a thread-safe pool and
		// 45-second connect and read timeouts, and later instances reuse it.
		if (mHttpClient == null) {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			HttpParams params = new BasicHttpParams();

			// 超时设置
			// 连接超时
			params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 45000);
			// 请求超时
			params.setParameter(HttpConnectionParams.SO_TIMEOUT, 45000);

			ClientConnectionManager mgr = new ThreadSafeClientConnManager(params, schemeRegistry);
			mHttpClient = new DefaultHttpClient(mgr, params);
		}
	}

	private JSONObject httpPost(String hostName, String subUrl, String pram)
			throws Exception {
		// The two parts are joined as they are, so one of them must supply the separating slash.
		URI uri = URI.create(hostName + subUrl);
		HttpPost hPost = new HttpPost(uri);
		List<NameValuePair> jsonparams = new ArrayList<NameValuePair>();
		// The body is a form whose only field, message, holds pram; an empty pram sends an empty
		// form.
		if(!TextUtils.isEmpty(pram)) jsonparams.add(new BasicNameValuePair("message", pram));
		hPost.setEntity(new UrlEncodedFormEntity(jsonparams, HTTP.UTF_8));
		Config.log(1, "httpPost send [" + subUrl + "]: " + jsonparams);
		HttpResponse response = mHttpClient.execute(hPost);
		if (response.getStatusLine().getStatusCode() != 200) {
			// 释放连接，否则连接池用尽后的请求都会等到超时
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			throw new HttpException();
		}
		String result = EntityUtils.toString(response.getEntity());
		Config.log(1, "httpPost result [" + subUrl + "]: " + result);
		JSONObject rObj = null;
		try {
			// An empty body gives null, which reaches onLoaded as a successful result.
			if (result.length() > 0) {
				rObj = new JSONObject(result);
			}
		} catch (JSONException e) {
			Config.log(4,
					"Http Http.httpPost:string to JSON object is error.");
			// A non-JSON body becomes the value of jsonClientTag, so "ok" yields an object whose
			// jsonClientTag is "ok"; if this also fails to parse, the JSONException reaches
			// sendPost's generic error branch.
			result = "{jsonClientTag:" + result + "}";
			if (result.length() > 0) {
				rObj = new JSONObject(result);
			}
		}
		return rObj;
	}

	private Handler getHandler(final HttpCallback httpCallback) {
		// new Handler() binds to the Looper of the thread calling sendPost, so that thread needs
		// one, and onLoaded runs on it.
		Handler hHandler = new Handler() {
			public void handleMessage(Message message) {
				if (httpCallback != null) {
					synchronized (mHttpHandlerList) {
						mHttpHandlerList.remove(httpCallback);
					}
					switch (message.what) {
					case HANDLER_MSG_ERROR:
						httpCallback.onLoaded(null, true, (String)message.obj);
						break;
					case HANDLER_MSG_SUCCESS:
						httpCallback.onLoaded((JSONObject) message.obj, false, null);
						break;
					}
				}
			};
		};
		return hHandler;
	}

	/** 请求服务器(Post) */
	public void sendPost(final String host,final String path,final String params,final HttpCallback httpCallback) {
		Handler hHandler = getHandler(httpCallback);
		synchronized (mHttpHandlerList) {
			// While an entry exists, a second sendPost with the same callback is dropped and gets
			// no reply of its own.
			if (mHttpHandlerList.containsKey(httpCallback)) {
				return;
			}
			mHttpHandlerList.put(httpCallback, hHandler);
		}
		// With no connection, the error reply has a null message text and no thread starts.
		if (!mNetConnected) {
			Message message = hHandler.obtainMessage(HANDLER_MSG_ERROR,null);
			hHandler.sendMessage(message);
		} else {
			new Thread("MSC.HttpThread") {
				public void run() {
					Handler hHandler = null;
					// If onDestroy ran before this thread started, the entry is gone and the
					// worker returns without a request.
					synchronized (mHttpHandlerList) {
						if (!mHttpHandlerList.containsKey(httpCallback)) {
							return;
						}
						hHandler = mHttpHandlerList.get(httpCallback);
					}
					Message message = null;
					try {
						JSONObject jObject = httpPost(host, path, params);
						message = hHandler.obtainMessage(HANDLER_MSG_SUCCESS,jObject);
						hHandler.sendMessage(message);
					} catch (UnknownHostException e) {
						if (mNetConnected) {
							message = hHandler.obtainMessage(HANDLER_MSG_ERROR,
									mContext.getString(R.string.http_error_1));
							hHandler.sendMessage(message);
						}
					} catch (SocketTimeoutException e) {
						if (mNetConnected) {
							message = hHandler.obtainMessage(HANDLER_MSG_ERROR,
									mContext.getString(R.string.http_error_2));
							hHandler.sendMessage(message);
						}
					} catch (ConnectTimeoutException e) {
						if (mNetConnected) {
							message = hHandler.obtainMessage(HANDLER_MSG_ERROR,
									mContext.getString(R.string.http_error_2));
							hHandler.sendMessage(message);
						}
					} catch (HttpException e) {
						e.printStackTrace();
						if (mNetConnected) {
							message = hHandler.obtainMessage(HANDLER_MSG_ERROR,
									mContext.getString(R.string.http_error_3));
							hHandler.sendMessage(message);
						}
					} catch (SocketException e) {
						if (mNetConnected) {
							message = hHandler.obtainMessage(HANDLER_MSG_ERROR,
									mContext.getString(R.string.http_error_4));
							hHandler.sendMessage(message);
						}
					} catch (Exception e) {
						if (mNetConnected) {
							message = hHandler.obtainMessage(HANDLER_MSG_ERROR,
									"Http.post:" + e.toString());
							hHandler.sendMessage(message);
						}
					} finally {
						// The entry goes once the reply is posted, not when it is handled, so the
						// same callback can be sent again before its previous onLoaded runs.
						synchronized (mHttpHandlerList) {
							mHttpHandlerList.remove(httpCallback);
						}
					}
				};
			}.start();
		}
	}

	/**
	 * Clears messages already queued on every registered Handler and empties the map, so workers
	 * that have not yet looked up their entry give up.
	 */
	public void onDestroy() {
		synchronized (mHttpHandlerList) {
			for (Handler handler : mHttpHandlerList.values()) {
				handler.removeCallbacksAndMessages(null);
			}
			mHttpHandlerList.clear();
		}
	}

}
