/*
 * Shows the user's message list from the local content provider and refreshes it from the server.
 * onCreate wires the views, gives MessageAdapter a null cursor and filters with an empty
 * constraint so the adapter queries every stored message, then getData(false) posts the request
 * for the first page. The HTTP callback hands the JSON and the paging flag to refreshNetData,
 * which parses the items into mDataList and posts HANDLER_DATA_CHANGED. mHandler then writes them
 * to the store and notifies the adapter. A wheel popup supplies a "cid,state" constraint to the
 * adapter's filter, and tapping a row opens MessageInfoActivity with that row's ids.
 */
package com.zalrobex.msc.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.provider.MsgData;
import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.common.struc.MessageString;
import com.zalrobex.common.utils.BaseUtils;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.common.wheel.WheelList;
import com.zalrobex.kankanba.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener,
		NetActivity {

	private static final String TAG = MessageActivity.class.getSimpleName();

	// message handler type
	// ==============================================start net data
	private static final int HANDLER_DATA_CHANGED = 100;

	// all net reuslt type,
	private static final int NET_RESULT_FAIL = -1;
	/**
	 * ResultId values that refreshNetData handles: 1 stores the Data array, -1 shows a failure
	 * toast, 9 sends the user to log in again, and any other value is ignored.
	 */
	private static final int NET_RESULT_SUCCESS = 1;
	private static final int NET_RESULT_ERROR = 9;

	// ==============================================start view define
	// current context
	private Context mContext;

	// title
	private Button mTitlebtLeft;
	private TextView mTvTitle;
	private Button mTopMenu;
	private Button mTitleSingleBtn;

	// list
	private RelativeLayout mMoreView;
	private ListView mListView;
	/**
	 * The rows come from a cursor over the local store, not from mDataList, so server items reach
	 * the screen only after mHandler has written them to the store.
	 */
	private MessageAdapter mListAdapter;

	// filter
	private WheelList mWheelList;

	// 消息滤选POP
	private PopupWindow mPop;

	// ==============================================start net define
	// http connect
	private HttpManager mHttp;

	// 分页数据，首次加载为10条
	private int mPageSize = 10;
	// 当前请求页码
	private int mPageIndex = 1;
	// 请求结果临时数据
	private ArrayList<MsgData> mDataList = new ArrayList<MsgData>();

	/**
	 * The order matters: findView fills the view fields that initPage and setListener use, and
	 * initPage creates mWheelList and mPop, which setListener attaches listeners to.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_message);
		mContext = this;
		mHttp = new HttpManager(mContext);

		findView();
		initPage();
		setListener();

		// first, net connect data
		getData(false);
	}

	private void findView() {
		// title view
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
		mTvTitle = (TextView) findViewById(R.id.textView);
		mTopMenu = (Button) findViewById(R.id.title_bt_right);
		mTitleSingleBtn = (Button) findViewById(R.id.title_single_bt);

		mTvTitle.setText(R.string.mymessage_title);

		// list view
		mMoreView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.list_more_button, null);

		mListView = (ListView) findViewById(R.id.trophy_list);
		// The footer holds both the "more" button and the loading indicator, and getData switches
		// between them while a request runs.
		mListView.addFooterView(mMoreView);

		// ====================================loading layout
		ImageView iv = (ImageView) mMoreView
				.findViewById(R.id.progress_image_loading);
		BaseUtils.setLoadingImageAnimation(iv);
	}

	private void initPage() {

		// 消息数据
		mListAdapter = new MessageAdapter(this, null);

		this.mListView.setAdapter(mListAdapter);

		// 筛选功能，默认显示全部
		Filter filter = mListAdapter.getFilter();
		// An empty constraint makes MessageAdapter.runQueryOnBackgroundThread query with no
		// selection, so the first cursor holds every stored message with the newest _id first.
		filter.filter("", mListView);

		// title按钮
		mTitleSingleBtn.setText(R.string.list_filter_btn);

		mTopMenu.setVisibility(View.GONE);
		// ======================================== popupwindow处理,start
		// 设置滤选类型消息列表
		mWheelList = new WheelList(mContext, WheelList.Type.MESSAGE_FILTER);

		// list的触摸事件
		mListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 全屏toucher,隐藏popwindow
				if (mPop != null && mPop.isShowing()) {
					mPop.dismiss();
				}
				// Returning false lets the list go on handling the same touch for scrolling and
				// item clicks after the popup has closed.
				return false;

			}
		});

		// 滤选带滚轮的POP
		mPop = new PopupWindow(mWheelList, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// ======================================== popupwindow,end
	}

	private void setListener() {

		mTitlebtLeft.setOnClickListener(this);
		mTitleSingleBtn.setOnClickListener(this);

		// list item click
		mListView.setOnItemClickListener(mItemClickListenter);

		// get motre button,
		Button more = (Button) mMoreView.findViewById(R.id.get_more);
		more.setOnClickListener(this);

		// 滤选列表的listerner，目前只设定点击popwindow外部，隐藏popwindow
		mWheelList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 隐藏pop
				if (mPop != null && mPop.isShowing()) {
					mPop.dismiss();
				}

				return false;
			}

		});

		// OK按钮，滤选按钮
		mWheelList.setOkStrListener(new WheelList.ClickOkStrListener() {

			@Override
			public void onClicked(String str0, String str1, String str2) {

				// 隐藏pop
				if (mPop != null && mPop.isShowing()) {
					mPop.dismiss();
				}

				// 开始执行滤选
				Filter filter = mListAdapter.getFilter();
				// The first two wheel values form the constraint. For example "12,0" filters by
				// cid 12 and state 0. An empty side matches any value, and "," alone removes the
				// filter.
				filter.filter(str0 + "," + str1, mListView);

			}
		});

		// 取消按钮
		mWheelList.setCancelListener(new WheelList.ClickCancelListener() {
			@Override
			public void onClicked() {
				// 隐藏pop
				if (mPop != null && mPop.isShowing()) {
					mPop.dismiss();
				}
			}
		});

		// 初始化定位,修复第一次显示的位置
		mWheelList.resetWeelItem(0, 0, 0);

	}

	@Override
	protected void onResume() {
		super.onResume();

		mWheelList.refreshWeelList0();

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

		// The adapter is detached before its cursor is closed. mListAdapter is cleared only when
		// it had a cursor.
		mListView.setAdapter(null);

		// 关闭游标
		if (mListAdapter != null && mListAdapter.getCursor() != null) {
			mListAdapter.getCursor().close();
			mListAdapter = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open popup and consumes the key. Only when no popup is showing does
		// it release mHttp and pass the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 隐藏pop
			if (mPop != null && mPop.isShowing()) {
				mPop.dismiss();
				return true;
			}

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
			if (mPop != null && mPop.isShowing()) {
				mPop.dismiss();
			}

			// 加载下一页数据
			getData(true);

			break;
		case R.id.title_bt_left:
			finish();
			break;
		// The title button toggles the filter popup: if closed, it opens at the bottom of msg_root
		// with the popup animation; if open, it closes.
		case R.id.title_single_bt:
			// 点击按钮，popwindow出现或者隐藏
			if (!mPop.isShowing()) {

				mPop.setHeight(LayoutParams.MATCH_PARENT);

				// 设置进出动画效果
				mPop.setAnimationStyle(R.style.popupAnimation);

				// 显示位置（底部）
				mPop.showAtLocation((View) this.findViewById(R.id.msg_root),
						Gravity.BOTTOM, 0, 0);

				// 更新popwindow
				mPop.update();
			} else {
				// 隐藏popwindow
				mPop.dismiss();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 点击列表项，打开消息详情
	 */
	private AdapterView.OnItemClickListener mItemClickListenter = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer row sits at position getCount(), so this check ignores clicks on it. The
			// CID and trophyId extras carry the row's msg_cid and msg_id, which
			// MessageInfoActivity uses to load the message.
			if (mListAdapter.getCount() > position) {
				Intent itb = new Intent();
				itb.putExtra("CID",
						mListAdapter.getCursorValue(position, "msg_cid"));
				itb.putExtra(
						"trophyId",
						mListAdapter.getCursorValue(position,
								"msg_id"));
				itb.putExtra(
						"trophyName",
						mListAdapter.getCursorValue(position,
								"msg_title"));
				itb.setClass(mContext, MessageInfoActivity.class);
				startActivity(itb);
			}
		}
	};

	/**
	 * 拼消息列表json数据用于网络连接，并更新界面信息
	 * 
	 * @param more
	 *            是否是更多，false第一次加载10条
	 */
	private void getData(boolean more) {

		// Choosing the page: a fresh load requests page 1 and resets mPageIndex. "More" requests
		// mPageIndex + 1 without advancing it, because refreshNetData advances it only when that
		// page returns items. Example: with mPageIndex at 1, a tap requests page 2; if 10 items
		// return, mPageIndex becomes 2. If page 2 comes back empty, mPageIndex stays 1 and the
		// next tap requests page 2 again.
		int index = 1;
		if (more) {
			index = mPageIndex + 1;
		} else {
			// 重新读取数据，清除页码
			mPageIndex = 1;
		}

		MessageString jStr = new MessageString(GVariables.getInstance().getUserStateId(), "", mPageSize + "", index
				+ "", "", GVariables.getInstance().getLocation(), GVariables
				.getInstance().getPhoneNumber(), GVariables.getInstance()
				.getImei(), GVariables.getInstance().getMacAddress());

		// 显示正在查询
		mMoreView.findViewById(R.id.loading_layout).setVisibility(
				View.VISIBLE);
		mMoreView.findViewById(R.id.get_more).setVisibility(View.GONE);

		// The callback restores the more button in every outcome. On an exception the toast
		// appears only when errorStr is non-empty. On success the JSON and the more flag go to
		// refreshNetData.
		mHttp.sendPost("http://api.example:81",
				"/mscjf/v5.7/Message/AllCorpMessage.do", jStr.jsonToString4Message(),
				new HttpManager.HttpCallback() {
					@Override
					public void onLoaded(JSONObject jsonObj,
							boolean isException, String errorStr) {
						// 隐藏正在查询
						mMoreView.findViewById(R.id.loading_layout)
						.setVisibility(View.GONE);
						mMoreView.findViewById(R.id.get_more).setVisibility(
								View.VISIBLE);

						if (isException) {
							if (!TextUtils.isEmpty(errorStr)) {
								showToast("暂无消息");
							}
						} else {
							refreshNetData(jsonObj, more);
						}
					}
				});
	}

	/**
	 * Expects params[0] to be the response JSONObject. On a successful result it also reads
	 * params[1] as the Boolean more flag that getData passes. A missing key raises JSONException,
	 * which shows the failure toast; any other exception is only logged.
	 */
	@Override
	public void refreshNetData(Object... params) {

		if (params.length >= 1) {
			JSONObject jsonObj = (JSONObject) params[0];

			if (jsonObj != null) {
				int result = 0;

				try {
					result = jsonObj.getInt("ResultId");

					switch (result) {
					case NET_RESULT_SUCCESS:

						// 判定是否是更多
						boolean isMore = (Boolean) params[1];

						// 返回成功：修改Adapter的数据集
						JSONArray _list = jsonObj.getJSONArray("Data");
						int _len = _list.length();

						if (isMore && _len > 0) {
							// 当前返回页码，分页数据+1
							mPageIndex += 1;
						}

						// 非更多，则首次加载10条，清除之前数据
						if (!isMore) {
							// A fresh load drops any parsed items not yet written, while a "more"
							// load appends to them.
							mDataList.clear();
						}

						for (int i = 0; i < _len; i++) {
							JSONObject _item = _list.getJSONObject(i);

							MsgData md = new MsgData();

							// The index is the item's position within this page only, so it
							// restarts at 0 for every page.
							md.setIndex(i);
							md.setMessageId(_item.getString("MessageId"));
							md.setTitle(_item.getString("Title"));
							md.setCid(_item.getString("CID"));
							md.setCorpName(_item.getString("CorpName"));
							md.setCorpImgUrl(_item.getString("CorpImgUrl"));
							// 状态加载到数据库默认为 0（未阅读）
							md.setState(0);

							mDataList.add(md);
						}

						// 放入数据库
						Message msg = mHandler.obtainMessage(HANDLER_DATA_CHANGED);
						// Storing and refreshing are deferred to mHandler. That handler is created
						// with the activity, so both run on the main thread's looper.
						mHandler.sendMessage(msg);

						break;
					case NET_RESULT_FAIL:
						this.showToast(R.string.trophy_net_result_fail);
						break;

					case NET_RESULT_ERROR:
						Config.log(1, TAG + ", need login");
						timeOutAndRelogin(mContext);
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					Log.e("zalrobex", "JSONException: " + e.toString());
					showToast(R.string.message_net_result_fail);
				} catch (Exception e) {
					Log.e("zalrobex", "Exception: " + e.toString());
				}
			}
		}
	}

	/**
	 * 处理listadapter的对象的handler,这里只是做了数据的监听
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLER_DATA_CHANGED:

				// Each parsed item is written through ScanAnnalManager.addMsgData. The list is
				// then emptied so the next response starts from nothing, and notifyDataSetChanged
				// asks the list to redraw from the adapter's cursor.
				for (final MsgData md : mDataList) {
					ScanAnnalManager.addMsgData(mContext, md);
				}

				mDataList.clear();
				// 更新adapter的显示数据
				mListAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		}
	};
}
