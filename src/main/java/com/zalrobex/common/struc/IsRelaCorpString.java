/*
 * Builds a request created with the name Report from the user state id, CID and device details;
 * jsonToString adds them with a fixed PhoneType of 1 and AppType of 0 while the inherited str is
 * null and returns JsonString's serialization.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class IsRelaCorpString extends JsonString {

	private String userState;
	private String cid;
	private String position;
	private String phone;
	private String mac;
	private String imei;

	public IsRelaCorpString(String userState, String cid, String position, String phone, String mac, String imei) {
		super("Report");
		this.userState = userState;
		this.cid = cid;
		this.position = position;
		this.phone = phone;
		this.mac = mac;
		this.imei = imei;
	}

	@Override
	public String jsonToString() {
		if (str == null) {
			addElement(root, "UserStateId", userState);
			addElement(root, "CID", cid);
			addElement(root, "Position", position);
			// The phone field is sent under the key PhoneNum.
			addElement(root, "PhoneNum", phone);
			addElement(root, "Mac", mac);
			addElement(root, "IMEI", imei);
			addElement(root, "PhoneType", "1");
			addElement(root, "AppType", "0");
		}
		return super.jsonToString();
	}
}
