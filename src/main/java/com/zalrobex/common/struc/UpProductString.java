/*
 * Holds a product correction together with device and account details. It is built with the
 * two-name JsonString constructor, which provides parentElement as well as root. jsonToString
 * places the five product fields under parentElement and the device and account fields directly
 * under root.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class UpProductString extends JsonString {

	private String eanCode;
	private String itemName;
	private String brandName;
	private String specification;
	private String comment;
	private String position;
	private String mac;
	private String imei;
	private String appType;
	private String userName;
	private String password;
	private String cid;

	public UpProductString(String eanCode, String itemName, String brandName,
			String specification, String comment, String position,
			String mac, String imei, String appType, String userName,
			String password, String cid) {
		// Passing two names is what gives this class a parentElement, and the product fields below
		// depend on it.
		super("Correct", "CorrectData");
		this.eanCode = eanCode;
		this.itemName = itemName;
		this.brandName = brandName;
		this.specification = specification;
		this.comment = comment;
		this.position = position;
		this.mac = mac;
		this.imei = imei;
		this.appType = appType;
		this.userName = userName;
		this.password = password;
		this.cid = cid;
	}

	public String jsonToString() {
		if (str == null) {
			// Product details go under parentElement and the remaining values go straight under
			// root, so moving a line changes its nesting in the output.
			addElement(parentElement, "EANCode", eanCode);
			addElement(parentElement, "ItemName", itemName);
			addElement(parentElement, "BrandName", brandName);
			addElement(parentElement, "Specification", specification);
			addElement(parentElement, "Comment", comment);
			addElement(root, "Position", position);
			addElement(root, "Mac", mac);
			addElement(root, "IMEI", imei);
			addElement(root, "PhoneType", "1");
			// AppType comes from the caller here, while PhoneType stays 1.
			addElement(root, "AppType", appType);
			addElement(root, "Username", userName);
			addElement(root, "Password", password);
			addElement(root, "cid", cid);
		}
		return super.jsonToString();
	}

}
