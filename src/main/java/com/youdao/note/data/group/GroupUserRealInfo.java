/*
 * Holds a user's real name, phone and email and carries them between the server JSON and
 * group_user_real_info rows; toContentValues and fromCursor use the same five columns, so every
 * field written is read back from its column.
 */
package com.youdao.note.data.group;

import android.content.ContentValues;
import android.database.Cursor;

import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.database.DataSchema.GROUP_USER_REAL_INFO;
import com.youdao.note.utils.CursorHelper;

import org.json.JSONObject;

/**
 * The real name, phone and email that a user gives inside an organization: a row of
 * group_user_real_info.
 */
public class GroupUserRealInfo extends BaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Set by the caller in fromJsonObject, since the JSON read there has no user id.
     */
    private String mUserId;
    private String mName;
    private String mPhone;
    private String mEmail;
    /**
     * 0 when the JSON has no modifyTime.
     */
    private long mModifyTime;

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    /**
     * Every field is written as is; null strings go into the row as null.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(GROUP_USER_REAL_INFO.USERID, mUserId);
        values.put(GROUP_USER_REAL_INFO.NAME, mName);
        values.put(GROUP_USER_REAL_INFO.PHONE, mPhone);
        values.put(GROUP_USER_REAL_INFO.EMAIL, mEmail);
        values.put(GROUP_USER_REAL_INFO.MODIFY_TIME, mModifyTime);
        return values;
    }

    public static GroupUserRealInfo fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        GroupUserRealInfo info = new GroupUserRealInfo();
        info.mUserId = helper.getString(GROUP_USER_REAL_INFO.USERID);
        info.mName = helper.getString(GROUP_USER_REAL_INFO.NAME);
        info.mPhone = helper.getString(GROUP_USER_REAL_INFO.PHONE);
        info.mEmail = helper.getString(GROUP_USER_REAL_INFO.EMAIL);
        info.mModifyTime = helper.getLong(GROUP_USER_REAL_INFO.MODIFY_TIME);
        return info;
    }

    /**
     * Reads {name, phone, email, modifyTime} of the server's answer.
     */
    public static GroupUserRealInfo fromJsonObject(String userId, JSONObject json) {
        // An empty object, as GroupUserMeta passes when realInfo is missing, yields null name,
        // phone and email and a modify time of 0.
        GroupUserRealInfo info = new GroupUserRealInfo();
        info.mUserId = userId;
        info.mName = json.optString("name", null);
        info.mPhone = json.optString("phone", null);
        info.mEmail = json.optString("email", null);
        info.mModifyTime = json.optLong("modifyTime", 0);
        return info;
    }
}
