/*
 * Holds one scan record from the scanannal table, one field per column. It also has a nested class
 * with the column names plus a content URI and authority string for the scan-record provider.
 * String fields start as "" and the image starts as null. Only setBarmsg turns null or empty input
 * into "". The other setters store their argument as given, so those fields can become null.
 */
package com.zalrobex.common.provider;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * 扫描记录表model
 *
 */
public class ScanAnnal {
    public static final String SCAN_TABLE_NAME = "scanannal";

// ===========================================================
// Fields
// ===========================================================

    private int id;
    private String barname = "";
    private String bartype = "";
    private String createtime = "";
    /**
     * Maps to the BLOB column; stays null until setBarimg is called.
     */
    private byte[] barimg;
    private String barmsg = "";
    private String state = "";
    private String fwMsg = "";
    private String wlMsg = "";
    private String beyondAreas = "";
    private String firmname = "";
    private String itemname = "";
    private String brandname = "";
    private String specification = "";
    private String companyId = "";
    /**
     * Starts as "", whereas the database column defaults to 'Y' only when an insert omits it
     * entirely.
     */
    private String isbar = "";

// ===========================================================
// Getter & Setter
// ===========================================================

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBarname() {
        return barname;
    }

    public void setBarname(String barName) {
        this.barname = barName;
    }

    public String getBartype() {
        return bartype;
    }

    public void setBartype(String barType) {
        this.bartype = barType;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createTime) {
        this.createtime = createTime;
    }

    public byte[] getBarimg() {
        // Returns the stored array itself, so changes made by the caller show up in this object.
        return barimg;
    }

    public void setBarimg(byte[] barImg) {
        // Keeps the caller's array reference without copying it.
        this.barimg = barImg;
    }

    public String getBarmsg() {
        return barmsg;
    }

    public void setBarmsg(String barMsg) {
        // Null or "" both become "", so getBarmsg never returns null.
        if (TextUtils.isEmpty(barMsg)) {
            this.barmsg = "";
        } else {
            this.barmsg = barMsg;
        }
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

    public String getBeyondAreas() {
        return beyondAreas;
    }

    public void setBeyondAreas(String beyondAreas) {
        this.beyondAreas = beyondAreas;
    }

    public String getFirmname() {
        return firmname;
    }

    public void setFirmname(String firmname) {
        this.firmname = firmname;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String cId) {
        // The argument becomes the company id.
        this.companyId = cId;
    }

    public String getIsbar() {
        return isbar;
    }

    public void setIsbar(String isbar) {
        this.isbar = isbar;
    }

// ===========================================================
// Inner and Anonymous Classes
// ===========================================================

    public static final class MscColumns implements BaseColumns {

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.zalrobex.msc.provider.ScanAnnalProvider");

        /**
         * The authority of the scan record content provider
         */
        public static final String AUTHORITY = "com.zalrobex.msc.provider.ScanAnnalProvider";

        /**
         * Column names of this table
         */
        public static final String SCAN_ID = "_id";
        /**
         * Each name must match the scanannal CREATE TABLE in DBOpenHelper.
         */
        public static final String SCAN_BARNAME = "barname";
        public static final String SCAN_BARTYPE = "bartype";
        public static final String SCAN_CREATETIME = "createtime";
        public static final String SCAN_BARIMG = "barimg";
        public static final String SCAN_BARMSG = "barmsg";
        public static final String SCAN_STATE = "state";
        /**
         * fwMsg and wlMsg are the two varchar(512) columns, the largest text columns in the table.
         */
        public static final String SCAN_FWMSG = "fwMsg";
        public static final String SCAN_WLMSG = "wlMsg";
        /**
         * Declared as varchar(12), but SQLite does not cut longer values.
         */
        public static final String SCAN_BEYONDAREAS = "beyondAreas";
        public static final String SCAN_FIRMNAME = "firmname";
        public static final String SCAN_ITEMNAME = "itemname";
        public static final String SCAN_BRANDNAME = "brandname";
        public static final String SCAN_SPECIFICATION = "specification";
        public static final String SCAN_COMPANYID = "companyId";
        /**
         * The column defaults to 'Y' in the schema when an insert leaves it out.
         */
        public static final String SCAN_ISBAR = "isbar";
    }
}
