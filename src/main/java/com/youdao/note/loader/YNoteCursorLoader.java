/*
 * Cursor loader base in which subclasses supply doQuery, run off the main thread. This class
 * caches the last cursor, redelivers it on start, and closes cursors that are replaced, canceled
 * or left over after a reset.
 */
package com.youdao.note.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import com.youdao.note.utils.L;

/**
 * 在后台执行 doQuery 的 Cursor Loader，交出新 Cursor 后关闭旧的。
 */
public abstract class YNoteCursorLoader extends AsyncTaskLoader<Cursor> {

    private Cursor mCursor;

    public YNoteCursorLoader(Context context) {
        super(context);
    }

    public abstract Cursor doQuery();

    public abstract String getLoaderTag();

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = doQuery();
        if (cursor != null) {
            // 在后台线程填充 Cursor 的数据窗口
            int count = cursor.getCount();
            L.d(this, getLoaderTag() + " loaded " + count);
        }
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        // After a reset the loader has no consumer, so a late cursor is closed at once.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The old cursor is closed only after the new one has been delivered, so the receiver has
        // already switched away from it.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        // Reloads when the content changed since the last load or when nothing is cached yet.
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
