/*
 * Builds a filter and sort picker of up to three wheels whose fixed choices depend on the Type
 * given to the constructor. When OK is pressed, it reports the selection as positions, as value
 * strings, or both, depending on which listeners are set. MESSAGE_FILTER and MNRECORDS_FILTER use
 * two wheels and hide the third, while TROPHY_ORDER and MONEY_FILTER use three. Only
 * MESSAGE_FILTER has value lists parallel to its labels, so only it yields non-empty strings
 * through the string listener. refreshWeelList0 extends its first wheel with entries read from the
 * content provider.
 */
package com.zalrobex.common.wheel;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrobex.common.provider.ScanAnnal;
import com.zalrobex.common.wheel.widget.WheelView;
import com.zalrobex.kankanba.R;

import java.util.ArrayList;

public class WheelList extends LinearLayout implements View.OnClickListener {

	private WheelView mList0;
	private WheelView mList1;
	private WheelView mList2;

	/**
	 * Fixed at construction; init, resetWeelItem and onClick branch on it to decide whether wheel
	 * 2 is in use.
	 */
	private Type mType;

	private WheelListAdapter mAdapter0;
	private WheelListAdapter mAdapter1;
	private WheelListAdapter mAdapter2;

	private ClickOkListener mOkListener;
	private ClickOkStrListener mOkStrListener;
	private ClickCancelListener mCancelListener;

	private Context mContext = null;

	public static enum Type {
		TROPHY_ORDER, // 奖品列表
		MONEY_FILTER, // 积分列表
		MESSAGE_FILTER, // 消息列表
		MNRECORDS_FILTER // 消费记录
	}

	// 奖品列表
	final String gTrophyStrs0[] = { "所有", "虚拟奖品", "实物奖品" };
	final String gTrophyStrs1[] = { "奖品热度", "奖品价值", "奖品名称" };
	final String gTrophyStrs2[] = { "升序", "降序" };

	// 积分列表
	final String gMoneyStrs0[] = { "所有", "防伪查询", "系统赠送" };
	final String gMoneyStrs1[] = { "获得日期", "到期日期", "积分数量" };
	final String gMoneyStrs2[] = { "升序", "降序" };

	// 消息列表
	final String gMsgStrs0[] = { "所有" };
	/**
	 * Index-aligned with gMsgStrs0; the string listener reports the value at the chosen position.
	 */
	final String gMsgValue0[] = { "" };
	final String gMsgStrs1[] = { "所有", "已读", "未读" };
	/**
	 * Index-aligned with gMsgStrs1, so each label position maps to the value at the same position.
	 */
	final String gMsgValue1[] = { "", "1", "0" };

	// 消费记录
	final String gConsumerStrs0[] = { "消费日期", "积分数量" };
	final String gConsumerStrs1[] = { "升序", "降序" };

	public WheelList(Context context, Type type) {
		super(context);
		mContext = context;
		mType = type;

		init();
	}

	public WheelList(Context context, AttributeSet attrs, Type type) {
		super(context, attrs);
		mContext = context;
		mType = type;

		init();
	}

	private void init() {
		// Value lists stay null except for MESSAGE_FILTER, so getValueText returns empty strings
		// for the other types. A null type fails every comparison and falls through to the trophy
		// lists.
		ArrayList<String> mItemList0 = null, mItemValue0 = null, mItemList1 = null, mItemValue1 = null, mItemList2 = null, mItemValue2 = null;

		if (mType == Type.TROPHY_ORDER) {
			mItemList0 = stringToArrayList(gTrophyStrs0);
			mItemList1 = stringToArrayList(gTrophyStrs1);
			mItemList2 = stringToArrayList(gTrophyStrs2);

		} else if (mType == Type.MONEY_FILTER) {
			mItemList0 = stringToArrayList(gMoneyStrs0);
			mItemList1 = stringToArrayList(gMoneyStrs1);
			mItemList2 = stringToArrayList(gMoneyStrs2);

		} else if (mType == Type.MESSAGE_FILTER) {
			mItemList0 = stringToArrayList(gMsgStrs0);
			mItemValue0 = stringToArrayList(gMsgValue0);
			mItemList1 = stringToArrayList(gMsgStrs1);
			mItemValue1 = stringToArrayList(gMsgValue1);

		} else if (mType == Type.MNRECORDS_FILTER) {
			mItemList0 = stringToArrayList(gConsumerStrs0);
			mItemList1 = stringToArrayList(gConsumerStrs1);

		} else {
			mItemList0 = stringToArrayList(gTrophyStrs0);
			mItemList1 = stringToArrayList(gTrophyStrs1);
			mItemList2 = stringToArrayList(gTrophyStrs2);
		}

		RelativeLayout pLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.wheel_list, null);

