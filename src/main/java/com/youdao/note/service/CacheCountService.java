/*
 * Background service that measures the cleanable cache size with CacheCleaner and saves it to the
 * configs under CACHE_SIZE.
 */
package com.youdao.note.service;

import android.content.Context;
import android.content.Intent;

import com.youdao.note.datasource.Configs;
import com.youdao.note.utils.CacheCleaner;
import com.youdao.note.utils.L;

/**
 * 在后台统计可以清理的缓存大小，存入配置 cache_size
 */
public class CacheCountService extends YNoteIntentService {

    public static void startDirectly(Context context) {
        context.startService(new Intent(context, CacheCountService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any failure is only logged, and the stored size keeps its previous value.
        try {
            long size = CacheCleaner.getCacheSize();
            L.d(this, "cache size " + size);
            Configs.getInstance().set(Configs.CACHE_SIZE, size);
        } catch (Exception e) {
            L.e(this, "count cache failed", e);
        }
    }
}
