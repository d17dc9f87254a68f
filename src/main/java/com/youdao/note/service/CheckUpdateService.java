/*
 * An alarm runs this about once a day. Each run, if the network is up and app updates are enabled,
 * starts VersionUpdateService with its check action, which does the actual check.
 */
package com.youdao.note.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.youdao.note.utils.L;

/**
 * 每天检查一次新版本：由闹钟启动，交给 VersionUpdateService 去查
 */
public class CheckUpdateService extends YNoteIntentService {

    private static final long CHECK_INTERVAL = AlarmManager.INTERVAL_DAY;

    public static void initAlarmToStartService(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, so
        // setting the alarm again replaces the earlier alarm instead of adding another.
        PendingIntent pi = PendingIntent.getService(context, 0, new Intent(context, CheckUpdateService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The first run comes one interval from now, not immediately. RTC does not wake a sleeping
        // device, and inexact repeating lets the system batch the alarm.
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + CHECK_INTERVAL, CHECK_INTERVAL, pi);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!mYNote.isNetworkAvailable() || !mYNote.isAppUpdateEnable()) {
            return;
        }
        L.d(this, "check new version");
        Intent check = new Intent(this, VersionUpdateService.class);
        check.setAction(VersionUpdateService.sCheckNewVersionAction);
        startService(check);
    }
}
