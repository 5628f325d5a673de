/*
 * Paged list of brands that the user can open to see their prizes. getData posts a page request
 * and swaps the More footer for a spinner. refreshNetData replaces or appends rows in mDataList,
 * caching each brand's customer id and points in GVariables by CID. It then posts to mHandler,
 * which rebinds the adapter while keeping the scroll position and picks the More or empty-state
 * footer. An item click opens TrophyListActivity directly, or first links the account
 * automatically or through a web login.
 */
package com.zalrobex.msc.trophy;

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
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.kankanba.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrophyActivity extends BaseActivity implements View.OnClickListener,
		NetActivity {
	private static final String TAG = TrophyActivity.class.getSimpleName();
	private Button mTopMenu, mTitlebtLeft;
	private TextView mTvTitle;
	private Context mContext;
	private HttpManager mHttp;
	private ListView mListView;
	private RelativeLayout mMoreView;
	private TrophyAdapter mListAdapter;
	private View mEmptyView;
    /**
     * mPageIndex is the last page merged into mDataList. A refresh resets it to 1, and a More load
     * advances it only when that page brings rows.
     */
    private int mPageSize = 10;
    private int mPageIndex = 1;
    /**
     * The same list instance is handed to TrophyAdapter, which stores the reference, so rows added
     * here appear once the adapter is rebound.
     */
    private ArrayList<Trophy> mDataList = new ArrayList<Trophy>();
	private static final int NET_RESULT_FAIL = -1;
	private static final int NET_RESULT_SUCCESS = 1;
	private static final int NET_RESULT_ERROR = 9;
	private static final int HANDLER_DATA_CHANGED = 100;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs there too.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DATA_CHANGED:
                    try {
                        // Saves the first visible row and its pixel offset. Example: pos 12 with
                        // top -30 is restored exactly after the adapter is reset.
                        int pos = TrophyActivity.this.mListView.getFirstVisiblePosition();
                        View first = TrophyActivity.this.mListView.getChildAt(0);
                        int top = first == null ? 0 : first.getTop();
                        // Footers are added and removed while no adapter is set, then the adapter
                        // is attached again.
                        TrophyActivity.this.mListView.setAdapter(null);
                        // With rows, only the empty-state footer is removed. With none, the More
                        // footer is replaced by the empty-state view.
                        if (TrophyActivity.this.mDataList.size() > 0) {
                            TrophyActivity.this.mListView.removeFooterView(TrophyActivity.this.mEmptyView);
                        } else {
                            TrophyActivity.this.mListView.removeFooterView(TrophyActivity.this.mMoreView);
                            TrophyActivity.this.mListView.addFooterView(TrophyActivity.this.mEmptyView);
                        }
                        TrophyActivity.this.mListView.setAdapter(TrophyActivity.this.mListAdapter);
                        TrophyActivity.this.mListView.setSelectionFromTop(pos, top);
                    } catch (Exception e) {
                       // Any failure during rebinding is only logged; the list keeps whatever
                       // state it reached.
                       Config.log(1, TAG + ", change data error: " + e.toString());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_money);
        this.mContext = this;
        mHttp = new HttpManager(mContext);
        findView();
        setListener();
        // Initial load: resets to page 1 and clears the list when the reply arrives.
        getData(false);
    }

    private void findView() {
        mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);
        mTvTitle = (TextView) findViewById(R.id.textView);
        mTopMenu = (Button) findViewById(R.id.title_bt_right);
        mTvTitle.setText(R.string.trophy_title);

        mListView = (ListView) findViewById(R.id.trophy_list);
        // The More footer carries both the get_more button and the loading spinner that getData
        // toggles.
        mMoreView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.list_more_button, null);
        mListView.addFooterView(mMoreView);
        // Empty-state footer that the handler shows in place of the More footer when the list has
        // no rows.
        mEmptyView = getListEmptyView(mContext);
        mListAdapter = new TrophyAdapter(this, mDataList);
        mListView.setAdapter(mListAdapter);
    }

    private void setListener() {
        mTitlebtLeft.setOnClickListener(this);
        mTopMenu.setOnClickListener(this);
        //设置列表点击后的监听事件
        mListView.setOnItemClickListener(mItemClickListenter);
        Button more = (Button) mMoreView.findViewById(R.id.get_more);
        more.setOnClickListener(this);
    }
    /**
	 * 友盟统计
	 */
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

    /**
     * 物理按键实现
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike ConfirmPass, Back is never blocked here; a pending request's HttpManager is torn
        // down and the activity finishes normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mHttp != null) {
                mHttp.onDestroy();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_more:
                this.getData(true);
                break;
            case R.id.title_bt_left:
                this.finish();
                break;
            case R.id.title_bt_right:
                this.initPopWindow(mTopMenu);
                break;
        }
    }

	/**
	 * more=true asks for mPageIndex+1 without changing mPageIndex yet. Example: with page 2
	 * loaded, a More request asks for 3; an empty reply leaves mPageIndex at 2, so the next tap
	 * asks for 3 again.
	 */
	private void getData(final boolean more) {
        int index = 1;
        if (more) {
            index = this.mPageIndex + 1;
        } else {
            this.mPageIndex = 1;
        }
		// 网络连接
		RelaCorpString jStr = new RelaCorpString(GVariables.getInstance()
				.getUserStateId(), "" + this.mPageSize, "" + index, 
                GVariables.getInstance().getLocation(), 
                GVariables.getInstance().getPhoneNumber(),
				GVariables.getInstance().getImei(), 
                GVariables.getInstance().getMacAddress());
		// Spinner on, button off during the request. The callback reverses both before looking at
		// the result, on success and on error alike.
		mMoreView.findViewById(R.id.loading_layout).setVisibility(
				View.VISIBLE);
		mMoreView.findViewById(R.id.get_more).setVisibility(
				View.GONE);
		ImageView rotate = (ImageView) mMoreView
				.findViewById(R.id.progress_image_loading);
		BaseUtils.setLoadingImageAnimation(rotate);
		// The body comes from jsonToString4Corp, carrying the user state id, page size, page
		// number and device fields.
		mHttp.sendPost("http://api.example:81",
				"/mscjf/v5.7/Common/GetQueriedCorpInfo.do", 
                jStr.jsonToString4Corp(),
				new HttpManager.HttpCallback() {
					@Override
					public void onLoaded(JSONObject jsonObj,
							boolean isException, String errorStr) {
						// loading view
						mMoreView.findViewById(
								R.id.loading_layout).setVisibility(
								View.GONE);
						mMoreView.findViewById(R.id.get_more)
								.setVisibility(View.VISIBLE);
						if (isException) {
							if (!TextUtils.isEmpty(errorStr))
								TrophyActivity.this.showToast(errorStr);
						} else {
							// The more flag travels as the second argument, because refreshNetData
							// reads param[1] in its success branch.
							refreshNetData(jsonObj, more);
						}
					}
				});
	}

	@Override
	public void refreshNetData(Object... param) {
		if (param.length >= 1) {
			JSONObject jsonObj = (JSONObject) param[0];
			if (null != jsonObj) {
				try {
					int result = jsonObj.getInt("ResultId");
					switch (result) {
                        case NET_RESULT_FAIL:
                            showToast(R.string.trophy_net_result_fail);
                            break;
                        case NET_RESULT_SUCCESS: {
                            // Cast from param[1]. If it is absent or not a Boolean, the exception
                            // is caught by the generic handler below and nothing is shown.
                            boolean isMore = (Boolean) param[1];
                            JSONArray _list = jsonObj.getJSONArray("Data");
                            int _len = _list.length();
                            if (isMore && _len > 0)
                                this.mPageIndex++;
                            // A refresh clears the old rows only after a successful reply, so a
                            // failed refresh keeps the current list.
                            if (!isMore) {
                                this.mDataList.clear();
                            }
                            for (int i = 0; i < _len; i++) {
                                JSONObject _item = _list.getJSONObject(i);
                                Trophy td = new Trophy();
                                td.setIndex(i);
                                td.setCid(_item.getString("CID"));
                                td.setCorpName(_item.getString("CorpName"));
                                td.setLogUrlBig(_item.getString("LogUrlBig"));
                                td.setLogUrlSmall(_item.getString("LogUrlSmall"));
                                td.setJfwImgUrl(_item.getString("JfwImgUrl"));
                                td.setJfwCustomerId(_item.getString("JfwCustomerId"));

                                // Cached by CID for later screens. ConfirmPass reads the points
                                // back through getIntegralByCid, and the item click checks the
                                // customer id through hasJfwCustomerIdByCid.
                                GVariables.getInstance().setCidJfwCustomerId(td.getCid(), td.getJfwCustomerId());
                                GVariables.getInstance().setCidIntegral(td.getCid(), 
                                        StrUtils.strToInt(_item.getString("Integral")));

                                this.mDataList.add(td);
                            }
                            // Rebinding goes through mHandler so the scroll-preserving adapter
                            // reset and footer swap happen in one place.
                            Message msg = this.mHandler.obtainMessage(HANDLER_DATA_CHANGED);
                            this.mHandler.sendMessage(msg);
                        }
							break;
                        case NET_RESULT_ERROR:
                            Config.log(1, TAG + ", need login");
                            timeOutAndRelogin(mContext);
						default:
							break;
                    }
                } catch (JSONException e) {
                    // Rows already appended before the parse failure stay in mDataList, and the
                    // rebind below displays them alongside the error toast.
                    Log.e("zalrobex", "JSONException: " + e.toString());
                    showToast(R.string.trophy_net_result_fail);
                    this.mHandler.sendMessage(this.mHandler.obtainMessage(HANDLER_DATA_CHANGED));
                } catch (Exception e) {
                    Log.e("zalrobex", "Exception: " + e.toString());
				}
			}
		}
	}

	// 抽奖活动列表点击监听事件
    private AdapterView.OnItemClickListener mItemClickListenter = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Footer clicks report positions at or beyond the row count, so this check ignores
			// them.
			if (TrophyActivity.this.mDataList.size() > position) {
                Trophy td = (Trophy) TrophyActivity.this.mDataList.get(position);
				Bundle bundle = new Bundle();
				// The CID travels under the "trophyId" key to the next screens.
				bundle.putString("trophyId", td.getCid());
				bundle.putString("trophyName", td.getCorpName());
                // With no cached customer id for the CID, a brand without a JfwImgUrl is linked
                // automatically, and one with an image URL goes through checkWebLogin. With a
                // cached id, TrophyListActivity opens directly.
                if (!GVariables.getInstance().hasJfwCustomerIdByCid(td.getCid())) {
                    if (TextUtils.isEmpty(td.getJfwImgUrl())) {
                        // 自动关联后打开该品牌的奖品
                        GVariables.getInstance().setCidJfwCustomerId(td.getCid(), "0000");
                        TrophyActivity.this.autoRelaCorpAccount(TrophyActivity.this.mContext, td.getCid(),
                                new Intent(TrophyActivity.this.mContext, TrophyListActivity.class).putExtras(bundle));
                    } else {
                        TrophyActivity.this.checkWebLogin(TrophyActivity.this.mContext,
                                td.getCorpName(), td.getJfwImgUrl(),
                                "com.zalrobex.msc.trophy.TrophyListActivity", bundle);
                    }
                } else {
                    Intent itb = new Intent();
                    itb.putExtras(bundle);
                    itb.setClass(TrophyActivity.this.mContext, TrophyListActivity.class);
                    startActivity(itb);
				}
			}
		}
	};
}
