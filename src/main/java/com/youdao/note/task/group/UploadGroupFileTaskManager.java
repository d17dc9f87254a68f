package com.youdao.note.task.group;

import com.youdao.note.data.group.GroupFileMeta;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the uploads of files into group directories that are running, counted per directory, so
 * that a directory with an upload in progress is not removed from under it.
 */
public class UploadGroupFileTaskManager {

    private static UploadGroupFileTaskManager sInstance;

    /** Running uploads per target directory id. */
    private final Map<Long, Integer> mRunningByDir = new HashMap<Long, Integer>();

    public static synchronized UploadGroupFileTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new UploadGroupFileTaskManager();
        }
        return sInstance;
    }

    public synchronized boolean isUploading(GroupFileMeta dir) {
        Integer count = mRunningByDir.get(dir.getFileID());
        return count != null && count > 0;
    }
}
