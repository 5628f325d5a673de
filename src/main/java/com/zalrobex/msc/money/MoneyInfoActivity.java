/*
 * Shows a user's points for one cid on three ViewPager pages: a summary, an earned-points detail
 * table and a spending log table. Each page loads through getData, which posts a JSON request
 * through HttpManager. The callback hands the reply to refreshNetData, which parses it into mMInfo
 * or into the mDetailData/mLogData buffers. It then posts HANDLER_DATA_CHANGED so that
 * resetDataInfo redraws whichever page is current. Table pages append the buffered rows and then
 * empty the buffer, so each batch is drawn once. A WheelList filter popup keeps its wheel
 * positions in mWlIndex, and these are turned into the get-way and sort codes sent with each
 * detail or log request.
 */
package com.zalrobex.msc.money;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.base.NetActivity;
import com.zalrobex.common.struc.MnInfoString;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.common.utils.ImageManager;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.common.wheel.WheelList;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.trophy.TrophyListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyInfoActivity extends BaseActivity implements View.OnClickListener,
		NetActivity {

	private static final String TAG = MoneyInfoActivity.class.getSimpleName();

	// 积分札记值
	private static final int PAGE_COIN_STATE = 0;
	private static final int PAGE_COIN_DETAIL = 1;
	private static final int PAGE_COIN_LOG = 2;
	/**
	 * Get-way codes sent in detail requests; getDetailGetWay maps the first wheel position to one
	 * of these.
	 */
	private static final int DETAIL_GETWAY_0 = -1;
	private static final int DETAIL_GETWAY_1 = 1;
	private static final int DETAIL_GETWAY_2 = 2;
	/**
	 * Sort codes sent in detail requests, chosen by getDetailSortWay from the second and third
	 * wheel positions.
	 */
	private static final int DETAIL_SORTWAY_1 = 1;
	private static final int DETAIL_SORTWAY_2 = 2;
	private static final int DETAIL_SORTWAY_3 = 3;
	private static final int DETAIL_SORTWAY_4 = 4;
	/**
	 * Sort codes sent in log requests, chosen by getLogSortWay from the first two wheel positions.
	 */
	private static final int LOG_SORTWAY_1 = 1;
	private static final int LOG_SORTWAY_2 = 2;
	private static final int LOG_SORTWAY_3 = 3;
	private static final int LOG_SORTWAY_4 = 4;
	/**
	 * ResultId values in server replies; any other value matches no case in the refreshPageCoin*
	 * methods and has no effect.
	 */
	private static final int NET_RESULT_FAIL = -1;
	private static final int NET_RESULT_SUCCESS = 1;
	private static final int NET_RESULT_NOBIND = 2;
	private static final int NET_RESULT_ERROR = 9;
	private static final int HANDLER_DATA_CHANGED = 100;

	/**
	 * Network callbacks only post HANDLER_DATA_CHANGED here, so redrawing is done by resetDataInfo
	 * on the thread that created the activity, which is the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DATA_CHANGED:
				resetDataInfo();
				break;
			}
		}
	};

	// View References
	private Button mTitlebtLeft;
	private TextView mTvTitle;
	private Button mTopMenu;
	private Button mTitleSingleBtn;
	private ImageView mTitleImgBar;
	private WheelList mWheelList;
	private Button mCoinMoreBtn;
	private Button mGetTrophyBtn;
	private LinearLayout mCoinStateBtn;
	private LinearLayout mCoinDetailBtn;
	private LinearLayout mCoinLogBtn;
	private ImageView mCoinStateImg;
	private ImageView mCoinDetailImg;
	private ImageView mCoinLogImg;
	private ViewPager mInfoPager;
	private TextView mInfoName;
	private ImageView mInfoImg;
	private TextView mInfoAllCoin;
	private TextView mInfoMinCoin;
	private TextView mInfoTroNum;
	private TableLayout mTableDetail;
	private TableLayout mTableLog;
	private TableRow mLastDetailDivide;
	private TableRow mLastLogDivide;
	private Button mGetMoreDetail;
	private Button mGetMoreLog;
	// Define
	private Context mContext;
	private HttpManager mHttp;
	private PopupWindow mPop;
	/**
	 * Null until the detail page is first shown; resetDataInfo uses null to mean the table header
	 * is not built yet, and refreshPageCoinDetail drops replies while it is null. Otherwise it
	 * buffers fetched rows that have not been drawn yet.
	 */
	private ArrayList<MoneyInfo> mDetailData = null;
	/**
	 * Number of the last detail page appended by a "more" load; a "more" request asks for this
	 * plus one, and the value only rises when such a reply has rows.
	 */
	private int mDetailIndex = 1;
	private ArrayList<MoneyInfo> mLogData = null;
	private int mLogIndex = 1;
	/**
	 * Its data state drives resetDataInfo on the summary page: 0 starts a fetch, 1 means fetched
	 * but not shown, and 2 means shown.
	 */
	private Money mMInfo;
	// Selected wheel positions of the filter popup
	private int[] mWlIndex = new int[] { 0, 0, 1 };
	/**
	 * Rows per page sent with every detail and log request.
	 */
	private int mPageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_moneyinfo);

		mContext = this;
		mHttp = new HttpManager(mContext);
		mMInfo = new Money();
		int openPage = PAGE_COIN_STATE;

		// Extras, when present, give the cid, name and logo of the points account and the page to
		// open first.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mMInfo.setCid(bundle.getString("trophyId"));
			mMInfo.setCorpName(bundle.getString("trophyName"));
			mMInfo.setLogUrlBig(bundle.getString("trophyLogo"));
			openPage = bundle.getInt("startInfoPage", PAGE_COIN_STATE);
		}
		findView();
		setListener();
		initViewPager();
		// Only the summary page is loaded directly here; loading of the detail and log pages
		// happens in onPageSelected.
		rollFlipper(openPage);
		if (openPage == PAGE_COIN_STATE) {
			resetDataInfo();
		}
		resetBottomBtnStyle(openPage);
	}

	private void initViewPager() {
		mInfoPager = (ViewPager) findViewById(R.id.info_viewpager);
		InfoPagerAdapter ipAdapter = new InfoPagerAdapter();

		try {
			// Keeps all three pages alive off screen. NoSuchMethodError is caught so that a
			// support library without this method still works.
			mInfoPager.setOffscreenPageLimit(3);
		} catch (NoSuchMethodError e) {
			Config.log(1, "setOffscreenPageLimit : " + e.toString());
		}

		mInfoPager.setAdapter(ipAdapter);
		mInfoPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int index) {
					}

					@Override
					public void onPageScrolled(int index, float v, int i) {
					}

					@Override
					public void onPageSelected(int index) {
						resetBottomBtnStyle(index);
						rebuildPop(index);
						resetDataInfo();
					}
				});
	}

	/**
	 * Builds a fresh filter wheel for the detail or log page and resets mWlIndex to that page's
	 * defaults. It wraps the wheel in a PopupWindow whose width and height of -1 fill the parent.
	 * Touching the popup closes it, OK stores the three positions and reloads, and Cancel only
	 * closes it.
	 */
	protected void rebuildPop(int i) {
		switch (i) {
		case PAGE_COIN_DETAIL:
			mWheelList = new WheelList(mContext, WheelList.Type.MONEY_FILTER);
			mWlIndex[0] = 0;
			mWlIndex[1] = 0;
			mWlIndex[2] = 1;
			break;
		case PAGE_COIN_LOG:
			mWheelList = new WheelList(mContext, WheelList.Type.MNRECORDS_FILTER);
			mWlIndex[0] = 0;
			mWlIndex[1] = 1;
			// The log filter has no third position in use; getLogSortWay reads only the first two.
			mWlIndex[2] = -1;
			break;
		default:
			break;
		}
		mPop = new PopupWindow(mWheelList, -1, -1);
		mWheelList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((mPop != null) && mPop.isShowing()) {
					mPop.dismiss();
				}
				return false;
			}
		});
		mWheelList.setOkListener(new WheelList.ClickOkListener() {
			public void onClicked(int index0, int index1, int index2) {
				mWlIndex[0] = index0;
				mWlIndex[1] = index1;
				mWlIndex[2] = index2;
				resetDataByWheelList();
				if ((mPop != null) && mPop.isShowing()) {
					mPop.dismiss();
				}
			}
		});
		mWheelList.setCancelListener(new WheelList.ClickCancelListener() {
			public void onClicked() {
				if ((mPop != null) && mPop.isShowing()) {
					mPop.dismiss();
				}
			}
		});
		// 刷新WheelList Item
		mWheelList.resetWeelItem(mWlIndex[0], mWlIndex[1], mWlIndex[2]);
	}

	/**
	 * PagerAdapter
	 * 
	 */
	private class InfoPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mInfoPager.getChildCount();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			return mInfoPager.getChildAt(position);
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	private void findView() {
		mTitlebtLeft = (Button) findViewById(R.id.title_bt_left);// 返回按钮
		mTvTitle = (TextView) findViewById(R.id.textView);
		mTvTitle.setText(R.string.mymoney_title);
		// The right title button is hidden; the single title button acts as the filter toggle.
		mTopMenu = (Button) findViewById(R.id.title_bt_right);
		mTopMenu.setVisibility(View.GONE);
		mTitleSingleBtn = (Button) findViewById(R.id.title_single_bt);
		mTitleSingleBtn.setText(R.string.list_filter_btn);
		mInfoName = (TextView) findViewById(R.id.info_name);
		mInfoImg = (ImageView) findViewById(R.id.info_img);
		mInfoAllCoin = (TextView) findViewById(R.id.info_all_coin);
		mInfoMinCoin = (TextView) findViewById(R.id.info_min_coin);
		mInfoTroNum = (TextView) findViewById(R.id.info_tro_num);
		mCoinMoreBtn = (Button) findViewById(R.id.get_coin_more_btn);
		mGetTrophyBtn = (Button) findViewById(R.id.get_trophy_btn);
		mCoinStateBtn = (LinearLayout) findViewById(R.id.coin_state_btn);
		mCoinDetailBtn = (LinearLayout) findViewById(R.id.coin_detail_btn);
		mCoinLogBtn = (LinearLayout) findViewById(R.id.coin_log_btn);
		mCoinStateImg = (ImageView) findViewById(R.id.coin_state_img);
		mCoinDetailImg = (ImageView) findViewById(R.id.coin_detail_img);
		mCoinLogImg = (ImageView) findViewById(R.id.coin_log_img);
		mTableDetail = (TableLayout) findViewById(R.id.table_money_detail);
		mGetMoreDetail = (Button) findViewById(R.id.get_more_detail);
		mTableLog = (TableLayout) findViewById(R.id.table_money_log);
		mGetMoreLog = (Button) findViewById(R.id.get_more_log);
	}

	private void setListener() {
		mTitlebtLeft.setOnClickListener(this);
		mTitleSingleBtn.setOnClickListener(this);
		mCoinMoreBtn.setOnClickListener(this);
		mGetTrophyBtn.setOnClickListener(this);
		mCoinStateBtn.setOnClickListener(this);
		mCoinDetailBtn.setOnClickListener(this);
		mCoinLogBtn.setOnClickListener(this);
		mGetMoreDetail.setOnClickListener(this);
		mGetMoreLog.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the per-cid total from the shared GVariables cache that refreshPageCoinState
		// writes, so the figure shown follows that cache each time the activity returns to the
		// front.
		if (mInfoAllCoin != null && mMInfo != null) {
			mInfoAllCoin.setText(""
					+ GVariables.getInstance().getIntegralByCid(
							mMInfo.getCid()));
		}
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
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open filter popup and consumes the key. Otherwise it releases the
		// HttpManager before the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((mPop != null) && (mPop.isShowing())) {
				mPop.dismiss();
				return true;
			} else if (mHttp != null) {
				mHttp.onDestroy();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void resetDataByReceiver(Intent intent) {
		// For the delete-integral broadcast this only writes a log line.
		if ((intent != null)
				&& (intent.getAction()
						.equals("com.baseactivity.delintegral.action"))) {
			Config.log(1, TAG + " resetDataByReceiver");
		}
	}

	private void rollFlipper(int index) {
		mInfoPager.setCurrentItem(index);
	}

	/**
	 * Highlights the tab for the given page and hides the filter button on the summary page, which
	 * has no filter.
	 */
	private void resetBottomBtnStyle(int index) {
		// filter button is hidden on the summary page
		if (index == PAGE_COIN_STATE) {
			mTitleSingleBtn.setVisibility(View.GONE);
		} else {
			mTitleSingleBtn.setVisibility(View.VISIBLE);
		}
		mCoinStateBtn
				.setBackgroundResource((index == PAGE_COIN_STATE) ? R.drawable.moneyinfo_btn_selected_bg
						: R.drawable.moneyinfo_btn_normal_bg);
		mCoinStateImg
				.setImageResource((index == PAGE_COIN_STATE) ? R.drawable.moneyinfo_general_hl
						: R.drawable.moneyinfo_general);
		mCoinDetailBtn
				.setBackgroundResource((index == PAGE_COIN_DETAIL) ? R.drawable.moneyinfo_btn_selected_bg
						: R.drawable.moneyinfo_btn_normal_bg);
		mCoinDetailImg
				.setImageResource((index == PAGE_COIN_DETAIL) ? R.drawable.moneyinfo_detail_hl
						: R.drawable.moneyinfo_detail);
		mCoinLogBtn
				.setBackgroundResource((index == PAGE_COIN_LOG) ? R.drawable.moneyinfo_btn_selected_bg
						: R.drawable.moneyinfo_btn_normal_bg);
		mCoinLogImg
				.setImageResource((index == PAGE_COIN_LOG) ? R.drawable.moneyinfo_logcat_hl
						: R.drawable.moneyinfo_logcat);
	}

	/**
	 * Applies a new filter to the current table page. It empties the row buffer, resets the page
	 * counter to 1, rebuilds the header and divider, and then requests page 1.
	 */
	private void resetDataByWheelList() {
		if (mInfoPager.getCurrentItem() == PAGE_COIN_DETAIL) { // 积分明细
			mDetailData.clear();
			mDetailIndex = 1;
			mTableDetail.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			TableRow ll = (TableRow) inflater.inflate(
					R.layout.moneyinfo_detail_title, null);
			mTableDetail.addView(ll, new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			TableRow divide = (TableRow) inflater.inflate(
					R.layout.list_divide, null);
			mTableDetail.addView(divide);
			getData(PAGE_COIN_DETAIL, false);
		} else if (mInfoPager.getCurrentItem() == PAGE_COIN_LOG) { // 积分日志
			mLogData.clear();
			mLogIndex = 1;
			mTableLog.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			TableRow ll = (TableRow) inflater.inflate(
					R.layout.moneyinfo_log_title, null);
			mTableLog.addView(ll, new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			TableRow divide = (TableRow) inflater.inflate(
					R.layout.list_divide, null);
			mTableLog.addView(divide);
			getData(PAGE_COIN_LOG, false);
		}
	}

	/**
	 * 加载积分信息，详细信息等
	 * 
	 */
	private void resetDataInfo() {
		if (mInfoPager.getCurrentItem() == PAGE_COIN_STATE) {
			if (mMInfo.getDataState() == 0) {
				getData(PAGE_COIN_STATE, false);
			} else if (mMInfo.getDataState() == 1) {
				mInfoName.setText(mMInfo.getCorpName());
				loadLogoImage(mMInfo.getLogUrlBig(), mInfoImg);
				mInfoAllCoin.setText(""
						+ GVariables.getInstance().getIntegralByCid(
								mMInfo.getCid()));
				mInfoMinCoin.setText(mMInfo.getMinCoin());
				mInfoTroNum.setText(mMInfo.getTrophyNum());
				mMInfo.setDataState(2);
			}
		} else if (mInfoPager.getCurrentItem() == PAGE_COIN_DETAIL) {
			if (mDetailData == null) {
				mDetailData = new ArrayList<MoneyInfo>();
				mTableDetail.removeAllViews();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				TableRow ll = (TableRow) inflater.inflate(
						R.layout.moneyinfo_detail_title, null);
				mTableDetail.addView(ll, new TableLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				mLastDetailDivide = (TableRow) inflater.inflate(
						R.layout.list_divide, null);
				mTableDetail.addView(mLastDetailDivide);
				// This trailing divider stays hidden until rows follow it, so the table never ends
				// with a visible divider.
				mLastDetailDivide.setVisibility(View.INVISIBLE);
				getData(PAGE_COIN_DETAIL, false);
			} else if (mDetailData.size() > 0) {
				// Appends the batch. The previous trailing divider is shown before the first new
				// row, and only the divider after the last new row is hidden. Backgrounds
				// alternate by batch index: for 3 rows, rows 0 and 2 get body1 and row 1 gets
				// body2, and the numbering restarts with each batch.
				for (int i = 0; i < mDetailData.size(); i++) {
					if (mLastDetailDivide != null) {
						mLastDetailDivide.setVisibility(View.VISIBLE);
						mLastDetailDivide = null;
					}
					MoneyInfo mi = mDetailData.get(i);
					LayoutInflater inflater = LayoutInflater.from(mContext);
					TableRow tr = (TableRow) inflater.inflate(
							R.layout.moneyinfo_detail_item, null);
					TextView tv = (TextView) tr.findViewById(R.id.get_time_id);
					tv.setText(mi.getGetDate());
					TextView tv1 = (TextView) tr.findViewById(R.id.end_time_id);
					// Rows with no expiry date show "-" instead of an empty cell.
					tv1.setText(TextUtils.isEmpty(mi.getExpireDate()) ? "-" : mi
							.getExpireDate());
					TextView tv2 = (TextView) tr
							.findViewById(R.id.count_num_id);
					tv2.setText(mi.getAmount());
					TextView tv3 = (TextView) tr.findViewById(R.id.get_way_id);
					tv3.setText(mi.getGetWay());
					mTableDetail.addView(tr, new TableLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					if (i % 2 == 0) {
						tr.setBackgroundResource(R.drawable.money_detail_body1);
					} else {
						tr.setBackgroundResource(R.drawable.money_detail_body2);
					}
					TableRow divide = (TableRow) inflater.inflate(
							R.layout.list_divide, null);
					mTableDetail.addView(divide);
					if (i + 1 == mDetailData.size()) {
						mLastDetailDivide = divide;
						mLastDetailDivide.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				// An empty buffer, for example after a reply with no rows, leaves the table as it
				// is and skips the clear below.
				return;
			}
			mDetailData.clear(); // 数据只用一次就删除掉
		} else if (mInfoPager.getCurrentItem() == PAGE_COIN_LOG) {
			if (mLogData == null) {
				mLogData = new ArrayList<MoneyInfo>();
				mTableLog.removeAllViews();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				TableRow ll = (TableRow) inflater.inflate(
						R.layout.moneyinfo_log_title, null);
				mTableLog.addView(ll, new TableLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				mLastLogDivide = (TableRow) inflater.inflate(
						R.layout.list_divide, null);
				mTableLog.addView(mLastLogDivide);
				mLastLogDivide.setVisibility(View.INVISIBLE);
				getData(PAGE_COIN_LOG, false);
			} else if (mLogData.size() > 0) {
				// Same append logic as the detail table, with three columns and no expiry date.
				for (int i = 0; i < mLogData.size(); i++) {
					if (mLastLogDivide != null) {
						mLastLogDivide.setVisibility(View.VISIBLE);
						mLastLogDivide = null;
					}
					MoneyInfo mi = mLogData.get(i);
					LayoutInflater inflater = LayoutInflater.from(mContext);
					TableRow tr = (TableRow) inflater.inflate(
							R.layout.moneyinfo_log_item, null);
					TextView tv = (TextView) tr
							.findViewById(R.id.consume_date_id);
					tv.setText(mi.getGetDate());
					TextView tv1 = (TextView) tr.findViewById(R.id.amount_id);
					tv1.setText(mi.getAmount());
					TextView tv2 = (TextView) tr
							.findViewById(R.id.consume_way_id);
					tv2.setText(mi.getGetWay());
					mTableLog.addView(tr, new TableLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					if (i % 2 == 0) {
						tr.setBackgroundResource(R.drawable.money_detail_body1);
					} else {
						tr.setBackgroundResource(R.drawable.money_detail_body2);
					}
					TableRow divide = (TableRow) inflater.inflate(
							R.layout.list_divide, null);
					mTableLog.addView(divide);
					if (i + 1 == mLogData.size()) {
						mLastLogDivide = divide;
						mLastLogDivide.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				return;
			}
			mLogData.clear(); // 数据只用一次就删除掉
		}
	}

	/**
	 * 加载网络中的图片
	 * 
	 * @param picUri
	 * @param picView
	 */
	private void loadLogoImage(String picUri, final ImageView picView) {
		try {
			ImageManager.setOnLoadDrawable("http://money.example:81/images/", picUri,
					null, new ImageManager.ImageCallback() {
						@Override
						public void onLoadState(int state, int size) {
						}

						@Override
						public void onProgress(int allSize, int currentSize) {
						}

						@Override
						public void onLoaded(BitmapDrawable image,
								String imageUrl) {
							if ((image != null) && (image.getBitmap() != null)) {
								picView.setImageDrawable(image);
							} else {
								picView.setImageResource(R.drawable.imgLoadingBgColor);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_coin_more_btn:
			clickGetCoinMore(mContext);
			break;
		case R.id.get_trophy_btn: // 兑换奖品
			Bundle bundle = new Bundle();
			bundle.putString("trophyId", mMInfo.getCid());
			bundle.putString("trophyName", mMInfo.getCorpName());
			Intent itb = new Intent();
			itb.putExtras(bundle);
			itb.setClass(mContext, TrophyListActivity.class);
			startActivity(itb);
			break;
		// "More" buttons request the page after the last one loaded; the buffered rows are then
		// appended below the existing ones.
		case R.id.get_more_detail: // 积分明细
			getData(PAGE_COIN_DETAIL, true);
			break;
		case R.id.get_more_log: // 积分日志
			getData(PAGE_COIN_LOG, true);
			break;
		case R.id.coin_state_btn:
			rollFlipper(PAGE_COIN_STATE);
			break;
		case R.id.coin_detail_btn:
			rollFlipper(PAGE_COIN_DETAIL);
			break;
		case R.id.coin_log_btn:
			rollFlipper(PAGE_COIN_LOG);
			break;
		case R.id.title_bt_left:
			finish();
			break;
		case R.id.title_bt_right:
			initPopWindow(mTopMenu);
			break;
		case R.id.title_single_bt:
			// Toggles the filter popup, anchored to the bottom of the root view with full height.
			if (!mPop.isShowing()) {
				mPop.setHeight(-1);
				mPop.setAnimationStyle(R.style.popupAnimation);
				mPop.showAtLocation((View) findViewById(R.id.money_root),
						Gravity.BOTTOM, 0, 0);
				mPop.update();
			} else {
				mPop.dismiss();
			}
			break;
		}
	}

	/**
	 * Wheel position 0, 1 or 2 maps to code -1, 1 or 2; any other position falls back to -1.
	 */
	private int getDetailGetWay(int index0) {
		int rtn = DETAIL_GETWAY_0;
		switch (index0) {
		case 0: // 全部
			rtn = DETAIL_GETWAY_0;
			break;
		case 1: // 前台
			rtn = DETAIL_GETWAY_1;
			break;
		case 2: // 后台
			rtn = DETAIL_GETWAY_2;
			break;
		}
		return rtn;
	}

	/**
	 * For the first and second columns, index2 0 gives code 1 and any other value gives 2. The
	 * third column gives 3 or 4 in the same way. For example, (2, 1) gives 4, and an unknown
	 * index1 gives 2.
	 */
	private int getDetailSortWay(int index1, int index2) {
		int rtn = DETAIL_SORTWAY_2;
		switch (index1) {
		case 0: // 获取积分时间
			if (index2 == 0) { // 从新到旧
				rtn = DETAIL_SORTWAY_1;
			} else { // 从旧到新
				rtn = DETAIL_SORTWAY_2;
			}
			break;
		case 1: // 积分截止时间
			if (index2 == 0) { // 从新到旧
				rtn = DETAIL_SORTWAY_1;
			} else { // 从旧到新
				rtn = DETAIL_SORTWAY_2;
			}
			break;
		case 2: // 积分多少
			if (index2 == 0) { // 从多到少
				rtn = DETAIL_SORTWAY_3;
			} else { // 从少到多
				rtn = DETAIL_SORTWAY_4;
			}
			break;
		}
		return rtn;
	}

	/**
	 * For example, (0, 0) gives 1, (0, 1) gives 2, (1, 0) gives 3 and (1, 1) gives 4; an unknown
	 * index0 gives 2.
	 */
	private int getLogSortWay(int index0, int index1) {
		int rtn = LOG_SORTWAY_2;
		switch (index0) {
		case 0: // 获取积分时间
			if (index1 == 0) { // 从新到旧
				rtn = LOG_SORTWAY_1;
			} else { // 从旧到新
				rtn = LOG_SORTWAY_2;
			}
			break;
		case 1: // 积分多少
			if (index1 == 0) { // 从多到少
				rtn = LOG_SORTWAY_3;
			} else { // 从少到多
				rtn = LOG_SORTWAY_4;
			}
			break;
		}
		return rtn;
	}

	/**
	 * Builds a MnInfoString from the user, cid and device fields and posts it to the page's
	 * endpoint. On a transport error a non-empty message is shown as a toast; otherwise the JSON
	 * goes to refreshNetData tagged with the page.
	 */
	private void getData(int pageIndex, boolean more) {
		if (pageIndex == PAGE_COIN_STATE) {
			MnInfoString jStr = new MnInfoString(GVariables.getInstance()
					.getUserStateId(), mMInfo.getCid(), GVariables
					.getInstance().getLocation(), GVariables.getInstance()
					.getPhoneNumber(), GVariables.getInstance().getImei(),
					GVariables.getInstance().getMacAddress());

			Config.log(1, TAG + " page_coin_state: "
					+ jStr.jsonToString4Coin());
			mHttp.sendPost("http://money.example:81",
					"/mscjf/v5.7/Wealth/FortuneSummary.do", jStr.jsonToString4Coin(),
					new HttpManager.HttpCallback() {
						@Override
						public void onLoaded(JSONObject jsonObj,
								boolean isException, String errorStr) {
							if (isException) {
								if (!TextUtils.isEmpty(errorStr)) {
									showToast(errorStr);
								}
							} else {
								refreshNetData(jsonObj, PAGE_COIN_STATE);
							}
						}
					});
		} else if (pageIndex == PAGE_COIN_DETAIL) { // 积分明细
			int index;
			// The counter is not changed here: refreshPageCoinDetail advances it only after a
			// non-empty "more" reply. For example, with mDetailIndex at 3 a "more" tap asks for
			// page 4, while a plain load always asks for page 1.
			if (more) {
				index = mDetailIndex + 1;
			} else {
				index = 1;
			}
			MnInfoString jStr = new MnInfoString(GVariables.getInstance()
					.getUserStateId(), mMInfo.getCid(), mPageSize + "", index
					+ "", getDetailGetWay(mWlIndex[0]) + "",
					getDetailSortWay(mWlIndex[1], mWlIndex[2]) + "",
					GVariables.getInstance().getLocation(), GVariables
							.getInstance().getPhoneNumber(), GVariables
							.getInstance().getImei(), GVariables.getInstance()
					.getMacAddress());

			mHttp.sendPost("http://money.example:81",
					"/mscjf/v5.7/Wealth/FortuneGetDetail.do", jStr.jsonToString4Detail(),
					new HttpManager.HttpCallback() {
						@Override
						public void onLoaded(JSONObject jsonObj,
								boolean isException, String errorStr) {
							if (isException) {
								if (!TextUtils.isEmpty(errorStr)) {
									showToast(errorStr);
								}
							} else {
								// The third argument tells the parser whether this was a "more"
								// load, which decides whether the page counter advances.
								refreshNetData(jsonObj, PAGE_COIN_DETAIL, more);
							}
						}
					});
		} else if (pageIndex == PAGE_COIN_LOG) { // 积分日志
			int i = more ? mLogIndex + 1 : 1;
			MnInfoString jStr = new MnInfoString(GVariables.getInstance()
					.getUserStateId(), mMInfo.getCid(), mPageSize + "", i + "",
					getLogSortWay(mWlIndex[0], mWlIndex[1]) + "", GVariables
							.getInstance().getLocation(), GVariables
							.getInstance().getPhoneNumber(), GVariables
							.getInstance().getImei(), GVariables.getInstance()
							.getMacAddress());

			mHttp.sendPost("http://money.example:81",
					"/mscjf/v5.7/Wealth/FortuneConsumeDetail.do", jStr.jsonToString4Log(),
					new HttpManager.HttpCallback() {
						@Override
						public void onLoaded(JSONObject jsonObj,
								boolean isException, String errorStr) {
							if (isException) {
								if (!TextUtils.isEmpty(errorStr)) {
									showToast(errorStr);
								}
							} else {
								refreshNetData(jsonObj, PAGE_COIN_LOG, more);
							}
						}
					});
		}
	}

	@Override
	public void refreshNetData(Object... param) {
		if (param.length >= 2) {
			JSONObject jsonObj = (JSONObject) param[0];
			if (jsonObj != null) {
				int page = (Integer) param[1];
				if (page == PAGE_COIN_STATE) { // 积分概况
					refreshPageCoinState(jsonObj);
				} else if (page == PAGE_COIN_DETAIL) { // 积分明细
					boolean isMore = (Boolean) param[2];
					refreshPageCoinDetail(jsonObj, isMore);
				} else if (page == PAGE_COIN_LOG) { // 积分日志
					boolean isMore = (Boolean) param[2];
					refreshPageCoinLog(jsonObj, isMore);
				}
			}
		}
	}

	/**
	 * On success it stores the remaining points per cid in GVariables as an int, and the expiring
	 * points and exchangeable award count in mMInfo. It then sets data state 1 and posts a redraw.
	 * Code 9 starts a re-login. A JSONException shows the failure toast, while other exceptions
	 * are only logged.
	 */
	private void refreshPageCoinState(JSONObject jObj) {
		if (jObj != null) {
			try {
				switch (jObj.getInt("ResultId")) {
				case NET_RESULT_SUCCESS:
					GVariables.getInstance().setCidIntegral(
							mMInfo.getCid(),
							StrUtils.strToInt(jObj
									.getString("RemainIntegral")));
					mMInfo.setMinCoin(jObj
							.getString("ExprieIntegral"));
					mMInfo.setTrophyNum(jObj
							.getString("ExchangeableAwardAmount"));
					mMInfo.setDataState(1);

					Message msg = mHandler.obtainMessage(HANDLER_DATA_CHANGED);
					mHandler.sendMessage(msg);
					break;
				case NET_RESULT_FAIL:
					showToast(R.string.money_net_result_fail);
					break;
				case NET_RESULT_NOBIND:
					showToast(R.string.money_net_result_nobind);
					break;
				case NET_RESULT_ERROR:
					Config.log(1, TAG + ", need login");
					timeOutAndRelogin(mContext);
					break;
				}
			} catch (JSONException e) {
				Log.e("zalrobex", "JSONException: " + e.toString());
				showToast(R.string.money_net_result_fail);
			} catch (Exception e) {
				Log.e("zalrobex", "Exception: " + e.toString());
			}
		}
	}

	/**
	 * Replies arriving before the detail table is set up are dropped. Each item is added to the
	 * buffer with its GetWay text URL-decoded, and a redraw is posted even when there are no rows;
	 * resetDataInfo then returns early.
	 */
	private void refreshPageCoinDetail(JSONObject jObj, boolean isMore) {
		if (jObj != null && mDetailData != null) {
			try {
				switch (jObj.getInt("ResultId")) {
				case NET_RESULT_SUCCESS:
					JSONArray _list = jObj.getJSONArray("Data");
					int _len = _list.length();
					// An empty "more" reply leaves the counter unchanged, so the next tap asks for
					// the same page again.
					if (_len > 0 && isMore) {
						mDetailIndex++;
					}
					for (int i = 0; i < _len; i++) {
						JSONObject _item = _list.getJSONObject(i);
						MoneyInfo mi = new MoneyInfo();
						// The index is relative to this reply's batch, not to the whole table.
						mi.setIndex(i);
						mi.setGetDate(_item.getString("GetDate"));
						mi.setExpireDate(_item.getString("ExpireDate"));
						mi.setAmount(_item.getString("Amount"));
						mi.setGetWay(StrUtils.decodeUrl(_item.getString("GetWay")));
						mDetailData.add(mi);
					}
					Message message = mHandler
							.obtainMessage(HANDLER_DATA_CHANGED);
					mHandler.sendMessage(message);
					break;
				case NET_RESULT_FAIL:
					showToast(R.string.money_net_result_fail);
					break;
				case NET_RESULT_NOBIND:
					showToast(R.string.money_net_result_nobind);
					break;
				case NET_RESULT_ERROR:
					Config.log(1, TAG + ", need login");
					timeOutAndRelogin(mContext);
					break;
				}
			} catch (JSONException e) {
				Log.e("zalrobex", "JSONException: " + e.toString());
				showToast(R.string.money_net_result_fail);
			} catch (Exception e) {
				Log.e("zalrobex", "Exception: " + e.toString());
			}
		}
	}

	/**
	 * Same flow as the detail parser, reading ConsumeDate, Amount and the URL-decoded ConsumeWay.
	 * There is no expiry date, and replies are dropped while mLogData is null.
	 */
	private void refreshPageCoinLog(JSONObject jObj, boolean isMore) {
		if (jObj != null && mLogData != null) {
			try {
				switch (jObj.getInt("ResultId")) {
				case NET_RESULT_SUCCESS:
					JSONArray _list = jObj.getJSONArray("Data");
					int _len = _list.length();
					if (_len > 0 && isMore) {
						mLogIndex++;
					}
					for (int i = 0; i < _len; i++) {
						JSONObject _item = _list.getJSONObject(i);
						MoneyInfo mi = new MoneyInfo();
						mi.setIndex(i);
						mi.setGetDate(_item.getString("ConsumeDate"));
						mi.setAmount(_item.getString("Amount"));
						mi.setGetWay(StrUtils.decodeUrl(_item.getString("ConsumeWay")));
						mLogData.add(mi);
					}
					Message message = mHandler
							.obtainMessage(HANDLER_DATA_CHANGED);
					mHandler.sendMessage(message);
					break;
				case NET_RESULT_FAIL:
					showToast(R.string.money_net_result_fail);
					break;
				case NET_RESULT_NOBIND:
					showToast(R.string.money_net_result_nobind);
					break;
				case NET_RESULT_ERROR:
					Config.log(1, TAG + ", need login");
					timeOutAndRelogin(mContext);
					break;
				}
			} catch (JSONException e) {
				Log.e("zalrobex", "JSONException: " + e.toString());
				showToast(R.string.money_net_result_fail);
			} catch (Exception e) {
				Log.e("zalrobex", "Exception: " + e.toString());
			}
		}
	}
}
