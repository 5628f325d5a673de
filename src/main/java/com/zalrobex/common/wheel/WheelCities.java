/*
 * Builds a three-wheel picker for province, city and county, filled from a content provider of
 * region rows keyed by a six-character cityindex, and passes the chosen names to the OK listener.
 * The constructors inflate the layout, wire the listeners, then fill all three wheels. After that,
 * a change on one wheel rebuilds only the wheels below it: the first wheel's current row gives the
 * second wheel its filter, and the second wheel's row gives the third its filter. The two
 * scrolling flags are shared by the listeners, so a fling rebuilds the lower wheels once when it
 * stops rather than on every step.
 */
package com.zalrobex.common.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrobex.common.wheel.widget.OnWheelChangedListener;
import com.zalrobex.common.wheel.widget.OnWheelScrollListener;
import com.zalrobex.common.wheel.widget.WheelView;
import com.zalrobex.kankanba.R;

public class WheelCities extends LinearLayout implements View.OnClickListener {

	private WheelView mView0;
	private WheelView mView1;
	private WheelView mView2;

	private WheelCitiesAdapter mAdapter0;
	private WheelCitiesAdapter mAdapter1;
	private WheelCitiesAdapter mAdapter2;

	private ClickOkListener mOkListener;
	private ClickCancelListener mCancelListener;

	private Context mContext = null;

	/**
	 * True while wheel 0 is being scrolled. Its change listener skips the rebuild while this is
	 * set, and the scroll-finished handler rebuilds once instead.
	 */
	private boolean mScrolling = false;
	/**
	 * Same role as mScrolling, for wheel 1, and it guards only the rebuild of wheel 2.
	 */
	private boolean mScrolling2 = false;

	public WheelCities(Context context) {
		super(context);
		mContext = context;

		// Order matters: initView creates the wheels and adapters that initListener and
		// resetWeelList dereference.
		initView();
		initListener();
		resetWeelList(true, true, true);
	}

	public WheelCities(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		initView();
		initListener();
		resetWeelList(true, true, true);
	}

	public WheelCitiesAdapter getmAdapter0() {
		return mAdapter0;
	}

	/**
	 * Only replaces the field; the wheel keeps showing whatever adapter it already has.
	 * resetWeelList and reSelectWeelList overwrite mAdapter1 and mAdapter2 with new instances
	 * anyway.
	 */
	public void setmAdapter0(WheelCitiesAdapter mAdapter0) {
		this.mAdapter0 = mAdapter0;
	}

	public WheelCitiesAdapter getmAdapter1() {
		return mAdapter1;
	}

	public void setmAdapter1(WheelCitiesAdapter mAdapter1) {
		this.mAdapter1 = mAdapter1;
	}

	public WheelCitiesAdapter getmAdapter2() {
		return mAdapter2;
	}

	public void setmAdapter2(WheelCitiesAdapter mAdapter2) {
		this.mAdapter2 = mAdapter2;
	}

	/**
	 * Inflates the layout without a parent and then adds it to fill this view. Each wheel shows
	 * five rows, and the adapters for levels 1 and 2 created here are replaced on the first
	 * resetWeelList call.
	 */
	private void initView() {
		RelativeLayout pLayout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.wheel_cities, null);

