/*
 * Shows two lists of barcode query records: one read from local storage through a cursor-style
 * adapter, and one fetched page by page from a web service into a pull-to-refresh list. onCreate
 * wires the views, loads the local records, registers a broadcast receiver that requeries them,
 * and sends the first server request. reqData posts a JSON body built by getRequestParams and
 * routes the reply through handler, where message 0 replaces the rows and message 1 appends to
 * them. Pull-down, pull-up and the query button share pageindex, mRefreshMode and productName, and
 * each sets them before calling reqData, which reads them.
 */
package com.zalrobex.msc.scanAnnal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.Ecode;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.common.provider.ScanCodeAdapter;
import com.zalrobex.kankanba.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanAnnalActivity extends MyBaseActivity {
	private final int initPageIndex = 0;
	private ArrayList<Ecode> beansList = new ArrayList<Ecode>();
	private String productName = "";

	
	private PullToRefreshListView pullListView;
	private ScanCodeAdapter madapter;
	/**
	 * Zero-based page number sent as PageIndex. Pull-down and the query button reset it to 0, and
	 * pull-up increments it before requesting.
	 */
	int pageindex = initPageIndex;
	/**
	 * Chooses how a successful reply is applied: REFRESH_MODE_DOWN replaces the rows and
	 * REFRESH_MODE_UP appends them. Only the pull callbacks change it.
	 */
	public int mRefreshMode = 0;
	public static final int REFRESH_MODE_DOWN = 0;
	public static final int REFRESH_MODE_UP = 1;
	
	public static final String TAG = ScanAnnalActivity.class.getSimpleName();

	private EditText et_productName;
	private Button btn_query;
	/**
	 * Rows requested per page. A reply with fewer rows than this is taken as the last page and
	 * turns pull-up off.
	 */
	private int pageSize = 15;
	private SimpleAdapter mAdapter;
	/**
	 * Backing data of mAdapter, with one map per row holding the four keys bound in initPull. It
	 * is changed on the main thread, by handler or the query button, and each change is followed
	 * by notifyDataSetChanged.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private ListViewAdapter localAdapter;
	/**
	 * Requeries the local records whenever SCANANNAL_REFRESH_LIST is broadcast, including the
	 * broadcast this screen sends after its own delete button.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			localAdapter.changeCursor(localAdapter.runQueryOnBackgroundThread(null));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_scanrec);
		// initPull must run before reqData because the reply handler uses mAdapter and
		// pullListView. The query button set up here uses them too, but it can only be clicked
		// after onCreate returns.
		initView1();
		initPull();
		initLocal();
		reqData();
	}

	// the records kept on this phone; a delete in their details is heard here
	private void initLocal() {
		ListView localList = (ListView) findViewById(R.id.list_scan);
		localList.setVisibility(View.VISIBLE);
		localAdapter = new ListViewAdapter(this, null);
		localList.setAdapter(localAdapter);
		// Loads the local rows once at start; every later load comes from refreshReceiver.
		localAdapter.changeCursor(localAdapter.runQueryOnBackgroundThread(null));
		registerReceiver(refreshReceiver, new IntentFilter(Config.SCANANNAL_REFRESH_LIST));
		Button delete = (Button) findViewById(R.id.delete_btn);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the rows checked in the adapter, then broadcasts so that refreshReceiver
				// requeries and the deleted rows leave the list.
				ScanAnnalManager.deleteScanAnnals(getApplicationContext(), localAdapter.getSelectedIds());
				sendBroadcast(new Intent(Config.SCANANNAL_REFRESH_LIST));
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in initLocal so that no broadcast reaches a destroyed
		// screen, then gives the adapter a null cursor.
		unregisterReceiver(refreshReceiver);
		localAdapter.changeCursor(null);
		super.onDestroy();
	}

	
	
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every reply, good or failed, closes the progress dialog opened by reqData.
			dissmissPd();
			switch (msg.what) {
			// Case 0 falls through into case 1 on purpose: a pull-down first empties the list,
			// then both cases parse and append the page. Any other code, such as the 2 sent on
			// failure or on a State other than 1, only ends the refresh animation.
			case 0:
				list.clear();
			case 1:
				JSONObject jsonObject = (JSONObject) msg.obj;
				update(jsonObject);
				mAdapter.notifyDataSetChanged();
				pullListView.onRefreshComplete();
				break;
			default:
				pullListView.onRefreshComplete();
				break;

			}

		}

	};

	/**
	 * Appends one map per element of the reply's Data array to list. Any parse error is printed
	 * and stops the loop, so rows added before the bad element stay.
	 */
	private void update(JSONObject jsonObject) {
		JSONArray jsonArray = null;
		try {
			jsonArray = jsonObject.getJSONArray("Data");
			Log.v("ScanAnnalActivity>>>>>jsonArray.size", "jsonArray.size>>>>>>"
					+ jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("ProductName", jsonObj.optString("ProductName"));
				map.put("CorpName", jsonObj.optString("CorpName"));
				map.put("BarCode", jsonObj.optString("BarCode"));
			    SimpleDateFormat time1= new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String time = jsonObj.optString("QueryTime");
				Log.v("ScanAnnalActivity>>>>>time", "time>>>>>>" + time);
				Log.v("ScanAnnalActivity>>>>>time", "time>>>>>>" + time);
				// QueryTime is cut by position: the 13 characters from index 6 and the 4
				// characters from index 20 are parsed as numbers, and their sum is formatted as
				// epoch milliseconds. A string shorter than 24 characters throws here, and the
				// catch below ends the loop.
				long first = new Long(time.substring(6, 19));
				long second = new Long(time.substring(20, 24));
				Date date1 = new Date(first + second);
				String currentTime = time1.format(date1);

				Log.v("ScanAnnalActivity>>>>>currentTime", "currentTime>>>>>>"
						+ currentTime);
				map.put("QueryTime", currentTime);
				list.add(map);
			}
			// A short page means there are no more pages, so pull-up is switched off. For example,
			// 7 rows when pageSize is 15 turns it off. The query button turns it back on with
			// Mode.BOTH.
			if (jsonArray.length() < pageSize) {
				pullListView.setMode(Mode.PULL_FROM_START);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	
	
	@Override
	protected void initView() {

	}

	/**
	 * Builds the JSON request body from the current pageindex, pageSize and productName, plus the
	 * session id from GVariables. Every other field is a fixed value sent on each request.
	 */
	private String getRequestParams() {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("PageIndex", pageindex);
		params.put("PageSize", pageSize);
		params.put("BeginTime", "");
		params.put("EndTime", "");
		params.put("Barcode", "");
		params.put("CorpName", "");
		params.put("ProductName", productName);
		params.put("CorpID", "");

		params.put("InfoCollectionType", 4);
		params.put("InfoCollectionChannel", 5);
		params.put("InfoCollectionOS", 3);
		params.put("InfoCollectionClientNo", "1");
		params.put("AppVersion", "1");
		params.put("AppID", "5");

		params.put("SessionID", GVariables.getInstance().SessionId);

		JSONObject jsonObj = new JSONObject(params);
		return jsonObj.toString();
	}

	/**
	 * Sends one page request and answers only through handler. State 1 becomes message 0 or 1
	 * according to mRefreshMode; anything else becomes message 2.
	 */
	private void reqData() {
		showPd();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://kkb.example:8080/IntegralManagerService.svc/"
				+ "Integral/GetBarCodeQueryRecordsForApp";
		Log.i("DD=======>", url);
		StringEntity entity = null;
		try {
			entity = new StringEntity(getRequestParams(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		client.post(ScanAnnalActivity.this, url, entity, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String jsonStr = new String(responseBody);
						Log.v("ScanAnnalActivity>>>>>jsonStr",
								"jsonStr>>>>>>" + jsonStr);
						// The body is decoded with the platform default charset. A body that is
						// not JSON leaves jsonObj null and is treated as a failure.
						JSONObject jsonObj = null;
						try {
							jsonObj = new JSONObject(jsonStr);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (jsonObj != null && jsonObj.optInt("State") == 1) {
							if (mRefreshMode == REFRESH_MODE_DOWN) {
								Message msg = handler.obtainMessage();
								msg.what = 0;
								msg.obj = jsonObj;
								handler.sendMessage(msg);
							} else {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = jsonObj;
								handler.sendMessage(msg);

							}
						} else {
							handler.sendEmptyMessage(2);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						String errResp = responseBody == null ? "" : new String(responseBody);
						Log.v("ScanAnnalActivity>>>>>errResp", "errResp>>>>>>"
								+ errResp);
						// Failures still go through handler so that the dialog closes and the pull
						// animation stops.
						handler.sendEmptyMessage(2);

					}

				});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	protected void initView1() {

		initTitle("", "" + getIntent().getStringExtra("params2"), "");

		et_productName = (EditText) findViewById(R.id.et_productName);
		btn_query = (Button) findViewById(R.id.btn_query);

		btn_query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts a new search. The text filter is kept for later pages, paging restarts at
				// 0 and pull-up is re-enabled. The rows are cleared at once, so the reply appends
				// to an empty list whatever mRefreshMode holds.
				productName = et_productName.getText().toString().trim();
				pageindex = 0;
				pullListView.setMode(Mode.BOTH);
				if (list != null && list.size() > 0) {
					list.clear();
				}
				mAdapter.notifyDataSetChanged();
				reqData();

			}
		});

		
		
	}

	private void initPull() {

		pullListView = (PullToRefreshListView) findViewById(R.id.showStock_pullToRefreshListView1);
		
		
		
		// The from-keys must match the map keys written by update, or the matching views stay
		// empty.
		mAdapter = new SimpleAdapter(this, list, R.layout.item_querycode,
				new String[] { "ProductName", "CorpName", "BarCode", "QueryTime" },
				new int[] { R.id.tv_productname, R.id.tv_corpname,
					R.id.tv_barcode, R.id.tv_querytime});
		pullListView.getRefreshableView().setAdapter(mAdapter);

		
		
		pullListView.setMode(Mode.BOTH);
		pullListView.setEmptyView(BaseActivity.getListEmptyView(this));
		pullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads the first page and replaces the rows; pull-up requests the
				// next page and appends it.
				pageindex = initPageIndex;
				mRefreshMode = REFRESH_MODE_DOWN;
				reqData();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageindex++;
				mRefreshMode = REFRESH_MODE_UP;
				reqData();
			}

		});

	}

}
