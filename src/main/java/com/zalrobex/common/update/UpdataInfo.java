/*
 * Plain bean with no defaults: the strings start as null and the ints as zero, so isMust is 0 (not
 * forced) until it is set.
 */
package com.zalrobex.common.update;

/**
 * 服务器上的新版本信息
 */
public class UpdataInfo {
    private String description;
    private int versionCode;
    private String url;
    /** 1 为强制升级 */
    private int isMust;

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getIsMust() { return isMust; }
    public void setIsMust(int isMust) { this.isMust = isMust; }
}
