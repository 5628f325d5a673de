/*
 * Process-wide holder for the signed-in user's profile, the per-provider login fields, device
 * location and GPS flags, all reached through the lazily created object that getInstance returns.
 * Most fields are public or plain getter/setter pairs with no locking, so values written on one
 * thread carry no visibility guarantee on another. Only the location and the two GPS flags use the
 * instance monitor, and the two per-cid maps each lock on themselves. cleanDataByLogout clears the
 * map data and the user state id and leaves every other field, including isLogin, as it was.
 */
package com.zalrobex.common.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalrobex.kankanba.R;
import com.tianya.hcode.DecoderInterface;

import java.util.HashMap;

public class GVariables {
	
	private static final String TAG = GVariables.class.getSimpleName();
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built object; without
	 * it another thread could see a non-null reference before construction finishes.
	 */
	private static volatile GVariables _instance = null;
	
	public String SessionId = "";
	// app返回消息处理
	public String msg = "";
	private String ALLCOUNT;
	private String barCode;
	public Bitmap bp;
	public Bitmap bp2;
	private String couponId;
	private String couponUrl;
	private String EmailInfo;
	/**
	 * Starts at 1 until a setter replaces it; QQgender, gGender and WXsex use the same starting
	 * value.
	 */
	private int gender = 1;
	private String handImg = "";
	public String qqphotostr = "";

	private int IsBindMobile;
	private int IsBindQQ;
	private int IsBindWeiBo;
	private int IsBindWeiXin;
	private String Mobile = "";
	private String name = "";
	private String NEWCOUNT;
 
	private String nickName = "";
	private int QQgender = 1;
	private String RealName;
	private String reqType = "0";
	private String Phone;
	
	public boolean qqlogin = false;

	private String birthDay = "";

	private String buyingPatter = "";
	private String habbit = "";

	public String username = "";
	public String password = "";
	public String qryReqType = "0";

	private boolean isPhoneLogin = false;
	// 登陆状态全局保存
	public boolean isLogin = false;
	private boolean isExit = false;
	public boolean isUpdateVersion = true;

	public String yzcode = "";
	public byte[] mScanImageQuery = null;
	// QQ登陆态变量和用户信息
	public String qqnickname = "";
	public String qqcity = "";
	public String qqgender = "";
	public String qqBir = "";

	public String gRealName = "";
	public String gGender = "1";
	public String gMobileTel = "";
	public String gProvinceId = "";
	public String gCityId = "";
	public String gDistrictId = "";
	public String gAddress = "";

	
	/**
	 * The first check skips the lock once the instance exists; the second check inside the class
	 * lock makes two threads racing on first use create only one instance.
	 */
	public static GVariables getInstance() {
		if (_instance == null) {
			synchronized (GVariables.class) {
				if (_instance == null) {
					_instance = new GVariables();
				}
			}
		}
		return _instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private GVariables() {
	}

	/**
	 * city, province, district and country start as null, unlike most string fields here, which
	 * start as ""; readers must handle null.
	 */
	public String city = null;

	private String location = "";
	public double longitude = 0;
	public double latitude = 0;

	public String province = null;
	public String district = null;
	public String country = null;
	public boolean autosubmit = true;
	public boolean warning = true;
	public boolean vibrate = true;
	public boolean uploadmode = true;
	public boolean loginmode = true;
	public boolean wifiupload =false;
	public String timetout = "99999";
	public int uploadnumber = 0;
	/**
	 * Both end-location fields default to the text noaddress rather than to null or "".
	 */
	public String endLocation = "noaddress";
	public String endappLocation = "noaddress";
	public DecoderInterface gHCode = null;
	
	/**
	 * 性别
	 * @return
	 */
	public String getQqgender() {
		return qqgender;
	}
	public void Wb(String qqgender) {
		this.qqgender = qqgender;
	}
	
	public boolean isExit() {
		return isExit;
	}

	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}

