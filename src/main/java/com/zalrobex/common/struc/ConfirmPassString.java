/*
 * Builds the VerifyPasswordRequest payload: jsonToString adds the user state id, entered password,
 * position, phone number, Mac and IMEI, plus a fixed PhoneType of 1 and AppType of 0, to the
 * inherited root while the inherited str is null, then returns JsonString's result.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class ConfirmPassString extends JsonString {

	private String userStateId;
	private String inputPassword;
	private String position;
	private String phoneNum;
	private String mac;
	private String imei;

	public ConfirmPassString(String userStateId, String inputPassword, String position, String phoneNum, String mac, String imei) {
		super("VerifyPasswordRequest");
		this.userStateId = userStateId;
		this.inputPassword = inputPassword;
		this.position = position;
		this.phoneNum = phoneNum;
		this.mac = mac;
		this.imei = imei;
	}

	@Override
	public String jsonToString() {
		if (str == null) {
			addElement(root, "UserStateId", userStateId);
			addElement(root, "InputPassword", inputPassword);
			addElement(root, "Position", position);
			addElement(root, "PhoneNum", phoneNum);
			addElement(root, "Mac", mac);
			addElement(root, "IMEI", imei);
			addElement(root, "PhoneType", "1");
			addElement(root, "AppType", "0");
		}
		return super.jsonToString();
	}
}
