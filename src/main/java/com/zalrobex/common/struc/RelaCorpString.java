/*
 * Builds three different request strings from one class. Each constructor picks its own root name
 * (trophy, trophylist or AutoRelaCorpAccount) and stores only the fields that request uses. The
 * matching method, jsonToString4Corp, jsonToString4CorpList or jsonToString4AutoRela, appends
 * those fields under root and returns the inherited jsonToString. A constructor must be paired
 * with its own method, because fields the constructor skips stay null and another method would
 * pass them to addElement as null.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class RelaCorpString extends JsonString {

	private String userState;
	private String cid;
	private String pageSize;
	private String pageIndex;
	private String awardType;
	private String sortWay;
	private String position;
	private String phoneNumber;
	private String imei;
	private String macAddr;

	/**
	 * Pairs with jsonToString4Corp, and cid, awardType and sortWay are left null.
	 */
	public RelaCorpString(String userState, String pageSize, String pageIndex,
			String position, String phoneNumber, String imei, String macAddr) {
		super("trophy");
		this.userState = userState;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.position = position;
		this.phoneNumber = phoneNumber;
		this.imei = imei;
		this.macAddr = macAddr;
	}

	/**
	 * IsGetIntegral is always sent as 1 here, next to the fixed PhoneType 1 and AppType 0, and the
	 * elements are added only while the inherited str is null.
	 */
	public String jsonToString4Corp() {
		if (str == null) {
			addElement(root, "UserStateId", userState);
			addElement(root, "PageSize", pageSize);
			addElement(root, "PageIndex", pageIndex);
			addElement(root, "IsGetIntegral", "1");
			addElement(root, "Position", position);
			addElement(root, "PhoneNum", phoneNumber);
			addElement(root, "Mac", macAddr);
			addElement(root, "IMEI", imei);
			addElement(root, "PhoneType", "1");
			addElement(root, "AppType", "0");
		}
		return jsonToString();
	}

	/**
	 * Pairs with jsonToString4CorpList, the only method that sends AwardType and SortWay.
	 */
	public RelaCorpString(String userState, String cid, String pageSize,
			String pageIndex, String awardType,
			String sortWay, String position, String phoneNumber, String imei, String macAddr) {
		super("trophylist");
		this.userState = userState;
		this.cid = cid;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.awardType = awardType;
		this.sortWay = sortWay;
		this.position = position;
		this.phoneNumber = phoneNumber;
		this.imei = imei;
		this.macAddr = macAddr;
	}

	public String jsonToString4CorpList() {
		if (str == null) {
			addElement(root, "UserStateId", userState);
			addElement(root, "CID", cid);
			addElement(root, "PageSize", pageSize);
			addElement(root, "PageIndex", pageIndex);
			addElement(root, "AwardType", awardType);
			addElement(root, "SortWay", sortWay);
			addElement(root, "Position", position);
			addElement(root, "PhoneNum", phoneNumber);
			addElement(root, "Mac", macAddr);
			addElement(root, "IMEI", imei);
			addElement(root, "PhoneType", "1");
			addElement(root, "AppType", "0");
		}
		return jsonToString();
	}

	/**
	 * Pairs with jsonToString4AutoRela and sets no paging fields, so pageSize and pageIndex stay
	 * null.
	 */
	public RelaCorpString(String userState, String cid, String position,
			String phoneNumber, String imei, String macAddr) {
		super("AutoRelaCorpAccount");
		this.userState = userState;
		this.cid = cid;
		this.position = position;
		this.phoneNumber = phoneNumber;
		this.imei = imei;
		this.macAddr = macAddr;
	}

	public String jsonToString4AutoRela() {
		if (str == null) {
			addElement(root, "UserStateId", userState);
			addElement(root, "CID", cid);
			addElement(root, "Position", position);
			addElement(root, "PhoneNum", phoneNumber);
			addElement(root, "Mac", macAddr);
			addElement(root, "IMEI", imei);
			addElement(root, "PhoneType", "1");
			addElement(root, "AppType", "0");
		}
		return jsonToString();
	}
}
