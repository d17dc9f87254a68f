package com.youdao.note.task.group;

import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.PullThumbnailTaskManager;

/**
 * Downloads the image thumbnails of group notes. It works as PullThumbnailTaskManager does but
 * keeps its own downloads and listeners, so that the group note viewer hears only about its own
 * pulls.
 */
public class PullGroupThumbnailTaskManager extends PullThumbnailTaskManager {
    private static PullGroupThumbnailTaskManager sInstance;

    public static synchronized PullGroupThumbnailTaskManager getInstance(DataSource dataSource) {
        if (sInstance == null || sInstance.mDataSource != dataSource) {
            sInstance = new PullGroupThumbnailTaskManager(dataSource);
        }
        return sInstance;
    }

    private PullGroupThumbnailTaskManager(DataSource dataSource) {
        super(dataSource);
    }
}
