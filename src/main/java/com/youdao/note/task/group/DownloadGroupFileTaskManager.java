package com.youdao.note.task.group;

import com.youdao.note.data.group.GroupFileMeta;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the downloads of group files that are running, counted per directory, so that a directory
 * with a download in progress is not removed from under it.
 */
public class DownloadGroupFileTaskManager {

    private static DownloadGroupFileTaskManager sInstance;

    /** Running downloads per directory id. */
    private final Map<Long, Integer> mRunningByDir = new HashMap<Long, Integer>();

    public static synchronized DownloadGroupFileTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadGroupFileTaskManager();
        }
        return sInstance;
    }

    public synchronized boolean isDownloading(GroupFileMeta dir) {
        Integer count = mRunningByDir.get(dir.getFileID());
        return count != null && count > 0;
    }
}
