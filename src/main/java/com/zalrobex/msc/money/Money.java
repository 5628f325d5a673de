/*
 * Holds one company entry of the money list, filled from a server JSON item and read by the list
 * adapter and the click handler. Most string setters pass their input through tripNull before
 * storing it. The company name is also URL-decoded, while index and CID are kept as given.
 */
package com.zalrobex.msc.money;

import com.zalrobex.common.utils.StrUtils;

public class Money{

    /**
     * Possible values of mDataState; this class only stores and returns them and does not act on
     * them.
     */
    public static final int DATA_NEED_INIT      = 0;
    public static final int DATA_NEED_RESET     = 1;
    public static final int DATA_SET_SUCCESS    = 2;
    
    /**
     * Position of the entry within the page it was parsed from, not within the whole list.
     */
    private int mIndex              = 0;
    private String mCid             = "";            
    private String mCorpName        = "";
    private String mLogUrlBig       = "";
    private String mLogUrlSmall     = "";
    private String mJfwImgUrl       = "";
    private String mJfwCustomerId   = "";
    private String mMinCoin         = "";
    private String mTrophyNum       = "";
    /**
     * Starts as DATA_NEED_INIT until setDataState is called.
     */
    @SuppressWarnings("unused")
    private int mDataState          = DATA_NEED_INIT;
    
    public Money(){
    	
    }
    
    public void setIndex(int id){
        mIndex = id;
    }
    
    public int getIndex(){
        return mIndex;
    }
    
    public void setCid(String value){
        mCid = value;
    }
    
    public String getCid(){
        return mCid;
    }
    
    public void setCorpName(String value){
        // Runs tripNull first and then decodeUrl, so the name is kept in decoded form.
        mCorpName = StrUtils.decodeUrl(StrUtils.tripNull(value));
    }
    
    public String getCorpName(){
        return mCorpName;
    }
    
    public void setLogUrlBig(String value){
        mLogUrlBig = StrUtils.tripNull(value);
    }
    
    public String getLogUrlBig(){
        return mLogUrlBig;
    }
    
    public void setLogUrlSmall(String value){
        mLogUrlSmall = StrUtils.tripNull(value);
    }
    
    public String getLogUrlSmall(){
        return mLogUrlSmall;
    }
    
    public void setJfwImgUrl(String value){
        mJfwImgUrl = StrUtils.tripNull(value);
    }
    
    public String getJfwImgUrl(){
        return mJfwImgUrl;
    }
    
    public void setJfwCustomerId(String value){
        mJfwCustomerId = StrUtils.tripNull(value);
    }
    
    public String getJfwCustomerId(){
        return mJfwCustomerId;
    }
    
    public void setMinCoin(String value){
        mMinCoin = StrUtils.tripNull(value);
    }
    
    public String getMinCoin(){
        return mMinCoin;
    }
    
    public void setTrophyNum(String value){
        mTrophyNum = StrUtils.tripNull(value);
    }
    
    public String getTrophyNum(){
        return mTrophyNum;
    }
    
    public void setDataState(int state){
        mDataState = state;
    }
    
    public int getDataState(){
        return mDataState;
    }
}
