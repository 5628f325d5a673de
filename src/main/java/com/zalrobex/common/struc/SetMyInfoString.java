/*
 * Holds the profile values of a user-info update and serializes them. All fourteen values come
 * through the constructor, and jsonToString appends them under root together with PhoneType 1 and
 * AppType 0. Seven getters expose fields under the element names they are sent as.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class SetMyInfoString extends JsonString {

	private String userState;
	private String cid;
	private String uname;
	private String sex;
	private String phone;
	private String provinceId;
	private String cityId;
	private String districtId;
	private String address;
	private String position;
	private String phoneNum;
	private String imei;
	private String mac;
	private String postCode;

	public SetMyInfoString(String userState, String cid, String uname,
			String sex, String phone, String provinceId, String cityId,
			String districtId, String address, String position, String phoneNum,
			String imei, String mac, String postCode) {
		// The root name is uppwd, the same name UpPwdString passes.
		super("uppwd");
		this.userState = userState;
		this.cid = cid;
		this.uname = uname;
		this.sex = sex;
		this.phone = phone;
		this.provinceId = provinceId;
		this.cityId = cityId;
		this.districtId = districtId;
		this.address = address;
		this.position = position;
		this.phoneNum = phoneNum;
		this.imei = imei;
		this.mac = mac;
		this.postCode = postCode;
	}

	@Override
	public String jsonToString() {
		if (str == null) {
			addElement(root, "UserStateId", userState);
			addElement(root, "CID", cid);
			addElement(root, "UserName", uname);
			// Field names differ from keys: sex goes out as Gender and phone as MobileTel, while
			// phoneNum becomes a separate PhoneNum element.
			addElement(root, "Gender", sex);
			addElement(root, "MobileTel", phone);
			addElement(root, "ProvinceId", provinceId);
			addElement(root, "CityId", cityId);
			addElement(root, "DistrictId", districtId);
			addElement(root, "Address", address);
			addElement(root, "Position", position);
			addElement(root, "PhoneNum", phoneNum);
			addElement(root, "Mac", mac);
			addElement(root, "IMEI", imei);
			addElement(root, "PostCode", postCode);
			addElement(root, "PhoneType", "1");
			addElement(root, "AppType", "0");
		}
		return super.jsonToString();
	}

	/**
	 * Getter names follow the element keys, not the field names, so getUserName returns uname.
	 */
	public String getUserName() {
		return uname;
	}

	public String getGender() {
		return sex;
	}

	public String getMobileTel() {
		return phone;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public String getDistrictId() {
		return districtId;
	}

	public String getAddress() {
		return address;
	}

}
