/*
 * Holds the inputs of a retrieve request, keyed by email instead of a user state id. jsonToString
 * writes them under root with a fixed PhoneType of 1 and AppType of 0.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class RetrieveXMLString extends JsonString {

	private String email;
	private String position;
	private String phoneNumber;
	private String imei;
	private String macAddr;

	public RetrieveXMLString(String email, String position, String phoneNumber, String imei,
			String macAddr) {
		super("retrieve");
		this.email = email;
		this.position = position;
		this.phoneNumber = phoneNumber;
		this.imei = imei;
		this.macAddr = macAddr;
	}

	public String jsonToString() {
		// Elements are added only while the inherited str is null.
		if (str == null) {
			addElement(root, "Email", email);
			addElement(root, "Position", position);
			addElement(root, "PhoneNum", phoneNumber);
			addElement(root, "Mac", macAddr);
			addElement(root, "IMEI", imei);
			addElement(root, "PhoneType", "1");
			addElement(root, "AppType", "0");
		}
		return super.jsonToString();
	}

}