		Button cancelBtn = (Button) pLayout.findViewById(R.id.cancelBtn);
		Button okBtn = (Button) pLayout.findViewById(R.id.okBtn);
		mList0 = (WheelView) pLayout.findViewById(R.id.wheel_list0);
		mList1 = (WheelView) pLayout.findViewById(R.id.wheel_list1);
		mList2 = (WheelView) pLayout.findViewById(R.id.wheel_list2);

		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);

		mList0.setVisibleItems(5);
		mAdapter0 = new WheelListAdapter(mContext, mItemList0, mItemValue0);
		mList0.setViewAdapter(mAdapter0);

		mList1.setVisibleItems(5);
		mAdapter1 = new WheelListAdapter(mContext, mItemList1, mItemValue1);
		mList1.setViewAdapter(mAdapter1);

		// For the two-wheel types mAdapter2 stays null and the third wheel is hidden. onClick
		// avoids mAdapter2 by keeping index2 at -1 for these types.
		if (mType == Type.MNRECORDS_FILTER || mType == Type.MESSAGE_FILTER) {
			mList2.setVisibility(View.GONE);

		} else {
			mList2.setVisibleItems(5);
			mAdapter2 = new WheelListAdapter(mContext, mItemList2, mItemValue2);
			mList2.setViewAdapter(mAdapter2);
		}

		addView(pLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	private ArrayList<String> stringToArrayList(String[] strList) {
		ArrayList<String> aryList = new ArrayList<String>();

		for (String str : strList) {
			aryList.add(str);
		}

		return aryList;
	}

	// 刷新第1个列表
	public void refreshWeelList0() {
		// Only MESSAGE_FILTER reacts. It starts again from the fixed first entry and appends one
		// label/value pair per msg_group/msg_cid row, adding name and id together so the two lists
		// stay index-aligned. With a null cursor, the wheel is reset to the fixed entry alone.
		if (mType == Type.MESSAGE_FILTER) {
			ArrayList<String> mItemList0 = stringToArrayList(gMsgStrs0);
			ArrayList<String> mItemValue0 = stringToArrayList(gMsgValue0);

			Cursor cursor = mContext.getContentResolver().query(Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI, "msg_group/msg_cid"), null, null, null,
					"_id asc");

			if (cursor != null) {
				cursor.moveToPosition(-1);

				while (cursor.moveToNext()) {
					mItemList0.add(cursor.getString(cursor.getColumnIndex("corp_name")));
					mItemValue0.add(cursor.getString(cursor.getColumnIndex("msg_cid")));
				}

				cursor.close();
			}

			mList0.setViewAdapter(null);
			mAdapter0 = new WheelListAdapter(mContext, mItemList0, mItemValue0);
			mList0.setViewAdapter(mAdapter0);
		}
	}

	public void resetWeelItem(int index0, int index1, int index2) {
		// index2 is ignored for the two-wheel types, whose third wheel is hidden.
		mList0.setCurrentItem(index0);
		mList1.setCurrentItem(index1);

		if (mType == Type.MNRECORDS_FILTER || mType == Type.MESSAGE_FILTER) {

		} else {
			mList2.setCurrentItem(index2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			int index0 = mList0.getCurrentItem();
			int index1 = mList1.getCurrentItem();
			// -1 marks the hidden third wheel. For those types the string listener sends an empty
			// third value instead of reading mAdapter2.
			int index2 = -1;

			if (mType == Type.MNRECORDS_FILTER || mType == Type.MESSAGE_FILTER) {

			} else {
				index2 = mList2.getCurrentItem();
			}

			// If both OK listeners are set, both fire, the position listener first.
			if (mOkListener != null) {
				mOkListener.onClicked(index0, index1, index2);
			}

			if (mOkStrListener != null) {
				String arg0 = mAdapter0.getValueText(index0);
				String arg1 = mAdapter1.getValueText(index1);
				String arg2 = index2 >= 0 ? mAdapter2.getValueText(index2) : "";

				mOkStrListener.onClicked(arg0, arg1, arg2);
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

	public void setOkListener(ClickOkListener l) {
		mOkListener = l;
	}

	public void setOkStrListener(ClickOkStrListener l) {
		mOkStrListener = l;
	}

	public void setCancelListener(ClickCancelListener l) {
		mCancelListener = l;
	}

	public interface ClickOkListener {
		/**
		 * index2 is -1 for MESSAGE_FILTER and MNRECORDS_FILTER.
		 */
		void onClicked(int index0, int index1, int index2);
	}

	public interface ClickOkStrListener {
		/**
		 * For TROPHY_ORDER and MONEY_FILTER every argument is an empty string, because those types
		 * have no value lists.
		 */
		void onClicked(String arg0, String arg1, String arg2);
	}

	public interface ClickCancelListener {
		void onClicked();
	}
}
