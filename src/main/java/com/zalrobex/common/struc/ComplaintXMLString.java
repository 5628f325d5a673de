/*
 * Builds the Complaint request: jsonToString adds the ten constructor values and a fixed PhoneType
 * of 1 to the inherited root, only while the inherited str is null, and returns JsonString's
 * serialization.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class ComplaintXMLString extends JsonString {

	private String picType;
	private String mac;
	private String appType;
	private String userName;
	private String password;
	private String cid;
	private String imei;
	private String content;
	private String searchSN;
	private String barCode;

	/**
	 * The iMEI parameter lands in the imei field; unlike most request builders in this package,
	 * appType comes from the caller instead of being fixed at 0.
	 */
	public ComplaintXMLString(String picType, String mac, String appType, String userName, String password, String cid, String iMEI, String content, String searchSN, String barCode) {
		super("Complaint");
		this.picType = picType;
		this.mac = mac;
		this.appType = appType;
		this.userName = userName;
		this.password = password;
		this.cid = cid;
		this.imei = iMEI;
		this.content = content;
		this.searchSN = searchSN;
		this.barCode = barCode;
	}

	@Override
	public String jsonToString() {
		if (str == null) {
			// Keys mix lowercase names (username, password, cid, imei, content) with capitalized
			// ones, so any renaming must keep the exact spelling.
			addElement(root, "username", userName);
			addElement(root, "password", password);
			addElement(root, "cid", cid);
			addElement(root, "imei", imei);
			addElement(root, "Mac", mac);
			addElement(root, "PhoneType", "1");
			addElement(root, "AppType", appType);
			addElement(root, "PicType", picType);
			addElement(root, "content", content);
			addElement(root, "SearchSN", searchSN);
			addElement(root, "BarCode", barCode);
		}
		return super.jsonToString();
	}
}
