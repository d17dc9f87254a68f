/*
 * Cursor loader that, off the main thread, asks getYDocNonDirtyEntriesByParentId for the entries
 * under mParentId that are not dirty, passing mLimits through unchanged. YNoteCursorLoader handles
 * delivery and closing of the cursor.
 */
package com.youdao.note.loader;

import android.content.Context;
import android.database.Cursor;

import com.youdao.note.YNoteApplication;

/**
 * 列出目录中的子目录和已同步（不是待上传）的文件，供导入群组时选择。
 */
public class YDocListNonDirtryFileInDirLoader extends YNoteCursorLoader {

    private final String mParentId;
    private final int mLimits;

    public YDocListNonDirtryFileInDirLoader(Context context, String parentId, int limits) {
        super(context);
        mParentId = parentId;
        mLimits = limits;
    }

    @Override
    public Cursor doQuery() {
        return YNoteApplication.getInstance().getDataSource().getYDocNonDirtyEntriesByParentId(mParentId, mLimits);
    }

    @Override
    public String getLoaderTag() {
        return "YDocListNonDirtryFileInDirLoader";
    }
}
