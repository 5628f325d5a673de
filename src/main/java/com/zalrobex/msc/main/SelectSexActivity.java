/*
 * Lets the user pick a gender from two radio buttons and stores the choice in three places: shared
 * preferences under "myGender", the global singleton, and the gender field. When the launching
 * intent carries "params1" equal to 9, the screen preselects the current global gender and returns
 * the pick to the caller as result code 1 under "value". Otherwise the button moves on to the
 * birthday screen. The title's right-hand action posts a registration JSON built from singleton
 * values. Its response travels through mHandler to refreshNetData, which opens LogoActivity when
 * State is 1.
 */
package com.zalrobex.msc.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class SelectSexActivity extends MyBaseActivity {
	private RadioGroup radioGrop;
	private RadioButton radiobtn1,radiobtn2;
	private Button nextBtn;
	private ImageView iv_info_second;
	private SharedPreferences sp;
	/**
	 * Starts at 1, matching the preference written in onCreate, so a screen left untouched counts
	 * as gender 1.
	 */
	private int gender=1;
	private int sorce;
	private SharedPreferences.Editor edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_sex);
		initTitle(null, "选择性别", "跳过");
		tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reqService();
			}
		});
		sp=getSharedPreferences("preferences", MODE_PRIVATE);
		edit=sp.edit();
		nextBtn = (Button) findViewById(R.id.slctsex_next);
		radioGrop = (RadioGroup) findViewById(R.id.radioGroup1);
		radiobtn1 = (RadioButton) findViewById(R.id.radio0);
		radiobtn2 = (RadioButton) findViewById(R.id.radio1);
		
		iv_info_second=(ImageView) findViewById(R.id.iv_info_second);
		// Seeds "myGender" before any selection so the key exists even if the user never touches
		// the radio group; commit writes synchronously.
		edit.putInt("myGender", 1);
		edit.commit();

		// The listener is attached before the mode-9 preselection below, so those setChecked calls
		// also run it and rewrite preferences, the singleton and the field with the current global
		// gender.
		radioGrop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Only the second button maps to 2; any other checked id, the first button
				// included, maps to 1.
				if (arg1 == radiobtn2.getId()) {
					GVariables.getInstance().setGender(2);
					edit.putInt("myGender", 2);
					gender=2;
					edit.commit();
				} else {
					GVariables.getInstance().setGender(1);
					edit.putInt("myGender", 1);
					gender=1;
					edit.commit();		
				}
			}
		});
		// A missing extra defaults to 1, and only the value 9 selects the return-a-result mode.
		int flag=getIntent().getIntExtra("params1", 1);
		if(flag==9){
			Log.i("SelectSexActivity", "gender>>>>"+GVariables.getInstance().getGender());
			// A global gender of 1 checks the first button, and any other value checks the second.
			if(GVariables.getInstance().getGender()==1){
				radiobtn1.setChecked(true);
				radiobtn2.setChecked(false);
			}else{
				radiobtn1.setChecked(false);
				radiobtn2.setChecked(true);
			}
			initTitle(null, "选择性别", "");
			iv_info_second.setVisibility(View.GONE);
			nextBtn.setText("确定");
			nextBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Bundle bundle=new Bundle();
					// The caller receives the field value, which the radio listener keeps in step
					// with the checked button.
					bundle.putInt("value",gender);
					Intent intent=new Intent();
					intent.putExtras(bundle);
					setResult(1, intent);
					finish();
				}
			});
		}else{
			nextBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Finishing first removes this screen from the back stack, so backing out of
					// the birthday screen does not land here again.
					finish();
					startActivity(new Intent(SelectSexActivity.this,BirSelectActivity.class));
				}
			});
		}
	}
	
	/*
	 * 组建注册请求的JSON参数
	 */
	private String getRequestParams() {
		// Built fresh at request time, so it sends whatever the singleton holds when the skip
		// action is tapped. Contact, password, verify code and CorpID go as empty strings, and the
		// collection fields are fixed numbers.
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
		// JSONObject serializes the map, so key order in the output follows HashMap iteration
		// rather than the order of the puts.
		JSONObject jsonObj = new JSONObject(params);
		return jsonObj.toString();
	}
	
	/*
	 * 服务器请求方法，访问时需要传递固定参数，序列化JSOBJECT
	 */
	private void reqService() {
		// The progress dialog opened here is closed in each HTTP callback branch.
		showPd();
		// 直接上传的参数，需要组织成一个JsonObject对象,并转换成string类型的json字符串
		// 使用AsyncHttpClient上传
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example:8080/PowerService.svc/pwr/RegisterUser";
		Log.i("DD=======>", url);
		StringEntity entity = null;
		try {
			entity = new StringEntity(
					getRequestParams(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		client.post(this, url, entity, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// 服务器连接异常
						mLdDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								"服务器访问失败", Toast.LENGTH_SHORT).show();
						// A connection failure closes the activity after the toast, so the user
						// leaves the screen instead of retrying.
						finish();
					}
					
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Only status 200 forwards the body; any other status reaching onSuccess
						// shows a toast and keeps the screen open.
						if (arg0 == 200) {
							mLdDialog.dismiss();
							// Decodes the body with the platform default charset.
							String response = new String(arg2);
							Log.i("DD===============>", "==QQBind==return==========="
									+ response);
							// 在handler中处理UI的交互动作
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = response;
							mHandler.sendMessage(msg);
						} else {
							mLdDialog.dismiss();
							Toast.makeText(getApplicationContext(), "服务器访问失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/*
	 * 处理返回结果
	 */
	protected void refreshNetData(final JSONObject... param) {
		final JSONObject jsonObj = param[0];
		if (jsonObj == null ) {
			showToast(R.string.connect_failed);
		} else {
			Log.i("BuyingPatternActivity>>>>>>result", "result>>>>>>"+jsonObj.toString());
			try {
				// With State 1, LogoActivity opens and this screen closes; State 2 shows a submit
				// failure. Any other State shows the parse-failure string, as does a missing
				// "State", which throws into the catch.
				int state = jsonObj.getInt("State");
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
	
	/*
	 * UI操作都需要在此方法中调用
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mLdDialog.dismiss();
				showToast("请求超时,请检查网络");
				break;
			case 1:
				dissmissPd();
				Log.i("DD========>", "已接收到返回值" + msg.obj.toString());
				try {
					// Text that is not a JSON object throws here and is reported as a parse
					// failure, the same as a bad State.
					refreshNetData(new JSONObject(msg.obj.toString()));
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
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void initView() {
		
	}

}
