/*
 * Asks the application's task manager to pull the user's group tasks, then opens MainActivity with
 * the task-notification action, forwarding any extras given.
 */
package com.youdao.note.utils.group.taskmgmt;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;

/**
 * 群任务的页面
 */
public class GroupTaskUtils {

    /**
     * 刷新“我的任务”，并打开主界面群组页上的任务通知
     */
    public static void intentOpenMyGTasks(Fragment fragment, Context context, Bundle extras) {
        YNoteApplication.getInstance().getTaskManager().pullMyGtasks();
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(MainActivity.ACTION_VIEW_TASK_NOTIFICATION);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on the back stack and closes the
        // activities above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The context only builds the intent; the fragment is what starts it.
        fragment.startActivity(intent);
    }
}
