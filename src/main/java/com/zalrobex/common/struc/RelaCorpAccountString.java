/*
 * Collects the fields of a RelaCorpAccount request through setters and serializes them with the
 * inherited JsonString helpers. Callers create it with the no-argument constructor, set each
 * value, then call jsonToString. That method appends every field under root, adds two fixed
 * values, and then hands off to the superclass for the final string.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class RelaCorpAccountString extends JsonString {
	
	private String userStateId;
	private String cid;
	private String JfwLoginName;
	private String JfwPassword;
	private String position;
	private String phoneNum;
	private String mac;
	private String imei;
	
	/**
	 * The root name is fixed here and every field value comes later through the setters. Because
	 * elements are only added while str is null, a setter called after the fields were added is
	 * not reflected in the output.
	 */
	public RelaCorpAccountString(){
		super("RelaCorpAccount");
	}
	
	@Override
	public String jsonToString(){
		// Elements are appended only while the inherited str is null. A field that was never set
		// is passed to addElement as null.
		if(str==null){
			addElement(root,"UserStateId",userStateId);
			addElement(root,"CID",cid);
			addElement(root,"JfwLoginName",JfwLoginName);
			addElement(root,"JfwPassword",JfwPassword);
			addElement(root,"Position",position);
			addElement(root,"PhoneNum",phoneNum);
			addElement(root,"Mac",mac);
			addElement(root,"IMEI",imei);
			// PhoneType and AppType are always sent as the constants 1 and 0, and this class has
			// no field or setter for either.
			addElement(root,"PhoneType","1");
			addElement(root,"AppType","0");
		}
		return super.jsonToString();
	}

	public String getUserStateId() {
		return userStateId;
	}

	public void setUserStateId(String userStateId) {
		this.userStateId = userStateId;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getJfwLoginName() {
		return JfwLoginName;
	}

	public void setJfwLoginName(String jfwLoginName) {
		JfwLoginName = jfwLoginName;
	}

	public String getJfwPassword() {
		return JfwPassword;
	}

	public void setJfwPassword(String jfwPassword) {
		JfwPassword = jfwPassword;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
	
}
