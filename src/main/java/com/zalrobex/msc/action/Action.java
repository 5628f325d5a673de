/*
 * Holds one corporation entry of the action list, filled from one element of the server's Data
 * array and read by the list adapter and the click handler. Every field starts as an empty string.
 * Every setter except setIndex and setCid passes its value through StrUtils.tripNull, and the
 * corporation name is also URL-decoded.
 */
package com.zalrobex.msc.action;

import com.zalrobex.common.utils.StrUtils;

public class Action {
	private int mIndex = 0;
	private String mCid = ""; // 活动企业ID
	private String mCorpName = ""; // 活动企业名称
	private String mLogUrlBig = ""; // 大图大logo
	private String mLogUrlSmall = ""; // 小图小logo
	private String mJfwImgUrl = "";
	private String mJfwCustomerId = "";

	/**
	 * Position of the entry within the page it came from, so it restarts at 0 for each loaded
	 * page.
	 */
	public void setIndex(int id) {
		mIndex = id;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setCid(String s) {
		mCid = s;
	}

	public String getCid() {
		return mCid;
	}

	public void setCorpName(String s) {
		mCorpName = StrUtils.decodeUrl(StrUtils.tripNull(s));
	}

	public String getCorpName() {
		return mCorpName;
	}

	public void setLogUrlBig(String s) {
		mLogUrlBig = StrUtils.tripNull(s);
	}

	public String getLogUrlBig() {
		return mLogUrlBig;
	}

	public void setLogUrlSmall(String s) {
		mLogUrlSmall = StrUtils.tripNull(s);
	}

	public String getLogUrlSmall() {
		return mLogUrlSmall;
	}

	public void setJfwImgUrl(String s) {
		mJfwImgUrl = StrUtils.tripNull(s);
	}

	public String getJfwImgUrl() {
		return mJfwImgUrl;
	}

	public void setJfwCustomerId(String s) {
		mJfwCustomerId = StrUtils.tripNull(s);
	}

	public String getJfwCustomerId() {
		return mJfwCustomerId;
	}

}
