/*
 * Three comparators for file list entries: by name, by creation time and by modification time,
 * with the two time orders putting the newest first. Each one first puts directories ahead of
 * files, and only then applies its own key through the shared private helpers.
 */
package com.youdao.note.utils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import com.youdao.note.data.YDocEntryMeta;

/**
 * 文件列表的排序：文件夹总在前面
 */
public class YNoteListComparators {

    /**
     * Returns 0 when both entries are directories or both are files, so the caller's own key
     * decides the order.
     */
    private static int compareDirFirst(YDocEntryMeta a, YDocEntryMeta b) {
        if (a.isDirectory() == b.isDirectory()) {
            return 0;
        }
        return a.isDirectory() ? -1 : 1;
    }

    private static int compareLong(long a, long b) {
        // Gives the same result as Long.compare; callers pass b before a to sort in descending
        // order.
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /**
     * 按名称
     */
    public static class TitleEntryComparator implements Comparator<YDocEntryMeta> {
        /**
         * A Collator for the CHINA locale orders names by locale rules rather than by char codes;
         * a null name sorts as the empty string.
         */
        private final Collator mCollator = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(YDocEntryMeta a, YDocEntryMeta b) {
            int r = compareDirFirst(a, b);
            if (r != 0) {
                return r;
            }
            String na = a.getName() == null ? "" : a.getName();
            String nb = b.getName() == null ? "" : b.getName();
            return mCollator.compare(na, nb);
        }
    }

    /**
     * 按创建时间，新的在前
     */
    public static class CreateTimeEntryComparator implements Comparator<YDocEntryMeta> {
        @Override
        public int compare(YDocEntryMeta a, YDocEntryMeta b) {
            int r = compareDirFirst(a, b);
            if (r != 0) {
                return r;
            }
            // b comes first here, so a larger creation time sorts earlier.
            return compareLong(b.getCreateTime(), a.getCreateTime());
        }
    }

    /**
     * 按修改时间，新的在前
     */
    public static class CommonEntryComparator implements Comparator<YDocEntryMeta> {
        @Override
        public int compare(YDocEntryMeta a, YDocEntryMeta b) {
            int r = compareDirFirst(a, b);
            if (r != 0) {
                return r;
            }
            return compareLong(b.getModifyTime(), a.getModifyTime());
        }
    }
}
