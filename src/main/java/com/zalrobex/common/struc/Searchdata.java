/*
 * Carries a search result as a plain Serializable bean holding query-result text, marketing links,
 * and a group of points-related flags and values. The marketing setters and the string setters of
 * the points group pass their argument through StrUtils.tripNull before storing it. The
 * query-result setters store the value as given. Points-related fields start at 0 or an empty
 * string, so their getters return those values before any setter runs, while the other strings
 * stay null until set.
 */
package com.zalrobex.common.struc;

import com.zalrobex.common.utils.StrUtils;

import java.io.Serializable;

public class Searchdata implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class.
	 * Changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1608000492860584608L;
	/*
	 * 查询结果相关
	 */
	private String productName;// 产品名称
	private String state;// 状态描述
	private String fwMsg;// 防伪信息
	private String wlMsg;// 物流信息
	private String searchSn;//查询码
	private String cameraFlag;
	private String queryType;//查询码类型
	private String beyondAreas;//超区域信息
	// 营销相关
	private String copMallName;//商城名称
	private String copMallUrl;//商城链接
	private String copTelService;//400电话

	// 集分宝查询相关
	private int CFFlag = 0;// 判断集分宝查询结果数据是否成功
	private int JFWeb = 0;// 集分宝会员广告信息标志
	private String WebImg = "";
	private int isJfSuccess = 0;// 判断集分宝查询结果是否成功
	private String Cid = "";// 加入的最高级集分宝会员企业ID
	private String CorpName = "";// 加入的最高级集分宝会员企业名称
	private int Points = 0;// 积分数量
	private String CorpLogoSmall = "";// 加入的最高级集分宝会员企业LOGO小图URL
	
	
	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFwMsg() {
		return fwMsg;
	}

	public void setFwMsg(String fwMsg) {
		this.fwMsg = fwMsg;
	}

	public String getWlMsg() {
		return wlMsg;
	}

	public void setWlMsg(String wlMsg) {
		this.wlMsg = wlMsg;
	}

	public String getSearchSn() {
		return searchSn;
	}

	public void setSearchSn(String searchSn) {
		this.searchSn = searchSn;
	}

	public String getCameraFlag() {
		return cameraFlag;
	}

	public void setCameraFlag(String cameraFlag) {
		this.cameraFlag = cameraFlag;
	}

	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	public String getBeyondAreas() {
		return beyondAreas;
	}

	public void setBeyondAreas(String beyondAreas) {
		this.beyondAreas = beyondAreas;
	}

	public String getCopMallName() {
		return copMallName;
	}

	public void setCopMallName(String copMallName) {
		// Unlike setProductName and the other query-result setters, this value goes through
		// StrUtils.tripNull first.
		this.copMallName = StrUtils.tripNull(copMallName);
	}

	public String getCopMallUrl() {
		return copMallUrl;
	}

	public void setCopMallUrl(String copMallUrl) {
		this.copMallUrl = StrUtils.tripNull(copMallUrl);
	}

	public String getCopTelService() {
		return copTelService;
	}

	public void setCopTelService(String copTelService) {
		this.copTelService = StrUtils.tripNull(copTelService);
	}

	public int getCFFlag() {
		return CFFlag;
	}

	public void setCFFlag(int cFFlag) {
		CFFlag = cFFlag;
	}

	public int getJFWeb() {
		return JFWeb;
	}

	public void setJFWeb(int jFWeb) {
		JFWeb = jFWeb;
	}

	public String getWebImg() {
		return WebImg;
	}

	public void setWebImg(String webImg) {
		// WebImg also goes through tripNull, while JFWeb and the other int fields are stored
		// unchanged.
		WebImg = StrUtils.tripNull(webImg);
	}

	public int getIsJfSuccess() {
		return isJfSuccess;
	}

	public void setIsJfSuccess(int isJfSuccess) {
		this.isJfSuccess = isJfSuccess;
	}

	public String getCid() {
		return Cid;
	}

	public void setCid(String cid) {
		Cid = StrUtils.tripNull(cid);
	}

	public String getCorpName() {
		return CorpName;
	}

	public void setCorpName(String corpName) {
		CorpName = StrUtils.tripNull(corpName);
	}

	public int getPoints() {
		return Points;
	}

	/**
	 * Stored without any range check, so a negative count is kept exactly as given.
	 */
	public void setPoints(int points) {
		Points = points;
	}

	public String getCorpLogoSmall() {
		return CorpLogoSmall;
	}

	public void setCorpLogoSmall(String corpLogoSmall) {
		CorpLogoSmall = StrUtils.tripNull(corpLogoSmall);
	}

}
