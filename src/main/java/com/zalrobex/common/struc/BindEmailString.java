/*
 * Builds the request created with the name bindemail: jsonToString adds the six constructor values
 * plus a fixed PhoneType of 1 and AppType of 0 to the inherited root, only while the inherited str
 * is still null, then returns JsonString's serialization.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class BindEmailString extends JsonString {

	private String userState;
	private String email;

	private String position;
	private String phoneNumber;
	private String imei;
	private String macAddr;

	public BindEmailString(String userState, String email, String position, String phoneNumber, String imei, String macAddr) {
		super("bindemail");
		this.userState = userState;
		this.email = email;
		this.position = position;
		this.phoneNumber = phoneNumber;
		this.imei = imei;
		this.macAddr = macAddr;
	}

	@Override
	public String jsonToString() {
		if (str == null) {
			addElement(root, "UserStateId", userState);
			addElement(root, "Email", email);
			addElement(root, "Position", position);
			addElement(root, "PhoneNum", phoneNumber);
			// Mac is added before IMEI even though the constructor takes imei before macAddr.
			addElement(root, "Mac", macAddr);
			addElement(root, "IMEI", imei);
			addElement(root, "PhoneType", "1");
			addElement(root, "AppType", "0");
		}
		return super.jsonToString();
	}

}