	/**
	 * 购物习惯
	 * @return
	 */
	public String getHabbit() {
		return habbit;
	}
	public void setHabbit(String habbit) {
		this.habbit = habbit;
	}
	
	public String getHandImg() {
		return handImg;
	}

	public void setHandImg(String handImg) {
		this.handImg = handImg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getALLCOUNT() {
		return ALLCOUNT;
	}

	public void setALLCOUNT(String aLLCOUNT) {
		ALLCOUNT = aLLCOUNT;
	}

	public String getNEWCOUNT() {
		return NEWCOUNT;
	}

	public void setNEWCOUNT(String nEWCOUNT) {
		NEWCOUNT = nEWCOUNT;
	}
	/**
	 * @return the birthDay
	 */
	public String getBirthDay() {
		return birthDay;
	}

	/**
	 * @param birthDay the birthDay to set
	 */
	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}
	
	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getCouponUrl() {
		return couponUrl;
	}

	public void setCouponUrl(String couponUrl) {
		this.couponUrl = couponUrl;
	}

	public boolean isPhoneLogin() {
		return isPhoneLogin;
	}

	public void setPhoneLogin(boolean isPhoneLogin) {
		this.isPhoneLogin = isPhoneLogin;
	}

	public String getPhotostr() {
		return photostr;
	}

	public void setPhotostr(String photostr) {
		this.photostr = photostr;
	}

	public int getQQgender() {
		return QQgender;
	}

	public void setQQgender(int qQgender) {
		QQgender = qQgender;
	}

	public String wbopenid = "";
	public String wbnickname = "";
	public String wbcity = "";
	public String wbgender = "";
	public boolean wblogin = false;
	public String wbphotostr = "";

	public String getWbopenid() {
		return wbopenid;
	}

	public void setWbopenid(String wbopenid) {
		this.wbopenid = wbopenid;
	}

	public String getWbnickname() {
		return wbnickname;
	}

	public void setWbnickname(String wbnickname) {
		this.wbnickname = wbnickname;
	}

	public String getWbcity() {
		return wbcity;
	}

	public void setWbcity(String wbcity) {
		this.wbcity = wbcity;
	}

	public String getWbgender() {
		return wbgender;
	}

	public void setWbgender(String wbgender) {
		this.wbgender = wbgender;
	}

	public boolean isWblogin() {
		return wblogin;
	}

	public void setWblogin(boolean wblogin) {
		this.wblogin = wblogin;
	}

	public String getWbphotostr() {
		return wbphotostr;
	}

	public void setWbphotostr(String wbphotostr) {
		this.wbphotostr = wbphotostr;
	}

	public int getIsBindMobile() {
		return IsBindMobile;
	}

	public void setIsBindMobile(int isBindMobile) {
		IsBindMobile = isBindMobile;
	}

	public int getIsBindQQ() {
		return IsBindQQ;
	}

	public void setIsBindQQ(int isBindQQ) {
		IsBindQQ = isBindQQ;
	}

	public int getIsBindWeiBo() {
		return IsBindWeiBo;
	}

	public void setIsBindWeiBo(int isBindWeiBo) {
		IsBindWeiBo = isBindWeiBo;
	}

	public int getIsBindWeiXin() {
		return IsBindWeiXin;
	}

	public void setIsBindWeiXin(int isBindWeiXin) {
		IsBindWeiXin = isBindWeiXin;
	}

	public String getReqType() {
		return reqType;
	}

	public void setReqType(String reqType) {
		this.reqType = reqType;
	}

	public String getSessionId() {
		return SessionId;
	}

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public String getEmailInfo() {
		return EmailInfo;
	}

