/*
 * Builds the register request with the same keys as the login request (LoginName, LoginPwd,
 * Position, PhoneNum, Mac, IMEI and a fixed PhoneType of 1 and AppType of 0), differing only in
 * the name passed to JsonString; elements are added while the inherited str is null and JsonString
 * serializes the result.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class RegisterXMLString extends JsonString {

	private String username;
	private String password;

	private String position;
	private String phoneNumber;
	private String imei;
	private String macAddr;

	public RegisterXMLString(String username, String password, String position, String phoneNumber, String imei, String macAddr) {
		super("register");
		this.username = username;
		this.password = password;
		this.position = position;
		this.phoneNumber = phoneNumber;
		this.imei = imei;
		this.macAddr = macAddr;
	}

	@Override
	public String jsonToString() {
		if (str == null) {
			addElement(root, "LoginName", username);
			addElement(root, "LoginPwd", password);
			addElement(root, "Position", position);
			addElement(root, "PhoneNum", phoneNumber);
			addElement(root, "Mac", macAddr);
			addElement(root, "IMEI", imei);
			addElement(root, "PhoneType", "1");
			addElement(root, "AppType", "0");
		}
		return super.jsonToString();
	}

}
