/*
 * Holds the values of a Report request, all given to the constructor. jsonToString appends them
 * under root, with PhoneType fixed at 1 and AppType at 0, before the superclass builds the string.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class ReportXMLString extends JsonString {

	private String userState;
	private String code;
	private String userName;
	private String password;
	private String searchSN;
	private String mac;
	private String imei;

	public ReportXMLString(String userState, String code, String userName,
			String password, String searchSN, String mac, String imei) {
		super("Report");
		this.userState = userState;
		this.code = code;
		this.userName = userName;
		this.password = password;
		this.searchSN = searchSN;
		this.mac = mac;
		this.imei = imei;
	}

	public String jsonToString() {
		// Fields are added only while the inherited str is null. The key for code is lowercase
		// while every other key here starts with a capital.
		if (str == null) {
			addElement(root, "UserStateId", userState);
			addElement(root, "code", code);
			addElement(root, "SearchSN", searchSN);
			addElement(root, "Username", userName);
			addElement(root, "Password", password);
			addElement(root, "IMEI", imei);
			addElement(root, "Mac", mac);
			addElement(root, "PhoneType", "1");
			addElement(root, "AppType", "0");
		}
		return super.jsonToString();
	}

}
