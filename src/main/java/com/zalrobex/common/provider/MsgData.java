/*
 * Holds one message from the messagelist table, with its index, message id, title, body, cid,
 * company name, company image URL and read state. The title, body and company name setters pass
 * input through StrUtils.tripNull and then StrUtils.decodeUrl, so their getters return the
 * processed text. The other setters store what they are given. Every string field starts as "" and
 * the state starts at 0, so an unfilled object reads as an empty unread message.
 */
package com.zalrobex.common.provider;

import android.provider.BaseColumns;

import com.zalrobex.common.utils.StrUtils;

/**
 * 消息表的Model定义
 *
 */
public class MsgData {
    public static final String MSG_TABLE_NAME = "messagelist";

    /**
     * Values for the msg_state INTEGER column and for mState.
     */
    public static final int MSG_UNREAD = 0;
    public static final int MSG_READED = 1;

// ===========================================================
// Fields
// ===========================================================

    private int mIndex = 0;
    private String mMessageId = "";
    private String mTitle = "";
    private String mBody = "";
    private String mCid = "";
    private String mCorpName = "";
    private String mCorpImgUrl = "";
    /**
     * Starts at 0, which equals MSG_UNREAD.
     */
    private int mState = 0;

// ===========================================================
// Getter & Setter
// ===========================================================

    public void setIndex(int id) {
        this.mIndex = id;
    }

    public int getIndex() {
        return this.mIndex;
    }

    public void setCid(String cid) {
        this.mCid = cid;
    }

    public String getCid() {
        return this.mCid;
    }

    public void setMessageId(String messageId) {
        this.mMessageId = messageId;
    }

    public String getMessageId() {
        return this.mMessageId;
    }

    public void setTitle(String title) {
        // tripNull runs before decodeUrl, and the processed result is what gets stored; the raw
        // argument is not kept.
        this.mTitle = StrUtils.decodeUrl(StrUtils.tripNull(title));
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setBody(String body) {
        this.mBody = StrUtils.decodeUrl(StrUtils.tripNull(body));
    }

    public String getBody() {
        return this.mBody;
    }

    public void setCorpName(String corpName) {
        this.mCorpName = StrUtils.decodeUrl(StrUtils.tripNull(corpName));
    }

    public String getCorpName() {
        return this.mCorpName;
    }

    public void setCorpImgUrl(String corpImgUrl) {
        // Stored as given, unlike the company name, which is URL-decoded.
        this.mCorpImgUrl = corpImgUrl;
    }

    public String getCorpImgUrl() {
        return this.mCorpImgUrl;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public int getState() {
        return this.mState;
    }

// ===========================================================
// Inner and Anonymous Classes
// ===========================================================

    public static final class MsgColumns implements BaseColumns {
        /**
         * Same value as BaseColumns._ID.
         */
        public static final String MSG_ID = "_id";
        public static final String MSG_MID = "msg_id";
        /**
         * This column has no matching field in this model.
         */
        public static final String USER_NAME = "user_name";
        public static final String MSG_TITLE = "msg_title";
        public static final String MSG_BODY = "msg_body";
        public static final String MSG_CID = "msg_cid";
        public static final String CORP_NAME = "corp_name";
        public static final String CORP_IMG_URL = "corp_img_url";
        public static final String MSG_STATE = "msg_state";
    }
}
