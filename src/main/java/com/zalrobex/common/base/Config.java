/*
 * Holds app-wide settings as static fields: server base URLs and relative endpoint paths, Intent
 * extra and preference keys, broadcast action names, activity class names, and a few mutable
 * runtime values such as the debug flag, binding state, version and screen metrics. Final values
 * are fixed when the class loads, including the external-storage cache paths and the handler host
 * read from a system property. The non-final fields can be changed by any code, and nothing here
 * synchronizes them. log() is the one place here that writes to Logcat under TAG, and it only does
 * so while DBG is true.
 */
package com.zalrobex.common.base;

import android.os.Environment;
import android.util.Log;

public class Config {
	public static final String TAG = "zalrobex";
	public static final boolean IS_PERSONAL_VERSION = true;
	
	// 是否开启DBG日志
	public static boolean DBG = false;
	
	public static final String CORPID = "";
	public static final String APPID = "5";
	public static final String APP_RIGHT = "ZalroBex";
	/**
	 * Mutable and starts false; nothing in this class updates it.
	 */
	public static boolean ISBIND = false;// 是否绑定邮箱
	/**
	 * 45 × 1000 = 45000 milliseconds.
	 */
	public static final int TIME_OUT_DELAY = 45 * 1000;// 连接超时时间
	/**
	 * Not final, so these defaults can be overwritten at runtime; nothing in this class does so.
	 */
	public static String APP_VERSIONNAME = "1.0.0";// 客户端版本名称
	public static int APP_VERSIONCODE = 1;// 客户端版本
	public static final int SETRESULT_SUCCESS = 500;
	public static final String AppVersion = "1";
	
	public static final String INFOCOLLECTIONCLIENTNO = "1";
	public static final int INFOCOLLECTIONOS = 3;
	public static final int INFOCOLLECTIONTYPE = 4;
	public static final int INFOCOLLECTIONCHANNEL = 5;
	
	/**
	 * The main-menu codes run from 0 through 9 with no gaps or repeats, so a new entry should take
	 * 10 and keep every value distinct.
	 */
	public static final int MAIN_CAPTURE_BARCODE = 0;// 扫描条码
	public static final int MAIN_CAPTURE_2DBARCODE = 1;// 扫描二维码
	public static final int MAIN_SCAN_ANNAL = 2;// 扫描记录
	public static final int MAIN_GET_TROPHY = 3;// 领取奖品
	public static final int MAIN_MY_MONEY = 4;// 我的现金
	public static final int MAIN_MANAGE_MESSAGE = 5;// 消息管理
	public static final int MAIN_MANAGE_ACCOUNT = 6;// 账号管理
	public static final int MAIN_COMPANY_ACTION = 7;// 正品行动
	public static final int MAIN_SYS_SETTING = 8;// 系统设置
	public static final int MAIN_SHOW_MORES = 9;// 信息查询
	
	/** 用户处理服务器的地址，由系统属性 zalrobex.handler.host 指定 */
	public static final String HANDLER_HOST = System.getProperty("zalrobex.handler.host", "203.0.113.10");
	/**
	 * Has no trailing slash, unlike SERVER_NAME, so each WEB_* path below, which starts with '/',
	 * joins to it with a single separator; API_WEB_SERVER and IMG_FILE_SERVER are derived from it.
	 */
	public static final String SERVER_HOST_NAME = "http://app-server.example:81";
	public static final String SERVER_NAME = "http://app-server.example:8080/";
	public static final String API_WEB_SERVER = SERVER_HOST_NAME;
	public static final int SERVER_PORT = -1; // 取消端口号
	public static final String REG_ADDRESS = "http://api.portal.example/mscjf/v5.7/msczcxy.html";
	/**
	 * Format template with two %s slots filled in order by latitude and then longitude; for
	 * example String.format(MAPS_GOOGLE_ADDRESS, 31.2, 121.5) puts "31.2,121.5" into latlng, while
	 * language and sensor stay fixed.
	 */
	public static final String MAPS_GOOGLE_ADDRESS = "http://maps.google.com/maps/api/geocode/json?latlng=%s,%s&language=zh-CN&sensor=true";
	/**
	 * Always ends with '/', so an image file name can be appended directly.
	 */
	public static final String IMG_FILE_SERVER = SERVER_HOST_NAME + "/images/";
	public static final String PRIZE_FILE_SERVER = "http://prize-files.example/";
	public static final String QUERY_CODE_URL = "http://app-server.example/weixin/about/seachcode";
	/**
	 * Relative segment shared by both cache paths below, so changing it moves both of them.
	 */
	public static final String IMG_CACHE_PATH = "cache/";
	/**
	 * Both paths are computed once, when Config first loads. With an external root of "/sdcard"
	 * this gives "/sdcard/zalrobex/code/cache/images/". It is a subfolder of BASE_FILE_CACHE, and
	 * both end in "/".
	 */
	public static final String BASE_IMAGE_CACHE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zalrobex/code/" + IMG_CACHE_PATH + "images/";
	public static final String BASE_FILE_CACHE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zalrobex/code/" + IMG_CACHE_PATH;
	
