package com.zalrobex.common.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrobex.common.base.GVariables;

public class ScanAnnalProvider extends ContentProvider {

    // 扫码记录
    public static final String PATH_ANNAL_ALL = "annal_all";
    public static final String PATH_ANNAL_INSERT = "annal_insert";
    public static final String PATH_ANNAL_DELETE = "annal_delete";
    public static final String PATH_ANNAL_UPDATE = "annal_update";
    // 城市列表
    public static final String PATH_CITIES_ALL = "cities_all";

    // 消息记录
    public static final String PATH_MSG_ALL = "msg_all";
    public static final String PATH_MSG_GROUP = "msg_group/";
    public static final String PATH_MSG_INSERT = "msg_insert";
    public static final String PATH_MSG_DELETE = "msg_delete";
    public static final String PATH_MSG_UPDATE = "msg_update";

    public static final String DATABASE_NAME = "scanannal.db";
    /**
     * ScanAnnalManager opens the same file through its own helper using this version.
     */
    public static final int DATABASE_VERSION = 4;

    /**
     * This must equal the authority inside ScanAnnal.MscColumns.CONTENT_URI, because the manager
     * builds every URI from that constant; otherwise no path would match.
     */
    private static final String AUTHORITY = "com.zalrobex.msc.provider.ScanAnnalProvider";

    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private DBOpenHelper mDbHelper;
    /**
     * Reassigned on every insert, delete and update; no other method reads it.
     */
    private SQLiteDatabase mSqlDb;
    // 扫码记录
    private static final int ANNAL_ALL = 10;
    private static final int ANNAL_INSERT = 12;
    private static final int ANNAL_DELETE = 13;
    private static final int ANNAL_UPDATE = 14;

    // 消息记录
    private static final int MSG_ALL = 30;
    private static final int MSG_GROUP = 31;
    private static final int MSG_INSERT = 32;
    private static final int MSG_DELETE = 33;
    private static final int MSG_UPDATE = 34;
    // 城市列表
    private static final int CITIES_ALL = 20;

    static {
        // 扫码记录
        mUriMatcher.addURI(AUTHORITY, PATH_ANNAL_ALL, ANNAL_ALL);
        mUriMatcher.addURI(AUTHORITY, PATH_ANNAL_INSERT, ANNAL_INSERT);
        mUriMatcher.addURI(AUTHORITY, PATH_ANNAL_DELETE, ANNAL_DELETE);
        mUriMatcher.addURI(AUTHORITY, PATH_ANNAL_UPDATE, ANNAL_UPDATE);

        //消息记录
        mUriMatcher.addURI(AUTHORITY, PATH_MSG_ALL, MSG_ALL);
        mUriMatcher.addURI(AUTHORITY, PATH_MSG_GROUP + "*", MSG_GROUP);
        mUriMatcher.addURI(AUTHORITY, PATH_MSG_INSERT, MSG_INSERT);
        mUriMatcher.addURI(AUTHORITY, PATH_MSG_DELETE, MSG_DELETE);
        mUriMatcher.addURI(AUTHORITY, PATH_MSG_UPDATE, MSG_UPDATE);

        // 城市列表
        mUriMatcher.addURI(AUTHORITY, PATH_CITIES_ALL, CITIES_ALL);
    };

    @Override
    public boolean onCreate() {
        // The database itself opens on the first query or write, when a readable or writable
        // database is requested.
        mDbHelper = new DBOpenHelper(getContext(), DATABASE_NAME, null,
                DATABASE_VERSION);
        return (mDbHelper != null);
    }

