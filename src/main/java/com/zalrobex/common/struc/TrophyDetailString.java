/*
 * Holds the identifiers for a PrizeDetailRequest and serializes them under root with a fixed
 * PhoneType of 1 and AppType of 0.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class TrophyDetailString extends JsonString {

	private String userStateId;
	private String cid;
	private String prizeId;
	private String position;
	private String phoneNum;
	private String mac;
	private String imei;

	/**
	 * Every value is required by the constructor and none has a setter, so an instance keeps these
	 * values for its whole life.
	 */
	public TrophyDetailString(String userStateId, String cid, String prizeId,
			String position, String phoneNum, String mac, String imei) {
		super("PrizeDetailRequest");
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
		// Elements are appended only while the inherited str is null, starting with UserStateId,
		// CID and PrizeId.
		if (str == null) {
			addElement(root, "UserStateId", userStateId);
			addElement(root, "CID", cid);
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
