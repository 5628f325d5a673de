/*
 * Lets the user pick up to three hobbies from a grid, keeping the picked grid positions in the
 * shared list Constant.hobbyArr and drawing each cell from Constant's selected or unselected image
 * arrays. The params1 extra picks the mode: 9 makes an edit screen that saves the choice to
 * GVariables and returns the hobby names to the caller; any other value makes a registration step.
 * In that step the confirm button moves on to Y_BuyingPatternActivity, and the skip text posts the
 * registration fields held in GVariables to the server. The reply goes through mHandler to
 * refreshNetData, which opens LogoActivity when State is 1.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Y_MyHabbitActivity extends Activity {

	private GridView gridview;
	private Adapter adapter;
	private ImageView iv_back,iv_info_fourth;
	private Button cancle,sure;
	private TextView tv_title,tv_right_text;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/**
	 * Shown by reqService and dismissed on each of its reply paths; InitDialog must create it
	 * before any request.
	 */
	protected LoadingDialog mLdDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.y_activity_my_habbit);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("喜好");
		InitDialog();
		initView();
	}
	
	private void InitDialog(){
		this.mLdDialog = new LoadingDialog(this);
		// Releasing the back key cancels the dialog; returning false still lets the default key
		// handling run.
		this.mLdDialog.setOnKeyListener (new  DialogInterface.OnKeyListener  () {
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
		adapter = new Adapter();
		gridview.setAdapter(adapter);
		sp = getSharedPreferences("preferences",Context.MODE_PRIVATE);
		edit = sp.edit();
		iv_info_fourth = (ImageView) findViewById(R.id.iv_info_fourth);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Y_MyHabbitActivity.this.finish();
			}
		});
		cancle = (Button) findViewById(R.id.myHbt_btn_cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Y_MyHabbitActivity.this,BirSelectActivity.class));
				Y_MyHabbitActivity.this.finish();
			}
		});
		sure = (Button) findViewById(R.id.myHbt_btn_sure);
		
		// Defaults to 1 when the extra is absent, so only an explicit 9 selects the edit mode.
		int tag = getIntent().getIntExtra("params1", 1);
		if (tag == 9) {
			iv_info_fourth.setVisibility(View.GONE);
			cancle.setVisibility(View.GONE);
			sure.setText("确定");
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// GVariables gets comma-joined positions while the caller gets names: for taps
					// on positions 2 then 0, the stored habbit is "2,0" and value is
					// hobbyNameArr[2] + "," + hobbyNameArr[0].
					GVariables.getInstance().setHabbit(getselStr());
					updateSelStr();
					//回传值
					Bundle bundle = new Bundle();
					bundle.putString("value", selStr);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					// The caller receives result code 3, not RESULT_OK, together with the value
					// extra.
					setResult(3, intent);
					Y_MyHabbitActivity.this.finish();
					
				}
			});
			
		}else {
			
			tv_right_text = (TextView) findViewById(R.id.tv_right_text);
			tv_right_text.setText("跳过");
			tv_right_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Skipping posts the registration at once, so LikeCategory carries whatever
					// hobby value GVariables already holds.
					reqService();
				}
			});
			
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Only the position string is saved here before moving on to the buying
					// pattern screen.
					GVariables.getInstance().setHabbit(getselStr());
					startActivity(new Intent(Y_MyHabbitActivity.this,Y_BuyingPatternActivity.class));
					Y_MyHabbitActivity.this.finish();
					
				}
			});
		}
	}
	
	/** 把选中的爱好名称用逗号连起来，存入 selStr */
	private void updateSelStr() {
		// Names follow hobbyArr's order, which is tap order; the trailing comma is trimmed only
		// when something was appended, so an empty selection leaves selStr empty.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < Constant.hobbyArr.size(); i++) {
			sb.append(Constant.hobbyNameArr[Constant.hobbyArr.get(i)] + ",");
		}
		selStr = sb.toString();
		if(selStr.length() > 0) {
			selStr = selStr.substring(0, selStr.length() - 1);
		}
	}
	
	private String getselStr() {
		// Same joining as updateSelStr but over the raw positions, e.g. [5,1] gives "5,1" and no
		// selection gives an empty string.
		String s = "";
		for (int i = 0; i < Constant.hobbyArr.size(); i++) {
			s += Constant.hobbyArr.get(i) + ",";
		}
		if(s.length() > 0) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mLdDialog.dismiss();
				Toast.makeText(Y_MyHabbitActivity.this, "请求超时,请检查网络", Toast.LENGTH_LONG).show();
				break;
			case 1:
				mLdDialog.dismiss();
				// Message 1 carries the raw reply text from reqService; a body that is not a JSON
				// object ends in the parse-failed toast.
				Log.i("DD========>", "已接收到返回值"+  msg.obj.toString());
				//解析数据处理
				try {
					refreshNetData(new JSONObject(msg.obj.toString()));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Y_MyHabbitActivity.this, R.string.parse_failed, Toast.LENGTH_LONG).show();
				}
				
				
				break;
			}
		}
	};
	
	private String strHabbit = "";
	private String selStr = "";
	
	/**
	 * Assembles the full registration body from values held in GVariables (nick name, reg type,
	 * gender, birth date, buying pattern, hobbies) with the openid as login name.
	 */
	private String getRequestParams(){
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
	 * Posts the registration JSON asynchronously: a transport failure toasts and closes this
	 * screen, a non-200 success only toasts, and a 200 body goes to mHandler as message 1.
	 */
	private void reqService() {
		mLdDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://service.example:8080/PowerService.svc/pwr/RegisterUser";
		Log.i("DD=======>", url);
		StringEntity entity = null;
		try {
			entity = new StringEntity(getRequestParams(), "UTF-8");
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
						mLdDialog.dismiss();
						Toast.makeText(getApplicationContext(), "服务器访问失败", Toast.LENGTH_SHORT).show();
						Y_MyHabbitActivity.this.finish();
					}

					@Override
					public void onSuccess(int statusCode, 
							Header[] headers, byte[] responseBody) {
						if (statusCode == 200) {
							mLdDialog.dismiss();
							String response = new String(responseBody);
							Log.i("DD===============>", "==QQBind==return==========="
									+ response);
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = response;
							mHandler.sendMessage(msg);
						} else {
							mLdDialog.dismiss();
							Toast.makeText(getApplicationContext(), "服务器访问失败", Toast.LENGTH_SHORT).show();
						}
					}
				});	
	
	}


	protected void refreshNetData(JSONObject... args) {
		JSONObject jsonObj = args[0];
		if (jsonObj == null) {
			Toast.makeText(this, R.string.connect_failed, Toast.LENGTH_LONG).show();
			return;
		}else{
			Log.i("hobbyingPatternActivity>>>>>>result", "result>>>>>>" + jsonObj.toString());
			try {
				// State 1 opens LogoActivity and closes this screen, 2 shows a submit-failed toast
				// and any other value the parse-failed toast; a missing or non-integer State
				// throws JSONException, which is logged through Config.log and gets the same
				// parse-failed toast.
				switch (jsonObj.getInt("State")) {
				case 1:
					startActivity(new Intent(this,LogoActivity.class));
					finish();
					break;
				case 2:
					Toast.makeText(this, "提交失败", Toast.LENGTH_LONG).show();
					break;

				default:
					Toast.makeText(this, R.string.parse_failed, Toast.LENGTH_LONG).show();
					break;
				}
			} catch (JSONException e) {
				Config.log(1, ", refreshNetData json: " + e.toString());
				Toast.makeText(Y_MyHabbitActivity.this, R.string.parse_failed, Toast.LENGTH_LONG).show();
			}
		}
		
	}



	/**
	 * One cell per entry of hobbyArr_noSelected; hobbyArr_selected is indexed by the same
	 * position, so it needs at least as many entries.
	 */
	private class Adapter extends BaseAdapter{
		@Override
		public int getCount() {
			return Constant.hobbyArr_noSelected.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder viewHolder = null;
			// A recycled view already carries its ViewHolder in the tag, so only new views are
			// inflated and tagged.
			if(convertView!=null){
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}else{
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(Y_MyHabbitActivity.this).inflate(R.layout.item_grid, null);
				viewHolder.imageview = (ImageView) view.findViewById(R.id.imageview);
				view.setTag(viewHolder);
			}
			
			// hobbyArr holds Integer positions, so contains(position) autoboxes and matches by
			// value.
			if (Constant.hobbyArr.contains(position)) {
				viewHolder.imageview.setBackgroundResource(Constant.hobbyArr_selected[position]);
			}else {
				viewHolder.imageview.setBackgroundResource(Constant.hobbyArr_noSelected[position]);
			}
			final int p = position;
			viewHolder.imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Worked case: with 1, 4 and 6 chosen, tapping 2 only shows the limit toast;
					// tapping 4 removes it, and then 2 can be added.
					if (!Constant.hobbyArr.contains(p)) {
						if(Constant.hobbyArr.size() >= 3) {
							Toast.makeText(Y_MyHabbitActivity.this, "最多只能选择3项", Toast.LENGTH_SHORT).show();
							return;
						}
						Constant.hobbyArr.add(p);
						v.setBackgroundResource(Constant.hobbyArr_selected[p]);
					} else {
						// Boxing to Integer makes this List.remove(Object), which drops the value
						// p; remove with an int would drop by index instead.
						Constant.hobbyArr.remove(new Integer(p));
						v.setBackgroundResource(Constant.hobbyArr_noSelected[p]);
					}
					
					
					// Keeps selStr current after every tap; the listener is set again on each
					// getView because the holder's image view is reused for other positions.
					updateSelStr();
				}
			});
			return view;
		}
		
		class ViewHolder
		{
			public ImageView	imageview;	
		}
	
	}
	
	

}