    @Override
    public Cursor query(Uri uri, String projection[], String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Strict mode makes the builder reject selections that try to break out of their
        // parenthesised clause.
        qb.setStrict(true);
        String groupBy = null;
        switch (mUriMatcher.match(uri)) {
            // 扫码记录************************************************
            case ANNAL_ALL:
                qb.setTables("scanannal");
                break;
            // 消息记录************************************************
            case MSG_GROUP:
                qb.setTables("messagelist");
                // Example: msg_group/msg_cid gives the groupBy "msg_cid"; any embedded double
                // quote is doubled so the segment stays a single quoted identifier.
                String gdate = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(gdate))
                    groupBy = "\"" + gdate.replace("\"", "\"\"") + "\"";
                break;
            case MSG_ALL:
                qb.setTables("messagelist");
                // 添加一条有关.人的where 语句，则为个人消息，否则为所有消息
                if (GVariables.getInstance().isLogin) { // 如果已经登录
                    // Rows are limited to those whose user_name IS the escaped username;
                    // String.valueOf turns a null username into the text "null". When no user is
                    // logged in, every message is visible.
                    StringBuilder masb = new StringBuilder();
                    masb.append(" ( _id IN (SELECT _id FROM ")
                            .append("messagelist")
                            .append(" WHERE ")
                            .append("user_name")
                            .append(" IS ")
                            .append(DatabaseUtils.sqlEscapeString(
                                    String.valueOf(GVariables.getInstance().username)))
                            .append(")");
                    masb.append(")");
                    qb.appendWhere(masb);
                }
                break;
            // 城市列表************************************************
            case CITIES_ALL:
                qb.setTables("citylist");
                break;
        }
        // groupBy is null except for msg_group, and no HAVING clause is ever passed.
        Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy,
                null, sortOrder);
        if (c != null) {
            // setNotificationUri also delivers changes on child URIs, so notifications for an
            // inserted row's URI reach this cursor.
            c.setNotificationUri(getContext().getContentResolver(),
                    ScanAnnal.MscColumns.CONTENT_URI);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, since no MIME types are declared.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri newUri;
        mSqlDb = mDbHelper.getWritableDatabase();
        switch (mUriMatcher.match(uri)) {
            // 扫码记录************************************************
            case ANNAL_INSERT:
                long rowId = mSqlDb.insert("scanannal",
                        null, values);
                // SQLiteDatabase.insert returns -1 on failure, so only a positive row id builds
                // the result, e.g. row 42 gives CONTENT_URI/42.
                if (rowId > 0) {
                    newUri = ContentUris.appendId(
                            ScanAnnal.MscColumns.CONTENT_URI.buildUpon(), rowId)
                            .build();
                    getContext().getContentResolver()
                            .notifyChange(newUri, null);
                    return newUri;
                }
                break;
            // 消息记录************************************************
            case MSG_INSERT:
                long rowIdmsg = mSqlDb.insert("messagelist",
                        null, values);
                if (rowIdmsg > 0) {
                    newUri = ContentUris.appendId(
                            ScanAnnal.MscColumns.CONTENT_URI.buildUpon(), rowIdmsg)
                            .build();
                    getContext().getContentResolver()
                            .notifyChange(newUri, null);
                    return newUri;
                }
                break;
        }
        // Reached either when the insert failed or when the URI is not an insert path.
        throw new SQLException("Failed to insert row into" + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A URI matching neither case deletes nothing and returns 0, but a notification for uri is
        // still sent.
        int rtn = 0;
        int match = mUriMatcher.match(uri);
        mSqlDb = mDbHelper.getWritableDatabase();
        switch (match) {
            case ANNAL_DELETE:
                rtn = mSqlDb.delete("scanannal",
                        selection, selectionArgs);
                break;
            case MSG_DELETE:
                rtn = mSqlDb.delete("messagelist", selection,
                        selectionArgs);
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rtn;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int rtn = 0;
        int match = mUriMatcher.match(uri);
        mSqlDb = mDbHelper.getWritableDatabase();
        switch (match) {
            case ANNAL_UPDATE:
                rtn = mSqlDb.update("scanannal", values,
                        selection, selectionArgs);
                break;
            case MSG_UPDATE:
                rtn = mSqlDb.update("messagelist", values,
                        selection, selectionArgs);
                break;
        }
        // As in delete, the notification goes out even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rtn;
    }

}
