/*
 * Cursor-backed adapter for the scan-history list, owned by ScanAnnalActivity. newView inflates a
 * row and stores a ListItemView holder as its tag; bindView fills that holder from the cursor and
 * wires the row and checkbox clicks. A row click loads the full record and opens
 * AgainSubmitActivity, HisProductActivity or SubmitOkActivity, passing the image bytes through
 * GVariables. Checkbox state lives in a static map keyed by row _id. checkedChange, selectAllItem,
 * invertSelect and clearSelected change it, every re-query clears it, and getSelectedIds reads it
 * back as an id string.
 */
package com.zalrobex.msc.scanAnnal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.provider.ScanAnnal;
import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.common.utils.StrUtils;
import com.zalrobex.kankanba.R;

import java.util.HashMap;
import java.util.Map;

public class ListViewAdapter extends CursorAdapter {

	/**
	 * Columns read by bindView and by the selection walks; runQueryOnBackgroundThread queries with
	 * this projection.
	 */
	private static final String[] LV_PROJECTION = new String[] { "_id",
		"barname",
		"bartype",
		"barmsg",
		"createtime",
		"companyId",
		};
	
	// 记录ListView的item点击状态，点击为true
	private static HashMap<Integer, Boolean> mIsSelected = new HashMap<Integer, Boolean>();
	private Context mContext;

	private ContentResolver mContentResolver;
	private ScanAnnalActivity mActivity;
	
	public ListViewAdapter(Context context, Cursor c) {
		super(context, c);
		mContext = context;
		mContentResolver = mContext.getContentResolver();
		// The context must be a ScanAnnalActivity, because detail screens are started through it;
		// any other context throws ClassCastException here.
		mActivity = (ScanAnnalActivity) context;
	}
	
	/**
	 * Row holder created once per inflated row in newView and saved as the view's tag, so bindView
	 * does no repeated view lookups.
	 */
	private final class ListItemView {
		public LinearLayout itemRoot;
		public TextView barName; // 条码名
		public TextView barType; // 条码类型
		public TextView createTime; // 创建时间
		public CheckBox check;
		public LinearLayout detail;

		public ListItemView(View v) {
			itemRoot = (LinearLayout) v.findViewById(R.id.item_root);
			barName = (TextView) v.findViewById(R.id.barname);
			barType = (TextView) v.findViewById(R.id.bartype); // 判断是哪种码
			createTime = (TextView) v.findViewById(R.id.createtime);
			check = (CheckBox) v.findViewById(R.id.checkItem);
			detail = (LinearLayout) v.findViewById(R.id.detailItem);
		}
	}
	
