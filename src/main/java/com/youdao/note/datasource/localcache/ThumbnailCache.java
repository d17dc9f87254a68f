/*
 * Resource cache whose data folder name is "thumbnail"; paths and sizes come from
 * BaseResourceCache.
 */
package com.youdao.note.datasource.localcache;

import android.content.Context;

/**
 * Files of the folder "thumbnail".
 */
public class ThumbnailCache extends BaseResourceCache {
    public ThumbnailCache(Context context) {
        super(context);
    }

    @Override
    protected String getDataName() {
        return "thumbnail";
    }
}
