/*
 * Cursor loader for a virtual folder's entries. The favorites id or a "dummy_tag_" id selects a
 * DataSource query by sort mode, and the cursor is optionally replaced by an encrypt-filtering
 * cursor. The result is wrapped in an ExtraCursor whose bundle tells, under "cursor_has_encrypt",
 * whether the filter hid any rows.
 */
package com.youdao.note.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.ExtraCursor;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.ui.config.YDocGlobalListConfig;

public class YDocEncryFilterListEntryInDirLoader extends YNoteCursorLoader {

    private final String mParentId;
    private final int mLimits;
    private final YDocGlobalListConfig.SortMode mSortMode;
    private final boolean mFilter;

    public YDocEncryFilterListEntryInDirLoader(Context context, String parentId,
                                               int limits, boolean filter,
                                               YDocGlobalListConfig.SortMode mode) {
        super(context);
        mParentId = parentId;
        mLimits = limits;
        mSortMode = mode;
        mFilter = filter;
    }

    @Override
    public Cursor doQuery() {
        Cursor cursor = null;
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();

        // Only the favorites queries take mLimits; the tag queries return all matches.
        if ("dummy_favorite_id".equals(mParentId)) {
            switch (mSortMode) {
                case SORT_BY_TIME:
                    cursor = dataSource.getYdocFavoriteEntries(mLimits);
                    break;
                case SORT_BY_TITLE:
                    cursor = dataSource.getYdocFavoriteEntriesSortByTitle(mLimits);
                    break;
                case SORT_BY_CREATE_TIME:
                    cursor = dataSource.getYDocFavoriteEntriesSortByCreateTime(mLimits);
                    break;
            }
        } else if (mParentId.startsWith("dummy_tag_")) {
            // The tag id is whatever follows the prefix, so "dummy_tag_abc" queries tag "abc". Any
            // other parent id leaves cursor null.
            String tagId = mParentId.substring("dummy_tag_".length());
            switch (mSortMode) {
                case SORT_BY_TIME:
                    cursor = dataSource.getYdocEntriesByTagId(tagId);
                    break;
                case SORT_BY_TITLE:
                    cursor = dataSource.getYdocEntriesByTagIdSortByTitle(tagId);
                    break;
                case SORT_BY_CREATE_TIME:
                    cursor = dataSource.getYdocEntriesByTagIdSortByCreateTime(tagId);
                    break;
            }
        }

        Boolean hasEncryt = false;
        if (mFilter) {
            Cursor encrytCursor = new YDocEntryHeadlineListLoader.EncryptFilterCursor(dataSource, cursor);
            // The filtered cursor is adopted only when it is shorter. For example, 10 rows
            // filtered to 8 sets the flag and returns 8 rows, while 10 to 10 keeps the original
            // cursor with the flag false.
            if (encrytCursor.getCount() < cursor.getCount()) {
                hasEncryt = true;
                cursor = encrytCursor;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("cursor_has_encrypt", hasEncryt);


        ExtraCursor extraCursor = ExtraCursor.newInstance(cursor, bundle);
        return extraCursor;
    }

    @Override
    public String getLoaderTag() {
        return "YDocEncryFilterListEntryInDirLoader";
    }
}
