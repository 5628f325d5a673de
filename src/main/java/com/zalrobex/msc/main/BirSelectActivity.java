/*
 * Lets the user pick a birthday in a date dialog, shows it as year, month and day, and saves it to
 * shared preferences and to the GVariables singleton. The "params1" extra chooses between two
 * modes. With 9, the confirm button returns the date to the calling activity. Otherwise the screen
 * is a step in a sequence: back opens SelectSexActivity and next opens Y_MyHabbitActivity. In that
 * mode the title's right action posts a registration request; the reply passes through mHandler
 * into refreshNetData, which opens LogoActivity when State is 1.
 */
package com.zalrobex.msc.main;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.launcher.LogoActivity;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择生日
 */
public class BirSelectActivity extends MyBaseActivity {

	private Button btnLast;
	private Button btnNext;
	private LinearLayout datepick;
	/**
	 * Taken once in onCreate and reused by the date callback for every save.
	 */
	private SharedPreferences.Editor edit;
	private SharedPreferences sp;
	/**
	 * Show the picked year, month and day; the next buttons read tv1's text length to tell whether
	 * a date has been chosen.
	 */
	private TextView tv1, tv2, tv3;
	/**
	 * Set only by the date callback, as year-month-day with no zero padding (for example
	 * 1990-3-7), and returned to the caller in mode 9.
	 */
	private String time;
	private ImageView iv_info_third;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bir_select);
		// The date callback writes the key "myBirthDay" into this private file.
		sp = getSharedPreferences("preferences", MODE_PRIVATE);
		edit = sp.edit();

		tv1 = (TextView) findViewById(R.id.bir_year);
		tv2 = (TextView) findViewById(R.id.bir_month);
		tv3 = (TextView) findViewById(R.id.bir_day);
		btnLast = (Button) findViewById(R.id.bir_slct_last);
		iv_info_third =  (ImageView) findViewById(R.id.iv_info_third);
		btnLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(BirSelectActivity.this,
						SelectSexActivity.class));
				finish();
			}
		});
		btnNext = (Button) findViewById(R.id.bir_slct_next);
		datepick = (LinearLayout) findViewById(R.id.bir_datepick);
		datepick.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				showDatePickerDialog(BirSelectActivity.this, tv1, tv2, tv3);
			}
		});
		// params1 defaults to 1 when the extra is absent, so only an explicit 9 selects the
		// return-a-result mode.
		if(getIntent().getIntExtra("params1",1)==9){
			iv_info_third.setVisibility(View.GONE);
			initTitle(null, "填写生日", "");
			btnLast.setVisibility(View.GONE);
			btnNext.setText("确定");
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A picked date puts a four-digit year here, so fewer than two characters
					// means no date yet.
					if (tv1.getText().toString().length() < 2) {
						showToast("还未选择生日");
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("value", time);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						// The caller receives result code 2, with the date under the key "value".
						setResult(2, intent);
						finish();
					}
				}
			});
		}else{
			initTitle(null, "填写生日", "跳过");
			tvRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Skipping registers the user with whatever GVariables holds now, including a
					// birthday only if one was already picked.
					reqService();
				}
			});
			btnNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tv1.getText().toString().length() < 2) {
						showToast("还未选择生日");
					} else {
						startActivity(new Intent(BirSelectActivity.this,
								Y_MyHabbitActivity.class));
						finish();
					}
				}
			});
		}


	}

	/**
	 * Builds the registration JSON body: user fields come from the GVariables singleton and the
	 * rest are fixed codes and empty strings sent as they are.
	 */
	private String getRequestParams() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("LoginName", GVariables.getInstance().getOpenid());
		map.put("Mobile", "");
		map.put("Email", "");
		map.put("LoginPwd", "");
		map.put("NickName", GVariables.getInstance().getNickName());
		map.put("VerifyCode", "");
		map.put("UserType", 1);
		map.put("RegType", GVariables.getInstance().getReqType());
		map.put("Gender", GVariables.getInstance().getGender());
		map.put("Birthdate", GVariables.getInstance().getBirthDay());
		map.put("Buyway", GVariables.getInstance().getBuyingPatter());
		map.put("LikeCategory", GVariables.getInstance().getHabbit());
		map.put("IsSaveThirdPartyInfo", 1);
		map.put("IsCheckAccountInfo", 1);
		map.put("CorpID", "");
		map.put("InfoCollectionType", 4);
		map.put("InfoCollectionChannel", 5);
		map.put("InfoCollectionOS", 3);
		map.put("InfoCollectionClientNo", "1");
		map.put("AppID", "5");
		map.put("SessionID", GVariables.getInstance().SessionId);
		JSONObject jsonObj = new JSONObject(map);
		return jsonObj.toString();
	}

	@SuppressWarnings("deprecation")
	private void reqService() {
		// Each branch of the response handler below closes this progress dialog.
		showPd();

		AsyncHttpClient client = new AsyncHttpClient();
		String URI = "http://api.example:8080/PowerService.svc/pwr/RegisterUser";
		Log.i("DD=======>", URI + "&&&&" + getRequestParams());

		StringEntity entity = null;
		try {
			// The parameters are built a second time, with the same values, since they are read
			// again from the singleton.
			entity = new StringEntity(getRequestParams(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 设置呢容为utf-8的json字符串
		// 设置head
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		client.post(this, URI, entity, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] arg2) {
						// Only status 200 passes the body on; any other success status is reported
						// as a server failure.
						if (statusCode == 200) {
							mLdDialog.dismiss();
							// Decoded with the platform's default charset.
							String result = new String(arg2);
							Log.i("DD===============>", "==QQBind==return==========="
									+ result);
							// Hands the body string to mHandler as what=1, so parsing and
							// navigation run in handleMessage.
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = result;
							mHandler.sendMessage(msg);
						} else {
							dissmissPd();
							Toast.makeText(getApplicationContext(),
									"服务器访问失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// A failed request also closes this activity after the toast.
						mLdDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								"服务器访问失败", Toast.LENGTH_SHORT).show();
							finish();
					}
				});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 0:
				mLdDialog.dismiss();
				showToast("请求超时,请检查网络");
				break;

			case 1:
				dissmissPd();
				Log.i("DD========>", "已接收到返回值"   + msg.obj.toString());
				try {
					// A body that is not valid JSON throws here and shows the parse_failed toast
					// instead.
					refreshNetData(new JSONObject(msg.obj.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			}
		}
	};

	/**
	 * Only the first argument is read. A null shows connect_failed. State 1 opens LogoActivity and
	 * finishes, State 2 shows a submit-failed toast, and any other State, or a missing key, shows
	 * parse_failed.
	 */
	protected void refreshNetData(JSONObject... param) {
		JSONObject result = param[0];
		if (null == result) {
			showToast(R.string.connect_failed);
		} else {
			Log.i("BuyingPatternActivity>>>>>>result", "result>>>>>>" + result.toString());
			try {
				switch (result.getInt("State")) {

				case 1:
					startActivity(new Intent(this,LogoActivity.class));
					finish();
					break;

				case 2:
					showToast("提交失败");
					break;

				default:
					showToast(R.string.parse_failed);
					break;
				}
			} catch (JSONException e) {
				Config.log(1, ", refreshNetData json: " + e.toString());
				showToast(R.string.parse_failed);
			}
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	public void onClick(View v) {
		// Leads to MyHabbitActivity, not the Y_MyHabbitActivity that the next button opens.
		startActivity(new Intent(this, MyHabbitActivity.class));
		finish();
	}

	public void showDatePickerDialog(Context _context, final TextView v1,
			final TextView v2, final TextView v3) {
		// 当前日期
		Calendar c = Calendar.getInstance();
		// The dialog opens on today's date.
		new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Only a date after today (result 2) is refused, so today itself is accepted as a
				// birthday.
				if(isEarlierThanCurrentDate(year, monthOfYear, dayOfMonth)==2){
					showToast("生日必须比现在早");
				}else{
					v1.setText(year + "");
					// DatePicker months run from 0 to 11, so March arrives as 2 and is shown as
					// "3".
					v2.setText((monthOfYear + 1) + "");
					v3.setText(dayOfMonth + "");
					time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					GVariables.getInstance().setBirthDay(time);
					edit.putString("myBirthDay", time);
					edit.commit();
				}

			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
				.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Compares the given date with today at day precision and returns 0 if it is earlier, 1 if it
	 * is the same day and 2 if it is later; for example, picking tomorrow gives 2 and picking
	 * today gives 1.
	 */
	private int isEarlierThanCurrentDate(int year, int monthOfYear, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTimeInMillis(System.currentTimeMillis());
		Calendar cNow = Calendar.getInstance();
		// Clearing zeroes the hour, minute, second and millisecond, so the comparison uses only
		// year, month and day.
		cNow.clear();
		cNow.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		Calendar cInput = Calendar.getInstance();
		cInput.clear();
		cInput.set(year, monthOfYear, dayOfMonth);

		int result = 1;
		if (cInput.getTimeInMillis() < cNow.getTimeInMillis()) {
			result = 0;
		} else if (cNow.getTimeInMillis() == cInput.getTimeInMillis()) {
			result = 1;
		} else {
			result = 2;
		}
		return result;
	}

}
