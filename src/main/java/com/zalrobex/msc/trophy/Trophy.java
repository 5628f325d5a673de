/*
 * Value holder for one brand row of the list reply. Text setters other than setCid pass input
 * through StrUtils.tripNull, and the corp name is also decoded with StrUtils.decodeUrl. Every
 * field starts as "" or 0 until set.
 */
package com.zalrobex.msc.trophy;

import com.zalrobex.common.utils.StrUtils;

public class Trophy {
    /**
     * Position of the row within the page it arrived in; TrophyActivity restarts it at 0 for each
     * page.
     */
    private int mIndex = 0;
	private String mCid = "";
    private String mCorpName = "";
    private String mLogUrlBig = "";
	private String mLogUrlSmall = "";
    private String mJfwImgUrl = "";
    private String mJfwCustomerId = "";
	public void setIndex(int id){this.mIndex = id;}
	public int getIndex(){return this.mIndex;}
	/**
	 * Stored as given, without the tripNull step used by the other text setters.
	 */
	public void setCid(String s) {this.mCid = s;}
	public String getCid(){return this.mCid;}
	public void setCorpName(String s){
		this.mCorpName = StrUtils.decodeUrl(StrUtils.tripNull(s));}
	public String getCorpName(){return this.mCorpName;}
	public void setLogUrlBig(String s){this.mLogUrlBig = StrUtils.tripNull(s);}
	public String getLogUrlBig(){return this.mLogUrlBig;}
	public void setLogUrlSmall(String s){this.mLogUrlSmall = StrUtils.tripNull(s);}
	public String getLogUrlSmall(){return this.mLogUrlSmall;}
	public void setJfwImgUrl(String s){this.mJfwImgUrl = StrUtils.tripNull(s);}
	public String getJfwImgUrl(){return this.mJfwImgUrl;}
	public void setJfwCustomerId(String s){this.mJfwCustomerId = StrUtils.tripNull(s);}
	public String getJfwCustomerId(){return this.mJfwCustomerId;}

}
