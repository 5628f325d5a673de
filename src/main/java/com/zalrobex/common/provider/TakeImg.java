/*
 * Holds one row of the takeimg table, with its _id, cache file, upload content, code, image file
 * name and search serial kept as plain fields with getters and setters. TakeColumns supplies the
 * column names that ScanAnnalManager reads when it maps a cursor row back into a TakeImg.
 */
package com.zalrobex.common.provider;

import android.provider.BaseColumns;

public class TakeImg {

    private int id;
    private String cachefile;
    private String imagefilename;
    private String upcontent;
    private String code;
    private String searchsn;



    public String getImagefilename() {
        return imagefilename;
    }

    public void setImagefilename(String imagefilename) {
        this.imagefilename = imagefilename;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getCachefile() {
        return cachefile;
    }

    public void setCachefile(final String cachefile) {
        this.cachefile = cachefile;
    }

    public String getUpcontent() {
        return upcontent;
    }

    public void setUpcontent(final String upcontent) {
        this.upcontent = upcontent;
    }

    public String getCode() {
        return code;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public String getSearchsn() {
        return searchsn;
    }

    public void setSearchsn(final String searchsn) {
        this.searchsn = searchsn;
    }

    /**
     * Equals the literal table name used in ScanAnnalManager's takeimg SQL.
     */
    public static final String TAKEIMG_TABLE_NAME = "takeimg";

    public static final class TakeColumns implements BaseColumns {
        /**
         * BaseColumns._ID is "_id", so this is the same primary-key column that the manager's
         * takeimg statements select and delete on.
         */
        public static final String TAKE_ID = _ID;
        public static final String TAKE_CACHEFILE = "cachefile";
        public static final String TAKE_UPCONTENT = "upcontent";
        public static final String TAKE_CODE = "code";
        public static final String TAKE_IMAGEFILENAME="imagefilename";
        public static final String TAKE_SEARCHSN = "searchsn";
    }
}
