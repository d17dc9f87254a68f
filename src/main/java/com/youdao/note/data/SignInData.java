package com.youdao.note.data;

import android.content.ContentValues;

import com.youdao.note.datasource.database.DataSchema.SIGN_IN_TABLE;

/**
 * The result of the daily sign-in: space granted, when, and the total granted so far.
 */
public class SignInData extends BaseData {
    private static final long serialVersionUID = 1L;

    private long mSpace;
    private long mTime;
    private long mTotal;

    public void setSpace(long space) {
        mSpace = space;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setTotal(long total) {
        mTotal = total;
    }

    /**
     * One row per user.
     */
    public ContentValues toContentValues(String userId) {
        ContentValues values = new ContentValues();
        values.put(SIGN_IN_TABLE.PRIMARY_KEY, userId);
        values.put(SIGN_IN_TABLE.SPACE, mSpace);
        values.put(SIGN_IN_TABLE.TIME, mTime);
        values.put(SIGN_IN_TABLE.TOTAL, mTotal);
        return values;
    }
}