	/**
	 * Zero until some other code assigns them; nothing in this class does, so any read before that
	 * sees 0.
	 */
	public static float DENSITY = 0;
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	
	/**
	 * A bare file name with no directory part.
	 */
	public static final String NEW_VERSION_APK_NAME = "newversion.apk";
	
	// 推广活动
	public static final String CORPORATE_ACTION = "/mscjf/v5.7/Promotions/CorpActivityInfo.do";
	
	// --------------------webapi公用服务方法--------------------------
	public static final String MBR = "AppMemberService.svc/mbr/";
	/**
	 * These service prefixes each end in '/' and carry no host, so a method name can follow
	 * directly; unlike the WEB_* paths they have no leading '/', so they join cleanly to a base
	 * that ends in '/', such as SERVER_NAME.
	 */
	public static final String Integral = "IntegralManagerService.svc/Integral/";
	public static final String COUPON = "AppCouponService.svc/coupon/";
	public static final String SYS = "SystemOperatorService.svc/sys/";
	public static final String SMS = "SMSService.svc/sms/";
	public static final String PWR = "PowerService.svc/pwr/";
	public static final String Base = "BaseInfoService.svc/base/";
	
	// ======================WebService_Method==================
	public static final String WEB_PPASS_SEARCH_DO = "/wlfw/v5.7/srv/ZalrobexSearch.do";
	/**
	 * Each path here starts with '/' and holds no host; the evidence upload path uses a different
	 * prefix from the rest.
	 */
	public static final String WEB_REPORT_SEARCH_DO = "/wlfw/v5.7/srv/reportSearch.do";
	/** 加入品牌会员 */
	public static final String WEB_RELACORPACCOUNT_DO = "/mscjf/v5.7/BarCode/RelaCorpAccount.do";
	/** 注册帐号同时关联品牌会员 */
	public static final String WEB_AUTORELACORPACCOUNT_DO = "/mscjf/v5.7/BarCode/AutoRegisterAndRelaCorpAccount.do";
	/** 用户登录 */
	public static final String WEB_USER_LOGIN_DO = "/mscjf/v5.7/Account/Login.do";
	/** 用户注册 */
	public static final String WEB_USER_REGISTER_DO = "/mscjf/v5.7/Account/Register.do";
	/** 找回密码 */
	public static final String WEB_USER_RETRIEVE_DO = "/mscjf/v5.7/Account/ForgotPassword.do";
	/** 绑定邮箱 */
	public static final String WEB_BIND_EMAIL_DO = "/mscjf/v5.7/Account/BindEmail.do";
	/** 取消绑定邮箱 */
	public static final String WEB_UNBIND_EMAIL_DO = "/mscjf/v5.7/Account/UnBindEmail.do";
	/** 验证密码 **/
	public static final String WEB_CONFIRM_PASSWORD_DO = "/mscjf/v5.7/Account/VerifyPassword.do";
	/** EAN码查询 */
	public static final String WEB_EAN_SEARCH_DO = "/wlfw/v5.7/srv/EANSearch.do";
	/** EAN码纠错 */
	public static final String WEB_EAN_CORRECT_DO = "/wlfw/v5.7/srv/EANCorrect.do";
	/** 获取品牌方信息 **/
	public static final String WEB_GET_QUERIEDCORPINFO_DO = "/mscjf/v5.7/Common/GetQueriedCorpInfo.do";
	/** 产品判定上传照片 */
	public static final String WEB_UPLOD_EVIDENCE_DO = "/upload/fakereport";
	/** 验证账户与品牌方关联 **/
	public static final String WEB_ISACCOUNTRELACORP_DO = "/mscjf/v5.7/Common/IsAccountRelaCorp.do";
	/** 获取个人信息 */
	public static final String WEB_GET_USERINFO_DO = "/mscjf/v5.7/Account/GetUserInfo.do";
	/** 设置个人信息 */
	public static final String WEB_SET_USERINFO_DO = "/mscjf/v5.7/Account/CompleteUserInfo.do";
	/** 更改或重设密码 */
	public static final String WEB_MODIFY_PWD_DO = "/mscjf/v5.7/Account/ModifyPwd.do";
	/** 下载合作方消息 */
	public static final String WEB_PARTNER_MSG_DO = "/wlfw/v5.7/srv/partnerMessageDownload.do";
	/** APP版本更新情况信息 **/
	public static final String WEB_VERSION_UPDATE_DO = "/wlfw/v5.7/srv/VersonUpdate.do";
	/** 品牌方消息列表 **/
	public static final String WEB_ALLCORPMESSAGE_DO = "/mscjf/v5.7/Message/AllCorpMessage.do";
	/** 消息详情 **/
	public static final String WEB_MESSAGEDETAIL_DO = "/mscjf/v5.7/Message/MessageDetail.do";
	/** 获取获奖信息列表 **/
	public static final String WEB_PRIZE_LIST_DO = "/mscjf/v5.7/Prize/PrizeList.do";
	/** 兑换奖品 **/
	public static final String WEB_EXCHANGE_PRIZE_DO = "/mscjf/v5.7/Prize/ExchangePrize.do";
	/** 获取兑奖详情 **/
	public static final String WEB_GET_PRIZEDETAIL_DO = "/mscjf/v5.7/Prize/PrizeDetail.do";
	/** 财富汇总 **/
	public static final String WEB_FORTUNESUMMARY_DO = "/mscjf/v5.7/Wealth/FortuneSummary.do";
	/** 财富取得明细 **/
	public static final String WEB_FORTUNEGETDETAIL_DO = "/mscjf/v5.7/Wealth/FortuneGetDetail.do";
	/** 财富消耗明细 **/
	public static final String WEB_FORTUNECONSUMEDETAIL_DO = "/mscjf/v5.7/Wealth/FortuneConsumeDetail.do";

