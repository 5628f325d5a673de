/*
 * Hosts a three-page ViewPager (main, query-code and personal pages) kept in step with a row of
 * radio buttons. Choosing the third page needs a non-empty session id in GVariables; without one
 * it opens TloginActivity for a result. initView injects the annotated views and then calls
 * findView, which builds the fragment list, the adapter and both listeners; onRestart and
 * onActivityResult recheck the session and fall back to page 0 when it is empty. Back presses go
 * through a two-press exit guard built on a static flag, and the request methods hand server
 * replies to mHandler so that refreshNetData copies them into GVariables on the main thread.
 */
package com.zalrobex.msc.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalrobex.common.base.BaseFragment;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.base.MainViewAdapter;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.kankanba.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.y_ac_mainac)
public class Y_MainActivity extends MyBaseActivity{
	MainViewAdapter adapter;
	Y_FragementMy myFragment;
	private static final String TAG = Y_MainActivity.class.getSimpleName();
	/**
	 * Pages in ViewPager order; index i must match radioButton[i], so both stay three long and in
	 * the same order.
	 */
	private ArrayList<BaseFragment> list = new ArrayList<BaseFragment>();
	public int currentFragmentIndex = 0;
	private ViewPager viewPager;
	/**
	 * Static, so it is shared by every instance; it is true only during the two seconds after a
	 * first back press.
	 */
	private static Boolean isExit = false; // 退出
	@ViewInject(R.id.radio_group)
	private RadioGroup rg;
	@ViewInject(R.id.door_manager_radio_btn)
	private RadioButton door_manager_radio_btn;
	@ViewInject(R.id.my_center_radio_btn)
	private RadioButton my_center_radio_btn;
	@ViewInject(R.id.menber_manager_radio_btn)
	private RadioButton menber_manager_radio_btn;
	@ViewInject(R.id.clerk_manager_radio_btn)
	private RadioButton clerk_manager_radio_btn;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/**
	 * Built in findView as door, clerk and centre buttons, so each button's index equals its page
	 * index for both listeners and the lifecycle callbacks.
	 */
	private RadioButton[] radioButton;
	/**
	 * Written by the toRegister worker thread and logged by mHandler.
	 */
	private String result;
	Thread thread;
	Timer timer;// 定时器
	public void reflash() {
		// findView appends to list, so clearing it first keeps the adapter at three pages instead
		// of growing to six; the adapter and listeners are rebuilt too.
		list.clear();
		currentFragmentIndex = 0;
		findView();
	}
	
	private void findView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		list.add(new Y_FragementMain());
		list.add(new Y_QueryCodeFragment());
		myFragment = new Y_FragementMy();
		list.add(myFragment);
		
