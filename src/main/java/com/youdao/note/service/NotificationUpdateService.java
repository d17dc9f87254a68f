/*
 * Fetches new notification-center items on a six-hour alarm or a direct start. It takes the
 * highest id in the notification cache, requests the items after it, and saves each one. It posts
 * a status-bar notification for an item when the notification-center setting is on, and broadcasts
 * NEW_NOTIFICATION if anything arrived.
 */
package com.youdao.note.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.youdao.note.activity2.NotificationListActivity;
import com.youdao.note.data.NotificationData;
import com.youdao.note.datasource.localcache.NotificationCache;
import com.youdao.note.task.network.base.GetHttpRequest;
import com.youdao.note.utils.L;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.yz.R;

/**
 * 定时向服务器取通知中心的新通知，存入通知缓存，并在通知栏提示。
 * 通知栏上的 tag 为 "tag" + 缓存目录 + 分隔符 + 通知 id，与通知列表取消时的一致。
 */
public class NotificationUpdateService extends YNoteIntentService {

    /**
     * 6 × INTERVAL_HOUR, that is 21,600,000 ms.
     */
    private static final long UPDATE_INTERVAL = 6 * AlarmManager.INTERVAL_HOUR;

    public static void initAlarmToStartService(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeat calls reuse one PendingIntent, so
        // the alarm is replaced rather than doubled.
        PendingIntent pi = PendingIntent.getService(context, 0,
                new Intent(context, NotificationUpdateService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + UPDATE_INTERVAL,
                UPDATE_INTERVAL, pi);
    }

    public static void startServiceDirectly(Context context) {
        context.startService(new Intent(context, NotificationUpdateService.class));
    }

    /**
     * 取 lastId 之后的通知：[{id, title, summary, postTime, contentText, contentUrl}, ...]
     */
    private static class GetNotificationsTask extends GetHttpRequest<List<NotificationData>> {
        GetNotificationsTask(long lastId) {
            super(NetworkUtils.getYNoteMAPI("notification", "get", null), "lastId", lastId);
        }

        @Override
        protected List<NotificationData> handleResponse(String response) throws Exception {
            JSONArray array = new JSONArray(response);
            List<NotificationData> list = new ArrayList<NotificationData>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                list.add(NotificationData.fromJson(json));
            }
            return list;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!mYNote.isNetworkAvailable()) {
            return;
        }
        NotificationCache cache = mYNote.getDataSource().getNotificationCache();
        // Starts at 0, so an empty or null cache asks for everything after id 0; with cached ids
        // 3, 7 and 5, lastId becomes 7.
        long lastId = 0;
        NotificationData[] old = cache.getAllData();
        if (old != null) {
            for (NotificationData data : old) {
                lastId = Math.max(lastId, data.getId());
            }
        }
        GetNotificationsTask task = new GetNotificationsTask(lastId);
        List<NotificationData> list = task.syncExecute();
        // A null result is treated as failure: the task's exception is logged and nothing is saved
        // or broadcast.
        if (list == null) {
            L.d(this, "no notification: " + task.getException());
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Each item is saved before any status-bar display, so it reaches the list even when
        // status-bar notifications are off.
        for (NotificationData data : list) {
            cache.saveData(data);
            // the setting "receive message notifications" keeps them off the status bar
            if (mYNote.getNotificationCenterArea()) {
                notifyNew(manager, cache, data);
            }
        }
        // One broadcast per run, and only when at least one item arrived.
        if (!list.isEmpty()) {
            mYNote.sendLocalBroadcast("com.youdao.note.action.NEW_NOTIFICATION");
        }
    }

    /**
     * Skips quietly when the system returns no NotificationManager.
     */
    private void notifyNew(NotificationManager manager, NotificationCache cache, NotificationData data) {
        if (manager == null) {
            return;
        }
        Intent open = new Intent(this, NotificationListActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intents differ only in request code, so using the id (cast to int) keeps
        // FLAG_UPDATE_CURRENT from making one item's PendingIntent replace another's.
        PendingIntent pi = PendingIntent.getActivity(this, (int) data.getId(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the entry once tapped; tapping opens the notification list in a new
        // task, needed when starting an activity from a service.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(data.getTitle())
                .setContentText(data.getSummary())
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        // With cache path P and id 42 on Android's '/' separator, the tag is "tag" + P + "/42",
        // posted with id 42; the tag and id together identify the entry for cancelling.
        String tag = "tag" + cache.getDataPath() + File.separatorChar + data.getId();
        manager.notify(tag, (int) data.getId(), notification);
    }
}
