/*
 * Holds one points record: the date the points were got, the expire date, the amount and how they
 * were earned. The two date setters pass the value through tripNull and keep only the text before
 * the first space. Amount and way are stored unchanged.
 */
package com.zalrobex.msc.money;

import android.text.TextUtils;

import com.zalrobex.common.utils.StrUtils;

public class MoneyInfo{
	
    private int mIndex              = 0;
    private String mGetDate         = "";
    private String mExpireDate      = "";
    private String mAmount          = "";
    private String mGetWay          = "";
    
    public MoneyInfo(){
    }
    
    public void setIndex(int id){
        mIndex = id;
    }
    
    public int getIndex(){
        return mIndex;
    }
    
    public void setGetDate(String value){
        String tstr = StrUtils.tripNull(value);
        if(!TextUtils.isEmpty(tstr)){
            // Example: "A B" keeps "A", and a value that starts with a space keeps "". A value
            // made only of spaces splits into an empty array, so the length check keeps it
            // unchanged.
            String[] strlist = tstr.split(" ");
            if(strlist.length > 0){
                tstr = strlist[0];
            }
        }
        mGetDate = tstr;
    }
    
    public String getGetDate(){
        return mGetDate;
    }

    public void setExpireDate(String value){
        String tstr = StrUtils.tripNull(value);
        if(!TextUtils.isEmpty(tstr)){
            // Cuts the value the same way as setGetDate, so both dates are stored in the same
            // form.
            String[] strlist = tstr.split(" ");
            if(strlist.length > 0){
                tstr = strlist[0];
            }
        }
        mExpireDate = tstr;
    }
    
    public String getExpireDate(){
        return mExpireDate;
    }
    
    public void setAmount(String value){
        mAmount = value;
    }
    
    public String getAmount(){
        return mAmount;
    }
    
    public void setGetWay(String value){
        mGetWay = value;
    }
    
    public String getGetWay(){
        return mGetWay;
    }
}