		Button cancelBtn = (Button) pLayout.findViewById(R.id.cancelBtn);
		Button okBtn = (Button) pLayout.findViewById(R.id.okBtn);

		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);

		mView0 = (WheelView) pLayout.findViewById(R.id.provincial);
		mView0.setVisibleItems(5);
		mAdapter0 = new WheelCitiesAdapter(mContext, WheelCitiesAdapter.ITEM_INDEX_0);
		mView0.setViewAdapter(mAdapter0);

		mView1 = (WheelView) pLayout.findViewById(R.id.city);
		mView1.setVisibleItems(5);
		mAdapter1 = new WheelCitiesAdapter(mContext, WheelCitiesAdapter.ITEM_INDEX_1);
		mView1.setViewAdapter(mAdapter1);

		mView2 = (WheelView) pLayout.findViewById(R.id.municipalAreas);
		mView2.setVisibleItems(5);
		mAdapter2 = new WheelCitiesAdapter(mContext, WheelCitiesAdapter.ITEM_INDEX_2);
		mView2.setViewAdapter(mAdapter2);

		addView(pLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	private void initListener() {
		mView0.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Skipped mid-scroll; onScrollingFinished does the rebuild instead, so a fling
				// does not re-query the provider for every row it passes.
				if (!mScrolling) {
					resetWeelList(false, true, true);
				}
			}
		});

		mView0.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				mScrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				mScrolling = false;

				resetWeelList(false, true, true);
			}
		});

		mView1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!mScrolling2) {
					resetWeelList(false, false, true);
				}
			}
		});

		mView1.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				mScrolling2 = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				mScrolling2 = false;

				resetWeelList(false, false, true);
			}
		});
	}

	// 重置列表, 刷新地区选择器
	private void resetWeelList(boolean reset0, boolean reset1, boolean reset2) {
		// Rebuilds the chosen wheels from the top down. A lower wheel must be rebuilt after the
		// one above it because its filter key is read from that wheel's current row.
		if (reset0) {
			mAdapter0.filterList("", false);
		}

		if (reset1) {
			// Example: if wheel 0 is on the row keyed 120000, the new city adapter is filtered
			// with that key and queries the pattern 12__00.
			String index = mAdapter0.getItemIndex(mView0.getCurrentItem());

			mView1.setViewAdapter(null);
			mAdapter1 = new WheelCitiesAdapter(mContext, WheelCitiesAdapter.ITEM_INDEX_1);
			mView1.setViewAdapter(mAdapter1);
			mAdapter1.filterList(index, false);
			// Keeps the old position when it still fits the new list; otherwise it returns to the
			// first row.
			if (mAdapter1.getItemsCount() <= mView1.getCurrentItem()) {
				mView1.setCurrentItem(0);
			}
		}

		if (reset2) {
			// When the city list holds only the province's own row, or was never filled, the
			// county list is keyed by the province instead. filterList then widens the pattern to
			// every code under that province.
			boolean pEmpty = mAdapter1.listIsEmpty();
			String index = pEmpty ? mAdapter0.getItemIndex(mView0.getCurrentItem()) : mAdapter1.getItemIndex(mView1.getCurrentItem());

			mView2.setViewAdapter(null);
			mAdapter2 = new WheelCitiesAdapter(mContext, WheelCitiesAdapter.ITEM_INDEX_2);
			mView2.setViewAdapter(mAdapter2);
			mAdapter2.filterList(index, pEmpty);
			if (mAdapter2.getItemsCount() <= mView2.getCurrentItem()) {
				mView2.setCurrentItem(0);
			}
		}
	}

	// 指定省份、城镇、区县的位置
	public void reSelectWeelList(String provinceId, String cityId, String countyId) {
		// All three parts are required; if any one is empty, the wheels are left as they are.
		if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId) || TextUtils.isEmpty(countyId)) {
			return;
		}

		// Keys are built by padding. For example, provinceId 12, cityId 34 and countyId 56 give
		// 120000 for the province, 123400 for the city and 123456 for the county. Each wheel is
		// rebuilt before its position is set, because getIndexByCityIndex searches that adapter's
		// current list.
		mView0.setCurrentItem(mAdapter0.getIndexByCityIndex(new StringBuilder(String.valueOf(provinceId)).append("0000").toString()));
		String index = new StringBuilder(String.valueOf(provinceId)).append("0000").toString();
		mView1.setViewAdapter(null);
		mAdapter1 = new WheelCitiesAdapter(mContext, WheelCitiesAdapter.ITEM_INDEX_1);
		mView1.setViewAdapter(mAdapter1);
		mAdapter1.filterList(index, false);
		mView1.setCurrentItem(mAdapter1.getIndexByCityIndex(new StringBuilder(String.valueOf(provinceId)).append(cityId).append("00").toString()));
		index = new StringBuilder(String.valueOf(provinceId)).append(cityId).append("00").toString();

		// Unlike resetWeelList, the county filter here is always the city key. When pEmpty is
		// true, filterList uses only its first two characters, i.e. the province prefix.
		boolean pEmpty = mAdapter1.listIsEmpty();
		mView2.setViewAdapter(null);
		mAdapter2 = new WheelCitiesAdapter(mContext, WheelCitiesAdapter.ITEM_INDEX_2);
		mView2.setViewAdapter(mAdapter2);
		mAdapter2.filterList(index, pEmpty);
		mView2.setCurrentItem(mAdapter2.getIndexByCityIndex(new StringBuilder(String.valueOf(provinceId)).append(cityId).append(countyId).toString()));
	}

	/**
	 * Returns the key of wheel 2's current row, or an empty string when that row is past the end
	 * of the list, for example when the county list is empty.
	 */
	public String getCityIndex() {
		String cIndex = "";

		if (mView2 != null && mAdapter2 != null && mView2.getCurrentItem() < mAdapter2.getItemsCount()) {
			cIndex = mAdapter2.getItemIndex(mView2.getCurrentItem());
		}

		return cIndex;
	}

	@Override
	public void onClick(View v) {
		// getItemName returns an empty string for out-of-range positions, so the OK listener can
		// receive blank names.
		switch (v.getId()) {
		case R.id.okBtn:
			int index0 = mView0.getCurrentItem();
			int index1 = mView1.getCurrentItem();
			int index2 = mView2.getCurrentItem();

			String pName = mAdapter0.getItemName(index0);
			String cName = mAdapter1.getItemName(index1);
			String coutName = mAdapter2.getItemName(index2);

			if (mOkListener != null) {
				mOkListener.onClicked(pName, cName, coutName);
			}
			break;
		case R.id.cancelBtn:
			if (mCancelListener != null) {
				mCancelListener.onClicked();
			}
			break;
		default:
			break;
		}
	}

	public String getItemsName() {
		// Joins the current names with single spaces and leaves out any level whose adapter
		// reports an empty list. Example: "A B C", or "A B" when the county list is flagged empty.
		int index0 = mView0.getCurrentItem();
		int index1 = mView1.getCurrentItem();
		int index2 = mView2.getCurrentItem();

		String area = "";
		if (!mAdapter0.listIsEmpty()) {
			area = mAdapter0.getItemName(index0);
		}
		if (!mAdapter1.listIsEmpty()) {
			area += " " + mAdapter1.getItemName(index1);
		}
		if (!mAdapter2.listIsEmpty()) {
			area += " " + mAdapter2.getItemName(index2);
		}

		return area;
	}

	public void setOkListener(ClickOkListener l) {
		mOkListener = l;
	}

	public void setCancelListener(ClickCancelListener l) {
		mCancelListener = l;
	}

	/**
	 * Receives the province, city and county names of the current rows when OK is pressed.
	 */
	public interface ClickOkListener {
		void onClicked(String pName, String cName, String countyName);
	}

	public interface ClickCancelListener {
		void onClicked();
	}
}
