/*
 * Builds OrgGroupListData from the application's data source in the background.
 * OneTimeAsyncTaskLoader keeps the result, so later starts reuse it without reading again.
 */
package com.youdao.note.loader.group;

import android.content.Context;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.OrgGroupListData;
import com.youdao.note.loader.OneTimeAsyncTaskLoader;

/**
 * 在后台从本地数据库读出群组列表（按组织分组）。
 */
public class OrgGroupListDataLoader extends OneTimeAsyncTaskLoader<OrgGroupListData> {

    public OrgGroupListDataLoader(Context context) {
        super(context);
    }

    @Override
    public OrgGroupListData loadInBackground() {
        return new OrgGroupListData(YNoteApplication.getInstance().getDataSource());
    }
}
