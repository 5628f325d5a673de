/*
 * Supplies one level of the region picker. Depending on the level passed to the constructor,
 * filterList queries the cities_all rows of the content provider with a LIKE pattern on cityindex
 * and caches the matching name/key pairs for display. Level 0 lists keys ending in 0000; level 1
 * lists the keys under a province; level 2 lists the keys under a city or, when the city level is
 * empty, under a province. A parent's own row is dropped from its children unless it is the only
 * match, in which case it is kept as a single row and the list is flagged empty.
 */
package com.zalrobex.common.wheel;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zalrobex.common.provider.Cities;
import com.zalrobex.common.provider.ScanAnnal;
import com.zalrobex.common.wheel.adapters.AbstractWheelTextAdapter;
import com.zalrobex.kankanba.R;

import java.util.ArrayList;

public class WheelCitiesAdapter extends AbstractWheelTextAdapter {
	public static final int ITEM_INDEX_0 = 0;
	public static final int ITEM_INDEX_1 = 1;
	public static final int ITEM_INDEX_2 = 2;

	private int mItemIndex = ITEM_INDEX_0;
	/**
	 * Starts true, so a fresh adapter whose filterList returned early reports itself empty.
	 * WheelCities then keys the county level by province.
	 */
	private boolean mListIsEmpty = true;

	private ArrayList<Cities> mItemLists = new ArrayList<Cities>();

	private Context mContext;
	private ContentResolver mContentResolver;

	public WheelCitiesAdapter(Context context, int index) {
		super(context, R.layout.wheel_listitem, 0);
		setItemTextResource(R.id.textview_name);

		mContext = context;
		mItemIndex = index;

		mContentResolver = mContext.getContentResolver();
	}

	public void filterList(String filter, boolean parentIsEmpty) {
		String where = null;
		String[] args = null;

		// Results come back ordered by _id. If the filter is too short for the level (under two
		// characters for level 1, under four for level 2), the method returns before querying and
		// leaves the cached list untouched.
		if (mItemIndex == ITEM_INDEX_0) {
			where = "cityindex like ? ";
			args = new String[] { "__" + "0000" };

		} else if (mItemIndex == ITEM_INDEX_1) {
			if (TextUtils.isEmpty(filter) || filter.length() < 2) {
				return;
			}

			where = "cityindex like ? ";
			// Example: filter 120000 gives 12__00, which matches the province row itself and its
			// cities, such as 123400.
			args = new String[] { new StringBuilder(String.valueOf(filter.substring(0, 2))).append("__00").toString() };

		} else if (mItemIndex == ITEM_INDEX_2) {
			if (TextUtils.isEmpty(filter) || filter.length() < 4) {
				return;
			}

			where = "cityindex like ? ";
			// Example: filter 123400 gives 1234__. With parentIsEmpty set, filter 120000 gives
			// 12____, which matches every key under the province.
			args = new String[] { parentIsEmpty ? new StringBuilder(String.valueOf(filter.substring(0, 2))).append("____").toString() : new StringBuilder(
					String.valueOf(filter.substring(0, 4))).append("__").toString() };
		}

		Cursor cursor = mContentResolver.query(Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI, "cities_all"), null, where, args, "_id asc");

		// The list is cleared only after the query runs, so a null cursor leaves it empty with
		// listIsEmpty false.
		mItemLists.clear();
		mListIsEmpty = false;
		if (cursor != null) {
			cursor.moveToPosition(-1);

			while (cursor.moveToNext()) {
				Cities ct = new Cities();
				ct.setCityIndex(cursor.getString(cursor.getColumnIndex("cityindex")));
				ct.setCityName(cursor.getString(cursor.getColumnIndex("cityname")));

				// 所有子节点中都没有数据
				if (filter.equals(ct.getCityIndex())) {
					// The parent row is kept only when it is the sole result; the wheel then shows
					// that one row and listIsEmpty reports true.
					if (cursor.getCount() == 1) {
						mListIsEmpty = true;

						// 显示为空
						mItemLists.add(ct);
					}

					continue;
				}

				// 有子节点数据
				mListIsEmpty = false;
				mItemLists.add(ct);
			}

			cursor.close();
		}
	}

	/**
	 * Gets a view for an adapter item
	 * 
	 * @param index
	 *            the item index
	 * @param cachedView
	 *            the old view or null
	 * @param parent
	 *            the parent view
	 * @return the view
	 */
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);

		return view;
	}

	// Gets items count
	@Override
	public int getItemsCount() {
		return mItemLists.size();
	}

	// Gets a list item text
	@Override
	protected CharSequence getItemText(int index) {
		if (index >= mItemLists.size()) {
			return "";
		}

		Cities ct = mItemLists.get(index);
		return ct.getCityName();
	}

	public String getItemName(int index) {
		if (index < 0 || index >= mItemLists.size()) {
			return "";
		}

		Cities ct = mItemLists.get(index);
		return ct.getCityName();
	}

	public String getItemIndex(int index) {
		// Positions past the end yield an empty string. resetWeelList passes that on as a filter,
		// and filterList then returns early for levels 1 and 2.
		if (index >= mItemLists.size()) {
			return "";
		}

		Cities ct = mItemLists.get(index);
		return ct.getCityIndex();
	}

	public int getIndexByCityIndex(String cIndex) {
		// Linear search over the cached list. Returns 0 for an empty key, and the list size when
		// no row matches (for example, 3 for a three-row list).
		if (TextUtils.isEmpty(cIndex)) {
			return 0;
		}

		int index = 0;
		for (Cities ct : mItemLists) {
			if (cIndex.equals(ct.getCityIndex())) {
				break;
			}
			index++;
		}

		return index;
	}

	public boolean listIsEmpty() {
		return mListIsEmpty;
	}

}