		adapter = new MainViewAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentFragmentIndex);
		// Example: tagg=2 opens the personal page and checks radioButton[2], and no extra gives 0
		// and the first page; the value also indexes radioButton, so it has to be 0 to 2.
		Integer pagInt = getIntent().getIntExtra("tagg",0);
		viewPager.setCurrentItem(pagInt);// 显示 intent 中 "tagg" 指定的页面
		radioButton = new RadioButton[] {
				door_manager_radio_btn, clerk_manager_radio_btn,
				my_center_radio_btn};
		radioButton[pagInt].setChecked(true);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button id back to its index; only index 2 is gated on login.
				for (int i = 0; i < radioButton.length; i++) {
					if (radioButton[i].getId() == checkedId) {
						if(i==2){
							// An empty session id means not logged in, so the page stays put and
							// TloginActivity starts with request code 1, whose return lands in
							// onActivityResult.
							if (GVariables.getInstance().getSessionId().equals("")) {
								Intent intent = new Intent();
								intent.setClass(Y_MainActivity.this, TloginActivity.class);
								startActivityForResult(intent, 1);
								
							} else {
								viewPager.setCurrentItem(i);
							}
							
						}else{
							viewPager.setCurrentItem(i);
						}
						
					}
				}
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the radio row in step with swipes; checking a button fires
				// onCheckedChanged, so swiping to page 2 while logged out also starts the login
				// screen.
				radioButton[position].setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return to the activity the pages are refreshed, and if the session is now empty the
		// personal page gives way to page 0.
		adapter.notifyDataSetChanged();
		
		if (GVariables.getInstance().getSessionId().equals("")) {
			radioButton[0].setChecked(true);
			radioButton[2].setChecked(false);
			viewPager.setCurrentItem(0);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Runs for any request code: a session id set by the login screen moves to the personal
		// page, otherwise both the button and the page go back to 0.
		if (!GVariables.getInstance().getSessionId().equals("")) {
			radioButton[0].setChecked(false);
			radioButton[2].setChecked(true);
			viewPager.setCurrentItem(2);
		} else {
			radioButton[0].setChecked(true);
			radioButton[2].setChecked(false);
			viewPager.setCurrentItem(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
		viewPager.setCurrentItem(currentFragmentIndex);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's down event is consumed, so exitBy2Click sees one call per press;
		// other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		    exitBy2Click();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void exitBy2Click() {
		// The first press arms the flag and a one-shot 2000 ms timer clears it, so only a second
		// press inside that window reaches finish and System.exit.
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void initView() {
		// Injection has to run before findView, which uses rg and the radio buttons that ViewUtils
		// fills in.
		ViewUtils.inject(this);
		findView();
	}


	/**
	 * Builds the third-party login body as a JSON object string, with the openid as login name, an
	 * empty password and the current SessionId.
	 */
	private String getRequestParams(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("LoginName", GVariables.getInstance().getOpenid());
		params.put("LoginPwd", "");
		params.put("UserType", 1);
		params.put("IsThirdPartyLogin", 1);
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
	
	private void autoLogin() {
		// The loading dialog shown here is hidden by dissmissPd at the start of every mHandler
		// message.
		showPd();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://service.example:8080/PowerService.svc/pwr/UserLogin";
		Log.i("DD=======>", url);
		StringEntity entity = null;
		try {
			entity = new StringEntity(getRequestParams(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		// On HTTP 200 the body goes to mHandler as message 1, so JSON parsing and GVariables
		// updates run on the main thread; failures are not reported.
		client.post(this, url, entity, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {

					}

					@Override
					public void onSuccess(int statusCode, 
							Header[] headers, byte[] responseBody) {
						if (statusCode == 200) {
							String response = new String(responseBody);
							Log.i("DD===============>", "==weixinBind==return===========");
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = response;
							mHandler.sendMessage(msg);
						}
							
					}
				});	
	
	}
	
	/**
	 * Calls HttpManager.toService with the AssignId query on a worker thread and always sends
	 * message 1, holding either the reply or an error text.
	 */
	private void toRegister(){
		List<NameValuePair> jsonparams = new ArrayList<NameValuePair>();
		jsonparams.add(new BasicNameValuePair("Role", "1"));
		jsonparams.add(new BasicNameValuePair("AppID", "1"));
		thread = new Thread(){
			
				@Override
				public void run() {
					String path = "http://service.example:8080//Handler/User.ashx" ;
					String s = "?action=AssignId";
					try {
						String json = HttpManager.toService(s,path);
						result = json.toString();
					} catch (Exception e) {
						result = "服务器异常";
					}
					Message msg = mHandler.obtainMessage();
					msg.what = 1 ;
					msg.obj = result ;
					mHandler.sendMessage(msg);
				}
			};thread.start();
		//超时处理
		timer = new Timer();
		// Independently of the worker, message 2 is sent after 10 seconds and is handled as a
		// timeout.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message timeOutMsg = new Message();
				timeOutMsg.what = 2 ;
				mHandler.sendMessage(timeOutMsg);
			}
		}, 10000);// 10秒
		
	}

	private LoadingDialog mLdDialog = null;
	private boolean mTag = false;
	/**
	 * Created as a field, so it is bound to the main thread's looper; every message first hides
	 * the loading dialog.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dissmissPd();
			switch (msg.what) {
			case 1:
					Log.i("DD","===|登录|===post_json======"+ result);
					try {
						// A body that is not a JSON object ends in the parse-failed toast instead
						// of reaching refreshNetData.
						refreshNetData(new JSONObject(msg.obj.toString()));
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(R.string.parse_failed);
					}
			break;
			case 2:
				//超时
				thread.interrupt();
				dissmissPd();
				showToast("请求超时,请检查网络");
				break;
			}
		};
	};
	
	@SuppressWarnings("static-access")
	protected void refreshNetData(Object... args) {
		JSONObject jsonObj = (JSONObject)args[0];
		if (jsonObj == null) {
			showToast("联网失败");
			return;
		}else{
			Log.i("DD","运行到判定是否登录");
			if (jsonObj.optInt("State") == 1) {
				try {
					GVariables.getInstance().setIsBindMobile(jsonObj.getJSONObject("PersonInfo").optInt("IsBindMobile", 0));
					GVariables.getInstance().setIsBindQQ(jsonObj.getJSONObject("PersonInfo").optInt("IsBindQQ", 0));
					GVariables.getInstance().setIsBindWeiBo(jsonObj.getJSONObject("PersonInfo").optInt("IsBindWeiBo", 0));
					GVariables.getInstance().setIsBindWeiXin(jsonObj.getJSONObject("PersonInfo").optInt("IsBindWeiXin", 0));
					GVariables.getInstance().setMobile(jsonObj.getJSONObject("PersonInfo").optString("Mobile", ""));
					GVariables.getInstance().setNickName(jsonObj.getJSONObject("Data").optString("NickName", ""));
					GVariables.getInstance().setSessionId(jsonObj.getJSONObject("Data").optString("SessionID", ""));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}else{
				
			}
		}
		
	}
}
