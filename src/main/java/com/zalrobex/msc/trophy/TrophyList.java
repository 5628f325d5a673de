/*
 * Holds one entry of a prize list: index, prize id, image URL, name, and integral, amount and RP.
 * Unlike TrophyInfo, the numeric fields are ints, and the name is decoded with StrUtils.decodeUrl
 * without first passing through tripNull.
 */
package com.zalrobex.msc.trophy;

import com.zalrobex.common.utils.StrUtils;

public class TrophyList {
	
	/**
	 * The entry's position, set by whoever builds the list.
	 */
	private int mIndex = 0;
	private String mPrizeId = "";
	private String mImageUrl = "";
	private String mName = "";
	private int mIntegral = 0;
	private int mAmount = 0;
	private int mRP = 0;
	public TrophyList() {
		super();
	}
	
	public void setIndex(int id) {
		this.mIndex = id;
	}
	
	public int getIndex() {
		return mIndex;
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
	
	/**
	 * The name is URL-decoded as it is stored, so getName returns the decoded text.
	 */
	public void setName(String name) {
		this.mName = StrUtils.decodeUrl(name);
	}
	
	public String getName() {
		return mName;
	}
	
	public void setIntegral(int integral) {
		this.mIntegral = integral;
	}
	
	public int getIntegral() {
		return mIntegral;
	}
	
	public void setAmount(int amount) {
		this.mAmount = amount;
	}
	
	/**
	 * The amount is read back through agetAmount; there is no getAmount.
	 */
	public int agetAmount() {
		return mAmount;
	}
	public void setRP(int RP) {
		this.mRP = RP;
	}
	
	public int getRP() {
		return mRP;
	}
}