	public void setEmailInfo(String emailInfo) {
		EmailInfo = emailInfo;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	/**
	 * 购物方式
	 * @return
	 */
	public String getBuyingPatter() {
		return buyingPatter;
	}
	public void setBuyingPatter(String buyingPatter) {
		this.buyingPatter = buyingPatter;
	}
	
	/**
	 * 昵称
	 * @return
	 */
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	

	/**
	 * 性别
	 * @return
	 */
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	
	/**
	 * app返回消息处理
	 * @return
	 */
	public String getMsg() {
		return msg;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * QQ生日
	 * @return
	 */
	public String getQqBir() {
		return qqBir;
	}
	public void setQqBir(String qqBir) {
		this.qqBir = qqBir;
	}

	
	/**
	 * 验证码
	 * @return
	 */
	public String getYzcode() {
		return yzcode;
	}
    public void setYzcode(String yzcode) {
		this.yzcode = yzcode;
	}
    
    
    /**
     * 微信头像地址
     */
    public String WXimgUrl = "";
    public String getWXimgUrl() {
		return WXimgUrl;
	}

	public void setWXimgUrl(String wXimgUrl) {
		WXimgUrl = wXimgUrl;
	}
    public String getWXopenid() {
		return WXopenid;
	}

	public void setWXopenid(String wXopenid) {
		WXopenid = wXopenid;
	}

	public String getWXnickname() {
		return WXnickname;
	}

	public void setWXnickname(String wXnickname) {
		WXnickname = wXnickname;
	}

	public String getWXcity() {
		return WXcity;
	}

	public void setWXcity(String wXcity) {
		WXcity = wXcity;
	}

	public int getWXsex() {
		return WXsex;
	}

	public void setWXsex(int wXsex) {
		WXsex = wXsex;
	}

	public boolean isWXlogin() {
		return WXlogin;
	}

	public void setWXlogin(boolean wXlogin) {
		WXlogin = wXlogin;
	}

	public String WXopenid = "";
	public String WXnickname = "";
	public String WXcity = "";
	public int WXsex = 1;
	private boolean WXlogin = false;
	/**
	 * Field order does not matter to the accessors above; the field is initialized with the others
	 * when the single instance is built.
	 */
	public String photostr = "";
    public String getQqphotostr() {
		return qqphotostr;
	}

	public void setQqphotostr(String qqphotostr) {
		this.qqphotostr = qqphotostr;
	}

	public String getQqcity() {
		return qqcity;
	}

	public void setQqcity(String qqcity) {
		this.qqcity = qqcity;
	}

	public boolean isQqlogin() {
		return qqlogin;
	}

	public void setQqlogin(boolean qqlogin) {
		this.qqlogin = qqlogin;
	}

	public String getQqnickname() {
		return qqnickname;
	}

	public void setQqnickname(String qqnickname) {
		this.qqnickname = qqnickname;
	}

	public String openid = "";
    public Bitmap qqphoto;
	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
	
	public Bitmap getQqphoto() {
		return qqphoto;
	}

	public void setQqphoto(Bitmap qqphoto) {
		this.qqphoto = qqphoto;
	}

	/**
	 * Synchronized with setLocation, so a value stored on one thread is visible to readers on
	 * another.
	 */
	public synchronized String getLocation() {
		return location;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	/**
	 * location must be non-null, because indexOf is called on it directly. The marker text comes
	 * from the app's string resources, so the trim follows the current locale.
	 */
	public synchronized void setLocation(Context context, String location) {
		// 去掉邮编及其后的内容
		int index = location.indexOf(context
				.getString(R.string.location_postal_code));
		// Only a positive index truncates. For example, a marker at index 12 keeps characters
		// 0–11, while a marker at index 0 or not found (-1) keeps the whole string.
		if (index > 0) {
			location = location.substring(0, index);
		}
		Config.log(1, TAG + ", Set location: " + location);

		this.location = location;

	}

	private String macAddress = "";

	private String phoneNumber = "";

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	private String imei = "";
	public String searchSN = "";

	public String getSearchSN() {
		return searchSN;
	}

	public void setSearchSN(String searchSN) {
		this.searchSN = searchSN;
	}

	public String getImei() {
		return imei;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	////////////////////////////////
	// 集分宝操作

	private HashMap<String, Integer> mCidIntegral = new HashMap<String, Integer>();

	/**
	 * @description 存储账号下非积分宝
	 * @param cid
	 * @param integral
	 */
	public void setCidIntegral(String cid, int integral) {
		// A null or empty cid is ignored; storing an existing cid again overwrites its earlier
		// integral.
		if (!TextUtils.isEmpty(cid)) {
			synchronized (mCidIntegral) {
				mCidIntegral.put(cid, integral);
			}
		}
	}

	/**
	 * @description 取得账号下非积分宝总积分
	 * @param cid
	 * @return
	 */
	public int getIntegralByCid(String cid) {
		// Returns 0 for any cid never stored, including null or empty, since the setter refuses
		// those. The lookup runs under the map's own lock, not the instance lock.
		int ret = 0;
		synchronized (mCidIntegral) {
			if (mCidIntegral.containsKey(cid)) {
				ret = mCidIntegral.get(cid);
			}
		}
		return ret;
	}

	/**
	 * Each accessor guards this map with its own monitor, separate from the instance monitor used
	 * by the location and GPS methods.
	 */
	private HashMap<String, String> mCidJfwCustomerId = new HashMap<String, String>();

	/**
	 * @description 存储账号下积分宝
	 * @param cid
	 * @param jfwId
	 */
	public void setCidJfwCustomerId(String cid, String jfwId) {
		// Both cid and jfwId must be non-empty; a repeated cid replaces the stored id.
		if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(jfwId)) {
			synchronized (mCidJfwCustomerId) {
				mCidJfwCustomerId.put(cid, jfwId);
			}
		}
	}

	/**
	 * @description 取得账号下是否积分宝
	 * @param cid
	 * @return
	 */
	public boolean hasJfwCustomerIdByCid(String cid) {
		// Only whether the key is present matters; this class never reads the stored id back.
		boolean ret = false;
		synchronized (mCidJfwCustomerId) {
			if (mCidJfwCustomerId.containsKey(cid)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * @description 当注销账号时，删除Cid集分宝对应信息
	 */
	public void cleanDataByLogout() {
		// Each map is cleared under its own lock, one at a time, so the two locks are never held
		// together.
		synchronized (mCidJfwCustomerId) {
			mCidJfwCustomerId.clear();
		}
		synchronized (mCidIntegral) {
			mCidIntegral.clear();
		}
		setUserStateId("");// 积分宝信息
	}

	private String mUserStateId = "";
	private String mEmail = "";

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String str) {
		// A literal "null" string is treated like empty input, so getEmail returns "" rather than
		// the word null.
		if (!TextUtils.isEmpty(str) && !str.equals("null")) {
			mEmail = str;
		} else {
			mEmail = "";
		}
	}

	public String getUserStateId() {
		return mUserStateId;
	}

	/**
	 * Accepts any value, including null; cleanDataByLogout calls it with "".
	 */
	public void setUserStateId(String str) {
		mUserStateId = str;
	}

	private String postAddress = "";

	public String getPostAddress() {
		return postAddress;
	}

	public void setPostAddress(String postAddress) {
		this.postAddress = postAddress;
	}

	private boolean mDevGpsOpen = false;
	private boolean mGpsNetWorkOpen = false;

	/**
	 * Both GPS flags share the instance monitor with getLocation and setLocation.
	 */
	public synchronized void setDevGpsOpen(boolean isOpen) {
		mDevGpsOpen = isOpen;
	}

	public synchronized boolean getDevGpsOpen() {
		return mDevGpsOpen;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public synchronized void setGpsNetWorkOpen(boolean isOpen) {
		mGpsNetWorkOpen = isOpen;
	}

	public synchronized boolean getGpsNetWorkOpen() {
		return mGpsNetWorkOpen;
	}

}
