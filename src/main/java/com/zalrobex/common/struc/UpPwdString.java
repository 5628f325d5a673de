/*
 * Holds the old and new passwords of a password change along with device details. jsonToString
 * writes them under root with PhoneType 1 and AppType 0.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class UpPwdString extends JsonString {

	private String userState;
	private String oldPwd;
	private String newPwd;
	private String position;
	private String phoneNum;
	private String imei;
	private String mac;

	public UpPwdString(String userState, String oldPwd, String newPwd,
			String position, String phoneNum, String imei, String mac) {
		super("uppwd");
		this.userState = userState;
		this.oldPwd = oldPwd;
		this.newPwd = newPwd;
		this.position = position;
		this.phoneNum = phoneNum;
		this.imei = imei;
		this.mac = mac;
	}

	public String jsonToString() {
		// Elements are added only while the inherited str is null, and both passwords are passed
		// to addElement as given.
		if (str == null) {
			addElement(root, "UserStateId", userState);
			addElement(root, "OldPassword", oldPwd);
			addElement(root, "NewPassword", newPwd);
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
