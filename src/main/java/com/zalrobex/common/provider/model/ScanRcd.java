/*
 * Persists one scan record per row of the scan_rcd table through ActiveAndroid's Model base class,
 * with each annotated field mapped to a column of the same name. Both constructors stamp username
 * from the GVariables singleton at construction time, so a record carries whichever user was
 * current when the object was built, and setUsername can overwrite it afterwards. All six values
 * are plain strings, including createtime, so no date parsing or ordering happens here.
 */
package com.zalrobex.common.provider.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zalrobex.common.base.GVariables;

@Table(name = "scan_rcd")
public class ScanRcd extends Model {

    @Column(name = "username")
    String username;

    @Column(name = "scan_id")
    String scan_id;

    @Column(name = "code")
    String code;

    @Column(name = "prdname")
    String prdname;

    @Column(name = "storename")
    String storename;

    @Column(name = "createtime")
    String createtime;

    /**
     * Leaves every field except username null until the setters fill them.
     */
    public ScanRcd() {
        super();
        this.username = GVariables.getInstance().getUsername();
    }

    /**
     * Argument order differs from field order: createtime is third, before prdname and storename,
     * so a call reads new ScanRcd(id, code, time, productName, storeName).
     */
    public ScanRcd(String scan_id, String code,String createtime,String prdname,String storename) {
        super();
        this.scan_id = scan_id;
        this.code = code;
        this.prdname = prdname;
        this.storename = storename;
        this.createtime = createtime;
        this.username = GVariables.getInstance().getUsername();
    }



    public String getScan_id() {
        return scan_id;
    }

    public void setScan_id(String scan_id) {
        this.scan_id = scan_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPrdname() {
        return prdname;
    }

    public void setPrdname(String prdname) {
        this.prdname = prdname;
    }

    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    @Override
    public String toString() {
        return "ScanRcd{" +
                "scan_id='" + scan_id + '\'' +
                ", code='" + code + '\'' +
                ", prdname='" + prdname + '\'' +
                ", storename='" + storename + '\'' +
                ", createtime='" + createtime + '\'' +
                ", username='" + username + '\'' +
                '}';
    }
}
