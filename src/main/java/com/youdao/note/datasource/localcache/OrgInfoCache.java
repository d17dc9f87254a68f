/*
 * Resource cache whose data folder name is "org_info"; all path and size handling comes from
 * BaseResourceCache.
 */
package com.youdao.note.datasource.localcache;

import android.content.Context;

/**
 * Files of the folder "org_info".
 */
public class OrgInfoCache extends BaseResourceCache {
    public OrgInfoCache(Context context) {
        super(context);
    }

    @Override
    protected String getDataName() {
        return "org_info";
    }
}
