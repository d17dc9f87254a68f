/*
 * Wraps one Android cursor so callers loop with moveToNext and read each field of the current row
 * by column name, never handling column indexes; every getter resolves the name first and returns
 * a default instead of failing on an unknown column.
 */
package com.youdao.note.utils;

import android.database.Cursor;

/**
 * Reads the columns of a cursor by name. A column that the cursor lacks, or a null value, reads
 * as null, 0 or false.
 */
public class CursorHelper {
    private Cursor mCursor;

    public CursorHelper(Cursor cursor) {
        mCursor = cursor;
    }

    /**
     * A null cursor reads as empty, so a loop over it ends at once instead of throwing.
     */
    public boolean moveToNext() {
        return mCursor != null && mCursor.moveToNext();
    }

    /**
     * getColumnIndex gives -1 for an unknown column, which is why every getter checks for a
     * negative index before reading.
     */
    private int index(String column) {
        return mCursor.getColumnIndex(column);
    }

    public String getString(String column) {
        int i = index(column);
        return i < 0 || mCursor.isNull(i) ? null : mCursor.getString(i);
    }

    public int getInt(String column) {
        int i = index(column);
        return i < 0 ? 0 : mCursor.getInt(i);
    }

    public long getLong(String column) {
        int i = index(column);
        return i < 0 ? 0 : mCursor.getLong(i);
    }

    public double getDouble(String column) {
        int i = index(column);
        return i < 0 ? 0 : mCursor.getDouble(i);
    }

    /**
     * The value is read as text, so only "1" or "true" in any letter case gives true; "0", "yes"
     * or an empty string give false.
     */
    public boolean getBoolean(String column) {
        int i = index(column);
        if (i < 0 || mCursor.isNull(i)) {
            return false;
        }
        String value = mCursor.getString(i);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
