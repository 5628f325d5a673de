/*
 * Lists partner entries fetched from a server and opens the chosen partner's address in a browser.
 * onCreate builds the HttpManager, then findView binds an adapter to the shared mItems list and
 * starts the POST request. The success callback hands the JSON to refreshNetData, which fills
 * mItems and the parallel mURLList and then posts to mHandler, so the list is refreshed and made
 * visible. The list stays hidden until that message arrives, so a failed request leaves an empty
 * screen with at most a toast. Leaving by the back key or by destruction tells HttpManager to
 * stop.
 */
package com.zalrobex.msc.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.kankanba.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener, NetActivity{
	
	private static final String TAG = MoreActivity.class.getSimpleName();

	private Button mTitlebtLeft, mTopMenu;
	private TextView mTvTitle;
	private ListView mListView;
	/**
	 * Holds the URL for each shown row at the same position as its map in mItems; it stays null
	 * until the first successful response.
	 */
	private String[] mURLList = null;
	private List<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	private MoreActivityListAdapter mListAdapter;
	private HttpManager mHttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);
		// Created before findView because findView ends with initData, which sends the request
		// through this manager.
		mHttp = new HttpManager(this);
		findView();		
		setListener();
	}

	private void setListener() {
		mTitlebtLeft.setOnClickListener(this);
		mTopMenu.setOnClickListener(this);
		mListView.setOnItemClickListener(mItemClickListenter);
	}

	private void findView() {
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTvTitle = (TextView)findViewById(R.id.textView);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);
		mListView = (ListView) findViewById(R.id.more_list);

		mTvTitle.setText(R.string.corperation);
		mListView.setVisibility(ListView.GONE);
		
		mListAdapter = new MoreActivityListAdapter(this, mItems);
		mListView.setAdapter(mListAdapter);
		
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHttp != null)
			mHttp.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bt_left:
			Intent itb = new Intent();
			itb.setClass(this, MoresActivity.class);
			startActivity(itb);
			finish();
			break;
		case R.id.title_bt_right:
			this.initPopWindow(mTopMenu);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mHttp != null)
			mHttp.onDestroy();
		return super.onKeyDown(keyCode, event);
	}

	private void initData() {
		
		mHttp.sendPost("http://partners.example:81",
						"/wlfw/v5.7/srv/partnerMessageDownload.do",
						null, new HttpManager.HttpCallback() {
							@Override
							public void onLoaded(JSONObject jsonObj, boolean isException, String errorStr) {
								// On failure a toast is shown only when the error text is
								// non-empty, and the list stays hidden.
								if(isException)
								{
									if(!TextUtils.isEmpty(errorStr))
										showToast(errorStr);
								}
								else
									refreshNetData(jsonObj);
							}
						});
	}

	@Override
	public void refreshNetData(Object ...param) {
		// Expects the response object as the first argument. If the array key is missing, the
		// error is logged and the method returns without touching the list.
		if(param.length >= 1)
		{
			JSONObject jsonObj = (JSONObject) param[0];
			if(jsonObj != null)
			{
				JSONArray _list = null;
				try{
					_list = jsonObj.getJSONArray("jsonClientTag");
				}catch(JSONException e)
				{
					Config.log(1, TAG+", "+e.toString());
					return;
				}
				int _len = _list.length();
				// The array is sized to every entry, but each URL is written at mItems.size(), so
				// skipped entries leave trailing nulls while row positions stay aligned. For
				// example, with three entries and a malformed second one, rows 0 and 1 map to the
				// first and third URLs and slot 2 stays null.
				mURLList = new String[_len];
				JSONObject _item = null;
				String copName, copUri, imgUri;
				for(int i=0; i<_len; i++)
				{
					try {
						_item = _list.getJSONObject(i);
						copName = StrUtils.decodeUrl(_item.getString("CopName"));
						imgUri = _item.getString("ImgUrl");
						copUri = _item.getString("CopUrl");
					} catch (JSONException e) {
						continue;
					}
					HashMap<String, Object> crop=new HashMap<String,Object>();		
					crop.put("name", copName);
					crop.put("image", imgUri);
					mURLList[mItems.size()] = copUri;
					mItems.add(crop);
				}
				// The adapter refresh goes through mHandler, which was created on the main thread,
				// so views are only touched there whichever thread ran the callback.
				Message message =mHandler.obtainMessage();
				message.obj = getResources().getText(R.string.cooperation_show).toString();
				mHandler.sendMessage(message);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			mListAdapter.notifyDataSetChanged();
			mListView.setVisibility(ListView.VISIBLE);
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListenter = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String temp = "http://" + mURLList[position];
			Uri uri1 = Uri.parse(temp);		
			Intent it = new Intent(Intent.ACTION_VIEW, uri1);
			mListAdapter.notifyDataSetInvalidated();
			startActivity(it);
		}
	};
}
