/*
 * Creates the app's four SQLite tables when the database is first opened, then fills the city
 * table from a tab-separated raw resource. On any version change, onUpgrade drops all four tables
 * and runs onCreate again. Stored scans, images and messages are lost, and the city list is
 * reloaded from the resource. The context is kept only so the seeding step can open that resource.
 */
package com.zalrobex.common.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalrobex.common.base.Config;
import com.zalrobex.kankanba.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 数据库表的创建管理
 *
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * 用于读取资源的 context
     */
    private Context mContext;

    // ===========================================================
    // Constructors
    // ===========================================================

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Kept because initCitiesTable reads R.raw.cities while onCreate runs, after construction.
        mContext = context;
    }

    // ===========================================================
    // Methods from SuperClass
    // ===========================================================

    /**
     * 创建表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names here must match ScanAnnal.MscColumns; isbar gets 'Y' when an insert leaves
        // it out, and SQLite does not enforce the varchar lengths.
        db
                .execSQL("CREATE TABLE scanannal (_id INTEGER PRIMARY KEY AUTOINCREMENT, barname varchar(64), bartype varchar(8), createtime varchar(32), barimg BLOB, barmsg varchar(32), state varchar(32), " +
                        "fwMsg varchar(512), wlMsg varchar(512), beyondAreas varchar(12), firmname varchar(128), itemname varchar(64), brandname varchar(64), specification varchar(64), companyId varchar(32), isbar varchar(2) DEFAULT 'Y' );");
        db
                .execSQL("CREATE TABLE takeimg (_id INTEGER PRIMARY KEY AUTOINCREMENT, cachefile varchar(64), upcontent varchar(128), code varchar(32), imagefilename varchar(32), searchsn varchar(32) );");
        // Column names must match MsgData.MsgColumns; msg_state holds MSG_UNREAD (0) or MSG_READED
        // (1).
        db
                .execSQL("CREATE TABLE messagelist (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_name varchar(64), msg_id varchar(32), msg_title varchar(64), msg_body varchar(256), " +
                        "msg_state INTEGER, msg_cid varchar(32), corp_name varchar(64), corp_img_url varchar(64) );");
        // citylist is created last, and onCreate then seeds it from the raw resource.
        db
                .execSQL("CREATE TABLE citylist (_id INTEGER PRIMARY KEY AUTOINCREMENT, cityindex varchar(32), cityname varchar(64) );");
        // 数据库表创建后初始化
        initCitiesTable(db);
    }

    /**
     * 初始化城市表数据
     */
    private synchronized void initCitiesTable(SQLiteDatabase db) {
        try {
            InputStream cityIs = mContext.getResources().openRawResource(R.raw.cities);
            BufferedReader cityBr = new BufferedReader(new InputStreamReader(cityIs));
            String strLine = null;
            String[] strList = null;
            // Each non-blank line is split on tabs, and the first two fields are trimmed and
            // inserted; for example "a\t b \tc" gives cityindex "a" and cityname "b", and the
            // third field is ignored.
            while ((strLine = cityBr.readLine()) != null) {
                if (!TextUtils.isEmpty(strLine)) {
                    strList = strLine.split("\t");
                    // Lines with fewer than two tab-separated fields are skipped silently.
                    if (strList.length >= 2) {
                        // Bind arguments keep quotes or other SQL characters in city names from
                        // breaking the statement.
                        db.execSQL("insert into citylist( cityindex, cityname ) values (?,?) ",
                                new Object[]{strList[0].trim(), strList[1].trim()});
                    }
                }
            }
            cityBr.close();
            cityIs.close();
        } catch (SQLException e) {
            // Errors are logged and swallowed, so onCreate still completes, and rows inserted
            // before the failure stay in the table.
            Config.log(1, "SQLException: " + e.getMessage());
        } catch (IOException e) {
            // Read errors are logged with the same "SQLException" prefix as database errors.
            Config.log(1, "SQLException: " + e.getMessage());
        }
    }

    /**
     * 修改表结构
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The old and new version numbers are ignored; every upgrade is a full drop and rebuild.
        db.execSQL("DROP TABLE IF EXISTS scanannal");
        db.execSQL("DROP TABLE IF EXISTS takeimg");
        db.execSQL("DROP TABLE IF EXISTS messagelist");
        db.execSQL("DROP TABLE IF EXISTS citylist");
        onCreate(db);
    }

}