	@Override
	public void bindView(View view, final Context context, Cursor cursor) {

		if(view == null || cursor == null){
			return;
		}
		
		// A view without a holder tag is left unchanged.
		final ListItemView holder = (ListItemView) view.getTag();
		if(holder == null){
			return;
		}
		
        // The row id as text is captured by the click listeners, so each row acts on its own
        // record even after the cursor moves on.
        final String selectID = ""+cursor.getInt(cursor.getColumnIndex("_id"));
		holder.barName.setText(cursor.getString(cursor
				.getColumnIndex("barname")));
		holder.createTime.setText(cursor.getString(cursor
				.getColumnIndex("createtime")));

		String bType= cursor.getString(cursor.getColumnIndex("bartype"));
		holder.barType.setText(StrUtils.barKeyToValue(context, bType));
		int wlErrorInfo = 0;
		String comId = cursor.getString(cursor.getColumnIndex("companyId"));
		Config.log(1, "comId: " + comId + ", bType: " + bType);

		bType.startsWith("key_logistics_info");
		
		// Captured for the row click listener, which opens the detail only when this value is zero
		// or less.
		final int wlError = wlErrorInfo; 
		 
		 holder.itemRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(wlError <= 0){
						showDetailInfo(selectID);
					}
				}
			});

			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkedChange(selectID);
				}
			});

			// Rows are recycled, so each bind resets the checkbox from the map; an id missing from
			// the map shows as unchecked.
			boolean check = false;
			if (mIsSelected.containsKey(Integer.parseInt(selectID))) {
				check = mIsSelected.get(Integer.parseInt(selectID));
			}

			holder.check.setChecked(check);
	}
	
	@Override
	public int getCount() {
		// A null or closed cursor counts as an empty list instead of being read by CursorAdapter.
		Cursor c = getCursor();
		if(c== null || c.isClosed()){
			return 0;
		}else{
			return super.getCount();
		}
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.scanannal_list_item, parent,
				false);
		ListItemView holder = new ListItemView(view);
		view.setTag(holder);
		
		return view;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Config.log(1, "runQueryOnBackgroundThread: " + constraint);

		// Every re-query or filter drops the whole selection, because the set of rows may change.
		synchronized (mIsSelected) {
			mIsSelected.clear();
		}
		
		Cursor cursor;
		if (getFilterQueryProvider() != null) {
			 cursor = getFilterQueryProvider().runQuery(constraint);
		}else{
			String selection = null;
			String[] selectionArgs = null;
			// For a constraint such as "commodity" the argument becomes "%commodity%", matching
			// any bartype containing it. An empty constraint lists all rows. Either way, newest
			// ids come first.
			if (!TextUtils.isEmpty(constraint)) {
				selection = "bartype like ? ";
				 selectionArgs = new String[] { "%" + constraint + "%" };
			}

	    	cursor = mContentResolver.query(
	    			Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI, "annal_all"), LV_PROJECTION, 
					selection, selectionArgs, 
					"_id desc");
		}
		
		return cursor;
	}

	 /*
     * 点击结果项跳转到相应的扫描查询详情界面
     */
    private void showDetailInfo(String clickID) {
    	if(TextUtils.isEmpty(clickID))return ;
		// Loads the full stored record, including the fields the list projection leaves out.
		ScanAnnal sa = ScanAnnalManager.getScanAnnal(mContext.getApplicationContext(), clickID);
		
		Intent itb = new Intent();
		// The image bytes travel through the global rather than the intent; the detail screens
		// read and then clear it.
		GVariables.getInstance().mScanImageQuery = sa.getBarimg();
        itb.putExtra("barcodeType", StrUtils.barKeyToValue(mContext, sa.getBartype()));
        itb.putExtra("nid", clickID);
        itb.putExtra("id", sa.getId());
        itb.putExtra("createtime", sa.getCreatetime());
        // Codes of 8 or 13 characters are labelled commodity codes; every other length is labelled
        // anti-counterfeit.
        if(8 == sa.getBarmsg().length() || 13 == sa.getBarmsg().length()){
            itb.putExtra("codetype", mContext.getResources().getString(R.string.commodity_code));
        }else{
        	 itb.putExtra("codetype", mContext.getResources().getString(R.string.zalrobex_anti_counterfeit_code));
        }
        itb.putExtra("code", sa.getBarmsg());
        
        String queryNoneCodeStr = mContext.getResources().getString(R.string.bartype_query_none_code);
        // Failed queries and comprehensive records both open AgainSubmitActivity; the
        // comprehensive flag hides resubmission there.
        if("key_query_failed".equals(sa.getBartype())){
        	itb.setClass(mContext, AgainSubmitActivity.class);
        	mActivity.startActivity(itb);
        } else if("key_comprehensive".equals(sa.getBartype())){
        	itb.setClass(mContext, AgainSubmitActivity.class);
        	itb.putExtra("isComprehensiveInfo", true);
        	mActivity.startActivity(itb);
        }else if("key_commodity".equals(sa.getBartype())){
        	 // A commodity record whose name contains the query-none text counts as not found and
        	 // opens AgainSubmitActivity with isqueryproduct. A found one carries its product
        	 // fields to HisProductActivity.
        	 if (sa.getBarname().indexOf(queryNoneCodeStr) >= 0) { //查询商品码未查到
        		 itb.putExtra("isqueryproduct", true);
            	 itb.setClass(mContext, AgainSubmitActivity.class);
        	 }else{
        		 itb.putExtra("firmname", sa.getFirmname());
        		 itb.putExtra("itemname", sa.getItemname());
        		 itb.putExtra("brandname", sa.getBrandname());
        		 itb.putExtra("specification",sa.getSpecification());
         		itb.setClass(mContext, HisProductActivity.class);
        	 }
        	
        	mActivity.startActivity(itb);
        }else{
           // Any other bartype opens SubmitOkActivity with its state and message fields.
           itb.putExtra("state", sa.getState());
           itb.putExtra("fwMsg", sa.getFwMsg());
           itb.putExtra("wlMsg", sa.getWlMsg());
           itb.putExtra("beyondAreas", sa.getBeyondAreas());
           itb.setClass(mContext, SubmitOkActivity.class);
           mActivity.startActivity(itb);
        }
    }
	
	/*
	 * 选择记录
	 */
	private void checkedChange(String checkedID) {
		if(TextUtils.isEmpty(checkedID))return ;
		
		synchronized (mIsSelected) {
			int key = Integer.parseInt(checkedID);

			// Toggles: an id already present is removed, otherwise it is added as selected.
			if (mIsSelected.containsKey(key)) {
				mIsSelected.remove(key);
				Config.log(1, "checkedChange remove key: " + checkedID);

			} else {
				mIsSelected.put(key, true);
				Config.log(1, "checkedChange put key: " + checkedID);
			}
		}

		setDeteleBitmap();

	}

	/*
	 * 全选
	 */
	public void selectAllItem() {
		Cursor csor = getCursor();
		if(csor == null || csor.isClosed()){
			return;
		}
		 
		// Rewinding to -1 makes moveToNext start at the first row, so the walk covers every row of
		// the cursor, not only the visible ones.
		csor.moveToPosition(-1);
		while (csor.moveToNext()) {
			int scanId = csor.getInt(csor.getColumnIndex("_id"));
			synchronized (mIsSelected) {
				// Ids already selected stay selected, so the result is every row selected.
				if (!mIsSelected.containsKey(scanId)) {
					mIsSelected.put(scanId, true);
				}
			}
		}
		setDeteleBitmap();
		notifyDataSetChanged();
		
	}

	/*
	 * 反选
	 */
	public void invertSelect() {
		Cursor csor = getCursor();
		if(csor == null || csor.isClosed()){
			return ;
		}
		csor.moveToPosition(-1);
		while (csor.moveToNext()) {
			int scanId = csor.getInt(csor.getColumnIndex("_id"));

			synchronized (mIsSelected) {
				// Each row in the cursor flips state; ids in the map that are not in the cursor
				// are left as they are.
				if (mIsSelected.containsKey(scanId)) {
					mIsSelected.remove(scanId);
				} else {
					mIsSelected.put(scanId, true);
				}
			}
		}
		
		setDeteleBitmap();
		notifyDataSetChanged();
	}
	
	/*
	 * 清空已选
	 */
	public void clearSelected() {
		synchronized (mIsSelected) {
			mIsSelected.clear();
		}
		
		setDeteleBitmap();
		notifyDataSetChanged();
	}

	private void setDeteleBitmap() {
		mIsSelected.size();
	}

	/*
	 * 获得所有列表的ID，格式为：5624;5625;
	 */
	public String getAllListIds() {
		StringBuffer slIds = new StringBuffer();

		Cursor csor = getCursor();
		if(csor == null || csor.isClosed()){
			return "";
		}
		csor.moveToPosition(-1);
		while (csor.moveToNext()) {
			String sid = ""
					+ csor.getInt(csor.getColumnIndex("_id"));
			slIds.append(sid + ";");
		}

		return slIds.toString();
	}

	/*
	 * 获得所有已选择的ID,格式为：5624;5625;
	 */
	public String getSelectedIds() {
		StringBuffer slIds = new StringBuffer();

		synchronized (mIsSelected) {
			// HashMap iteration order is unspecified, so the ids need not follow the list order.
			for (Map.Entry<Integer, Boolean> item : mIsSelected.entrySet()) {
				if (item.getValue()) {
					slIds.append(item.getKey() + ";");
				}
			}
		}

		return slIds.toString();
	}

}
