/*
 * Holds the values of a search request, all given to the constructor. jsonToString writes them
 * under root and returns the superclass result.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class SearchMLString extends JsonString {

	private String userState;
	private String barCode;
	private String position;
	private String mac;
	private String imei;
	private String appType;
	private String userName;
	private String password;
	private String cid;
	private String qryReqType;

	public SearchMLString(String userState, String barCode, String position,
			String mac, String imei, String appType, String userName,
			String password, String cid, String qryReqType) {
		super("search");
		this.userState = userState;
		this.barCode = barCode;
		this.position = position;
		this.mac = mac;
		this.imei = imei;
		this.appType = appType;
		this.userName = userName;
		this.password = password;
		this.cid = cid;
		this.qryReqType = qryReqType;
	}

	@Override
	public String jsonToString() {
		// Elements are appended only while the inherited str is null, in the order listed.
		if (str == null) {
			addElement(root, "UserStateId", userState);
			addElement(root, "BarCode", barCode);
			addElement(root, "Position", position);
			addElement(root, "Mac", mac);
			addElement(root, "IMEI", imei);
			addElement(root, "PhoneType", "1");
			// AppType comes from the caller here, unlike the requests that fix it at 0, while
			// PhoneType stays the constant 1.
			addElement(root, "AppType", appType);
			addElement(root, "Username", userName);
			addElement(root, "Password", password);
			// The key is lowercase cid, unlike the CID key used by the other requests in this
			// package.
			addElement(root, "cid", cid);
			addElement(root, "QryReqType", qryReqType);
		}
		return super.jsonToString();
	}

}
