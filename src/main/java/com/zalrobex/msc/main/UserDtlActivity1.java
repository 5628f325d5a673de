/*
 * Collects a nickname, address, gender and birthday from the user and submits them to the server's
 * PerfectInformation handler. On confirm, the input is checked, written to the "preferences"
 * SharedPreferences and to the GVariables singleton, and then posted with toService. The HTTP
 * callbacks hand their outcome to mHandler as a Message: what=1 carries the response body and
 * what=0 marks a failure. mHandler then closes the screen or tells the user. Birthdays come from a
 * DatePickerDialog that rejects dates after today.
 */
package com.zalrobex.msc.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.kankanba.R;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

@ContentView(R.layout.activity_user_dtl1)
public class UserDtlActivity1 extends MyBaseActivity{
	@ViewInject(R.id.udtl_nname)
	private EditText udtl_nname;

	@ViewInject(R.id.udtl_addr)
	private EditText udtl_addr;

	@ViewInject(R.id.udtl_gender)
	private EditText udtl_gender;
	
	@ViewInject(R.id.udtl_bir)
	private TextView udtl_bir;

	@ViewInject(R.id.udtl_sure)
	private Button udtl_sure;

	@ViewInject(R.id.usedtl_img)
	private ImageView usedtl_img;

	/**
	 * Assigned only when the confirm button passes validation; unused before that.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Runs UI work for the HTTP callbacks. Both cases dismiss mLdDialog, which toService shows
	 * before the request starts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.i("DD", "===|登录|===post_json======" + msg.obj.toString());
				mLdDialog.dismiss();
				Log.i("DD========>", "已接收到返回值" + msg.obj.toString());
				try {
					JSONObject result = new JSONObject(msg.obj.toString());
					// "1" in "Statu" means the data was saved. Any other or missing value shows a
					// dialog whose only button also finishes the activity. Only a body that is not
					// JSON leaves the screen open, with a toast.
					if (result.optString("Statu").equals("1")) {
						showToast("个人信息已完善");
						finish();
					} else {
						String titleString ="提示",messageString ="完善信息失败,请监测网络稍后再试",confirmString ="确定";
						AlertDialog.Builder builder = new AlertDialog.Builder(
								UserDtlActivity1.this);
						builder.setTitle(titleString)
								.setMessage(messageString)
								.setCancelable(true)
								.setPositiveButton(confirmString,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}

											
										}).create().show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("完善信息失败,请监测网络稍后再试");
				}
				break;
			case 0:
				mLdDialog.dismiss();
				showToast("请求超时,请检查网络");
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		// Used only as the fallback gender code passed to GVariables below.
		int genderCode = 1;
		switch (v.getId()) {
		case R.id.udtl_bir:
			showDatePickerDialog(UserDtlActivity1.this, v);
			break;
		case R.id.udtl_sure:
			// Each text field must be non-empty. The birthday label must no longer hold the prompt
			// text, which is replaced only after the picker accepts a date.
			if (udtl_nname.getText().toString().length() < 1
					|| udtl_addr.getText().toString().length() < 1
					|| udtl_gender.getText().toString().length() < 1
					|| udtl_bir.getText().toString().equals("点击此处选择生日")) {
				showToast("请完善所有信息后确认");

			} else {
				// Values are stored locally before the request is sent, so they stay changed even
				// if the server rejects them.
				sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
				editor = sp.edit();
				editor.putString("qqnickname", "" + udtl_nname.getText().toString());
				editor.putString("qqcity", "" + udtl_addr.getText().toString());
				// Only the exact text "女" maps to 2; "男", "female" or any other text maps to 1.
				editor.putInt("qqgender", "女".equals(udtl_gender.getText().toString()) ? 2 : 1);
				editor.putString("qqbir", ""+udtl_bir.getText()
						.toString());
				
				editor.commit();

				GVariables.getInstance().setQqnickname(
						"" + udtl_nname.getText().toString());
				GVariables.getInstance().setQqcity(
						"" + udtl_addr.getText().toString());
				GVariables.getInstance().setQQgender(
						"女".equals(udtl_gender.getText().toString()) ? 2
								: genderCode);
				GVariables.getInstance().setQqBir(
						 "" + udtl_bir.getText()
							.toString());
						
				
				// toService reads the nickname back from GVariables, so it must run after
				// setQqnickname above.
				toService();
			}
			break;
		default:
			break;
		}
	}

	private void toService() {
		mLdDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Config.HANDLER_HOST + ":9090/Handler/User.ashx?action=PerfectInformation";
		RequestParams params = new RequestParams();
		params.put("phoneNumber", GVariables.getInstance().getPhoneNumber());
		// The server receives the gender text as typed, not the numeric code stored locally.
		params.put("gender", udtl_gender.getText().toString());
		params.put("nickName", GVariables.getInstance().getQqnickname());
		params.put("city", udtl_addr.getText().toString());
		params.put("birthday", udtl_bir.getText().toString());
		// 请求参数含手机号及个人资料，不写入日志
		Log.i("DD=======>", url);
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				// Only status 200 is forwarded to mHandler. Any other success status dismisses the
				// progress dialog and shows a short toast here.
				if (statusCode == 200) {
					String responseString = new String(response);
					Log.i("DD===============>", "==QQBind==return===========" + responseString);
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.obj = responseString;
					mHandler.sendMessage(msg);
				} else {
					mLdDialog.dismiss();
					Toast.makeText(getApplicationContext(), "登录失败", 0).show();
				}
			}

			// Covers timeouts and error statuses alike; mHandler reports them all as a timeout.
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, java.lang.Throwable e) {
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void initView() {
		// Injection must come first, because the annotated view fields stay null until it fills
		// them and the listener calls below would fail.
		ViewUtils.inject(this);
		initTitle("", "完善资料", null);
		udtl_sure.setOnClickListener(this);
		udtl_bir.setOnClickListener(this);
		

	}

	/**
	 * Opens a picker initialised to today and writes the chosen date into v, which must be a
	 * TextView.
	 */
	public void showDatePickerDialog(Context context, View v) {
		   
        Calendar c = Calendar.getInstance();
        final TextView tv = (TextView) v;
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,new DatePickerDialog.OnDateSetListener()  
        {  
            public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth)  
            {  
            	// Today (result 1) and any earlier date are accepted; only result 2, a future
            	// date, is refused.
            	if(isEarlierThanCurrentDate(year,monthOfYear,dayOfMonth)==2){
            		showToast("生日必须比现在早");
                	
                	
                }else{
                	// DatePicker months are zero-based. monthOfYear 2 with day 5 in year Y is
                	// shown as "Y-3-5", without zero padding.
                	tv.setText("" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);  
                
                }
            }
        }, c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));  
        datePickerDialog.show();
	}
	 // 返回0: 早于今天, 1: 今天, 2: 晚于今天
	 private int isEarlierThanCurrentDate(int CurrentYear, int CurrentMonth, int CurrentDay){
		 // Compares day values only, so the time of day cannot make today count as earlier or
		 // later.
		 int back=1;
		 	Calendar calendar = Calendar.getInstance();
		       // clear() zeroes every field, so each calendar set from year, month and day lands
		       // on midnight of that day and the millisecond values compare as whole days.
		       calendar.clear();
		       calendar.setTimeInMillis(System.currentTimeMillis());
		     int   NowYear = calendar.get(Calendar.YEAR); 
		     int   NowMonth = calendar.get(Calendar.MONTH); 
		     int   NowDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH); 
		       
		    
		       Calendar sCalendar = Calendar.getInstance();
		       sCalendar.clear();
		       sCalendar.set(NowYear, NowMonth, NowDayOfMonth);//比较的时间
		       Calendar dCalendar = Calendar.getInstance();
		       dCalendar.clear();
		       dCalendar.set(CurrentYear,CurrentMonth,CurrentDay);
		       //比较相差时间
		       if (dCalendar.getTimeInMillis() < 	sCalendar.getTimeInMillis()){
		    	   back=0;
		       }else if (sCalendar.getTimeInMillis()!=dCalendar.getTimeInMillis()){
		    	   back=2;  	   
		       }
		       return  back;
		 
	 }
	 
	
	
	
	
}
