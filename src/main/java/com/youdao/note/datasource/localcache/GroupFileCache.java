/*
 * Keeps files in a "group_file" folder under the app's files dir, made when constructed.
 */
package com.youdao.note.datasource.localcache;

import android.content.Context;

/**
 * Files of the folder "group_file".
 */
public class GroupFileCache extends BaseResourceCache {
    public GroupFileCache(Context context) {
        super(context);
    }

    @Override
    protected String getDataName() {
        // The base constructor reads this, so it must not depend on subclass fields.
        return "group_file";
    }
}
