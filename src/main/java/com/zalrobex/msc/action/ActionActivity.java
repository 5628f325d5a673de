/*
 * Shows a paged list of corporations with running actions and opens the details of a tapped one.
 * onCreate builds the views and requests page 1, and the footer's 'more' button asks for the next
 * page through getData. The HTTP callback hands the JSON and the isFromMore flag to
 * refreshNetData, which replaces or extends mDataList and records each corporation's customer id
 * in GVariables. It then posts HANDLER_DATA_CHANGED, and the handler swaps footers and reattaches
 * the adapter, which reads mDataList directly.
 */
package com.zalrobex.msc.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.struc.RelaCorpString;
import com.zalrobex.common.utils.BaseUtils;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.kankanba.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionActivity extends BaseActivity implements View.OnClickListener,
		NetActivity {
	private static final String TAG = ActionActivity.class.getSimpleName();
	/**
	 * ResultId codes from the server: 9 is handled as an expired login, -1 as a failure and 1 as
	 * success.
	 */
	private static final int NET_RESULT_ERROR = 9, NET_RESULT_FAIL = -1,
			NET_RESULT_SUCCESS = 1;
	private static final int HANDLER_DATA_CHANGED = 100;
	private Context mContext;
	private Button mTitlebtLeft, mTopMenu;
	private TextView mTvTitle;
	private ListView mListView;
	private RelativeLayout mMoreView;
	private View mEmptyView;
	private ActionAdapter mListAdapter;
	/**
	 * mPageIndex is the highest page loaded so far and grows only when a 'more' request returns
	 * rows; each request asks for mPageSize entries.
	 */
	private int mPageSize = 10, mPageIndex = 1;
	private HttpManager mHttp;
	/**
	 * Shared with mListAdapter, which reads it directly, so every change must be followed by a
	 * data-changed message to refresh the list.
	 */
	private ArrayList<Action> mDataList = new ArrayList<Action>();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_money);

		mContext = this;

		// 初始化网络请求
		mHttp = new HttpManager(mContext);

		findView();
		setListener();

		// 获取数据
		getData(false);
	}

	private void findView() {
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTvTitle = (TextView) findViewById(R.id.textView);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);

		// 标题
		mTvTitle.setText(R.string.comaction_title);

		mListView = (ListView) findViewById(R.id.trophy_list);

		// Footer holding the 'more' button and a loading indicator; getData switches between the
		// two while a request is pending.
		mMoreView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.list_more_button, null);
		mListView.addFooterView(mMoreView);
		// 空视图
		mEmptyView = getListEmptyView(mContext);

		// list适配器
		mListAdapter = new ActionAdapter(mContext, mDataList);
		mListView.setAdapter(mListAdapter);
	}

	private void setListener() {
		mTitlebtLeft.setOnClickListener(this);
		mTopMenu.setOnClickListener(this);
		mListView.setOnItemClickListener(mItemClickListenter);

		Button more = (Button) mMoreView.findViewById(R.id.get_more);
		more.setOnClickListener(this);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case HANDLER_DATA_CHANGED:
				// The adapter is detached while the footers change and is set again afterwards,
				// which also makes the list re-read mDataList.
				try {
					// 列表控件
					mListView.setAdapter(null);
					// With rows, only the empty view is removed; with no rows, the 'more' footer
					// is replaced by the empty view.
					if (mDataList.size() > 0) {
						mListView.removeFooterView(mEmptyView);
					} else {
						mListView.removeFooterView(mMoreView);
						mListView.addFooterView(mEmptyView);
					}
					mListView.setAdapter(mListAdapter);
				} catch (Exception ex) {
					Config.log(1, TAG + ", change data error: "
							+ ex.toString());
				}
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mItemClickListenter = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Footer rows have positions at or past the end of mDataList, so this check ignores
			// taps on them.
			if (mDataList.size() > position) {
				Action ad = mDataList.get(position);
				Bundle bundle = new Bundle();
				// ActionInfoActivity reads trophyId to request the details of this corporation.
				bundle.putString("trophyId", ad.getCid());
				bundle.putString("trophyName", ad.getCorpName());
				// When no customer id is known yet for this corporation, the details open through
				// an account step. autoRelaCorpAccount is used when the entry has no JfwImgUrl;
				// otherwise checkWebLogin gets that image URL and the details activity's class
				// name. A known id opens ActionInfoActivity directly.
				if (!GVariables.getInstance().hasJfwCustomerIdByCid(
						ad.getCid())) {
					if (TextUtils.isEmpty(ad.getJfwImgUrl())) {
						// 自动关联后打开该品牌的活动
						GVariables.getInstance().setCidJfwCustomerId(ad.getCid(), "0000");
						autoRelaCorpAccount(mContext, ad.getCid(),
								new Intent(mContext, ActionInfoActivity.class).putExtras(bundle));
					} else {
						checkWebLogin(mContext, ad.getCorpName(),
								ad.getJfwImgUrl(),
								"com.zalrobex.msc.action.ActionInfoActivity",
								bundle);
					}
				} else {
					Intent itb = new Intent();
					itb.putExtras(bundle);
					itb.setClass(mContext, ActionInfoActivity.class);
					startActivity(itb);
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHttp != null) {
			mHttp.onDestroy();
		}
		mEmptyView = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mHttp is released on back before the default key handling; onDestroy releases it
			// again.
			if (mHttp != null) {
				mHttp.onDestroy();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_more:
			getData(true);
			break;
		case R.id.title_bt_left:
			this.finish();
			break;
		case R.id.title_bt_right:
			initPopWindow(mTopMenu);
			break;
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param isFromMore
	 *            是否加载下一页
	 */
	private void getData(final boolean isFromMore) {
		// Worked paging: after the first load mPageIndex is 1, so a 'more' tap requests page 2.
		// mPageIndex becomes 2 only if that page returns rows, so an empty page 2 is asked for
		// again on the next tap. A call that is not from 'more' always requests page 1 and resets
		// mPageIndex.
		int _pageIndex = 1;
		if (isFromMore) {
			_pageIndex = mPageIndex + 1;
		} else {
			// 当从Top中获取数据时，pageIndex重置为1
			mPageIndex = 1;
		}

		RelaCorpString jStr = new RelaCorpString(GVariables.getInstance()
				.getUserStateId(), mPageSize + "", _pageIndex + "",
				GVariables.getInstance().getLocation(), GVariables
						.getInstance().getPhoneNumber(), GVariables
						.getInstance().getImei(), GVariables.getInstance()
						.getMacAddress());
		String _param = jStr.jsonToString4Corp();

		// Shows the loading indicator in place of the 'more' button; the callback restores the
		// button on either outcome.
		mMoreView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
		mMoreView.findViewById(R.id.get_more).setVisibility(View.GONE);
		ImageView iv = (ImageView) mMoreView
				.findViewById(R.id.progress_image_loading);
		BaseUtils.setLoadingImageAnimation(iv);

		mHttp.sendPost("http://app.example:81",
				"/mscjf/v5.7/Common/GetQueriedCorpInfo.do", _param,
				new HttpManager.HttpCallback() {

			@Override
			public void onLoaded(JSONObject jsonObj, boolean error, String returnCode) {

				mMoreView.findViewById(R.id.loading_layout).setVisibility(
						View.GONE);
				mMoreView.findViewById(R.id.get_more).setVisibility(
						View.VISIBLE);
				// On an error, returnCode is shown as a toast if it is not empty; otherwise the
				// parsed JSON is handled along with the flag.
				if (error) {
					if (!TextUtils.isEmpty(returnCode))
						showToast(returnCode);
				} else {
					refreshNetData(jsonObj, isFromMore);
				}
			}
		});
	}

	@Override
	public void refreshNetData(Object... param) {
		// Expects param[0] to be the response JSONObject and, for a success result, param[1] to be
		// the Boolean isFromMore flag, as getData's callback supplies.
		if (param.length >= 1) {
			JSONObject jsonObj = (JSONObject) param[0];
			if (jsonObj != null) {
				try {
					int _ResultId = jsonObj.getInt("ResultId");
					switch (_ResultId) {
					case NET_RESULT_FAIL:
						showToast(R.string.trophy_net_result_fail);
						break;
					case NET_RESULT_ERROR:
						Config.log(1, TAG + ", need login");
						timeOutAndRelogin(mContext);
						break;
					case NET_RESULT_SUCCESS:
						boolean _isFromMore = (Boolean) param[1];
						JSONObject _item;
						JSONArray _list = jsonObj.getJSONArray("Data");
						int _len = _list.length();

						// 将返回成功的pageindex加1
						if (_isFromMore && _len > 0)
							mPageIndex++;
						if (!_isFromMore)
							mDataList.clear();
						for (int i = 0; i < _len; i++) {
							_item = _list.getJSONObject(i);
							Action td = new Action();
							td.setIndex(i);
							td.setCid(_item.getString("CID"));
							td.setCorpName(_item.getString("CorpName"));
							td.setLogUrlBig(_item.getString("LogUrlBig"));
							td.setLogUrlSmall(_item.getString("LogUrlSmall"));
							td.setJfwImgUrl(_item.getString("JfwImgUrl"));
							td.setJfwCustomerId(_item
									.getString("JfwCustomerId"));
							// Each corporation's customer id is recorded globally so the click
							// handler can tell whether the account step is needed.
							GVariables.getInstance().setCidJfwCustomerId(
									td.getCid(), td.getJfwCustomerId());
							mDataList.add(td);
						}
						// 发送数据更新消息
						Message msg = mHandler.obtainMessage(HANDLER_DATA_CHANGED);
						mHandler.sendMessage(msg);
						break;
					}
				} catch (JSONException e) {
					Log.e("zalrobex", "JSONException: " + e.toString());
					showToast(R.string.parse_failed);
				} catch (Exception e) {
					Log.e("zalrobex", "Exception: " + e.toString());
				}
			}
		}
	}

}
