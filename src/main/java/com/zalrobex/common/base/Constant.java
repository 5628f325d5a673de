/*
 * Shared constants for login and user-profile screens: preference key names, the login request
 * code, and parallel tables of purchase-channel and interest options. Each table pairs an icon
 * array for the unselected state and one for the selected state with a display-name array, all
 * three indexed alike. The two static lists start empty and are mutable process-wide state;
 * nothing here fills them.
 */
package com.zalrobex.common.base;

import com.zalrobex.kankanba.R;

import java.util.ArrayList;
import java.util.List;

public class Constant {
	public static final String LOGINNAME = "loginname";
	public static final String LOGINPWD = "loginpwd";
	public static final String HANDIMG = "handimage"; // 本地用户默认头像
	public static final String ISWBLOGIN = "iswblogin";
	public static final String ISQQLOGIN = "isqqlogin";
	public static final String ISWXLOGIN = "iswxlogin";
	public static final String ISPHONELOGIN = "isphonelogin";
	public static final String PREFERENCES_USER = "user";

	// 跳转登录的请求码
	public static final int TOLOGINRESULT = 1001;
	// 是否第一次登录
	public static final String FIRSTLOGIN = "firstlogin";

	/**
	 * 12 entries; index i must line up with buyArr_selected[i] and buyNameArr[i], so options must
	 * be added or removed in all three arrays together.
	 */
	public static int[] buyArr_noSelected = {
			R.drawable.taobao1,// 淘宝
			R.drawable.tianmao1,// 天猫
			R.drawable.jingdong1,// 京东
			R.drawable.weipinhui1,// 唯品会
			R.drawable.dangdang1,// 当当
			R.drawable.suningyigou1,// 苏宁易购
			R.drawable.yihaodian1,// 一号店
			R.drawable.yamaxun1,// 亚马逊
			R.drawable.jumeiyoupin1,// 聚美优品
			R.drawable.ziyingshangcheng1,// 自营商城
			R.drawable.xianxiamendian1,// 线下门店
			R.drawable.qita1// 其他
	};

	public static int[] buyArr_selected = {
			R.drawable.taobao2,// 淘宝
			R.drawable.tianmao2,// 天猫
			R.drawable.jingdong2,// 京东
			R.drawable.weipinhui2,// 唯品会
			R.drawable.dangdang2,// 当当
			R.drawable.suningyigou2,// 苏宁易购
			R.drawable.yihaodian2,// 一号店
			R.drawable.yamaxun2,// 亚马逊
			R.drawable.jumeiyoupin2,// 聚美优品
			R.drawable.ziyingshangcheng2,// 自营商城
			R.drawable.xianxiamendian2,// 线下门店
			R.drawable.qita2// 其他
	};

	public static String[] buyNameArr = { "淘宝", "天猫", "京东", "唯品会", "当当网",
			"苏宁易购", "一号店", "亚马逊", "聚美优品", "自营商城", "线下门店", "其他" };

	/**
	 * Starts empty and is static, so whatever is added stays for the life of the process and is
	 * shared by every screen that touches it.
	 */
	public static List<Integer> buyArr = new ArrayList<Integer>();

	/**
	 * 10 entries aligned with hobbyArr_selected and hobbyNameArr; this pair uses the ...2
	 * drawables for unselected and the ...1 drawables for selected, the reverse of the purchase
	 * arrays.
	 */
	public static int[] hobbyArr_noSelected = {
			R.drawable.jiulei2,//酒类
			R.drawable.huazhuangpinlei2,//化妆品
			R.drawable.zhongzilei2,//种子
			R.drawable.ruzhipinlei2,//乳制品
			R.drawable.qipeilei2,//汽配
			R.drawable.kuaixiaopinlei2,//快消品
			R.drawable.nongzilei2,//农资
			R.drawable.yiyaolei2,//医药
			R.drawable.dianzilei2,//电子
			R.drawable.qitalei2,//其他类
	};

	public static int[] hobbyArr_selected = {
			R.drawable.jiulei1,//酒类
			R.drawable.huazhuangpinlei1,//化妆品
			R.drawable.zhongzilei1,//种子
			R.drawable.ruzhipinlei1,//乳制品
			R.drawable.qipeilei1,//汽配
			R.drawable.kuaixiaopinlei1,//快消品
			R.drawable.nongzilei1,//农资
			R.drawable.yiyaolei1,//医药
			R.drawable.dianzilei1,//电子
			R.drawable.qitalei1,//其他类
	};
	/**
	 * The trailing comma adds no element, so the length stays 10, matching both icon arrays.
	 */
	public static String[] hobbyNameArr = { "酒类", "化妆品类", "种子类", "乳制品类", "汽配类",
			"快消品类", "农资类", "医药类", "电子类", "其他类" ,};
	// 购买喜好
	public static List<Integer> hobbyArr = new ArrayList<Integer>();
}
