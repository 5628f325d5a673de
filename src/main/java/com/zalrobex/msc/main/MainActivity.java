/*
 * Hosts a two-page ViewPager driven by a three-button RadioGroup and, on start, copies the saved
 * user profile from shared preferences into the GVariables singleton. When no login name is
 * stored, a worker thread requests an id from the user service while a 10-second timer races it.
 * Both report through mHandler, which parses the reply and passes it to refreshNetData to persist
 * the returned userId. The worker and the handler share the result field. initView creates the
 * preferences editor before toRegister starts the request, so the reply handler has it to write
 * to.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalrobex.common.base.BaseFragment;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.LoadingDialog;
import com.zalrobex.common.base.MainViewAdapter;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.Barcode.Capture2dBarcodeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面（登录）
 */
@ContentView(R.layout.ac_mainac)
public class MainActivity extends MyBaseActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	@ViewInject(R.id.door_manager_radio_btn)
	private RadioButton door_manager_radio_btn;
	@ViewInject(R.id.clerk_manager_radio_btn)
	private RadioButton clerk_manager_radio_btn;
	@ViewInject(R.id.menber_manager_radio_btn)
	private RadioButton menber_manager_radio_btn;
	@ViewInject(R.id.my_center_radio_btn)
	private RadioButton my_center_radio_btn;
	/** 切换按钮 */
	@ViewInject(R.id.radio_group)
	private RadioGroup rg;
	private RadioButton radioButton[];
	/** viewPager切换界面 */
	private ViewPager viewPager;
	/**
	 * Holds the pages in adapter order; reflash clears it so findView's two adds do not append to
	 * the old pages.
	 */
	private ArrayList<BaseFragment> list = new ArrayList<BaseFragment>();
	/** 当前页面 默认是第一界面 */
	public int currentFragmentIndex = 0;
	private LoadingDialog mLdDialog = null;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/**
	 * mTag and mBackTime record the last unhandled back press for the two-press exit in onKeyDown.
	 */
	private boolean mTag = false;
	private long mBackTime = 0;
	private String result;

	/**
	 * Rebuilds the pager from scratch at page 0; without the clear, the list would grow to four
	 * fragments.
	 */
	public void reflash() {
		list.clear();
		currentFragmentIndex = 0;
		findView();
	}

	/**
	 * viewpager加载fragement数组，设置适配器，viewpager默认是第一页，设置RadioGroup和Viewpager联动
	 */
	private void findView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// 初始化Fragment
		FragementMain fm0 = new FragementMain();
		FragementMy fm2 = new FragementMy();
		list.add(fm0);
		list.add(fm2);
		MainViewAdapter adapter = new MainViewAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentFragmentIndex);
		// The tagg extra picks the starting page and overrides the currentFragmentIndex set just
		// above; with no extra the page is 0.
		Integer pagInt = getIntent().getIntExtra("tagg", 0);
		viewPager.setCurrentItem(pagInt);
		// Three buttons map onto two pages: index 0 is page 0, index 1 opens the barcode scanner,
		// and index 2 is page 1.
		radioButton = new RadioButton[] { door_manager_radio_btn, clerk_manager_radio_btn, my_center_radio_btn};
		// Page 1 belongs to button 2, so tagg=1 checks radioButton[2] and tagg=0 checks
		// radioButton[0]. On the first call the group listener below is not yet registered, so
		// this initial check launches nothing.
		if (pagInt==1) {
			radioButton[pagInt+1].setChecked(true);
		} else {
			radioButton[pagInt].setChecked(true);
		}
		// Radiobtn的设置
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < radioButton.length; i++) {
					if (radioButton[i].getId() == checkedId) {
						// Choosing the middle button replaces this activity with the scanner, and
						// finish takes this activity off the back stack.
						if (i==1) {
							//跳2维码
							startActivity(new Intent(MainActivity.this, Capture2dBarcodeActivity.class));
							finish();
							
						}
						// Button 2 maps back to page 1 (2-1).
						if (i==2) {
							viewPager.setCurrentItem(i-1);

						}else if (i==0) {
							viewPager.setCurrentItem(i);
						}
						
					}
				}
			}
		});
		// ViewPager的设置
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				// This is the inverse of the button mapping: page 1 checks button 2, skipping the
				// scanner button.
				if (position>0) {
					radioButton[position+1].setChecked(true);
				}else {
					radioButton[position].setChecked(true);
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
		viewPager.setCurrentItem(currentFragmentIndex);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for back consumes the key, so the default handling does not close the
		// activity.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {// 连按两次返回键将程序移到后台

			// The first back press only shows the toast and sets mTag. A second press within two
			// seconds moves the task to the background.
			if (mTag && System.currentTimeMillis() - mBackTime < 2000) {
				mTag = false;
				moveTaskToBack(false);
			} else {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mTag = true;
				mBackTime = System.currentTimeMillis();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		findView();
		showPd();
		/** 读取数据 */
		sp = getSharedPreferences("preferences", MODE_PRIVATE);
		edit = sp.edit();
		String name = sp.getString("LoginName", "");
		GVariables.getInstance().setOpenid(sp.getString("openid", ""));
		GVariables.getInstance().setQqnickname(sp.getString("qqnickname", ""));
		GVariables.getInstance().setQqphotostr(sp.getString("qqphotostr", ""));
		GVariables.getInstance().setQqcity(sp.getString("qqcity", ""));
		GVariables.getInstance().setQQgender(sp.getInt("qqgender", 1));
		GVariables.getInstance().setQqBir(sp.getString("qqbir", ""));
		GVariables.getInstance().setUsername(name);
		GVariables.getInstance().setPhoneNumber(sp.getString("phone", ""));
		GVariables.getInstance().setNickName(sp.getString("myNickName", ""));
		GVariables.getInstance().setBirthDay(sp.getString("myBirthDay", ""));
		GVariables.getInstance().setBuyingPatter(sp.getString("myBuyingPatter", ""));
		GVariables.getInstance().setHabbit(sp.getString("myHabbit", ""));
		GVariables.getInstance().setGender(sp.getInt("myGender", 1));
		GVariables.getInstance().setEmail(sp.getString("email", ""));
		
		Log.i("SS", name+"读取到name值");
		// A stored login name means the user already has an id, so the dialog opened by showPd
		// closes at once. Otherwise it stays up until mHandler gets the reply or the timeout.
		if (!"".equals(name)) {
			dissmissPd();
		}else {
			toRegister();
		}
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				BDLocation obj = (BDLocation) msg.obj;
			}
		};
	}
	
	private void toRegister() {
		List<NameValuePair> jsonparams = new ArrayList<NameValuePair>();
		jsonparams.add(new BasicNameValuePair("Role", "1"));
		jsonparams.add(new BasicNameValuePair("AppID", "1"));
		// Network I/O runs off the main thread, and the outcome returns through mHandler, so the
		// handler reads result only after the worker has set it and posted message 1.
		thread = new Thread() {
			@Override
			public void run() {
				String path = "http://api.example:8080//Handler/User.ashx";
				String s = "?action=AssignId";
				try {
					String json = HttpManager.toService(s,path);
					result = json.toString();
				} catch (Exception e) {
					// This text is not JSON, so parsing it below throws JSONException, which the
					// handler reports.
					result = "服务器异常";
				}
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		thread.start();

		// Posts message 2 after 10000 ms unless case 1 cancels the timer first.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message timeOutMsg = new Message();
				timeOutMsg.what = 2;
				mHandler.sendMessage(timeOutMsg);
			}
		}, 10000);
	}
	Thread thread;
	Timer timer;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.i("DD", "===|登录|===post_json======" + result);
				// Cancelling here stops the pending timeout message from being sent once a reply
				// has arrived.
				timer.cancel();
				dissmissPd();// 消除进度条
				try {
					refreshNetData(new JSONObject(result));
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(R.string.parse_failed);
				}
				break;
			case 2:
				thread.interrupt();// 终止线程
				dissmissPd();// 消除进度条
				showToast("请求超时,请检查网络");
				break;
			default:
				break;
			}
		}
	};

	protected void refreshNetData(Object... param) {
		// Expects a JSONObject as the first argument; mHandler passes the parsed reply.
		JSONObject jsonObj = (JSONObject) param[0];
		if (jsonObj == null) {
			showToast("联网失败");
		} else {
			try {
				Log.i("DD", "运行到判定是否登录");
				Log.i("DD",jsonObj.toString());
				// A Statu of 1 marks success. Data.userId is then stored under LoginName, the key
				// initView reads, so the next launch skips registration.
				if (jsonObj.optInt("Statu")==1) {
					try {
						final JSONObject jsonObjectd=(JSONObject)jsonObj.opt("Data");
						edit.putString("LoginName", jsonObjectd.optString("userId"));
						GVariables.getInstance().setUsername(jsonObjectd.optString("userId"));
						edit.commit();
						Log.i("DD", "账号保存");
					} catch (Exception e) {
						e.printStackTrace();
					}
					InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}else {
					// getString throws JSONException when Msg is absent, which ends in the
					// parse-failed toast below.
					String msg = jsonObj.getString("Msg");
				}
			} catch (JSONException e) {
				Log.i("ss", ", refreshNetData json: " + e.toString());
				showToast(R.string.parse_failed);
			}
		}

	}

}
