/*
 * Holds a version string and app type for an Update request, and jsonToString sends them with
 * PhoneType fixed at 1.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.JsonString;

public class UpdateXMLString extends JsonString {
	
	private String vsion;
	private String appType;
	
	public UpdateXMLString(String vsion,String appType){
		super("Update");
		this.vsion = vsion;
		this.appType = appType;
	}
	
	public String jsonToString() {
		if(str==null){
			// The version is sent under the key Version, read from the field vsion.
			addElement(root,"Version",vsion);
			addElement(root,"AppType",appType);
			addElement(root,"PhoneType","1");
		}
		return super.jsonToString();
	}

}
