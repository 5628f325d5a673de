/*
 * Builds three request shapes from one set of fields, each constructor paired with one builder:
 * the six-argument constructor (named moneylist) with jsonToString4Coin, the ten-argument one
 * (named trophylist) with jsonToString4Detail, and the nine-argument one (also trophylist) with
 * jsonToString4Log. Each builder adds elements to the inherited root only while the inherited str
 * is null and then calls the inherited jsonToString. Fields a constructor does not set stay null,
 * so calling a builder not paired with it passes null values.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class MnInfoString extends JsonString {

	private String userState;
	private String cid;

	private String pageSize;
	private String pageIndex;
	private String sortWay;
	private String getWay;

	private String position;
	private String phoneNumber;
	private String imei;
	private String macAddr;

	public MnInfoString(String userState, String cid, String position, String phoneNumber, String imei, String macAddr) {
		super("moneylist");
		this.userState = userState;
		this.cid = cid;
		this.position = position;
		this.phoneNumber = phoneNumber;
		this.imei = imei;
		this.macAddr = macAddr;
	}

	/**
	 * Sends no paging or sorting fields, only identity and device values.
	 */
	public String jsonToString4Coin() {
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

	/**
	 * Because every parameter is a String, the overload is chosen by argument count alone: ten
	 * arguments land here, with getWay fifth and sortWay sixth.
	 */
	public MnInfoString(String userState, String cid, String pageSize, String pageIndex, String getWay, String sortWay, String position, String phoneNumber, String imei, String macAddr) {
		super("trophylist");
		this.userState = userState;
		this.cid = cid;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.getWay = getWay;
		this.sortWay = sortWay;
		this.position = position;
		this.phoneNumber = phoneNumber;
		this.imei = imei;
		this.macAddr = macAddr;
	}

	public String jsonToString4Detail() {
		if (str == null) {
			addElement(root, "UserStateId", userState);
			addElement(root, "CID", cid);
			addElement(root, "PageSize", pageSize);
			addElement(root, "PageIndex", pageIndex);
			addElement(root, "GetWay", getWay);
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
	 * Nine arguments select this constructor, where the fifth argument becomes sortWay; passing a
	 * getWay value there would still compile and be sent as SortWay.
	 */
	public MnInfoString(String userState, String cid, String pageSize, String pageIndex, String sortWay, String position, String phoneNumber, String imei, String macAddr) {
		super("trophylist");
		this.userState = userState;
		this.cid = cid;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.sortWay = sortWay;
		this.position = position;
		this.phoneNumber = phoneNumber;
		this.imei = imei;
		this.macAddr = macAddr;
	}

	public String jsonToString4Log() {
		if (str == null) {
			addElement(root, "UserStateId", userState);
			addElement(root, "CID", cid);
			addElement(root, "PageSize", pageSize);
			addElement(root, "PageIndex", pageIndex);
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

}
