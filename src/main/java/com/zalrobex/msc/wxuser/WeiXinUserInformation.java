package com.zalrobex.msc.wxuser;

/**
 * 微信 userinfo 接口的返回 (由 Gson 填充)
 */
public class WeiXinUserInformation {
    private String headimgurl;
    private String unionid;

    public String getUnionid() { return unionid; }
    public String getHeadimgurl() { return headimgurl; }
}
