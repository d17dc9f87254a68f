/*
 * Resource cache whose data folder name is "temp"; paths and sizes come from BaseResourceCache.
 */
package com.youdao.note.datasource.localcache;

import android.content.Context;

/**
 * Files of the folder "temp".
 */
public class TempFileCache extends BaseResourceCache {
    public TempFileCache(Context context) {
        super(context);
    }

    @Override
    protected String getDataName() {
        return "temp";
    }
}
