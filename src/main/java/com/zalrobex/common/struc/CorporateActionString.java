/*
 * Builds the CorpActivityInfoRequest payload: jsonToString adds the user state id, CID, position,
 * phone number, Mac and IMEI plus a fixed PhoneType of 1 and AppType of 0 to the inherited root,
 * only while the inherited str is null, and returns JsonString's serialization.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class CorporateActionString extends JsonString {

	private String userStateId;
	private String cid;
	private String position;
	private String phoneNum;
	private String mac;
	private String imei;

	public CorporateActionString(String userStateId, String cid, String position, String phoneNum, String mac, String imei) {
		super("CorpActivityInfoRequest");
		this.userStateId = userStateId;
		this.cid = cid;
		this.position = position;
		this.phoneNum = phoneNum;
		this.mac = mac;
		this.imei = imei;
	}

	@Override
	public String jsonToString() {
		if (str == null) {
			addElement(root, "UserStateId", userStateId);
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
