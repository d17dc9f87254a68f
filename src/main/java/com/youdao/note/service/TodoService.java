package com.youdao.note.service;

import android.content.Context;
import android.content.Intent;

import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.TodoResource;
import com.youdao.note.data.resource.TodoResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.L;

/**
 * 为所有待办设定下一次提醒
 */
public class TodoService extends YNoteIntentService {

    public static final String ACTION_INIT_ALARMS = "com.youdao.note.service.todo.INIT_ALARMS";

    /**
     * Sends the only action that onHandleIntent acts on; any other intent is ignored.
     */
    public static void initAlarms(Context context) {
        Intent intent = new Intent(context, TodoService.class);
        intent.setAction(ACTION_INIT_ALARMS);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_INIT_ALARMS.equals(intent.getAction())) {
            return;
        }
        DataSource dataSource = mYNote.getDataSource();
        int count = 0;
        for (BaseResourceMeta meta : dataSource.getAllResourceMetas()) {
            if (meta instanceof TodoResourceMeta) {
                TodoResource todo = TodoResource.fromDb((TodoResourceMeta) meta, dataSource);
                if (todo != null) {
                    todo.setAlarm();
                    count++;
                }
            }
        }
        L.d(this, "alarms set for " + count + " todos");
    }
}
