/*
 * Wraps the scan-record and message tables behind ScanAnnalProvider, and reaches a separate
 * takeimg table directly through SQLite. The static methods build a content URI by appending a
 * path such as "annal_insert" or "msg_all" to ScanAnnal.MscColumns.CONTENT_URI and pass it to the
 * ContentResolver. The provider's UriMatcher then picks the table and sends change notifications.
 * Scan inserts first trim the table through deleteScanAnnals, and message lookups pass through the
 * provider's login filter. The instance takeimg methods use their own DBOpenHelper, open the
 * database on each call and close it before returning, so they bypass the provider and raise no
 * notifications.
 */
package com.zalrobex.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;

import java.util.ArrayList;

public class ScanAnnalManager {
    /**
     * Only the takeimg methods use this helper; the static methods go through the ContentResolver
     * instead.
     */
    private DBOpenHelper mDbOpenHelper;

    /**
     * The file name is the same as ScanAnnalProvider.DATABASE_NAME and the version is the
     * provider's, so both reach one database file.
     */
    public ScanAnnalManager(Context context) {
        mDbOpenHelper = new DBOpenHelper(context, "scanannal.db", null,
                ScanAnnalProvider.DATABASE_VERSION);
    }

    // ------------------------------------------扫码纪录-----------------------------------------------------

