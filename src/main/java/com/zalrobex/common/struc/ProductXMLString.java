/*
 * Builds the EAN lookup request for one barcode: jsonToString adds the EAN code, position, Mac,
 * IMEI, a fixed PhoneType of 1, the caller-supplied AppType, credentials and cid to the inherited
 * root while the inherited str is null, then returns JsonString's serialization.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class ProductXMLString extends JsonString {

	private String eanCode;
	private String position;
	private String mac;
	private String imei;
	private String appType;
	private String userName;
	private String password;
	private String cid;

	public ProductXMLString(String eanCode, String position, String mac, String imei, String appType, String userName, String password, String cid) {
		super("EAN");
		this.eanCode = eanCode;
		this.position = position;
		this.mac = mac;
		this.imei = imei;
		this.appType = appType;
		this.userName = userName;
		this.password = password;
		this.cid = cid;
	}

	@Override
	public String jsonToString() {
		if (str == null) {
			addElement(root, "EANCode", eanCode);
			addElement(root, "Position", position);
			addElement(root, "Mac", mac);
			addElement(root, "IMEI", imei);
			addElement(root, "PhoneType", "1");
			addElement(root, "AppType", appType);
			// Username, Password and cid use their own key spellings, distinct from LoginName and
			// LoginPwd in the login request.
			addElement(root, "Username", userName);
			addElement(root, "Password", password);
			addElement(root, "cid", cid);
		}
		return super.jsonToString();
	}
}
