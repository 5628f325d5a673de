/*
 * Lets the user change their password. The confirm button checks that the new and confirm fields
 * match and are 6 to 20 characters long, then posts old, new and confirm values hashed with
 * StrUtils.string2md5, together with the user and phone from GVariables, to the UpdatePassword
 * handler. The HTTP callbacks pass their outcome to mHandler as message 0 (failure) or 1 (response
 * body). On State 1 the handler clears the QQ profile in GVariables and in the "preferences"
 * SharedPreferences, then closes this screen and opens LoginActivity.
 */
package com.zalrobex.msc.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.login.LoginActivity;

import org.apache.http.Header;
import org.json.JSONObject;

@ContentView(R.layout.activity_change_pwd)
public class ChangePwdActivity extends MyBaseActivity {
	
	/**
	 * Confirm, old and new password fields, in that name order.
	 */
	private EditText chpwd_cpwd,chpwd_opwd,chpwd_npwd;
	private Button chpwd_sure;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The editor is created once here and reused by mHandler on success, so it must exist
		// before any request can complete.
		sp = getSharedPreferences("preferences", MODE_PRIVATE);
		editor = sp.edit();
		findView();
	}

	private void findView(){
		chpwd_cpwd = (EditText)findViewById(R.id.chpwd_cpwd);
		chpwd_opwd = (EditText)findViewById(R.id.chpwd_opwd);
		chpwd_npwd = (EditText)findViewById(R.id.chpwd_npwd);
		chpwd_sure = (Button) findViewById(R.id.chpwd_sure);
		chpwd_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					// Equality is checked first, so the two length tests look at the same text.
					// For example, 5 characters fails the minimum and 21 fails the maximum.
					if (chpwd_npwd.getText().toString().equals(chpwd_cpwd.getText().toString())){
						if((chpwd_npwd.getText().toString().length()<6)||(chpwd_cpwd.getText().toString().length()>20)){
							showToast("请输入6—20位密码");
							return;
						}
				if(!TextUtils.isEmpty(chpwd_npwd.getText().toString())){
					toSurvice();
				}else{
					showToastLong(R.string.please_input_password);
				}
			}else{
				showToastLong(R.string.input_password_no_equals);
			}
			}
		});
	}
	
	private void toSurvice()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		// The action travels in the query string on port 9090, so the body carries only the form
		// fields below.
		String url = "http://" + Config.HANDLER_HOST + ":9090/Handler/User.ashx?action=UpdatePassword";
		RequestParams params = new RequestParams();
		params.put("tempId",GVariables.getInstance().getUsername());
		params.put("phoneNumber",GVariables.getInstance().getPhoneNumber());
		// All three password fields are hashed before sending, including the confirm copy the
		// server also receives.
		params.put("oldPassword",(StrUtils.string2md5(chpwd_opwd.getText().toString())));
		params.put("password",(StrUtils.string2md5(chpwd_npwd.getText().toString())));
		params.put("confirmPassword",(StrUtils.string2md5(chpwd_cpwd.getText().toString())));
		Log.i("DD=======>", url);
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					// Any transport failure becomes message 0, which the handler reports as a
					// timeout.
					mHandler.sendEmptyMessage(0);
				}
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					// Only status 200 forwards the body to the handler; any other success code is
					// reported failed right here.
					if (arg0 == 200) {
						//获取响应报文
						String return_code = new String(arg2);
						Log.i("DD===============>", "==weixinBind==return==========="+return_code);
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = return_code;
						
						mHandler.sendMessage(msg);
					}else{
						mLdDialog.dismiss();
						Toast.makeText(getApplicationContext(), "修改密码失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
	}
	
	/**
	 * 动态创建handler
	 */
	private Handler mHandler = new Handler() {
		// A Handler built with no arguments binds to the looper of the thread that creates the
		// activity, so the toasts and finish() below run there.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mLdDialog.dismiss();
				showToast("请求超时,请检查网络");
				break;
			case 1:
			mLdDialog.dismiss();
			Log.i("DD========>", "已接收到返回值"+msg.obj.toString());
			try {
				JSONObject jsobj = new JSONObject(msg.obj.toString());
				// optInt returns 0 when State is missing or not numeric, so such replies take the
				// failure branch.
				int state = jsobj.optInt("State", 0);
				if(state==1){
					// Resets the logged-in profile to defaults: empty strings, gender 1 and the
					// my_youxiang bitmap as the photo.
					GVariables.getInstance().setQqnickname("");
					GVariables.getInstance().setQqcity("");
					GVariables.getInstance().setQQgender(1);
					GVariables.getInstance().setQqlogin(false);
					GVariables.getInstance().setQqphotostr("");
					GVariables.getInstance().setOpenid("");
					GVariables.getInstance().setPhoneNumber("");
					Resources res = getResources();
					Drawable boyDrawable = res.getDrawable(R.drawable.my_youxiang);
					BitmapDrawable bd = (BitmapDrawable) boyDrawable;
					Bitmap qqphoto = bd.getBitmap();
					GVariables.getInstance().setQqphoto(qqphoto);
					
					// The same defaults are written to preferences; commit writes synchronously
					// before the screen closes.
					editor.putString("qqnickname", "");
					editor.putString("qqcity", "");
					editor.putString("qqphotostr", "");
					editor.putInt("qqgender", 1);
					editor.putString("openid", "");
					editor.putString("phone", "");
					editor.commit();
					Toast.makeText(getApplicationContext(), "修改成功,请重新登录", Toast.LENGTH_LONG).show();
					finish();
					startActivity(new Intent(ChangePwdActivity.this, LoginActivity.class));
				}else{
					// Every State other than 1 is shown as a wrong old password.
					showToast("修改密码失败：旧密码输入错误");
					return;
				}
				
				
				
			} catch (Exception e) {
				
				// A reply that is not valid JSON is only printed; the dialog has already been
				// dismissed above.
				e.printStackTrace();
			}
			
				break;
			}
		};
	};
	
	/**
	 * The confirm button uses the listener set in findView, so this override does nothing.
	 */
	@Override
	public void onClick(View arg0) {
		
	}

	@Override
	protected void initView() {
		// Applies the @ContentView layout; findView's lookups need that layout in place.
		ViewUtils.inject(this);
		initTitle("", "修改密码", null);
	}
}
