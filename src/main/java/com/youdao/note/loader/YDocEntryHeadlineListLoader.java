/*
 * Holds a cursor wrapper that hides encrypted document entries. EncryptFilterCursor scans the
 * wrapped cursor once when it is built and keeps the row indexes of entries where neither the
 * entry nor any ancestor is encrypted. It then translates every move on its own positions to the
 * matching wrapped row.
 */
package com.youdao.note.loader;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.datasource.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档列表加载用到的 Cursor。
 */
public class YDocEntryHeadlineListLoader {

    /**
     * 去掉加密条目（自身加密或在加密目录中）的 Cursor，其余行按原顺序保留。
     */
    public static class EncryptFilterCursor extends CursorWrapper {

        /**
         * Caps how many parent levels isEncrypted walks, so a cycle in parent ids cannot loop
         * forever.
         */
        private static final int MAX_DEPTH = 64;

        /**
         * Row indexes of the wrapped cursor that stay visible, in original order. Filtered
         * position i maps to mRows.get(i).
         */
        private final List<Integer> mRows = new ArrayList<Integer>();
        private int mPos = -1;

        public EncryptFilterCursor(DataSource dataSource, Cursor cursor) {
            super(cursor);
            if (cursor != null) {
                int original = cursor.getPosition();
                // The scan ends when moveToPosition fails past the last row. Each row is decoded
                // with YDocEntryMeta.fromCursor, and the wrapped cursor is afterwards put back
                // where it was.
                for (int i = 0; cursor.moveToPosition(i); i++) {
                    if (!isEncrypted(dataSource, YDocEntryMeta.fromCursor(cursor))) {
                        mRows.add(i);
                    }
                }
                cursor.moveToPosition(original);
            }
        }

        /**
         * Checks the entry itself, then each parent through getYDocEntryById. A null parent id or
         * an unknown parent ends the walk as not encrypted.
         */
        private static boolean isEncrypted(DataSource dataSource, YDocEntryMeta meta) {
            int depth = 0;
            while (meta != null && depth++ < MAX_DEPTH) {
                if (meta.isEncrypted()) {
                    return true;
                }
                String parentId = meta.getParentId();
                meta = parentId == null ? null : dataSource.getYDocEntryById(parentId);
            }
            return false;
        }

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public int getPosition() {
            return mPos;
        }

        @Override
        public boolean moveToPosition(int position) {
            // Example: wrapped rows 0 to 3 with row 1 encrypted give mRows [0, 2, 3], so
            // moveToPosition(1) moves the wrapped cursor to row 2. Out-of-range positions set mPos
            // to -1 or to the count and return false, as Android cursors do.
            int count = mRows.size();
            if (position >= count) {
                mPos = count;
                return false;
            }
            if (position < 0) {
                mPos = -1;
                return false;
            }
            mPos = position;
            return super.moveToPosition(mRows.get(position));
        }

        @Override
        public boolean move(int offset) {
            return moveToPosition(mPos + offset);
        }

        @Override
        public boolean moveToFirst() {
            return moveToPosition(0);
        }

        @Override
        public boolean moveToLast() {
            return moveToPosition(mRows.size() - 1);
        }

        @Override
        public boolean moveToNext() {
            return moveToPosition(mPos + 1);
        }

        @Override
        public boolean moveToPrevious() {
            return moveToPosition(mPos - 1);
        }

        @Override
        public boolean isFirst() {
            return mPos == 0 && !mRows.isEmpty();
        }

        @Override
        public boolean isLast() {
            return !mRows.isEmpty() && mPos == mRows.size() - 1;
        }

        @Override
        public boolean isBeforeFirst() {
            return mRows.isEmpty() || mPos == -1;
        }

        @Override
        public boolean isAfterLast() {
            return mRows.isEmpty() || mPos == mRows.size();
        }
    }
}
