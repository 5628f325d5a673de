/*
 * Shows the list of push messages received so far and adds the one that opened the screen.
 * onCreate binds the views, reads the alert text from the push library's intent extras into
 * content, then calls setData. setData merges that text with the messages saved in shared
 * preferences, saves the merged set when it changed, and hands every message to a SimpleAdapter
 * for the list. The saved store is a string set, so each distinct text appears once, and saved
 * messages are listed in set iteration order rather than arrival order.
 */
package com.zalrobex.msc.message;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.kankanba.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 消息推送详情界面
 * 
 */
public class Y_MessageActivity extends BaseActivity implements
		OnClickListener, NetActivity {
	private static final String TAG = Y_MessageActivity.class.getSimpleName();
	
	// 控件
	private ListView lv_list;

	private Button title_bt_left;

	private TextView textView;

	// 消息内容
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private String content;


	/**
	 * Handler with only a default branch, so every message it receives is ignored.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.y_ac_message);
		
		// 初始化控件
		initView();

		// 接收极光推送来的消息，存放在对象中
		Bundle bundle = getIntent().getExtras();
		String notifyTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);// 标题
		// content may be null or empty when the extras carry no alert, and setData then shows only
		// the saved messages.
		content = bundle.getString(JPushInterface.EXTRA_ALERT);
		
		// 获取数据
		setData();
	}

	@SuppressLint("NewApi")
	private void setData() {
		// 获取已存放在SharedPreferences里的内容
		SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
		HashSet<String> set = new HashSet<String>();
		// The store is read under the key "jpush_msg" in the "preferences" file, with an empty set
		// when nothing has been saved yet.
		set = (HashSet<String>) preferences.getStringSet("jpush_msg", new HashSet<>());
		
		// 添加旧数据
		Iterator<String> iter = set.iterator();
		while (iter.hasNext()) {
			String msg = iter.next();
			Log.i("Y_MessageActivity", "数据：" + msg);
			Map<String, String> map = new HashMap<String, String>();
			map.put("msg", msg);
			list.add(map);
		}
		
		// A text already in the set is skipped here, so reopening the same notification neither
		// writes again nor lists the message twice; the loop above already added it once.
		if (content != null && !"".equals(content) && !set.contains(content)) {
			// 存入新来的消息（使用副本，返回的集合不可直接修改）
			set = new HashSet<String>(set);
			set.add(content);
			Editor editor = preferences.edit();
			editor.putStringSet("jpush_msg", set);
			editor.commit();
			
			// 将新来的消息添加显示
			Map<String, String> map = new HashMap<String, String>();
			map.put("msg", content);
			list.add(map);
		}

		// The "msg" value of each row map is bound to tv_msg in item_msg_list.
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.item_msg_list, new String[] { "msg" },
				new int[] { R.id.tv_msg });
		lv_list.setAdapter(adapter);
	}

	private void initView() {

		title_bt_left = (Button) findViewById(R.id.title_bt_left);
		textView = (TextView) findViewById(R.id.textView);
		textView.setText("我的消息");

		title_bt_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		lv_list = (ListView) findViewById(R.id.lv_list);

	}

	@Override
	public void refreshNetData(Object... paramArrayOfObject) {

	}

	@Override
	public void onClick(View v) {
		
	}

}
