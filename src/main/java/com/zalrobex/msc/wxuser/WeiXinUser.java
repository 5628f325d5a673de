package com.zalrobex.msc.wxuser;

/**
 * 微信 access_token 接口的返回 (由 Gson 填充)
 */
public class WeiXinUser {
    private String access_token;
    private String openid;

    public String getAccess_token() { return access_token; }
    public String getOpenid() { return openid; }
}
