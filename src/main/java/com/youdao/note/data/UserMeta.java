/*
 * Holds the signed-in user's account fields and moves them between three forms: a row of the user
 * table, ContentValues for writing that row, and the server's JSON answer. Most columns map one to
 * one; the root version alone travels inside a JSON props column. Fields keep their declared
 * defaults when a source leaves them out, so -1 marks an unknown root version, tag version, senior
 * deadline or share sync time. A meta read from JSON has no local sync time or senior state until
 * the setters fill them in.
 */
package com.youdao.note.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.note.datasource.database.DataSchema.USER_TABLE;
import com.youdao.note.utils.CursorHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's account data: space, default notebook, sync times, senior state. A row of
 * the user table; the server's user/get answer gives it as JSON (keys NAME_*).
 */
public class UserMeta extends BaseData {
    private static final long serialVersionUID = 1L;

    public static final String NAME_USER_NAME = "userName";
    public static final String NAME_USED_SPACE = "usedSpace";
    public static final String NAME_QUOTA_SPACE = "quotaSpace";
    public static final String NAME_DEFAULT_NOTEBOOK = "defaultNotebook";
    public static final String NAME_LAST_PUSH_TIME = "lastPushTime";
    public static final String NAME_ROOT_VERSION = "rootVersion";
    public static final String NAME_WEB_NOTIFY = "webNotify";
    public static final String NAME_DEVICE_NOTIFY = "deviceNotify";
    public static final String NAME_CELL_PHONE = "cellPhone";
    public static final String NAME_TAG_VERSION = "tagVersion";
    public static final String NAME_PASSWORD = "password";
    public static final String NAME_SHARE_DATA_SYNC_TIME = "shareDataSyncTime";

    /**
     * Empty, not null, until a source sets it.
     */
    private String mUserName = "";
    private long mUsedSpace;
    private long mQuotaSpace;
    private String mDefaultNoteBook;
    /**
     * Last push time; copied between row and JSON without being changed in this class.
     */
    private long mLastPushTime;
    /**
     * Time of the last local sync; only the row and setLastSynceTime give it a value, never the
     * server's answer.
     */
    private long mLastSynceTime;
    /**
     * -1 until read; fromCursor keeps -1 when the props column is empty, unparsable or lacks the
     * key.
     */
    private int mRootVersion = -1;
    private String mPassword;
    private int mTagVersion = -1;
    private boolean mIsSeniorAccount;
    /**
     * -1 until set from the row or by setSeniorAccountDeadLine.
     */
    private long mSeniorAccountDeadLine = -1;
    private boolean mWebNotify;
    private boolean mDeviceNotify;
    private String mCellPhone = "";
    /**
     * -1 when no share data sync time is known; the JSON reader also uses -1 when the key is
     * missing.
     */
    private long mShareDataSyncTime = -1;

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public long getUsedSpace() {
        return mUsedSpace;
    }

    public long getQuotaSpace() {
        return mQuotaSpace;
    }

    public void setQuotaSpace(long quotaSpace) {
        mQuotaSpace = quotaSpace;
    }

    public String getDefaultNoteBook() {
        return mDefaultNoteBook;
    }

    public long getLastSynceTime() {
        return mLastSynceTime;
    }

    public void setLastSynceTime(long lastSynceTime) {
        mLastSynceTime = lastSynceTime;
    }

    public int getRootVersion() {
        return mRootVersion;
    }

