/*
 * Builds messagelist requests in two shapes that share one name passed to JsonString: the
 * nine-argument constructor pairs with jsonToString4Message for a paged list, and the
 * seven-argument constructor pairs with jsonToString4MsgInfo for one message by id. Each builder
 * adds its elements only while the inherited str is null and then calls the inherited
 * jsonToString, which this class does not override.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class MessageString extends JsonString {

	private String userState;
	private String cid;
	private String pageSize;
	private String pageIndex;
	private String getWay;

	private String msgId;

	private String position;
	private String phoneNumber;
	private String imei;
	private String macAddr;

	public MessageString(String userState, String cid, String pageSize, String pageIndex, String getWay, String position, String phoneNumber, String imei, String macAddr) {
		super("messagelist");
		this.userState = userState;
		this.cid = cid;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.getWay = getWay;
		this.position = position;
		this.phoneNumber = phoneNumber;
		this.imei = imei;
		this.macAddr = macAddr;
	}

	/**
	 * Adds PageSize, PageIndex and GetWay; on an object built with the seven-argument constructor
	 * those three fields are null.
	 */
	public String jsonToString4Message() {
		if (str == null) {
			addElement(root, "UserStateId", userState);
			addElement(root, "CID", cid);
			addElement(root, "PageSize", pageSize);
			addElement(root, "PageIndex", pageIndex);
			addElement(root, "GetWay", getWay);
			addElement(root, "Position", position);
			addElement(root, "PhoneNum", phoneNumber);
			addElement(root, "Mac", macAddr);
			addElement(root, "IMEI", imei);
			addElement(root, "PhoneType", "1");
			addElement(root, "AppType", "0");
		}
		return jsonToString();
	}

	public MessageString(String userState, String cid, String msgId, String position, String phoneNumber, String imei, String macAddr) {
		super("messagelist");
		this.userState = userState;
		this.cid = cid;
		this.msgId = msgId;
		this.position = position;
		this.phoneNumber = phoneNumber;
		this.imei = imei;
		this.macAddr = macAddr;
	}

	/**
	 * Adds MessageId; on an object built with the paged constructor msgId is null, so the builder
	 * must match the constructor used.
	 */
	public String jsonToString4MsgInfo() {
		if (str == null) {
			addElement(root, "UserStateId", userState);
			addElement(root, "CID", cid);
			addElement(root, "MessageId", msgId);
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
