/*
 * Holds one corporate action's display texts and image URL lists. The name, title and detail
 * setters pass their input through StrUtils.tripNull and then StrUtils.decodeUrl, while the logo
 * URL and both image arrays are stored exactly as given.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.utils.StrUtils;

public class ActionInfoString {

	private String corpName;
	private String corpImgUrlStr;
	private String actionTitleStr;
	private String actionDetailStr;
	private String[] imgUrlBigArray;
	private String[] imgUrlSmallArray;

	/**
	 * Text fields start as empty strings so their getters return non-null before any setter runs;
	 * the two image arrays stay null until set.
	 */
	public ActionInfoString() {
		corpName = "";
		corpImgUrlStr = "";
		actionTitleStr = "";
		actionDetailStr = "";
	}

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = StrUtils.decodeUrl(StrUtils.tripNull(corpName));
	}

	public String getCorpImgUrlStr() {
		return corpImgUrlStr;
	}

	public void setCorpImgUrlStr(String corpImgUrlStr) {
		this.corpImgUrlStr = corpImgUrlStr;
	}

	public String getActionTitleStr() {
		return actionTitleStr;
	}

	public void setActionTitleStr(String actionTitleStr) {
		this.actionTitleStr = StrUtils.decodeUrl(StrUtils.tripNull(actionTitleStr));
	}

	public String getActionDetailStr() {
		return actionDetailStr;
	}

	public void setActionDetailStr(String actionDetailStr) {
		this.actionDetailStr = StrUtils.decodeUrl(StrUtils.tripNull(actionDetailStr));
	}

	public String[] getImgUrlBigArray() {
		return imgUrlBigArray;
	}

	/**
	 * Stores the caller's array reference, so later changes to that array show through
	 * getImgUrlBigArray; the small-image setter works the same way.
	 */
	public void setImgUrlBigArray(String[] imgUrlBigArray) {
		this.imgUrlBigArray = imgUrlBigArray;
	}

	public String[] getImgUrlSmallArray() {
		return imgUrlSmallArray;
	}

	public void setImgUrlSmallArray(String[] imgUrlSmallArray) {
		this.imgUrlSmallArray = imgUrlSmallArray;
	}

}
