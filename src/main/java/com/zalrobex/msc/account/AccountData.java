/*
 * Plain mutable holder for one list entry: a numeric id, a logo string, a display name and a
 * Drawable, each with a setter and a getter.
 */
package com.zalrobex.msc.account;

import android.graphics.drawable.Drawable;

public class AccountData {
	public static final String MDATA_ID="mDataId";
	
	
	/**
	 * Defaults are id -1 and empty strings, so a fresh entry returns no null strings before its
	 * setters run.
	 */
	private int mDataId=-1;
	private String mDataLogo="", mDataName="";
	private Drawable mLogoImg;
	
	public void setTDataId(int mDataId){
		this.mDataId=mDataId;
	}
	public int getTDataId(){
		return this.mDataId;
	}
	
	public void setImage(Drawable img) {
		mLogoImg=img;
	}
	public Drawable getImage() {
		return mLogoImg;
	}
	public void setTDataLogo(String mDataLogo){
		this.mDataLogo=mDataLogo;
	}
	public String getTDataLogo(){
		return this.mDataLogo;
	}
	public void setTDataName(String mDataName){
		this.mDataName=mDataName;
	}
	public String getTDataName(){
		return this.mDataName;
	}
}
