/*
 * Receives the result of a WeChat sign-in request and turns it into either an app login or an
 * account binding. The SDK delivers intents through handleIntent to onResp, whose authorization
 * code is exchanged over HTTP for an access token and then for the user's profile; these
 * asynchronous requests chain through their success callbacks. When Config.ISBIND is set, the
 * profile's unionid is posted to the bind endpoint; otherwise it is stored in GVariables and
 * shared preferences and posted to the login endpoint, whose reply travels through mHandler to
 * refreshNetData3. That method copies session and binding flags into GVariables and opens the
 * coupon, main or nickname screen.
 */
package com.zalrobex.kankanba.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.utils.ZalroBexApplication;
import com.zalrobex.msc.main.CouponWebViewActivity;
import com.zalrobex.msc.main.NickNameActivity;
import com.zalrobex.msc.main.Y_MainActivity;
import com.zalrobex.msc.main.Y_SettingsActivity;
import com.zalrobex.msc.wxuser.WeiXinUser;
import com.zalrobex.msc.wxuser.WeiXinUserInformation;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the IWXAPIEventHandler for the intents it passes to weixinApi, so onReq and onResp
 * are called back on this instance.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	/**
	 * Bound to the looper of the thread that constructs the activity; toService posts its reply
	 * here with what set to the login type, and only 3 is handled.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:// 微信登录
				Log.i("DD========>", "已接收到返回值");
				try {
					// msg.obj holds the raw response body; a parse failure or any exception thrown
					// by refreshNetData3 lands in the catch below and shows the failure toast.
					refreshNetData3(new JSONObject(msg.obj.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};
	private Context context = this;
	/**
	 * Both are assigned only in getUserName's login branch, where they point at the "preferences"
	 * file.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private void handleIntent(Intent intent)
	{
		// The SDK reads the intent and calls back onReq or onResp on this activity.
		ZalroBexApplication.weixinApi.handleIntent(intent, this);
	}

	/**
	 * Runs on mHandler's thread with the login reply as args[0]; State 1 is a successful login,
	 * and any other state sends the user to NickNameActivity.
	 */
	public void refreshNetData3(Object... args) {
		JSONObject jsonObj = (JSONObject) args[0];
		try {
			// The value is discarded; the call only throws when "Data" is missing, which routes to
			// the failure toast before any GVariables update.
			jsonObj.getString("Data");
			int code = jsonObj.getInt("State");

			switch (code) {
			case 1:
				
				GVariables.getInstance().setWXlogin(true);
				// getJSONObject throws if PersonInfo or Data is absent, while optInt and optString
				// fall back to 0 and "" for fields missing inside them.
				GVariables.getInstance().setIsBindMobile(jsonObj.getJSONObject("PersonInfo").optInt("IsBindMobile", 0));
				GVariables.getInstance().setIsBindQQ(jsonObj.getJSONObject("PersonInfo").optInt("IsBindQQ", 0));
				GVariables.getInstance().setIsBindWeiBo(jsonObj.getJSONObject("PersonInfo").optInt("IsBindWeiBo", 0));
				GVariables.getInstance().setIsBindWeiXin(jsonObj.getJSONObject("PersonInfo").optInt("IsBindWeiXin", 0));
				GVariables.getInstance().setMobile(jsonObj.getJSONObject("PersonInfo").optString("Mobile", ""));
				// The same NickName value fills both the nickname and the name.
				GVariables.getInstance().setNickName(jsonObj.getJSONObject("Data").optString("NickName", ""));
				GVariables.getInstance().setName(jsonObj.getJSONObject("Data").optString("NickName", ""));
				// SessionId must be set before reqServer below, because the coupon request reads
				// it as MemberID.
				GVariables.getInstance().setSessionId(jsonObj.getJSONObject("Data").optString("SessionID", ""));
				
				// A non-empty coupon URL submits the coupon and opens the coupon page; null or ""
				// goes to the main screen instead.
				if(GVariables.getInstance().getCouponUrl()!=null&&!"".equals(GVariables.getInstance().getCouponUrl())){
					// Asynchronous, so the coupon page opens without waiting for this reply.
					reqServer();// 提交couponid
					Intent gointent = new Intent(this, CouponWebViewActivity.class);
					startActivity(gointent);
				}else{
					Intent gointent = new Intent(this, Y_MainActivity.class);
					startActivity(gointent);
				}
				finish();
				break;
			default:

				Intent intent = new Intent(this, NickNameActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Handles the first launch; onNewIntent handles later deliveries to an existing instance.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent() calls see this delivery.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onReq(BaseReq arg0)
	{
		// Requests from the SDK are not served; the activity just closes.
		finish();
	}

	public WeiXinUser parseWeiXinUser(String result)
	{
		// Gson maps the token response onto WeiXinUser by field name.
		Gson gson = new Gson();
		return gson.fromJson(result, WeiXinUser.class);
	}

	/**
	 * 获取用户openid
	 * 
	 * @param code
	 */
	public void getUserInformation(String code)
	{
		// The authorization code from onResp is appended to the query; the response carries the
		// access token and openid used in the next step.
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
				+ code + "&grant_type=authorization_code";
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
		{

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				WeiXinUser wxUser = parseWeiXinUser(responseInfo.result);
				String access_token = wxUser.getAccess_token();// 接口调用凭证
				// Chains straight into the profile request; because onFailure does nothing, a
				// failed request ends the chain here.
				getUserName(wxUser.getAccess_token(), wxUser.getOpenid());
			}

			@Override
			public void onStart()
			{
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
			}
		});
	}

	public WeiXinUserInformation parseWeiXinUserInformation(String result)
	{
		Log.i("WeiXin>>>>>>>>result", "result>>>>>>" + result);
		Gson gson = new Gson();

		return gson.fromJson(result, WeiXinUserInformation.class);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param accessToken
	 * @param openId
	 */
	public void getUserName(String accessToken, String openId)
	{
		String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
		{

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				WeiXinUserInformation wxUserInformation = parseWeiXinUserInformation(responseInfo.result);
				// Config.ISBIND chooses binding to the current account over a fresh login.
				if (Config.ISBIND) // 绑定
				{
					// Uses BindType 2 with the profile's unionid as the bind key.
					bind(2, wxUserInformation.getUnionid());
				}
				else
				// 登录
				{

					GVariables.getInstance().setHandImg(wxUserInformation.getHeadimgurl());
					// Both openid fields receive the unionid, which is also the login name sent to
					// the server.
					GVariables.getInstance().setWXopenid(wxUserInformation.getUnionid());
					GVariables.getInstance().setOpenid(wxUserInformation.getUnionid());
					GVariables.getInstance().setPhotostr(wxUserInformation.getHeadimgurl());

					// Login details go to two preference files, "preferences" and "user"; each is
					// flagged iswxlogin, and the stored password is empty.
					sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
					editor = sp.edit();
					editor.putString("photostr", wxUserInformation.getHeadimgurl());
					editor.putBoolean("iswxlogin", true);
					editor.commit();

					SharedPreferences sp1 = getSharedPreferences("user", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor_user = sp1.edit();
					editor_user.putBoolean("iswxlogin", true);
					editor_user.putString("handimage", wxUserInformation.getHeadimgurl());
					editor_user.putString("loginname", wxUserInformation.getUnionid());
					editor_user.putString("loginpwd", "");
					editor_user.commit();
					
					//发送登录请求
					toService(3, wxUserInformation.getUnionid());
				}
			}

			@Override
			public void onStart()
			{

			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
			}
		});
	}

	/**
	 * 绑定请求
	 * 
	 * @param loginType
	 * @param bindKey
	 */
	private void bind(int loginType, final String bindKey)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example:8080/PowerService.svc/pwr/BindWithThirdParty";
		StringEntity entity = null;
		Log.i("DD=======>", url);
		try
		{
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run.
			entity = new StringEntity(getRequestParams(loginType, bindKey), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		client.post(WXEntryActivity.this, url, entity, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						String response = new String(responseBody);
						try
						{
							JSONObject jsonObj = new JSONObject(response);
							Log.i("WxEntryActivity>>>>微信绑定", "结果>>>>" + jsonObj);
							// State 1 marks WeChat as bound and returns to settings; 2 shows the
							// server's Msg and stays here; other states do nothing.
							switch (jsonObj.getInt("State"))
							{
							case 1:
								GVariables.getInstance().setIsBindWeiXin(1);
								Toast.makeText(getApplicationContext(), "绑定成功!", Toast.LENGTH_SHORT)
										.show();
								Intent i = new Intent(WXEntryActivity.this, Y_SettingsActivity.class);
								startActivity(i);
								finish();
								break;
							case 2: // 提示返回的消息
								Toast.makeText(getApplicationContext(), jsonObj.optString("Msg"),
										Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error)
					{
					}
				});
	}

	/**
	 * 传给服务器的参数
	 * 
	 * @return 参数组装成的字符串
	 */
	private String getRequestParams(int loginType, String openId)
	{
		// Builds the bind body, where openId receives the unionid from getUserName; HashMap gives
		// no fixed key order in the resulting JSON.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("BindType", loginType);// 绑定类型，2：微信
		params.put("BindKey", openId);
		params.put("VerifyCode", "");
		params.put("isBind", 0);
		params.put("CorpID", "");
		params.put("InfoCollectionType", 4);// 采集上传固定值4
		params.put("InfoCollectionChannel", 5);// 采集渠道固定值5
		params.put("InfoCollectionOS", 3);// 操作系统标志这里默认为3
		params.put("InfoCollectionClientNo", "1");
		params.put("AppVersion", "1");
		params.put("AppID", "5");
		// Reads the session field directly, so the bind uses whatever session GVariables currently
		// holds.
		params.put("SessionID", GVariables.getInstance().SessionId);
		JSONObject jsonObj = new JSONObject(params);

		return jsonObj.toString();
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// Any error code skips the login chain and just closes.
		switch (resp.errCode)
		{
		case BaseResp.ErrCode.ERR_OK:
			// Responses of type 2 are ignored; the others are read as SendAuth.Resp for their
			// authorization code.
			if (2 != resp.getType())
			{
				String code = ((SendAuth.Resp) resp).code;
				// The HTTP chain is asynchronous, so finish() runs before its callbacks, which
				// still use this activity as their Context.
				getUserInformation(code);
				finish();
			}
			break;
		default:
			break;
		}
		finish();
	}

	private String getLoginReqParams(String openId)
	{
		// Login body for a third-party account: the unionid serves as the login name, and the
		// password is sent empty.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("LoginName", openId);
		params.put("LoginPwd", "");
		params.put("UserType", 1);
		params.put("IsThirdPartyLogin", 1);
		params.put("CorpID", "");
		params.put("InfoCollectionType", 4);// 采集上传固定值4
		params.put("InfoCollectionChannel", 5);// 采集渠道固定值5
		params.put("InfoCollectionOS", 3);// 操作系统标志这里默认为3
		params.put("InfoCollectionClientNo", "1");
		params.put("AppID", "5");
		params.put("SessionID", GVariables.getInstance().SessionId);
		JSONObject jsonObj = new JSONObject(params);
		return jsonObj.toString();
	}

	/**
	 * 发送登录请求
	 * @param loginType 登录方式
	 * @param openId 微信用户标识
	 */
	private void toService(final int loginType, String openId)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example:8080/PowerService.svc/pwr/UserLogin";
		StringEntity entity = null;
		try
		{
			entity = new StringEntity(getLoginReqParams(openId), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		Log.i("DD=======>", url);
		client.post(WXEntryActivity.this, url, entity, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						// Only status 200 forwards the body to mHandler; other success codes show
						// the failure toast.
						if (statusCode == 200)
						{
							String response = new String(responseBody);
							Log.i("DD===============>", "==QQBind==return===========");
							// Handing the body to mHandler moves its processing onto the handler's
							// thread, with loginType as the dispatch key.
							Message msg = mHandler.obtainMessage();
							msg.what = loginType;
							msg.obj = response;
							mHandler.sendMessage(msg);
						}
						else
						{
							Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error)
					{
					}
				});
	}

	/**
	 * 传给服务器的参数
	 * 
	 * @return 参数组装成的字符串
	 */
	private String getRequestParams()
	{
		// Coupon-receive body, with CouponID and BarCode taken from GVariables and MemberID filled
		// from the session id that refreshNetData3 has just set.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CouponID", GVariables.getInstance().getCouponId());
		params.put("BarCode", GVariables.getInstance().getBarCode());
		
		params.put("CorpID", "");
		params.put("InfoCollectionType", 4);// 采集上传固定值4
		params.put("InfoCollectionChannel", 5);// 采集渠道固定值5
		params.put("InfoCollectionOS", 3);// 操作系统标志这里默认为3
		params.put("InfoCollectionClientNo", "1");
		
		params.put("AppVersion", "1");
		params.put("AppID", "5");
		params.put("MemberID", GVariables.getInstance().SessionId);
		JSONObject jsonObj = new JSONObject(params);
		return jsonObj.toString();
	}
	
	/**
	 * 请求服务器，提交couponid
	 */
	private void reqServer()
	{
		// Submits the coupon and is called only from refreshNetData3, after SessionId has been
		// refreshed.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example:8080/AppCouponService.svc/coupon/receive";
		StringEntity entity = null;
		Log.i("DD=======>", url);
		try
		{
			entity = new StringEntity(getRequestParams(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		client.post(WXEntryActivity.this, url, entity, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						// The reply is only logged; nothing else depends on it.
						if (statusCode == 200)
						{
							String response = new String(responseBody);
							Log.i("DD===============>", "==查码记录提交couponid应答===========" + response);
						}
						else
						{
							Log.i("DD===============>", "==查码记录提交couponid应答失败===========");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error)
					{
					}
				});
	}
}
