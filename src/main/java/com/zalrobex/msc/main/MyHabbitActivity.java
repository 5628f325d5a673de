/*
 * Collects the user's preferred product categories from ten check boxes into one comma-joined
 * string, then either returns it to the calling screen or saves it and continues a sign-up flow.
 * Every check box listener edits the shared field strHabbit, and each confirm handler drops its
 * leading comma before storing it in GVariables and in the "myHabbit" preference. When launched
 * with the extra "params1" equal to 9, the screen acts as an editor and sends the value back with
 * result code 3. Otherwise the right-hand title view posts a RegisterUser request, and its JSON
 * reply goes through mHandler into refreshNetData, which chooses the next screen.
 */
package com.zalrobex.msc.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.launcher.LogoActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHabbitActivity extends MyBaseActivity {

	private CheckBox jiulei;
	private CheckBox huazhuangpinlei;
	private CheckBox zhongzilei;
	private CheckBox ruzhipinlei;
	private CheckBox qipeilei;
	private CheckBox kuaixiaopinlei;
	private CheckBox nongzilei;
	private CheckBox yiyaolei;
	private CheckBox dianzilei;
	private CheckBox qitalei;
	
	private Button cancle;
	private Button sure;
	private SharedPreferences sp;
	private ImageView iv_info_fourth;
	private SharedPreferences.Editor edit;
	/**
	 * Selected labels, each prefixed by a comma in the order they were clicked. For example,
	 * checking 酒类 then 种子类 gives ",酒类,种子类". It starts empty, so confirming with nothing checked
	 * stores "".
	 */
	private String strHabbit = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_habbit);
		// A provisional title; it is set again at 201 or 220 once the launch mode is known.
		initTitle(null, "我的喜好", "跳过");
		sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		edit = sp.edit();
		iv_info_fourth = (ImageView) findViewById(R.id.iv_info_fourth);
		cancle = (Button) findViewById(R.id.myHbt_btn_cancle);
		// Goes back to BirSelectActivity and closes this screen without saving. The button is
		// hidden in editor mode.
		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				startActivity(new Intent(MyHabbitActivity.this,
						BirSelectActivity.class));
				finish();
			}
		});
		sure = (Button) findViewById(R.id.myHbt_btn_sure);
		
		jiulei = (CheckBox) findViewById(R.id.myHbt_checkBox_jiulei);
        huazhuangpinlei = (CheckBox) findViewById(R.id.myHbt_checkBox_huazhuangpinlei);
        zhongzilei = (CheckBox) findViewById(R.id.myHbt_checkBox_zhongzilei);
        ruzhipinlei = (CheckBox) findViewById(R.id.myHbt_checkBox_ruzhipinlei);
        qipeilei = (CheckBox) findViewById(R.id.myHbt_checkBox_qipeilei);
        kuaixiaopinlei = (CheckBox) findViewById(R.id.myHbt_checkBox_kuaixiaopinlei);
        nongzilei = (CheckBox) findViewById(R.id.myHbt_checkBox_nongzilei);
        yiyaolei = (CheckBox) findViewById(R.id.myHbt_checkBox_yiyaolei);
        dianzilei = (CheckBox) findViewById(R.id.myHbt_checkBox_dianzi);
        qitalei = (CheckBox) findViewById(R.id.myHbt_checkBox_qitalei);
		
		// Checking appends ",label" and unchecking removes every occurrence with replaceAll.
		// Unchecking 酒类 in ",酒类,种子类" leaves ",种子类". The labels contain no regex metacharacters, so
		// replaceAll matches them literally.
		jiulei.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					strHabbit = strHabbit + ",酒类";
				} else {
					strHabbit = strHabbit.replaceAll(",酒类", "");
				}
			}
		});
		huazhuangpinlei.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					strHabbit = strHabbit + ",化妆品类";
					
				} else {
					strHabbit = strHabbit.replaceAll(",化妆品类", "");
				}
			}
		});
		zhongzilei.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					strHabbit = strHabbit + ",种子类";
				} else {
					strHabbit = strHabbit.replaceAll(",种子类", "");
				}
			}
		});
		ruzhipinlei.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					strHabbit = strHabbit + ",乳制品类";
				} else {
					strHabbit = strHabbit.replaceAll(",乳制品类", "");
				}
			}
		});
		qipeilei.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					strHabbit = strHabbit + ",汽配类";
				} else {
					strHabbit = strHabbit.replaceAll(",汽配类", "");
				}
			}
		});
		kuaixiaopinlei.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					strHabbit = strHabbit + ",快消品类";
				} else {
					strHabbit = strHabbit.replaceAll(",快消品类", "");
				}
			}
		});
		nongzilei.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					strHabbit = strHabbit + ",农资类";
				} else {
					strHabbit = strHabbit.replaceAll(",农资类", "");
				}
			}
		});
		yiyaolei.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					strHabbit = strHabbit + ",医药类";
				} else {
					strHabbit = strHabbit.replaceAll(",医药类", "");
				}
			}
		});
		dianzilei.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					strHabbit = strHabbit + ",电子类";
				} else {
					strHabbit = strHabbit.replaceAll(",电子类", "");
				}
			}
		});
		qitalei.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					strHabbit = strHabbit + ",其他类";
				} else {
					strHabbit = strHabbit.replaceAll(",其他类", "");
				}
			}
		});

		// Defaults to 1 when the extra is missing; only the value 9 selects editor mode.
		int intExtra = getIntent().getIntExtra("params1", 1);
		if (intExtra == 9) {
			iv_info_fourth.setVisibility(View.GONE);
			cancle.setVisibility(View.GONE);
			initTitle(null, "我的喜好", "");
			sure.setText("确定");
			sure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					
					// substring(Math.min(1, length)) strips the leading comma, turning ",酒类,种子类"
					// into "酒类,种子类". On an empty string min(1,0)=0, so it yields "" instead of
					// throwing.
					GVariables.getInstance().setHabbit(strHabbit.substring(Math.min(1, strHabbit.length())));
					edit.putString("myHabbit",
							strHabbit.substring(Math.min(1, strHabbit.length())));
					edit.commit();
					Bundle bundle = new Bundle();
					bundle.putString("value", strHabbit.substring(Math.min(1, strHabbit.length())));
					Intent intent = new Intent();
					intent.putExtras(bundle);
					// The caller receives result code 3 and reads the trimmed string under the key
					// "value".
					setResult(3, intent);
					finish();

				}
			});
		} else {
			initTitle(null, "我的喜好", "跳过");
			// Skipping registers the user right away with whatever GVariables already holds. The
			// current check box selection is not saved first, so LikeCategory keeps its earlier
			// value.
			tvRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reqService();
				}
			});
			sure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Saves the selection the same way as editor mode, then moves on to
					// Y_BuyingPatternActivity without any network call.
					GVariables.getInstance().setHabbit(strHabbit.substring(Math.min(1, strHabbit.length())));
					edit.putString("myHabbit",
							strHabbit.substring(Math.min(1, strHabbit.length())));
					edit.commit();

					startActivity(new Intent(MyHabbitActivity.this,
							Y_BuyingPatternActivity.class));
					finish();

				}
			});
		}

	}

	/**
	 * Opens Y_BuyingPatternActivity without finishing this activity, so this screen stays on the
	 * back stack.
	 */
	@Override
	public void onClick(View arg0) {
		
			Intent in = new Intent(this,Y_BuyingPatternActivity.class); 
			startActivity(in);
			
	}

	/**
	 * Runs the reply on the handler's looper. For what=1, msg.obj holds the response text, which
	 * is parsed into a JSONObject and passed to refreshNetData; any parse error shows the
	 * parse-failed toast. For what=0, it closes the dialog and shows the network-timeout text.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dissmissPd();
				String response = msg.obj.toString();
				Log.i("DD========>", "已接收到返回值" + response);
				JSONObject json;
				try {
					json = new JSONObject(response);
					refreshNetData(json);
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			case 0:
				mLdDialog.dismiss();
				showToast("请求超时,请检查网络");
				break;
			default:
				break;

			}
		}

	};

	
	/**
	 * Builds the RegisterUser body. The identity fields come from GVariables (openid as LoginName,
	 * nickname, gender, birthday, buy way, liked categories and session id), the credential fields
	 * are empty, and the rest are fixed flags. The map keys are the server's field names, so
	 * renaming one changes the request.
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
		params.put("Buyway", GVariables.getInstance().getBuyingPatter());
		params.put("LikeCategory", GVariables.getInstance().getHabbit());
		params.put("IsSaveThirdPartyInfo", 1);
		params.put("IsCheckAccountInfo", 1);
		params.put("CorpID", "");
		params.put("InfoCollectionType", 4);
		params.put("InfoCollectionChannel", 5);
		params.put("InfoCollectionOS", 3);
		params.put("InfoCollectionClientNo", "1");
		params.put("AppID", "5");
		params.put("SessionID", GVariables.getInstance().SessionId);
		JSONObject jsonObj = new JSONObject(params);
		return jsonObj.toString();
	}

	/**
	 * Shows a progress dialog and posts the JSON body. Only a 200 reply is forwarded to mHandler
	 * as what=1; any other status, or a failure, closes the dialog and shows a toast, and a
	 * failure also finishes the activity.
	 */
	private void reqService() {
		showPd();
		AsyncHttpClient client = new AsyncHttpClient();
		String URL = "http://service.example:8080/PowerService.svc/pwr/RegisterUser";
		// the request body carries the session id, so only the URL is logged
		Log.i("DD=======>", URL);
		StringEntity entity = null;
		try {
			entity = new StringEntity(getRequestParams(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");

		client.post(MyHabbitActivity.this, URL, entity, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] arg2) {

						// Other success codes, such as 204, are treated as a server failure.
						if (arg0 == 200) {
							mLdDialog.dismiss();
							// Decodes the body with the platform's default charset.
							String response = new String(arg2);
							Log.i("DD===============>", "==QQBind==return==========="
									+ response);
							// The response is passed through mHandler so that parsing and screen
							// changes happen in handleMessage, not in the HTTP callback.
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = response;
							mHandler.sendMessage(msg);
						} else {
							mLdDialog.dismiss();
							Toast
									.makeText(getApplicationContext(), "服务器访问失败",
											0).show();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						mLdDialog.dismiss();
						Toast.makeText(getApplicationContext(), "服务器访问失败", 0)
								.show();
						finish();
					}
				});
	}

	/**
	 * 获取接口数据,转换获得的数据
	 * 
	 * @param param
	 */
	protected void refreshNetData(JSONObject... param) {
		// Callers must pass at least one object; only the first is read.
		JSONObject jsonObj = param[0];
		if (jsonObj == null) {
			showToast(R.string.connect_failed);
		} else {
			Log.i("BuyingPatternActivity>>>>>>result", "result>>>>>>"+jsonObj.toString());
			try {
				// Throws a JSONException when "State" is missing or not numeric, which the catch
				// at 386 turns into the parse-failed toast.
				int state = jsonObj.getInt("State");

				// State 1 means registration succeeded: the app restarts at LogoActivity and this
				// screen closes. State 2 shows a submit-failed toast, and any other value is
				// treated as a parse failure.
				switch (state) {
				case 1:
					startActivity(new Intent(this, LogoActivity.class));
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
				Config.log(1, ", refreshNetData json: "
						+ e.toString());
				showToast(R.string.parse_failed);
			}
		}
	}
	
	/**
	 * Intentionally empty; all views are bound in onCreate.
	 */
	@Override
	protected void initView() {
		
	}

}