	public static final String JSON_CLIENT_TAG = "jsonClientTag";
	public static final String ISFORCESUBMIT = "isForceSubmit";// 信息提交是否强制，不再询问。
	public static final String ISSAVEQRCODETODB = "isSaveQrCodeToDb";// 已换码的二维码是否保存到数据库

	// ---------------------Intent参数--------------------
	public static final String INTENT_BARTYPE = "barcodeType";
	/**
	 * Extra keys are matched by exact text, so sender and receiver must use the same constant;
	 * every value in this group is distinct, and new keys need to stay distinct to avoid
	 * collisions.
	 */
	public static final String INTENT_INPUT = "input";
	public static final String INTENT_CODE = "code";
	public static final String INTENT_FORMAT = "format";
	public static final String INTENT_BACK = "back";
	public static final String INTENT_UP_ACTIVITY = "upactivity";
	public static final String INTENT_RESULT = "result";
	public static final String INTENT_PHOTOS = "photos";
	public static final String INTENT_CID = "CID";
	public static final String INTENT_NID = "nid";
	public static final String INTENT_START_PAGE = "startInfoPage";
	public static final String INTENT_BACKSCAN = "backScan";
	public static final String INTENT_NEW_SDATA = "sd";
	public static final String INTENT_SEARCH_DATA = "oldsd";
	public static final String INTENT_PARAMS1 = "params1";
	public static final String INTENT_PARAMS2 = "params2";
	public static final String INTENT_PARAMS3 = "params3";
	public static final String INTENT_SEND_REPORT = "sendReport";
	public static final String INTENT_LOGIN_SELECT = "isLoginSelect";
	public static final String INTENT_FINISH_LEVEL = "intent_finish_level";
	public static final String INTENT_BIND_EMAIL = "isBindEmail";
	public static final String INTENT_POSITION = "position";
	public static final String INTENT_TROPHY_LOGO = "trophyLogo";
	public static final String INTENT_TROPHY_NAME = "trophyName";
	public static final String INTENT_TROPHY_INTEGRAL = "trophyIntegral";
	public static final String INTENT_TROPHY_ID = "trophyId";
	public static final String TASK_SEARCH_XML = "xml";

	public static final String PreferencesSetting = "setting";
	/**
	 * These strings act as lookup keys, so editing one, including the spelling "timetout", breaks
	 * matching with any value saved under the old text.
	 */
	public static final String Pref_vibrate = "vibrate";
	public static final String Pref_warning = "warning";
	public static final String Pref_wifiupload = "wifiupload";
	public static final String Pref_autosubmit = "autosubmit";
	public static final String Pref_timetout = "timetout";
	public static final String Pref_loginmode = "loginmode";
	public static final String Pref_endLocation = "endLocation";
	
