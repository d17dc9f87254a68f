/*
 * On the app's "installed" action, adds the app's home-screen shortcut and, if the feature config
 * allows, a cooperation shortcut. Each is added at most once, because a flag is set right after
 * adding it. It then schedules the alarms that start the notification update and update-check
 * services. Other actions are ignored.
 */
package com.youdao.note.broadcast;

import android.content.Context;
import android.content.Intent;

import com.youdao.note.service.CheckUpdateService;
import com.youdao.note.service.NotificationUpdateService;
import com.youdao.note.utils.LaunchUtils;
import com.youdao.note.yz.R;

/**
 * 应用安装广播接收者
 */
public class YNoteInstalledReceiver extends YNoteReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (action.equals("com.youdao.note.Intent.ACTION_YNOTE_INSTALLED")) {
            // The flag is set after adding, so later broadcasts skip a shortcut already made.
            if (!mYNote.isYNoteAppShortcutInstalled()) {
                addAppShortCut();
                mYNote.setYNoteAppShortcutInstalled();
            }
            if (mYNote.mFeatureConfig.mAddCooperationShortcut && !mYNote.isCooperationShortcutInstalled()) {
                addCooperationShortCut();// 增加【有道协作】桌面快捷方式
                mYNote.setCooperationShortcutInstalled();
            }

            NotificationUpdateService.initAlarmToStartService(context);
            CheckUpdateService.initAlarmToStartService(context);
        }
    }

    public void addAppShortCut() {
        String appName = mYNote.getResources().getString(R.string.app_name);
        LaunchUtils.addShortcut(mYNote, appName, null, R.drawable.launch_icon, 3, "");
    }

    public void addCooperationShortCut() {
        String appName = mYNote.getResources().getString(R.string.youdao_cooperation);
        // Passed as the shortcut's target, where the app shortcut passes null.
        String url = "all_groups";
        LaunchUtils.addShortcut(mYNote, appName, url, R.drawable.ic_launcher_cooperation, 2,
                "");
    }

}
