/*
 * Shows the signed-in user's profile and lets each field be edited in a child screen. initView
 * injects the views, wires the clicks and then calls initUserInfo. That call posts a JSON request
 * carrying the session id. Its reply text goes to mHandler as message 2, and refreshInitData fills
 * the labels, the shared GVariables singleton and the Constant code lists. Child screens are
 * started with request code 1 and report back through their result code. onActivityResult then
 * updates the label and calls updateReq for that one field, whose reply comes back as message 3 to
 * refreshUpdateData. onResume reloads the avatar on every return to this screen.
 */
package com.zalrobex.msc.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.Constant;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.kankanba.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The xUtils ContentView annotation binds the layout. The ViewInject fields are filled only when
 * ViewUtils.inject runs in initView, so they are null before that call.
 */
@ContentView(R.layout.y_activity_user_dtl)
public class Y_UserDtlActivity extends MyBaseActivity {
	/**
	 * One Gson instance serves both getRequestParams and getUpdateParams.
	 */
	Gson gson = new Gson();
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.rl_phone)
	private RelativeLayout rl_phone;
	@ViewInject(R.id.rl_nname)
	private RelativeLayout rl_nname;
	@ViewInject(R.id.rl_gender)
	private RelativeLayout rl_gender;
	@ViewInject(R.id.rl_bir)
	private RelativeLayout rl_bir;
	@ViewInject(R.id.rl_hobby)
	private RelativeLayout rl_hobby;
	@ViewInject(R.id.rl_buyp)
	private RelativeLayout rl_buyp;
	@ViewInject(R.id.rl_email)
	private RelativeLayout rl_email;
	@ViewInject(R.id.user_dtl_cancle)
	private Button cancle;
	@ViewInject(R.id.udtl_phone)
	private TextView udtl_phone;
	@ViewInject(R.id.udtl_nname)
	private TextView udtl_nname;
	@ViewInject(R.id.udtl_gender)
	private TextView udtl_gender;
	@ViewInject(R.id.udtl_bir)
	private TextView udtl_bir;
	@ViewInject(R.id.udtl_hobby)
	private TextView udtl_hobby;
	@ViewInject(R.id.udtl_buyp)
	private TextView udtl_buyp;
	@ViewInject(R.id.udtl_email)
	private TextView udtl_email;
	@ViewInject(R.id.coss1)
	private ImageView coss1;
	@ViewInject(R.id.coss2)
	private ImageView coss2;
	@ViewInject(R.id.coss3)
	private ImageView coss3;
	@ViewInject(R.id.coss4)
	private ImageView coss4;
	@ViewInject(R.id.coss5)
	private ImageView coss5;
	@ViewInject(R.id.coss6)
	private ImageView coss6;
	@ViewInject(R.id.coss7)
	private ImageView coss7;
	@ViewInject(R.id.coss8)
	private ImageView coss8;

	@ViewInject(R.id.Ludtl_phone)
	private LinearLayout Ludtl_phone;
	@ViewInject(R.id.usedtl_img)
	private ImageView usedtl_img;
	@ViewInject(R.id.udtl_addr)
	private TextView udtl_addr;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private Boolean commit = false;

	/**
	 * Dispatches on resultCode, not requestCode, because every child screen here is started with
	 * request code 1. Each child picks a result code for its field. For gender, the missing-extra
	 * default is -1. A value of 1 shows the male label and any other value shows the female label.
	 * For example, value 2 shows the female label, stores 2 in GVariables and sends
	 * {"Gender":2,...}.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1://性别
			Log.i("Y_UserDtlActivity>>>>>>>>>gender", "" + data.getIntExtra("value", -1));
			udtl_gender.setText(data.getIntExtra("value", -1) == 1 ? "男" : "女");
			GVariables.getInstance().setGender(data.getIntExtra("value", -1));
			updateReq("Gender", data.getIntExtra("value", -1));
			break;
		case 2://生日
			Log.i("Y_UserDtlActivity>>>>>>>>>Birthday", data.getStringExtra("value"));
			udtl_bir.setText(data.getStringExtra("value"));
			updateReq("Birthday", data.getStringExtra("value"));
			break;
		case 3://个人爱好
			Log.i("Y_UserDtlActivity>>>>>>>>>LikeCategory", data.getStringExtra("value"));
			udtl_hobby.setText(data.getStringExtra("value"));
			// The label comes from the intent extra, but the request sends the value held in
			// GVariables. The hobby screen must therefore store its selection there before it
			// returns.
			updateReq("LikeCategory", GVariables.getInstance().getHabbit());
			break;
		case 4://购买渠道
			Log.i("Y_UserDtlActivity>>>>>>>>>BuyType", data.getStringExtra("value"));
			udtl_buyp.setText(data.getStringExtra("value"));
			// Same split as hobbies: the label comes from the extra and the sent value comes from
			// GVariables.
			updateReq("BuyType", GVariables.getInstance().getBuyingPatter());
			break;
		case 5://绑定手机号返回
			// Only the label changes and no update request is sent; the bind screen handles the
			// number itself.
			udtl_phone.setText("已绑定");
			break;

		case 6://昵称
			Log.i("Y_UserDtlActivity>>>>>>>>>NickName", data.getStringExtra("value"));
			udtl_nname.setText(data.getStringExtra("value"));
			GVariables.getInstance().setNickName(data.getStringExtra("value"));
			updateReq("NickName", data.getStringExtra("value"));
			break;
		case 7://地址
			udtl_addr.setText(data.getStringExtra("value"));
			// The address is written straight to the public gAddress field rather than through a
			// setter.
			GVariables.getInstance().gAddress = data.getStringExtra("value");
			updateReq("Address", data.getStringExtra("value"));
			break;
		case 8://email
			Log.i("Y_UserDtlActivity>>>>>>>>>Email", data.getStringExtra("value"));
			udtl_email.setText(data.getStringExtra("value"));

			GVariables.getInstance().setEmail(data.getStringExtra("value"));
			updateReq("Email", data.getStringExtra("value"));
			break;

		default:
			break;
		}

	};

	/**
	 * The shared click handler for rows whose listener is still this activity. The gender,
	 * birthday, hobby and buying rows are given their own listeners later in initView, which
	 * replace this one, so their ids never reach this switch. One intent object is reused by the
	 * nickname and email branches.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.udtl_addr:
			startActivityForResult(new Intent(this, ChangeAddressActivity.class), 1);
			break;
		case R.id.udtl_phone:
		case R.id.rl_phone:
			//获取是否绑定手机的状态  0 未绑定     1 已绑定
			if (GVariables.getInstance().getIsBindMobile() == 0) {
				// Only the bind screen is started for a result; its result code 5 flips the label
				// to bound. The change screen is started without a result, so the label is not
				// refreshed from it.
				startActivityForResult(new Intent(this, Y_BindMobileActivity.class), 1);
			} else {
				startActivity(new Intent(this, Y_ChangeBindMobileActivity.class));
			}
			break;
		case R.id.udtl_nname:
		case R.id.rl_nname:

			intent.putExtra("params1", 9);
			intent.setClass(Y_UserDtlActivity.this, ChangeNickNameActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.udtl_email:
		case R.id.rl_email:
			intent.putExtra("params1", 9);
			intent.setClass(Y_UserDtlActivity.this, ChangeEmailActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void initView() {

		ViewUtils.inject(this); // 注入view和事件

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.initTitle("", "个人信息", "");
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Result 200 tells the calling screen that the user left by the back icon.
				setResult(200);
				finish();
			}
		});

		rl_phone.setOnClickListener(this);
		rl_nname.setOnClickListener(this);
		rl_gender.setOnClickListener(this);
		rl_bir.setOnClickListener(this);
		rl_hobby.setOnClickListener(this);
		rl_buyp.setOnClickListener(this);
		rl_email.setOnClickListener(this);
		udtl_phone.setOnClickListener(this);
		udtl_nname.setOnClickListener(this);
		udtl_addr.setOnClickListener(this);
		udtl_email.setOnClickListener(this);
		// This replaces the listener set on rl_gender a few lines above; a view keeps only its
		// last click listener.
		rl_gender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(new Intent(Y_UserDtlActivity.this, SelectSexActivity.class));
				intent.putExtra("params1", 9);
				intent.putExtra("params2", "性别选择");
				startActivityForResult(intent, 1);
			}
		});
		rl_bir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(new Intent(Y_UserDtlActivity.this, BirSelectActivity.class));
				intent.putExtra("params1", 9);
				intent.putExtra("params2", "选择生日");
				startActivityForResult(intent, 1);
			}
		});
		rl_hobby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(new Intent(Y_UserDtlActivity.this, Y_MyHabbitActivity.class));
				intent.putExtra("params1", 9);
				intent.putExtra("params2", "个人偏好");
				startActivityForResult(intent, 1);
			}
		});
		rl_buyp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(new Intent(Y_UserDtlActivity.this, Y_BuyingPatternActivity.class));
				intent.putExtra("params1", 9);
				intent.putExtra("params2", "购买渠道");
				startActivityForResult(intent, 1);
			}
		});

		// Called last, so every injected view exists before the reply can touch it.
		initUserInfo();
	}

	/**
	 * Sends one changed field to the server. It shows the progress dialog and builds the body with
	 * getUpdateParams. On HTTP 200 it posts the body text to mHandler as message 3, which
	 * dismisses the dialog. A non-200 status or a failed request dismisses the dialog and shows an
	 * update-failed toast instead.
	 */
	private void updateReq(String type, Object o) {
		showPd();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://kkb.example:8080/AppMemberService.svc/mbr/EditPersonInfo";
		StringEntity entity = null;
		String paramsStr = getUpdateParams(type, o);
		Log.i("DD=======>", url);
		try {
			entity = new StringEntity(paramsStr, "UTF-8");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		// Both the encoding and the content type are set on the entity as well as passed to post.
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		client.post(Y_UserDtlActivity.this, url, entity, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg0 == 200) {
					// The body is decoded with the platform default charset.
					String returnT = new String(arg2);
					Log.i("DD===============>", "==weixinBind==return===========" + returnT);
					Message msg = mHandler.obtainMessage();
					msg.what = 3;
					msg.obj = returnT;
					mHandler.sendMessage(msg);
				} else {
					dissmissPd();
					Toast.makeText(getApplicationContext(), "更新个人信息失败", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dissmissPd();
				Toast.makeText(getApplicationContext(), "更新个人信息失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Puts the avatar bitmap into the header image once ImageLoader finishes loading it.
	 */
	private SimpleImageLoadingListener mImageLoadingListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			usedtl_img.setImageBitmap(loadedImage);

		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so an avatar changed in another screen appears on return. An empty
		// image address shows the default head drawable instead.
		if (!GVariables.getInstance().getHandImg().equals("")) {
			ImageLoader.getInstance().loadImage(GVariables.getInstance().getHandImg(), mImageLoadingListener);
		} else {
			usedtl_img.setImageDrawable(getResources().getDrawable(R.drawable.y_icon_my_head));
		}

	}

	/**
	 * Fetches the full profile using the same request pattern as updateReq. A 200 reply becomes
	 * message 2 for refreshInitData; other statuses and failures dismiss the dialog and toast a
	 * fetch-failed message.
	 */
	private void initUserInfo() {
		showPd();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://kkb.example:8080/AppMemberService.svc/mbr/PersonInfo";
		StringEntity entity = null;
		String paramsStr = getRequestParams();
		Log.i("DD=======>", url);
		try {
			entity = new StringEntity(paramsStr, "UTF-8");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		client.post(Y_UserDtlActivity.this, url, entity, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg0 == 200) {
					String returnT = new String(arg2);
					Log.i("DD===============>", "==weixinBind==return===========" + returnT);
					Message msg = mHandler.obtainMessage();
					msg.what = 2;
					msg.obj = returnT;
					mHandler.sendMessage(msg);
				} else {
					dissmissPd();
					Toast.makeText(getApplicationContext(), "获取个人信息失败", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dissmissPd();
				Toast.makeText(getApplicationContext(), "获取个人信息失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Builds the fixed client fields plus the current session id and serializes them with Gson. A
	 * HashMap is used, so key order in the JSON is not fixed.
	 */
	private String getRequestParams() {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("CorpID", "");
		m.put("InfoCollectionType", 4);
		m.put("InfoCollectionChannel", 5);
		m.put("InfoCollectionOS", 3);
		m.put("InfoCollectionClientNo", "1");
		m.put("AppVersion", "1");
		m.put("AppID", "5");
		m.put("SessionID", GVariables.getInstance().SessionId);
		return gson.toJson(m);
	}

	/**
	 * Same body as getRequestParams with the edited field added under its own key. For example,
	 * ("NickName","Tom") yields {"NickName":"Tom","CorpID":"",...,"SessionID":...}. The field is
	 * put first, so a type equal to one of the fixed keys would be overwritten by that key's fixed
	 * value.
	 */
	private String getUpdateParams(String type, Object o) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put(type, o);
		m.put("CorpID", "");
		m.put("InfoCollectionType", 4);
		m.put("InfoCollectionChannel", 5);
		m.put("InfoCollectionOS", 3);
		m.put("InfoCollectionClientNo", "1");
		m.put("AppVersion", "1");
		m.put("AppID", "5");
		m.put("SessionID", GVariables.getInstance().SessionId);
		return gson.toJson(m);
	}

	public boolean isEmail(String strEmail) {
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	private boolean mCancelLogin = false;
	/**
	 * Routes reply text by message code. Codes 2 and 3 close the progress dialog through
	 * dissmissPd, while 0 and 1 dismiss mLdDialog directly. Any exception while parsing or
	 * applying a reply, not only JSONException, ends in the parse-failed toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mLdDialog.dismiss();
				showToast("请求超时,请检查网络");
				break;
			case 1:
				mLdDialog.dismiss();
				Log.i("DD========>", "已接收到返回值" + msg.obj.toString());
				JSONObject jsonObj1 = null;
				try {
					jsonObj1 = new JSONObject(msg.obj.toString());
					refreshNetData(jsonObj1);// 刷新数据显示
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			case 2:
				dissmissPd();
				Log.i("DD========>", "已接收到返回值" + msg.obj.toString());
				JSONObject jsonObj2 = null;
				try {
					jsonObj2 = new JSONObject(msg.obj.toString());
					refreshInitData(jsonObj2);// 刷新数据显示
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			case 3:
				dissmissPd();
				Log.i("DD========>", "已接收到返回值" + msg.obj.toString());
				JSONObject jsonObj3 = null;
				try {
					jsonObj3 = new JSONObject(msg.obj.toString());
					refreshUpdateData(jsonObj3);// 刷新数据显示
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the outcome of one field update. State 1 means success and State 2 shows the server's
	 * Msg. Any other state shows the login-timeout text.
	 */
	private void refreshUpdateData(JSONObject... params) {
		if (mCancelLogin) {
			return;
		}
		JSONObject jsonObj = params[0];
		if (jsonObj == null) {
			showToast(R.string.connect_failed);
			return;
		}
		int state;
		try {
			state = jsonObj.getInt("State");
			switch (state) {
			case 1:// 更新成功
				// A duration of 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(getApplicationContext(), "更新个人信息成功!", 0).show();
				break;

			case 2:
				Toast.makeText(getApplicationContext(), "更新个人信息失败：" + jsonObj.getString("Msg"),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				showToast(R.string.login_timeout);
				break;
			}
		} catch (JSONException e) {
			Config.log(1, ", refreshNetData json: " + e.toString());
			showToast(R.string.parse_failed);
		}
	}

	private void refreshInitData(JSONObject... params) {
		if (mCancelLogin) {
			return;
		}
		JSONObject jsonObj = params[0];
		if (jsonObj == null) {
			showToast(R.string.connect_failed);
			return;
		}
		int state;
		try {
			// optJSONObject gives null rather than throwing when Data is absent; State is read
			// with getInt, which throws JSONException when it is missing.
			JSONObject dataObj = jsonObj.optJSONObject("Data");
			state = jsonObj.getInt("State");
			switch (state) {
			case 1:
				// An empty Mobile string shows the unbound label and anything else shows the bound
				// label; the number itself is not displayed.
				if ("".equals(dataObj.optString("Mobile")) || dataObj.optString("Mobile") == null) {
					udtl_phone.setText("未绑定");
				} else {
					udtl_phone.setText("已绑定");
				}

				udtl_nname.setText(dataObj.optString("NickName"));
				GVariables.getInstance().setNickName(dataObj.optString("NickName"));
				udtl_gender.setText(dataObj.optInt("Gender") == 1 ? "男" : "女");
				GVariables.getInstance().setGender(dataObj.optInt("Gender"));
				udtl_bir.setText(dataObj.optString("Birthday"));
				GVariables.getInstance().setBirthDay(dataObj.optString("Birthday"));
				udtl_email.setText(dataObj.optString("Email", ""));
				udtl_addr.setText(dataObj.optString("Address", ""));
				GVariables.getInstance().setEmail(dataObj.optString("Email", ""));

				// 购买渠道赋值
				Constant.buyArr.clear();
				String buyType = dataObj.optString("BuyType", "");
				if (!"".equals(buyType)) {
					// Each comma-separated code becomes an Integer and indexes
					// Constant.buyNameArr, so every code must be a number within that array's
					// bounds. For example, "0,2" builds the names at indexes 0 and 2 joined by a
					// comma, and the trailing comma is then cut off. A non-numeric item throws
					// NumberFormatException, which this method's JSONException catch does not
					// take; the handler's catch shows the parse-failed toast.
					String buyarr[] = buyType.split(",");
					for (int i = 0; i < buyarr.length; i++) {
						Constant.buyArr.add(new Integer(buyarr[i]));
					}
					StringBuffer buysb = new StringBuffer();
					for (int i = 0; i < Constant.buyArr.size(); i++) {
						buysb.append(Constant.buyNameArr[Constant.buyArr.get(i)] + ",");
					}
					String buyStr = buysb.toString();
					if (buyStr.length() > 0) {
						buyStr = buyStr.substring(0, buyStr.length() - 1);
					}
					udtl_buyp.setText(buyStr);
				}

				// 取得个人爱好
				Constant.hobbyArr.clear();
				// Hobbies follow the same steps as buying channels, using Constant.hobbyArr and
				// Constant.hobbyNameArr.
				String hobbyType = dataObj.optString("LikeCategory", "");
				if (!"".equals(hobbyType)) {

					String hobbyarr[] = hobbyType.split(",");
					for (int i = 0; i < hobbyarr.length; i++) {
						Constant.hobbyArr.add(new Integer(hobbyarr[i]));
					}

					StringBuffer hobbysb = new StringBuffer();
					for (int i = 0; i < Constant.hobbyArr.size(); i++) {
						hobbysb.append(Constant.hobbyNameArr[Constant.hobbyArr.get(i)] + ",");
					}
					// 给个人爱好赋值
					String selStr = hobbysb.toString();
					if (selStr.length() > 0) {
						selStr = selStr.substring(0, selStr.length() - 1);
					}
					udtl_hobby.setText(selStr);
				}

				break;

			case 2:
				Toast.makeText(getApplicationContext(), "初始化信息失败：" + jsonObj.getString("Msg"),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				showToast(R.string.login_timeout);
				break;
			}
		} catch (JSONException e) {
			Config.log(1, ", refreshNetData json: " + e.toString());
			showToast(R.string.parse_failed);
		}
	}

	/**
	 * 处理返回值
	 * 
	 * @param params
	 */
	protected void refreshNetData(JSONObject... params) {
		// Reached only through handler message 1. The same mCancelLogin guard and null check as
		// the other reply handlers run first.
		if (mCancelLogin) {
			return;
		}
		JSONObject jsonObj = params[0];
		if (jsonObj == null) {
			showToast(R.string.connect_failed);
			return;
		}
		int state;
		try {
			// The returned value is discarded; the call only requires that Data exists, since a
			// missing key throws JSONException and leads to the parse-failed toast.
			jsonObj.getString("Data");
			state = jsonObj.getInt("State");
			switch (state) {
			case 1:
				Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
				break;

			case 2:
				showToast("提交失败");
				break;
			default:
				// Unlike the other two reply handlers, an unknown State here shows the
				// parse-failed text, not login timeout.
				showToast(R.string.parse_failed);
				break;
			}
		} catch (JSONException e) {
			Config.log(1, ", refreshNetData json: " + e.toString());
			showToast(R.string.parse_failed);
		}
	}
}