    public void setRootVersion(int rootVersion) {
        mRootVersion = rootVersion;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public int getTagVersion() {
        return mTagVersion;
    }

    public void setTagVersion(int tagVersion) {
        mTagVersion = tagVersion;
    }

    public boolean isSeniorAccount() {
        return mIsSeniorAccount;
    }

    public void setIsSeniorAccount(boolean isSeniorAccount) {
        mIsSeniorAccount = isSeniorAccount;
    }

    public long getSeniorAccountDeadLine() {
        return mSeniorAccountDeadLine;
    }

    public void setSeniorAccountDeadLine(long seniorAccountDeadLine) {
        mSeniorAccountDeadLine = seniorAccountDeadLine;
    }

    public boolean isWebNotify() {
        return mWebNotify;
    }

    public boolean isDeviceNotify() {
        return mDeviceNotify;
    }

    public void setWebNotify(boolean webNotify) {
        mWebNotify = webNotify;
    }

    public void setDeviceNotify(boolean deviceNotify) {
        mDeviceNotify = deviceNotify;
    }

    public String getCellPhone() {
        return mCellPhone;
    }

    public void setCellPhone(String cellPhone) {
        mCellPhone = cellPhone;
    }

    public long getShareDataSyncTime() {
        return mShareDataSyncTime;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(USER_TABLE.USER_NAME, mUserName);
        values.put(USER_TABLE.USED_SPACE, mUsedSpace);
        values.put(USER_TABLE.QUOTA_SPACE, mQuotaSpace);
        values.put(USER_TABLE.DEFAULT_NOTEBOOK, mDefaultNoteBook);
        values.put(USER_TABLE.LAST_PUSH_TIME, mLastPushTime);
        values.put(USER_TABLE.LAST_SYNC_TIME, mLastSynceTime);
        // Only the root version is written to props, and fromCursor reads it back from there.
        JSONObject props = new JSONObject();
        try {
            props.put(NAME_ROOT_VERSION, mRootVersion);
        } catch (JSONException e) {
            // the key is never null
        }
        values.put(USER_TABLE.PROPS, props.toString());
        values.put(USER_TABLE.PASSWORD, mPassword);
        values.put(USER_TABLE.TAG_VERSION, mTagVersion);
        // Booleans are put as Boolean values and read back in fromCursor with
        // CursorHelper.getBoolean.
        values.put(USER_TABLE.IS_SENIOR, mIsSeniorAccount);
        values.put(USER_TABLE.SENIOR_DEADLINE, mSeniorAccountDeadLine);
        values.put(USER_TABLE.WEB_NOTIFY, mWebNotify);
        values.put(USER_TABLE.DEVICE_NOTIFY, mDeviceNotify);
        // A null phone is stored as an empty string; fromCursor returns whatever the column holds.
        values.put(USER_TABLE.CELL_PHONE, mCellPhone == null ? "" : mCellPhone);
        values.put(USER_TABLE.NAME_SHAREDATA_SYNC_TIME, mShareDataSyncTime);
        return values;
    }

    /**
     * Reads the row the cursor is on; it neither moves nor closes the cursor.
     */
    public static UserMeta fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        UserMeta meta = new UserMeta();
        meta.mUserName = helper.getString(USER_TABLE.USER_NAME);
        meta.mUsedSpace = helper.getLong(USER_TABLE.USED_SPACE);
        meta.mQuotaSpace = helper.getLong(USER_TABLE.QUOTA_SPACE);
        meta.mDefaultNoteBook = helper.getString(USER_TABLE.DEFAULT_NOTEBOOK);
        meta.mLastPushTime = helper.getLong(USER_TABLE.LAST_PUSH_TIME);
        meta.mLastSynceTime = helper.getLong(USER_TABLE.LAST_SYNC_TIME);
        String props = helper.getString(USER_TABLE.PROPS);
        // An empty props column leaves the field at its default of -1, and malformed props also
        // give -1.
        if (!TextUtils.isEmpty(props)) {
            try {
                // Example: props {"rootVersion":7} gives 7, props {} gives -1.
                meta.mRootVersion = new JSONObject(props).optInt(NAME_ROOT_VERSION, -1);
            } catch (JSONException e) {
                meta.mRootVersion = -1;
            }
        }
        meta.mPassword = helper.getString(USER_TABLE.PASSWORD);
        meta.mTagVersion = helper.getInt(USER_TABLE.TAG_VERSION);
        meta.mIsSeniorAccount = helper.getBoolean(USER_TABLE.IS_SENIOR);
        meta.mSeniorAccountDeadLine = helper.getLong(USER_TABLE.SENIOR_DEADLINE);
        meta.mWebNotify = helper.getBoolean(USER_TABLE.WEB_NOTIFY);
        meta.mDeviceNotify = helper.getBoolean(USER_TABLE.DEVICE_NOTIFY);
        meta.mCellPhone = helper.getString(USER_TABLE.CELL_PHONE);
        meta.mShareDataSyncTime = helper.getLong(USER_TABLE.NAME_SHAREDATA_SYNC_TIME);
        return meta;
    }

    /**
     * Reads the server's user/get answer (keys NAME_*). The local sync time and the senior state are
     * not part of it.
     */
    public static UserMeta fromJsonString(String json) throws JSONException {
        // Throws JSONException only when the text is not a JSON object; each missing key takes the
        // default written beside it.
        JSONObject object = new JSONObject(json);
        UserMeta meta = new UserMeta();
        meta.mUserName = object.optString(NAME_USER_NAME, "");
        meta.mUsedSpace = object.optLong(NAME_USED_SPACE, 0);
        meta.mQuotaSpace = object.optLong(NAME_QUOTA_SPACE, 0);
        // A missing default notebook or password stays null, while a missing name or phone becomes
        // an empty string.
        meta.mDefaultNoteBook = object.optString(NAME_DEFAULT_NOTEBOOK, null);
        meta.mLastPushTime = object.optLong(NAME_LAST_PUSH_TIME, 0);
        meta.mRootVersion = object.optInt(NAME_ROOT_VERSION, -1);
        meta.mWebNotify = object.optBoolean(NAME_WEB_NOTIFY, false);
        meta.mDeviceNotify = object.optBoolean(NAME_DEVICE_NOTIFY, false);
        meta.mCellPhone = object.optString(NAME_CELL_PHONE, "");
        // -1 for a missing tag version matches the field default, so an unknown version reads the
        // same whichever source it came from.
        meta.mTagVersion = object.optInt(NAME_TAG_VERSION, -1);
        meta.mPassword = object.optString(NAME_PASSWORD, null);
        meta.mShareDataSyncTime = object.optLong(NAME_SHARE_DATA_SYNC_TIME, -1);
        return meta;
    }
}
