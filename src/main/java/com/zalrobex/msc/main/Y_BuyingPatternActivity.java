/*
 * Shows a grid of purchase-channel images that the user toggles, up to three at a time, keeping
 * the chosen positions in the shared static list Constant.buyArr. The confirm button stores those
 * positions, comma-joined, in GVariables. When the activity is started with extra "params1" equal
 * to 9, it hands the chosen names back to the caller. Otherwise it posts a JSON registration
 * request built from GVariables, and the reply travels through mHandler to refreshNetData. A
 * loading dialog covers the request, and backing out of it sets mCancelLogin so that a late reply
 * is ignored.
 */
package com.zalrobex.msc.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.Constant;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.launcher.LogoActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selection state lives in Constant.buyArr rather than in this activity, so choices made earlier
 * are still shown as selected when the grid is drawn again.
 */
public class Y_BuyingPatternActivity extends Activity {

	private MAdapter mAdapter;
	private GridView gridview;
	private TextView tv_title;
	private ImageView iv_info_fifth;
	private Button sure, cancle;
	private ImageView iv_back;

	protected LoadingDialog mLdDialog = null;

	private SharedPreferences sp;

	private SharedPreferences.Editor edit;

	Gson gson = new Gson();

	/**
	 * selStr holds display names from Constant.buyNameArr, rebuilt on every tile click; getselStr
	 * instead builds a string of positions.
	 */
	private String strBuyingPattern = "";

	/**
	 * Set when the user backs out of the submit dialog; refreshNetData checks it and drops the
	 * reply. reqService clears it before each request.
	 */
	private boolean mCancelLogin = false;

