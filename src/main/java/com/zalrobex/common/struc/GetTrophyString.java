/*
 * Builds the ExchangePrizeRequest payload for one prize: jsonToString adds the user state id, CID
 * and prize id, then position, phone number, Mac, IMEI and a fixed PhoneType of 1 and AppType of
 * 0, only while the inherited str is null, and returns JsonString's serialization.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class GetTrophyString extends JsonString {

	private String userStateId;
	private String cid;
	private String prizeId;
	private String position;
	private String phoneNum;
	private String mac;
	private String imei;

	public GetTrophyString(String userStateId, String cid, String prizeId, String position, String phoneNum, String mac, String imei) {
		super("ExchangePrizeRequest");
		this.userStateId = userStateId;
		this.cid = cid;
		this.prizeId = prizeId;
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
			// PrizeId sits between CID and Position; apart from it and the name given to
			// JsonString, the keys match CorporateActionString.
			addElement(root, "PrizeId", prizeId);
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
