/*
 * Wraps a cursor so a query can hand back a Bundle of extra values with its rows, while every
 * other call passes through to the wrapped cursor.
 */
package com.youdao.note.data;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;

/**
 * A cursor that carries extra values for its reader.
 */
public class ExtraCursor extends CursorWrapper {
    private final Bundle mExtras;

    private ExtraCursor(Cursor cursor, Bundle extras) {
        super(cursor);
        mExtras = extras;
    }

    public static ExtraCursor newInstance(Cursor cursor, Bundle extras) {
        return new ExtraCursor(cursor, extras);
    }

    @Override
    public Bundle getExtras() {
        return mExtras;
    }
}
