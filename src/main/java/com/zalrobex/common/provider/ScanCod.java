/*
 * One scan record from the server, held as an immutable value: code, date, product name and
 * company name are set once in the constructor. As an Ecode it can be stored in the scan-record
 * list, and toString prints the four fields in that order.
 */
package com.zalrobex.common.provider;

import com.zalrobex.common.base.Ecode;

/**
 * 服务器上的一条扫码记录
 */
public class ScanCod implements Ecode {
    private final String code;
    private final String date;
    private final String prodname;
    private final String compname;

    public ScanCod(String code, String date, String prodname, String compname) {
        this.code = code;
        this.date = date;
        this.prodname = prodname;
        this.compname = compname;
    }

    public String getCode() { return code; }
    public String getDate() { return date; }
    public String getProdname() { return prodname; }
    public String getCompname() { return compname; }

    @Override
    public String toString() {
        return "ScanCod[" + code + ", " + date + ", " + prodname + ", " + compname + "]";
    }
}
