/*
 * Measures and deletes local files that can be fetched again. These are the temp file, group file
 * and group chat message caches, the app's cache storage, and resource files that are downloaded
 * and not dirty. getCacheSize and cleanCacheForSpace walk the same sources in the same order, so
 * the reported size matches what cleaning would remove at that moment. Cleaning also marks each
 * removed resource as not downloaded and saves that in the data source.
 */
package com.youdao.note.utils;

import java.io.File;

import android.content.Context;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.datasource.localcache.BaseResourceCache;
import com.youdao.note.utils.io.FileUtils;

/**
 * 清理可以重新下载的本地缓存：临时文件、群组文件与消息的缓存（群组笔记不在内），
 * 以及已经上传到服务器的资源文件（清理后标记为未下载）。
 */
public class CacheCleaner {

    /** The group notes' cache stays: it holds edits not uploaded yet too. */
    private static BaseResourceCache[] clearableCaches(DataSource dataSource) {
        // Both public methods use this list, so a cache added here is both measured and cleaned.
        return new BaseResourceCache[] {dataSource.getTempFileCache(), dataSource.getGroupFileCache(),
                dataSource.getGroupChatMsgCache()};
    }

    /**
     * Sums file lengths recursively; for example, a folder with files of 10 and 20 bytes and a
     * subfolder holding 5 bytes gives 35.
     */
    private static long sizeOf(File file) {
        if (file.isDirectory()) {
            long size = 0;
            // listFiles returns null for an unreadable folder, which then counts as 0 bytes.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
        // A missing path gives 0 from length, so absent caches add nothing.
        return file.length();
    }

    private static boolean isClearable(BaseResourceMeta meta) {
        // Dirty resources and resources not on the device are never counted or removed.
        return !meta.isDirty() && meta.isDownloaded();
    }

    /**
     * 可以清理的大小（字节）
     */
    public static long getCacheSize() {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        long size = 0;
        for (BaseResourceCache cache : clearableCaches(dataSource)) {
            size += sizeOf(new File(cache.getDataPath()));
        }
        size += sizeOf(new File(FileUtils.getCacheStorage()));
        // Each resource meta is read once and measured only when clearable.
        for (BaseResourceMeta meta : dataSource.getAllResourceMetas()) {
            if (isClearable(meta)) {
                size += sizeOf(new File(dataSource.getResourcePath(meta)));
            }
        }
        return size;
    }

    public static void cleanCacheForSpace(Context context, String userId, String userName) {
        // userId and userName appear only in this log line; the cleaning itself works on the
        // current application data source.
        L.d(CacheCleaner.class, "clean cache of " + userName + "(" + userId + ")");
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        for (BaseResourceCache cache : clearableCaches(dataSource)) {
            FileUtils.deleteDirFiles(cache.getDataPath());
        }
        FileUtils.deleteDirFiles(FileUtils.getCacheStorage());
        for (BaseResourceMeta meta : dataSource.getAllResourceMetas()) {
            if (isClearable(meta)) {
                FileUtils.deleteFile(dataSource.getResourcePath(meta));
                // The meta is marked not downloaded and written back, so the data source no longer
                // records the deleted file as present.
                meta.setDownloaded(false);
                dataSource.insertOrUpdateResourceMeta(meta);
            }
        }
    }
}
