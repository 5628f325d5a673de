/*
 * Holds the details of one prize as strings, and every field starts as an empty string. setName
 * and setDetail pass their input through StrUtils.tripNull and then StrUtils.decodeUrl.
 * setIntegral, setAmount and setRP apply only tripNull. Cid, prize id and image URL are stored
 * exactly as given.
 */
package com.zalrobex.msc.trophy;

import com.zalrobex.common.utils.StrUtils;

public class TrophyInfo {
	
	private String mCid = "";
	private String mPrizeId = "";
	/**
	 * May hold several image URLs joined by commas; TrophyInfoActivity.resetDataInfo splits it on
	 * ",".
	 */
	private String mImageUrl = "";
	private String mName = "";
	/**
	 * Kept as text, but TrophyInfoActivity.showAccountBalanceTips parses it with Integer.parseInt,
	 * so a non-empty value must be a decimal integer.
	 */
	private String mIntegral = "";
	private String mAmount = "";
	private String mRP = "";
	private String mDetail = "";
	
	public TrophyInfo() {
		super();
	}
	
	public void setCid(String cid) {
		this.mCid = cid;
	}
	
	public String getCid() {
		return mCid;
	}
	
	public void setPrizeId(String prizeId) {
		this.mPrizeId = prizeId;
	}
	
	public String getPrizeId() {
		return mPrizeId;
	}
	
	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}
	
	public String getImageUrl() {
		return mImageUrl;
	}
	
	public void setName(String name) {
		this.mName = StrUtils.decodeUrl(StrUtils.tripNull(name));
	}
	
	public String getName() {
		return mName;
	}
	
	public void setIntegral(String integral) {
		this.mIntegral = StrUtils.tripNull(integral);
	}
	
	public String getIntegral() {
		return mIntegral;
	}
	
	public void setAmount(String amount) {
		this.mAmount = StrUtils.tripNull(amount);
	}
	
	public String getAmount() {
		return mAmount;
	}
	public void setRP(String RP) {
		this.mRP = StrUtils.tripNull(RP);
	}
	
	public String getRP() {
		return mRP;
	}
	
	public void setDetail(String detail) {
		this.mDetail = StrUtils.decodeUrl(StrUtils.tripNull(detail));
	}
	
	public String getDetail() {
		return mDetail;
	}
}
