/*
 * Asks for a nickname, checks that its trimmed length is between 4 and 20, then asks the
 * CheckNickName service whether it is accepted. The HTTP callback forwards a 200 body to mHandler
 * as what=1 and a failure as what=0. handleMessage closes the progress dialog and passes the
 * parsed JSON to refreshNetData. Only State 1 stores the name in GVariables and the "myNickName"
 * preference and moves on to SelectSexActivity.
 */
package com.zalrobex.msc.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.kankanba.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NickNameActivity extends MyBaseActivity {

	private EditText nickName;
	private Button nNameBtn;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;

	Gson gson = new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick_name);
		initTitle(null, "我的昵称", null);
		sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		edit = sp.edit();
		
		nickName = (EditText) findViewById(R.id.nickName_edt);
		nNameBtn = (Button) findViewById(R.id.nickName_next_btn);
		nNameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Counts UTF-16 chars of the trimmed text, so "  ab  " (length 2) is rejected,
				// while a four-character Chinese name passes.
				if(nickName.getText().toString().trim().length()<4||nickName.getText().toString().trim().length()>20){
					String msg = "请输入4至20长度的昵称";
					String title = "提示";
					String bt = "确定";
					new AlertDialog.Builder(NickNameActivity.this).setTitle(title)
					.setMessage(msg).setCancelable(true).setPositiveButton(bt, new DialogInterface.OnClickListener() {
						
						// Intentionally empty; the positive button only closes the dialog.
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
						}
					}).create().show();
				}else {
					
					checkName();
				}
			}
		});
	}
	
	/**
	 * Produces {"NickName": trimmed text}, reading the field each time it is called.
	 */
	private String getRequestParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("NickName", nickName.getText().toString().trim());
		return gson.toJson(params);

	}
	
	private void checkName() {
		showPd();
		AsyncHttpClient client = new AsyncHttpClient();
		String URL = "http://service.example:8080/PowerService.svc/pwr/CheckNickName";
		Log.i("DD=======>", URL + "&&&&" + getRequestParams());
		StringEntity entity = null;
		try {
			entity = new StringEntity(getRequestParams(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");

		client.post(NickNameActivity.this, URL, entity, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] arg2) {

						// A non-200 reply closes the dialog here and sends nothing to mHandler.
						if (arg0 == 200) {
							String response = new String(arg2);
							Log.i("DD===============>", "==weixinBind==return==========="
									+ response);
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = response;
							mHandler.sendMessage(msg);
						} else {
							dissmissPd();
							Toast
									.makeText(getApplicationContext(), "注册失败",
											0).show();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// Every failure, not only a timeout, reaches the handler as what=0 and
						// shows the timeout text.
						mHandler.sendEmptyMessage(0);
					}
				});
	}
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Dismisses first, so every message, including an unknown what, closes the progress
			// dialog.
			dissmissPd();
			switch (msg.what) {
			case 1:
				String response = msg.obj.toString();
				Log.i("DD========>", "已接收到返回值" + response);
				JSONObject json;
				try {
					json = new JSONObject(response.toString());
					refreshNetData(json);
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			case 0:
				showToast("请求超时,请检查网络");
				break;
			default:
				break;

			}
		}

	};
	protected void refreshNetData(JSONObject... param) {
		// Only the first argument is read; at least one must be passed.
		JSONObject jsonObj = param[0];
		if (jsonObj == null) {
			showToast(R.string.connect_failed);
		} else {
			Log.i("BuyingPatternActivity>>>>>>result", "result>>>>>>"+jsonObj.toString());
			try {
				int state = jsonObj.getInt("State");
				switch (state) {
				case 1:
					// The name is written to both GVariables and SharedPreferences, and commit()
					// writes synchronously before the next screen starts.
					GVariables.getInstance().setNickName(nickName.getText().toString().trim());
					edit.putString("myNickName",nickName.getText().toString().trim());
					edit.commit();
					
					startActivity(new Intent(this, SelectSexActivity.class));
					finish();
					break;
				case 2:
					// State 2 shows the server's "Msg" field; optString gives "" when it is
					// absent.
					Toast.makeText(this, "异常："+jsonObj.optString("Msg"), Toast.LENGTH_LONG).show();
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
	 * Intentionally empty; the next button uses its own listener.
	 */
	@Override
	public void onClick(View arg0) {
		
	}


	/**
	 * Intentionally empty; views are bound in onCreate.
	 */
	@Override
	protected void initView() {
		
	}

	

}
