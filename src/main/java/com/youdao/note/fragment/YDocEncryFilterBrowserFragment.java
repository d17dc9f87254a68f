package com.youdao.note.fragment;

import android.content.Loader;
import android.database.Cursor;

import com.youdao.note.loader.YDocEncryFilterListEntryInDirLoader;
import com.youdao.note.ui.config.YDocGlobalListConfig;

/**
 * Lists the favourite entries ("dummy_favorite_id") or the notes of a tag ("dummy_tag_<id>"),
 * leaving out encrypted ones; their folders open in place.
 */
public class YDocEncryFilterBrowserFragment extends YDocBrowserFragment {

    @Override
    protected Loader<Cursor> getYDocListLoader(LoadRecord recordInfo, int count) {
        String folderId = recordInfo.folderId;
        if ("dummy_favorite_id".equals(folderId) || folderId.startsWith("dummy_tag_")) {
            return new YDocEncryFilterListEntryInDirLoader(getActivity(), folderId, count, true,
                    YDocGlobalListConfig.getInstance().getBrowserSortMode());
        }
        return super.getYDocListLoader(recordInfo, count);
    }
}
