/*
 * Converts one authorization between its fields and a row of the auth table. toContentValues fills
 * every column for a write, and fromCursor reads them back through CursorHelper. The token and
 * open id start as empty strings, while the other fields start null.
 */
package com.youdao.note.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.youdao.note.datasource.database.DataSchema.AUTH_TABLE;
import com.youdao.note.utils.CursorHelper;

/**
 * A third-party authorization (Weibo, Tencent Weibo ...): a row of the auth table, one per type.
 */
public class AuthMeta extends BaseData {
    private static final long serialVersionUID = 1L;

    public static final String TYPE_SINA = "sina";
    public static final String TYPE_WQQ = "wqq";

    private String mType;
    private String mAccessToken = "";
    private String mOpenId = "";
    private String mUserName;
    private String mUserId;
    private String mExpiresIn;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setExpiresIn(String expiresIn) {
        mExpiresIn = expiresIn;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(AUTH_TABLE.TYPE, mType);
        // A null token or open id is written as an empty string, so these two columns never get
        // null from here. Name, user id and expiry are written as they are, null included.
        values.put(AUTH_TABLE.ACCESS_TOKEN, mAccessToken == null ? "" : mAccessToken);
        values.put(AUTH_TABLE.OPEN_ID, mOpenId == null ? "" : mOpenId);
        values.put(AUTH_TABLE.USER_NAME, mUserName);
        values.put(AUTH_TABLE.USER_ID, mUserId);
        values.put(AUTH_TABLE.EXPIRES_IN, mExpiresIn);
        return values;
    }

    public static AuthMeta fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        AuthMeta meta = new AuthMeta();
        // Fields are set directly, not through setters. Whatever CursorHelper.getString returns
        // replaces the empty-string defaults, with no null check here.
        meta.mType = helper.getString(AUTH_TABLE.TYPE);
        meta.mAccessToken = helper.getString(AUTH_TABLE.ACCESS_TOKEN);
        meta.mOpenId = helper.getString(AUTH_TABLE.OPEN_ID);
        meta.mUserName = helper.getString(AUTH_TABLE.USER_NAME);
        meta.mUserId = helper.getString(AUTH_TABLE.USER_ID);
        meta.mExpiresIn = helper.getString(AUTH_TABLE.EXPIRES_IN);
        return meta;
    }
}
