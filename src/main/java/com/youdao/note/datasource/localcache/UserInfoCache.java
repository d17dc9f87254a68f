/*
 * Resource cache whose data folder name is "user_info"; paths and sizes come from
 * BaseResourceCache.
 */
package com.youdao.note.datasource.localcache;

import android.content.Context;

/**
 * Files of the folder "user_info".
 */
public class UserInfoCache extends BaseResourceCache {
    public UserInfoCache(Context context) {
        super(context);
    }

    @Override
    protected String getDataName() {
        return "user_info";
    }
}
