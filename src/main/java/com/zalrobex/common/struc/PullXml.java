/*
 * Turns server JSON responses into Searchdata and Product objects through two static parsers. Each
 * reads required keys with getString, getInt or getJSONObject, so a missing key or a wrong type
 * raises JSONException. Both catch every Exception, log it at level 1 through Config.log and
 * return null rather than a partly filled object. Text values are cleaned with StrUtils.tripNull
 * and decodeUrl in getSubmit and converted with StrUtils.gb2utf8 in getProduct.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.utils.StrUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PullXml {

	public static Searchdata getSubmit(JSONObject jsonObj) {

		Searchdata searchdata = null;

		try {
			searchdata = new Searchdata();
			searchdata.setState(jsonObj.getString("State"));

			// fwMsg and wlMsg are nested under the message object, not at the top level.
			JSONObject msgObj = jsonObj.getJSONObject("message");
			searchdata.setFwMsg(StrUtils.decodeUrl(StrUtils.tripNull(msgObj.getString("fwMsg"))));
			searchdata.setWlMsg(StrUtils.decodeUrl(StrUtils.tripNull(msgObj.getString("wlMsg"))));

			searchdata.setProductName(StrUtils.decodeUrl(StrUtils.tripNull(jsonObj.getString("ProductName"))));
			searchdata.setSearchSn(jsonObj.getString("SearchSN"));
			// Global side effect: the search serial number reaches GVariables before the remaining
			// keys are read, so if a later key is missing the global keeps the new value while the
			// method returns null.
			GVariables.getInstance().setSearchSN(searchdata.getSearchSn());// 查询序列号

			searchdata.setCameraFlag(jsonObj.getString("CameraFlag"));
			searchdata.setQueryType(jsonObj.getString("QueryType"));
			searchdata.setBeyondAreas(jsonObj.getString("BeyongdAreas"));

			searchdata.setCopMallName(StrUtils.decodeUrl(StrUtils.tripNull(jsonObj.getString("CopMallName"))));
			searchdata.setCopMallUrl(jsonObj.getString("CopMallUrl"));
			searchdata.setCopTelService(jsonObj.getString("CopTelService"));
			// getInt accepts numbers or numeric strings; a value such as "abc" throws
			// JSONException and the whole result becomes null.
			searchdata.setCFFlag(jsonObj.getInt("CFFlag"));
			searchdata.setJFWeb(jsonObj.getInt("JFWeb"));
			searchdata.setWebImg(jsonObj.getString("WebImg"));
			searchdata.setIsJfSuccess(jsonObj.getInt("isJfSuccess"));

			searchdata.setCid(jsonObj.getString("Cid"));
			searchdata.setCorpName(StrUtils.decodeUrl(StrUtils.tripNull(jsonObj.getString("CorpName"))));
			searchdata.setPoints(jsonObj.getInt("Points"));
			searchdata.setCorpLogoSmall(jsonObj.getString("CorpLogoSmall"));
		} catch (JSONException e) {
			searchdata = null;
			Config.log(1, "PullXml getSubmit JSONException error: " + e.toString());
		} catch (Exception e) {
			searchdata = null;
			Config.log(1, "PullXml getSubmit Exception error: " + e.toString());
		}
		return searchdata;
	}

	/**
	 * Declared to throw Exception, yet the body catches every Exception and returns null, so
	 * callers must check the result for null.
	 */
	public static Product getProduct(JSONObject jsonObj) throws Exception {
		Product product = null;

		try {
			product = new Product();
			product.setState(jsonObj.getString("State"));
			JSONObject proObj = jsonObj.getJSONObject("product");

			JSONObject firmObj = proObj.getJSONObject("firmData");
			product.setFirmName(StrUtils.gb2utf8(firmObj.getString("FirmName")));
			product.setAddress(StrUtils.gb2utf8(firmObj.getString("Address")));

			JSONObject itemObj = proObj.getJSONObject("itemData");
			product.setItemName(StrUtils.gb2utf8(itemObj.getString("ItemName")));
			product.setBrandName(StrUtils.gb2utf8(itemObj.getString("BrandName")));
			product.setSpecifiCantion(StrUtils.gb2utf8(itemObj.getString("Specification")));
		} catch (JSONException e) {
			product = null;
			Config.log(1, "PullXml getProduct JSONException error: " + e.toString());
		} catch (Exception e) {
			product = null;
			Config.log(1, "PullXml getProduct Exception error: " + e.toString());
		}
		return product;
	}

}
