/*
 * When the user is logged in and online, asks the task manager to pull group, personal and
 * group-task notifications, refresh all organization group info, and pull my tasks.
 */
package com.youdao.note.service;

import android.content.Context;
import android.content.Intent;

import com.youdao.note.task.TaskManager;
import com.youdao.note.utils.L;

/**
 * 登录后在后台预先拉取群组的通知、组织信息与我的任务
 */
public class GroupPreloadService extends YNoteIntentService {

    private static final int NOTIFICATION_LIMIT = 20;

    public static void startDirectly(Context context) {
        context.startService(new Intent(context, GroupPreloadService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!mYNote.isLogin() || !mYNote.isNetworkAvailable()) {
            return;
        }
        L.d(this, "preload group data");
        TaskManager taskManager = mYNote.getTaskManager();
        // The three notification pulls pass identical arguments, with NOTIFICATION_LIMIT (20) as
        // the third.
        taskManager.pullGroupNotification(0, null, NOTIFICATION_LIMIT, false);
        taskManager.pullGroupPersonalNotification(0, null, NOTIFICATION_LIMIT, false);
        taskManager.pullGroupTaskNotification(0, null, NOTIFICATION_LIMIT, false);
        taskManager.refreshAllOrgGroupInfo(false);
        taskManager.pullMyGtasks();
    }
}
