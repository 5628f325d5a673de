/*
 * Builds a request created with the name uppwd from the user state id, CID and device details;
 * jsonToString adds them, with a fixed PhoneType of 1 and AppType of 0, to the inherited root only
 * while the inherited str is null, then returns JsonString's result.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class GetMyInfoString extends JsonString {
	private String userState;
	private String cid;

	private String position;
	private String phoneNum;
	private String imei;
	private String mac;

	/**
	 * The constructor takes imei before mac, while jsonToString emits Mac before IMEI.
	 */
	public GetMyInfoString(String userState, String cid, String position, String phoneNum, String imei, String mac) {
		super("uppwd");
		this.userState = userState;
		this.cid = cid;
		this.position = position;
		this.phoneNum = phoneNum;
		this.imei = imei;
		this.mac = mac;
	}

	@Override
	public String jsonToString() {
		if (str == null) {
			addElement(root, "UserStateId", userState);
			addElement(root, "CID", cid);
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
