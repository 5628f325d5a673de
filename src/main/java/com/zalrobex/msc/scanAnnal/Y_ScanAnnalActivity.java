/*
 * Lists the user's scan records, fetched page by page from a web service into a pull-to-refresh
 * list. Each refresh runs getData inside an AsyncTask, and getData sends the raw reply to handler,
 * which parses it on the main thread into beansList and notifies madapter. Message 0, used for the
 * first load and for pull-down, clears the list before parsing; message 1 appends. pageindex and
 * mRefreshMode are shared between the pull callbacks on the main thread and the request on the
 * worker thread.
 */
package com.zalrobex.msc.scanAnnal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Ecode;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.MyBaseActivity;
import com.zalrobex.common.provider.ScanCod;
import com.zalrobex.common.provider.ScanCodeAdapter;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.capture.DecodeResultActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Y_ScanAnnalActivity extends MyBaseActivity {
	private ArrayList<Ecode> beansList = new ArrayList<Ecode>();

	public static final String TAG = DecodeResultActivity.class.getSimpleName();
	private PullToRefreshListView pullListView;
	private ScanCodeAdapter madapter;
	/**
	 * Count of pages already loaded; the request sends pageindex + 1, so server pages start at 1.
	 * For example, the first load sends 1 and on success sets this to 1, so the next pull-up sends
	 * 2.
	 */
	int pageindex = 0;
	public int mRefreshMode = 0;
	public static final int REFRESH_MODE_DOWN = 0;
	public static final int REFRESH_MODE_UP = 1;

	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_scanrec);
		// Its messages are handled on the main thread, and only after onCreate returns. So
		// madapter, which initView1 sets after starting the request, already exists when the first
		// reply is parsed.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Case 0 falls through into case 1: a pull-down empties beansList, then both cases
				// parse and append.
				case 0:
					beansList.clear();
				case 1:
					String res = (String) msg.obj;
					try {
						JSONObject info = new JSONObject(res);
						JSONArray data = info.getJSONArray("Data");
						for (int i = 0; i < data.length(); i++) {
							// Each record is parsed in its own try, so one bad record is skipped
							// and the rest still load. Product and its Company arrive as JSON text
							// inside strings and are parsed again.
							try {
							JSONObject object = data.getJSONObject(i);
							String stringProduct = object.optString("Product");
							String creatOn = object.optString("CreateOn");
							String code = object.optString("Code");
							JSONObject productObject = new JSONObject(
									stringProduct);
							String stringCompany = productObject
									.optString("Company");
							String psName = productObject.optString("PsName");
							JSONObject companyObject = new JSONObject(
									stringCompany);
							String companyName = companyObject.optString("Name");
							// CreateOn is unwrapped from its /Date(...)/ wrapper, so
							// "/Date(N+0800)/" leaves N as epoch milliseconds.
							String s = creatOn.replace("/Date(", "");
							String s2 = s.replace(")/", "");
							// the server writes its time zone after the milliseconds (+0800)
							Date date = new Date(Long.parseLong(s2.replaceAll("[+-]\\d{4}$", "")));
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String dateStr = simpleDateFormat.format(date);
							beansList.add(new ScanCod(code, dateStr,
									"产品名称："+psName, companyName));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// A single notify after the whole page, on the main thread where the
						// adapter's list is changed.
						madapter.notifyDataSetChanged();
						Log.i("DD", "==========PPPPPPPPPPPPPPPPPPPPPPP"
								+ beansList.toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				}

			}

		};
		// the first page's request starts here: its answer goes to the handler made above
		initView1();
	}

	@Override
	protected void initView() {

	}

	private void getData() {
		JSONObject jsonObject = new JSONObject();
		// Thread.run() executes the Runnable on the calling thread, so the request runs
		// synchronously on the AsyncTask's worker thread and has finished before doInBackground
		// returns.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					String tempId = GVariables.getInstance().getUsername();
					String JointLoginKey;
					// The openid becomes the login key when it has at least 4 characters;
					// otherwise the username is used.
					if (GVariables.getInstance().getOpenid().length() < 4) {
						JointLoginKey = GVariables.getInstance().getUsername();

					} else {
						JointLoginKey = GVariables.getInstance().getOpenid();
					}
					String url = "http://kkb.example:8080//Handler/CodeRecord.ashx?";
					// Form-encoded body with the page size fixed at 10.
					String stringBody = "tempId="
							+ GVariables.getInstance().getUsername()
							+ "&action=ScanCodeData" + "&PageSize=10"
							+ "&PageIndex=" + (pageindex + 1)
							+ "&JointLoginKey=" + JointLoginKey;
					Log.i("DD", "===|登录|===post_json======"
							+ GVariables.getInstance().getOpenid());
					String post_json = HttpManager
							.toService(stringBody, url);
							
					JSONObject info = new JSONObject(post_json);
					Log.i("DD", "===|登录|===post_json======" + post_json);
					// Only a Statu of 1 advances pageindex and updates the list. Other replies and
					// exceptions leave both unchanged and send no message.
					if (info.optInt("Statu") == 1) {
						pageindex++;
						if (mRefreshMode == REFRESH_MODE_DOWN) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.obj = post_json;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = post_json;
							handler.sendMessage(msg);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).run();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	protected void initView1() {
		ViewUtils.inject(this);

		initTitle("", "" + getIntent().getStringExtra("params2"), "");

		refreshDataFromNet();

		pullListView = (PullToRefreshListView) findViewById(R.id.showStock_pullToRefreshListView1);
		madapter = new ScanCodeAdapter(this, R.layout.codlist, beansList, null);
		pullListView.getRefreshableView().setAdapter(madapter);
		pullListView.setMode(Mode.BOTH);
		pullListView.setEmptyView(BaseActivity.getListEmptyView(this));
		pullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 and replaces the list. Pull-up leaves pageindex
				// as the last success set it and appends the next page.
				pageindex = 0;
				mRefreshMode = REFRESH_MODE_DOWN;
				refreshDataFromNet();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				mRefreshMode = REFRESH_MODE_UP;
				refreshDataFromNet();

			}

		});

	}

	/**
	 * Runs getData off the main thread. onPostExecute stops the pull animation whatever the reply
	 * was.
	 */
	private void refreshDataFromNet() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				getData();

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				pullListView.onRefreshComplete();

			}

		}.execute();
	}

}
