package com.youdao.note.task.group;

import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.PullResourceTaskManager;

/**
 * Downloads the resource files of group notes. It works as PullResourceTaskManager does (a
 * resource is fetched by its id) but keeps its own downloads and listeners, so that the group note
 * viewer hears only about its own pulls.
 */
public class PullGroupResourceTaskManager extends PullResourceTaskManager {
    private static PullGroupResourceTaskManager sInstance;

    public static synchronized PullGroupResourceTaskManager getInstance(DataSource dataSource) {
        if (sInstance == null || sInstance.mDataSource != dataSource) {
            sInstance = new PullGroupResourceTaskManager(dataSource);
        }
        return sInstance;
    }

    private PullGroupResourceTaskManager(DataSource dataSource) {
        super(dataSource);
    }
}