	public static final String PREF_USERNAME = "username";
	public static final String PREF_PASSWORD = "password";
	public static final String PREF_KEEPPWORD = "keeppword";
	public static final String PREF_AUTOLOGIN = "autologin";
	
	public static final String DEFAULT_LOCATION = "noaddress";
	public static final String GPS_LOCATION_START = "gps_location_start";
	public static final String GPS_LOCATION_STOP = "gps_location_stop";
	
	// -------------------跳转广播----------------
	public static final String BASE_BCAST_FINISH_ACTION = "com.baseactivity.finish.action";
	/**
	 * Action strings are matched exactly, so senders and receiver filters must use these same
	 * constants.
	 */
	public static final String BASE_BCAST_DELINTEGRAL_ACTION = "com.baseactivity.delintegral.action";
	public static final String BASE_BCAST_LOCATION_CHANGE = "com.baseactivity.locationchange.action";
	
	/**
	 * Fully qualified activity class names kept as plain strings, so moving or renaming those
	 * classes will not update them and the compiler cannot check them.
	 */
	public static final String BACK_DECODERESULT = "com.zalrobex.msc.capture.DecodeResultActivity";
	public static final String BACK_HANDINPUT = "com.zalrobex.msc.capture.HandInputActivity";
	public static final String BACK_COMPANY_ACTION = "com.zalrobex.msc.action.ActionActivity";
	public static final String BACK_MY_MONEY = "com.zalrobex.msc.money.MoneyActivity";
	public static final String BACK_MY_MESSAGE = "com.zalrobex.msc.message.MessageActivity";
	public static final String BACK_MY_ACCOUNT = "com.zalrobex.msc.account.AccountActivity";
	public static final String BACK_SCANANNAL = "com.zalrobex.msc.scanAnnal.ScanAnnalActivity";
	public static final String WEB_BACK_ACTIONINFO = "com.zalrobex.msc.action.ActionInfoActivity";
	public static final String WEB_BACK_MONEYINFO = "com.zalrobex.msc.money.MoneyInfoActivity";
	public static final String BACK_GET_TROPHY = "com.zalrobex.msc.trophy.TrophyActivity";
	public static final String WEB_BACK_TROPHYLIST = "com.zalrobex.msc.trophy.TrophyListActivity";
	// 获取系统信息barcodetype
	public static final String BARKEY_ANTI_COUNTERFEIT = "key_anti_counterfeit";
	public static final String BARKEY_LOGISTICS_INFO = "key_logistics_info";
	public static final String BARKEY_COMMODITY_INFO = "key_commodity";
	public static final String BARKEY_NONE_CODE = "key_query_none_code";
	public static final String BARKEY_ALL_RECORDS = "key_all_records";
	public static final String BARKEY_COMPREHENSIVE_INFO = "key_comprehensive";
	public static final String BARKEY_QUERY_FAILED = "key_query_failed";
	
	public static final String SCANANNAL_REFRESH_LIST = "scanannal_refresh_list";// 刷新扫描记录列表
	
	public static final String CAPTURE_TARGET = "tagg";// 选中的标记，二维码/条码
	
	/**
	 * Same value "user" as Constant.PREFERENCES_USER; changing one without the other makes the two
	 * names differ.
	 */
	public static final String PREFERENCES_USER = "user";
	
	/** 服务回调的界面标识 */
	public static enum AC_TAG {
		SERVICE_AC_RETRIEVE, SERVICE_AC_DECODERESULT/* 扫描二维码 */, SERVICE_AC_HANDINPUT/* 手动输入界面 */, SERVICE_AC_PRODUCTRESULT/* 查询结果界面 */
		, SERVICE_AC_UPPWROD/* 修改密码 */, SERVICE_AC_WMYINFO/* 完善个人信息界面 */, SERVICE_AC_UPLOADIMG/* 上传照片 */, SERVICE_AC_UPDATEPRODUCT
	}
	
	/**
	 * Maps type 0–4 to verbose, debug, info, warn and error under TAG; any other type, or any call
	 * while DBG is false, writes nothing. For example log(3, "timeout") emits a warning only when
	 * DBG is true.
	 */
	public static void log(int type, String msg) {
		if (DBG) {
			switch (type) {
				case 0:
					Log.v(TAG, msg);
					break;
				case 1:
					Log.d(TAG, msg);
					break;
				case 2:
					Log.i(TAG, msg);
					break;
				case 3:
					Log.w(TAG, msg);
					break;
				case 4:
					Log.e(TAG, msg);
					break;
				default:
					break;
			}
		}
	}
	
}
