package com.zalrobex.common.wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalrobex.common.wheel.adapters.AbstractWheelTextAdapter;
import com.zalrobex.kankanba.R;

import java.util.ArrayList;

/**
 * Shows a list of labels with an optional parallel list of values. The lists are kept, not copied,
 * so later changes by the caller show up.
 */
public class WheelListAdapter extends AbstractWheelTextAdapter {

	private ArrayList<String> mList = null;
	private ArrayList<String> mValue = null;

	private Context mContext;

	public WheelListAdapter(Context context, ArrayList<String> list, ArrayList<String> value) {
		super(context, R.layout.wheel_listitem, 0);
		setItemTextResource(R.id.textview_name);

		mContext = context;
		mList = list;
		mValue = value;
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
		// A null label list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	// Gets a list item text
	@Override
	protected CharSequence getItemText(int index) {
		return mList == null || index >= mList.size() ? "" : mList.get(index);
	}

	public String getValueText(int index) {
		// With no value list, or a position past its end, the value is "".
		return mValue == null || index >= mValue.size() ? "" : mValue.get(index);
	}
}