    /**
     * 添加扫码记录
     *
     * @param context
     * @param sa      扫码记录
     */
    public static void addScanAnnal(Context context, ScanAnnal sa) {
        // A null context or record makes the call a silent no-op.
        if (context == null || sa == null)
            return;
        ContentResolver resolver = context.getContentResolver();
        // 添加之前，先删除旧的记录使数量保持500个以内
        int max = 500;
        // annal_all maps to the provider's ANNAL_ALL case, which queries the scanannal table with
        // no row filter.
        Uri uri = Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI, "annal_all");
        Cursor cursor = resolver.query(uri, null, null, null, "_id asc");
        // The oldest row (first under "_id asc") is removed once 500 rows exist, so the insert
        // below leaves 500.
        if (cursor != null && cursor.getCount() >= max) {
            if (cursor.moveToFirst()) {
                // deleteScanAnnals expects a semicolon-separated list, so the id is passed with a
                // trailing ";". For example, id 7 becomes "7;", which splits to the single entry
                // "7".
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String idList = id + ";";
                deleteScanAnnals(context, idList);
            }
        }
        // The cursor is closed outside the count check so that a cursor with fewer than 500 rows
        // is released too.
        if (cursor != null) {
            cursor.close();
        }
        // Each field of the record maps to the scanannal column of the same name, and
        // updataScanAnnal writes the identical set.
        ContentValues values = new ContentValues();
        values.put("barname", sa.getBarname());
        values.put("bartype", sa.getBartype());
        values.put("createtime", sa.getCreatetime());
        values.put("barimg", sa.getBarimg());
        values.put("barmsg", sa.getBarmsg());
        values.put("state", sa.getState());
        values.put("fwMsg", sa.getFwMsg());
        values.put("wlMsg", sa.getWlMsg());
        values.put("beyondAreas", sa.getBeyondAreas());
        values.put("firmname", sa.getFirmname());
        values.put("itemname", sa.getItemname());
        values.put("brandname", sa.getBrandname());
        values.put("specification", sa.getSpecification());
        values.put("companyId", sa.getCompanyId());
        values.put("isbar", sa.getIsbar());
        Config.log(1, "insertMsg values: " + values.toString());
        // The provider throws SQLException when the new row id is not positive, and nothing here
        // catches it, so a failed insert propagates to the caller.
        uri = Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI, "annal_insert");
        resolver.insert(uri, values);
    }

    /**
     * 更新扫码记录
     *
     * @param context
     * @param _id     数据库表主键
     * @param sa      扫码记录
     */
    public static void updataScanAnnal(Context context, String _id,
                                       ScanAnnal sa) {
        // An empty _id aborts before any update is sent.
        if (context == null || sa == null || TextUtils.isEmpty(_id))
            return;
        ContentResolver resolver = context.getContentResolver();
        // The id is bound as a parameter rather than concatenated, so it is compared literally
        // against _id.
        String whereClause = "_id=?";
        String[] whereArgs = new String[]{_id};
        // All fifteen columns are rewritten, so a field left null in sa replaces the stored value.
        ContentValues values = new ContentValues();
        values.put("barname", sa.getBarname());
        values.put("bartype", sa.getBartype());
        values.put("createtime", sa.getCreatetime());
        values.put("barimg", sa.getBarimg());
        values.put("barmsg", sa.getBarmsg());
        values.put("state", sa.getState());
        values.put("fwMsg", sa.getFwMsg());
        values.put("wlMsg", sa.getWlMsg());
        values.put("beyondAreas", sa.getBeyondAreas());
        values.put("firmname", sa.getFirmname());
        values.put("itemname", sa.getItemname());
        values.put("brandname", sa.getBrandname());
        values.put("specification", sa.getSpecification());
        values.put("companyId", sa.getCompanyId());
        values.put("isbar", sa.getIsbar());
        Uri uri = Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI, "annal_update");
        // The provider notifies observers of the annal_update URI even when no row matched.
        resolver.update(uri, values, whereClause, whereArgs);
    }

    /**
     * 删除所有扫码记录
     *
     * @param context
     */
    private static void deleteScanAnnal(Context context) {
        // Only _id is read from the cursor; the projection just narrows the query.
        String[] ANNAL_PROJECTION = {"_id", "bartype",};
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI, "annal_all");
        Cursor cursor = resolver.query(uri, ANNAL_PROJECTION, null, null,
                "_id asc");
        if (cursor != null) {
            // Rows are deleted one by one in ascending id order. Each delete goes through the
            // provider and raises its own change notification.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String whereClause = "_id=?";
                String[] whereargs = new String[]{id + ""};
                uri = Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI,
                        "annal_delete");
                resolver.delete(uri, whereClause, whereargs);
            }
            cursor.close();
        }
    }

    /**
     * 删除扫码记录
     *
     * @param context
     * @param idlist  要删除记录的id列表，以";"分隔
     * @return 是否成功
     */
    public static boolean deleteScanAnnals(Context context, String idlist) {
        // Any exception, including one from a null context, is caught and reported as false.
        try {
            if (TextUtils.isEmpty(idlist)) {
                return false;
            }
            ContentResolver resolver = context.getContentResolver();
            // Example: "12;;15;" splits to "12", "" and "15", because split drops trailing empty
            // strings. The empty entry is skipped, so two deletes run.
            String[] ids = idlist.split(";");
            Uri uri;
            String whereClause;
            String[] whereArgs;
            for (int i = 0; i < ids.length; i++) {
                if (TextUtils.isEmpty(ids[i])) {
                    continue;
                }
                whereClause = "_id=?";
                whereArgs = new String[]{ids[i] + ""};
                uri = Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI,
                        "annal_delete");
                resolver.delete(uri, whereClause, whereArgs);
            }
            // True means only that no exception occurred; ids that matched no row still count as
            // success.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 根据id查询扫码记录
     *
     * @param context
     * @param _id
     * @return
     */
    public static ScanAnnal getScanAnnal(Context context, String _id) {
        // There is no null check here, so a null context throws, unlike in the add and update
        // methods.
        ContentResolver resolver = context.getContentResolver();
        ScanAnnal sa = null;
        String selection = "_id=?";
        // A null _id becomes the text "null" through concatenation rather than a null argument.
        String[] selectionArgs = new String[]{_id + ""};
        Uri uri = Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI, "annal_all");
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs,
                "_id asc");
        // Returns null when no row has that id; if rows are found, only the first is read.
        if (cursor != null && cursor.moveToFirst()) {
            sa = new ScanAnnal();
            sa.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            sa.setBarname(cursor.getString(cursor
                    .getColumnIndex("barname")));
            sa.setBartype(cursor.getString(cursor
                    .getColumnIndex("bartype")));
            sa.setCreatetime(cursor.getString(cursor
                    .getColumnIndex("createtime")));
            // barimg is the only column read as raw bytes; _id is read as an int and the rest as
            // strings.
            sa.setBarimg(cursor.getBlob(cursor
                    .getColumnIndex("barimg")));
            sa.setBarmsg(cursor.getString(cursor
                    .getColumnIndex("barmsg")));
            sa.setState(cursor.getString(cursor
                    .getColumnIndex("state")));
            sa.setFwMsg(cursor.getString(cursor
                    .getColumnIndex("fwMsg")));
            sa.setWlMsg(cursor.getString(cursor
                    .getColumnIndex("wlMsg")));
            sa.setBeyondAreas(cursor.getString(cursor
                    .getColumnIndex("beyondAreas")));
            sa.setFirmname(cursor.getString(cursor
                    .getColumnIndex("firmname")));
            sa.setItemname(cursor.getString(cursor
                    .getColumnIndex("itemname")));
            sa.setBrandname(cursor.getString(cursor
                    .getColumnIndex("brandname")));
            sa.setSpecification(cursor.getString(cursor
                    .getColumnIndex("specification")));
            sa.setCompanyId(cursor.getString(cursor
                    .getColumnIndex("companyId")));
            sa.setIsbar(cursor.getString(cursor
                    .getColumnIndex("isbar")));
        }
        if (cursor != null) {
            cursor.close();
        }
        return sa;
    }

    /**
     * 根据扫码类型搜索扫码记录
     *
     * @param context
     * @param type    扫码类型
     * @return
     */
    public static int getScanAnnalTypeCount(Context context, String type) {
        // Counts rows whose bartype contains type anywhere, e.g. "QR" matches both "QR" and
        // "QR_CODE". Any % or _ inside type acts as a LIKE wildcard.
        ContentResolver resolver = context.getContentResolver();
        String selection = "bartype like ? ";
        String[] selectionArgs = new String[]{"%" + type + "%"};
        Uri uri = Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI, "annal_all");
        // The sort order has no effect on the count, and 0 is returned when the provider gives no
        // cursor.
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs,
                "_id desc");
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    // ------------------------------------------消息记录-----------------------------------------------------

    /**
     * 添加消息记录
     *
     * @param context
     * @param md      消息记录
     */
    public static void addMsgData(Context context, MsgData md) {
        // A null context or message makes this a no-op.
        if (context == null || md == null)
            return;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // user_name is taken from the global username at insert time; the provider's msg_all query
        // filters on this column while a user is logged in.
        values.put("user_name", GVariables.getInstance().username);
        values.put("msg_id", md.getMessageId());
        values.put("msg_title", md.getTitle());
        values.put("msg_body", md.getBody());
        values.put("msg_cid", md.getCid());
        values.put("corp_name", md.getCorpName());
        values.put("corp_img_url", md.getCorpImgUrl());
        values.put("msg_state", md.getState());
        Config.log(1, "insertMsg values: " + values.toString());
        // As in addScanAnnal, an insert the provider rejects surfaces as an uncaught SQLException.
        Uri uri = Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI, "msg_insert");
        resolver.insert(uri, values);
    }

    /**
     * 更新消息记录的状态
     *
     * @param context
     * @param md
     */
    public static void updataMsgState(Context context, MsgData md) {
        // The message id is the only key for the update, so without it nothing is sent.
        if (context == null || md == null
                || TextUtils.isEmpty(md.getMessageId()))
            return;
        ContentResolver resolver = context.getContentResolver();
        // Matching is by msg_id alone, so every stored row with that id is updated regardless of
        // msg_cid or user_name.
        String whereClause = "msg_id=?";
        String[] whereArgs = new String[]{md.getMessageId()};
        // Only state and body change; title, company fields and owner keep their stored values.
        ContentValues values = new ContentValues();
        values.put("msg_state", md.getState());
        values.put("msg_body", md.getBody());
        Uri uri = Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI, "msg_update");
        resolver.update(uri, values, whereClause, whereArgs);
    }

    /**
     * 删除消息记录
     *
     * @param context
     * @param idlist  要删除记录的id列表，以";"分隔
     * @return 是否成功
     */
    public static boolean deleteMsgData(Context context, String idlist) {
        // Parsing and error handling are the same as in deleteScanAnnals, but the entries are
        // msg_id values rather than _id.
        try {
            if (TextUtils.isEmpty(idlist)) {
                return false;
            }
            ContentResolver resolver = context.getContentResolver();
            String[] ids = idlist.split(";");
            Uri uri;
            String whereClause;
            String[] whereArgs;
            for (int i = 0; i < ids.length; i++) {
                if (TextUtils.isEmpty(ids[i])) {
                    continue;
                }
                whereClause = "msg_id=?";
                whereArgs = new String[]{ids[i] + ""};
                uri = Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI, "msg_delete");
                resolver.delete(uri, whereClause, whereArgs);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 根据标识查询消息
     *
     * @param context
     * @param msg_id
     * @return
     */
    public static MsgData getMsgData(Context context, String msg_id, String opts) {
        // Always returns a non-null MsgData. On a miss it carries only msg_id, cid set to opts and
        // state 0, so a caller cannot detect a miss by checking for null.
        ContentResolver resolver = context.getContentResolver();
        MsgData md = new MsgData();
        md.setMessageId(msg_id);
        md.setCid(opts);
        md.setState(0);
        // Both msg_id and msg_cid must match. Through msg_all, the provider also limits results to
        // the current user's rows while a login is active.
        String selection = "msg_id=? AND msg_cid=? ";
        String[] selectionArgs = new String[]{msg_id, opts};
        Uri uri = Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI, "msg_all");
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs,
                "_id asc");
        // If several rows match, only the first in _id order is read.
        if (cursor != null && cursor.moveToFirst()) {
            md.setMessageId(cursor.getString(cursor
                    .getColumnIndex("msg_id")));
            md.setTitle(cursor.getString(cursor
                    .getColumnIndex("msg_title")));
            md.setBody(cursor.getString(cursor
                    .getColumnIndex("msg_body")));
            md.setCid(cursor.getString(cursor
                    .getColumnIndex("msg_cid")));
            md.setCorpName(cursor.getString(cursor
                    .getColumnIndex("corp_name")));
            md.setCorpImgUrl(cursor.getString(cursor
                    .getColumnIndex("corp_img_url")));
            md.setState(cursor.getInt(cursor
                    .getColumnIndex("msg_state")));
        }
        if (cursor != null) {
            cursor.close();
        }
        return md;
    }

    // -------------------------------------------------------------------------------------------------------------------

    public void addTakeImg(TakeImg at) {
        // The insert runs as a statement with bound arguments, and the database is closed right
        // after.
        SQLiteDatabase sdb = mDbOpenHelper.getWritableDatabase();
        sdb.execSQL(
                "insert into takeimg(cachefile, upcontent, code, imagefilename, searchsn ) values(?,?,?,?,?)",
                new Object[]{at.getCachefile(), at.getUpcontent(),
                        at.getCode(), at.getImagefilename(), at.getSearchsn()});
        sdb.close();
    }

    public void delTakeImg(String _id) {
        SQLiteDatabase sdb = mDbOpenHelper.getWritableDatabase();
        // Deleting an id that does not exist raises no error, and the number of removed rows is
        // not reported.
        sdb.execSQL("delete from takeimg where _id=?", new Object[]{_id});
        sdb.close();
    }

    /**
     * Returns the ids in ascending order, or an empty list when the table has no rows.
     */
    public ArrayList<Integer> getAllTakeImgid() {
        ArrayList<Integer> al = new ArrayList<Integer>();
        SQLiteDatabase sdb = mDbOpenHelper.getWritableDatabase();
        Cursor c = sdb.rawQuery("select * from takeimg order by _id asc", null);
        if (c != null) {
            while (c.moveToNext()) {
                int _id = c.getInt(c
                        .getColumnIndex(TakeImg.TakeColumns.TAKE_ID));
                al.add(_id);
            }
            c.close();
            sdb.close();
        } else {
            sdb.close();
        }
        return al;
    }

    /**
     * Returns null when no row has the given _Id.
     */
    public TakeImg getSingleTakeImg(String _Id) {
        TakeImg at = null;
        SQLiteDatabase sdb = mDbOpenHelper.getWritableDatabase();
        Cursor c = sdb.rawQuery("select * from takeimg where _id=?",
                new String[]{_Id});
        if (c != null && c.moveToFirst()) {
            at = new TakeImg();
            at.setId(c.getInt(c
                    .getColumnIndex(TakeImg.TakeColumns.TAKE_ID)));
            at.setCachefile(c.getString(c
                    .getColumnIndex(TakeImg.TakeColumns.TAKE_CACHEFILE)));
            at.setUpcontent(c
                    .getString(c
                            .getColumnIndex(TakeImg.TakeColumns.TAKE_UPCONTENT)));
            at.setCode(c.getString(c
                    .getColumnIndex(TakeImg.TakeColumns.TAKE_CODE)));
            at.setImagefilename(c.getString(c
                    .getColumnIndex(TakeImg.TakeColumns.TAKE_IMAGEFILENAME)));
            at.setSearchsn(c.getString(c
                    .getColumnIndex(TakeImg.TakeColumns.TAKE_SEARCHSN)));

        }
        // 游标资源不关闭会内存泄露
        if (c != null)
            c.close();
        // The database is closed on every path after the cursor; the returned TakeImg holds only
        // values already read out of it.
        sdb.close();
        return at;
    }
}
