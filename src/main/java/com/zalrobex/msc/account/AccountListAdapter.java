/*
 * Adapts a list of AccountData to rows of money_listitem, showing each entry's Drawable and name;
 * getItemId is simply the position.
 */
package com.zalrobex.msc.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrobex.kankanba.R;

import java.util.List;

public class AccountListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<AccountData> mData;
	
	public AccountListAdapter(Context mContext,List<AccountData> mData){
		this.mContext=mContext;
		this.mData=mData;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return mData.size();
	}
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Reuses convertView when one is given, reading its ViewHolder from the tag. Otherwise it
	 * inflates a new row and tags it with a fresh holder, so each row's findViewById lookups run
	 * only once.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder=null;
		View mView=null;
		
		if(convertView==null){
			mView=mInflater.inflate(R.layout.money_listitem,null);
			mHolder = new ViewHolder(mView);
			mView.setTag(mHolder);
		}else{
			mView=convertView;
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The size check skips binding on an empty list; with items, the position from the adapter
		// indexes mData directly.
		if (mData.size()>0) {
			AccountData mTmpData=mData.get(position);
			mHolder.logo.setImageDrawable(mTmpData.getImage());
			mHolder.name.setText(mTmpData.getTDataName());
		}
		return mView;
	}
	private static class ViewHolder{
		public ImageView logo;
		public TextView name;
		public ViewHolder(View v){
			logo=(ImageView)v.findViewById(R.id.trophy_img);
			name=(TextView)v.findViewById(R.id.trophy_name);
		}
	}

}