	private String selStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.y_activity_buying_pattern);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("购买渠道");

		sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		edit = sp.edit();

		InitDialog();

		initView();
	}

	/**
	 * Pressing back while the dialog is shown cancels it; returning false leaves the key event for
	 * the dialog's own handling as well.
	 */
	private void InitDialog() {
		mLdDialog = new LoadingDialog(this);
		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dialog.cancel();
				}
				return false;
			}
		});
	}

	private void initView() {

		gridview = (GridView) findViewById(R.id.gv);
		mAdapter = new MAdapter();
		gridview.setAdapter(mAdapter);

		iv_info_fifth = (ImageView) findViewById(R.id.iv_info_fifth);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cancle = (Button) findViewById(R.id.buyway_btn_cancle);
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(Y_BuyingPatternActivity.this,
						Y_MyHabbitActivity.class));
				finish();
				finish();
			}
		});
		sure = (Button) findViewById(R.id.buyway_btn_sure);

		// This second dialog replaces the one made in InitDialog and is the one reqService and
		// toService show. Its back handler also calls MainService.setStop and sets mCancelLogin.
		mLdDialog = new LoadingDialog(this);
		mLdDialog.setMessage("正在提交...");
		mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dialog.cancel();
					MainService.setStop();
					mCancelLogin = true;
				}
				return false;
			}
		});

		// The extra defaults to 1, so any caller that omits it gets the submit-to-server mode.
		int flag = getIntent().getIntExtra("params1", 1);
		// Mode 9 hides the cancel button and iv_info_fifth and skips the network entirely.
		if (flag == 9) {
			iv_info_fifth.setVisibility(View.GONE);
			cancle.setVisibility(View.GONE);
			sure.setText("确定");
			sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// GVariables receives the positions string from getselStr, while the result
					// extra carries the names string in selStr, e.g. "0,2" versus the names at
					// buyNameArr[0] and buyNameArr[2].
					GVariables.getInstance().setBuyingPatter(getselStr());
					Bundle bundle = new Bundle();
					bundle.putString("value", selStr);
					Intent mIntent = new Intent();
					mIntent.putExtras(bundle);
					// Result code 4 with extra "value" is what the caller reads in
					// onActivityResult.
					setResult(4, mIntent);
					finish();
				}
			});
		} else {
			sure.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// The buying pattern must be stored before reqService runs, because
					// getRequestParams reads "Buyway" back from GVariables.
					GVariables.getInstance().setBuyingPatter(getselStr());
					reqService();
				}
			});
		}

	}
	/**
	 * Joins the selected positions in click order and trims the trailing comma, e.g. buyArr [2, 0]
	 * gives "2,0"; an empty selection gives "". The local selStr shadows the field of the same
	 * name.
	 */
	private String getselStr() {

		String selStr = "";
		for (int i = 0; i < Constant.buyArr.size(); i++) {
			selStr += Constant.buyArr.get(i) + ",";
		}
		if (selStr.length() > 0) {
			selStr = selStr.substring(0, selStr.length() - 1);
		}
		return selStr;
	}

	/**
	 * Gson turns the map into one JSON object; HashMap gives no key order, which JSON readers
	 * ignore. Empty strings are sent for fields that this flow does not collect.
	 */
	private String getRequestParams() {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("LoginName", GVariables.getInstance().getOpenid());
		params.put("Mobile", "");
		params.put("Email", "");
		params.put("LoginPwd", "");
		params.put("NickName", GVariables.getInstance().getNickName());

		params.put("VerifyCode", "");
		params.put("UserType", 1);
		params.put("RegType", GVariables.getInstance().getReqType());
		params.put("Gender", GVariables.getInstance().getGender());

		params.put("Birthdate", GVariables.getInstance().getBirthDay());
		params.put("Buyway", GVariables.getInstance().getBuyingPatter());// 购买渠道
		params.put("LikeCategory", GVariables.getInstance().getHabbit()); // 喜欢类别
		params.put("IsSaveThirdPartyInfo", 1);

		params.put("IsCheckAccountInfo", 1);

		params.put("CorpID", "");
		params.put("InfoCollectionType", 4); // 信息收集类型

		params.put("InfoCollectionChannel", 5); // 信息收集渠道

		params.put("InfoCollectionOS", 3); // 终端操作系统类型

		params.put("InfoCollectionClientNo", "1"); // 终端编号


		params.put("AppID", "5");
		params.put("SessionID", GVariables.getInstance().SessionId);
		return gson.toJson(params);
	}

	/**
	 * One tile per entry in Constant.buyArr_noSelected, and getItem returns only the position.
	 * Position p indexes buyArr_selected, buyArr_noSelected and buyNameArr, so the three arrays
	 * must be equally long.
	 */
	private class MAdapter extends BaseAdapter {

		class ViewHolder {
			public ImageView imageview;
		}

		@Override
		public int getCount() {
			return Constant.buyArr_noSelected.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int p, View convertView, ViewGroup parentView) {
			final View result;
			ViewHolder holder = null;
			// Reuses a recycled tile and its cached ImageView, so the background and listener
			// below must be set on every call, not only on inflation.
			if (convertView != null) {
				result = convertView;
				holder = (ViewHolder) result.getTag();
			} else {
				holder = new ViewHolder();
				result = LayoutInflater.from(Y_BuyingPatternActivity.this)
						.inflate(R.layout.item_grid, null);
				holder.imageview = (ImageView) result
						.findViewById(R.id.imageview);
				result.setTag(holder);
			}

			// p is autoboxed to Integer, so contains matches the stored positions rather than list
			// indexes.
			if (Constant.buyArr.contains(p)) {
				holder.imageview
						.setBackgroundResource(Constant.buyArr_selected[p]);
			} else {
				holder.imageview
						.setBackgroundResource(Constant.buyArr_noSelected[p]);
			}
			// toggles the item, at most 3 selected, and rebuilds the name list
			holder.imageview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Constant.buyArr.contains(p)) {
						// The limit is checked before adding, so a fourth tile is refused with a
						// toast and nothing changes; deselecting is always allowed.
						if (Constant.buyArr.size() >= 3) {
							Toast.makeText(Y_BuyingPatternActivity.this, "最多只能选择3项",
									Toast.LENGTH_SHORT).show();
							return;
						}
						Constant.buyArr.add(p);
						v.setBackgroundResource(Constant.buyArr_selected[p]);
					} else {
						// Boxing p forces List.remove(Object); remove(p) with a bare int would
						// remove by index instead, dropping the wrong entry or throwing.
						Constant.buyArr.remove(new Integer(p));
						v.setBackgroundResource(Constant.buyArr_noSelected[p]);
					}
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < Constant.buyArr.size(); i++) {
						sb.append(Constant.buyNameArr[Constant.buyArr.get(i)]
								+ ",");
					}
					selStr = sb.toString();
					if (selStr.length() > 0) {
						selStr = selStr.substring(0, selStr.length() - 1);
					}
				}
			});
			return result;
		}

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what 0 only closes the dialog; what 1 carries the response body as a string in
			// msg.obj.
			switch (msg.what) {
			case 0:
				mLdDialog.dismiss();
				break;
			case 1:
				mLdDialog.dismiss();
				Log.i("DD========>", "已接收到返回值" + msg.obj.toString());
				try {
					// Any failure in parsing or handling the body, not only bad JSON, ends in the
					// parse_failed toast.
					refreshNetData(new JSONObject(msg.obj.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Y_BuyingPatternActivity.this,
							R.string.parse_failed, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	/**
	 * Sends the JSON body with content type application/json. A 200 reply is passed to mHandler as
	 * message 1. Other success codes show a toast and keep the screen open, while a transport
	 * failure shows a toast and finishes the activity.
	 */
	private void reqService() {

		mCancelLogin = false;
		mLdDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://service.example:8080/PowerService.svc/pwr/RegisterUser";
		
		Log.i("DD=======>", url);
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(getRequestParams(),
					HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The charset is set explicitly so the Chinese nickname and category text travel as UTF-8.
		entity.setContentEncoding(HTTP.UTF_8);
		entity.setContentType("application/json");  

		client.post(Y_BuyingPatternActivity.this, url, entity, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mLdDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						"服务器访问失败", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onSuccess(int paramInt, Header[] headers,
					byte[] responseBody) {
				if (paramInt == 200) {
					mLdDialog.dismiss();
					String returnStr = new String(responseBody);
					Log.i("DD===============>", "==QQBind==return===========" + returnStr);
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.obj = returnStr;

					mHandler.sendMessage(msg);
				} else {
					mLdDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							"服务器访问失败", Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	/**
	 * Sends the profile as form parameters rather than JSON, with its own field names. The
	 * response goes through the same handler path and refreshNetData as in reqService.
	 */
	protected void toService() {
		mLdDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://service.example:8080//Handler/User.ashx?action=PerInfomation";

		RequestParams params = new RequestParams();
		params.put("BindType", "0");
		params.put("qqKey", GVariables.getInstance().getOpenid());
		params.put("gender", GVariables.getInstance().getGender());
		params.put("phoneNumber", GVariables.getInstance().getPhoneNumber());

		params.put("city", GVariables.getInstance().getCity());
		params.put("birthday", GVariables.getInstance().getBirthDay());
		params.put("nickName", GVariables.getInstance().getNickName());

		params.put("likeCategory", GVariables.getInstance().getHabbit());
		params.put("buyWay", GVariables.getInstance().getBuyingPatter());
		Log.i("DD=======>", url + "&&&&" + params.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mLdDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						"服务器访问失败", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onSuccess(int paramInt, Header[] headers,
					byte[] responseBody) {
				if (paramInt == 200) {
					mLdDialog.dismiss();
					String returnStr = new String(responseBody);
					Log.i("DD===============>", "==QQBind==return===========" + returnStr);
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.obj = returnStr;

					mHandler.sendMessage(msg);
				} else {
					mLdDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							"服务器访问失败", Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	/**
	 * Only the first argument is read. On State 1 the user is sent to LogoActivity and this screen
	 * closes; State 2 reports failure and the user stays; any other value reports a parse error.
	 */
	protected void refreshNetData(JSONObject... param) {
		if (!mCancelLogin) {
			JSONObject jsonObj = param[0];
			if (jsonObj != null) {
				Log.i("BuyingPatternActivity>>>>>>result", "result>>>>>>"
						+ jsonObj.toString());
				try {

					// getInt throws JSONException when "State" is missing or not numeric, which
					// leads to the catch below.
					switch (jsonObj.getInt("State")) {
					case 1:
						
 						Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(Y_BuyingPatternActivity.this, LogoActivity.class));
						finish();
						break;

					case 2:
						Toast.makeText(this, "提交失败", Toast.LENGTH_LONG).show();
						break;

					default:
						Toast.makeText(this, R.string.parse_failed,
								Toast.LENGTH_LONG).show();
						break;
					}
				} catch (JSONException e) {
					Config.log(1, ", refreshNetData json: "
							+ e.toString());
					Toast.makeText(Y_BuyingPatternActivity.this, R.string.parse_failed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
