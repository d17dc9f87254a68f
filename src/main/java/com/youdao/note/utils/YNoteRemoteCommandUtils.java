/*
 * Stores commands carried by an intent in LoginDeviceData's static fields: which users' data to
 * delete, or that this device must go offline. Only flags and the id list are set; nothing is
 * deleted or logged out here.
 */
package com.youdao.note.utils;

import java.util.ArrayList;

import android.content.Intent;

import com.youdao.note.YNoteApplication;
import com.youdao.note.YNoteApplication.LoginDeviceData;

/**
 * 记下服务器对本设备下达的命令（下线、删除数据），由界面随后处理
 */
public class YNoteRemoteCommandUtils {

    /** 要删除数据的用户 id 列表（ArrayList<String>）；没有时为当前用户 */
    public static final String EXTRA_USER_IDS = "user_ids";

    public static void recordDeleteData(Intent intent) {
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_USER_IDS);
        // Cleared first so ids from an earlier command do not linger. Without the extra, the
        // current user id is used, and the flag is set even if neither source gives an id.
        LoginDeviceData.sNeedDeleteUserIds.clear();
        if (ids != null) {
            LoginDeviceData.sNeedDeleteUserIds.addAll(ids);
        } else {
            String userId = YNoteApplication.getInstance().getUserId_2();
            if (userId != null) {
                LoginDeviceData.sNeedDeleteUserIds.add(userId);
            }
        }
        LoginDeviceData.sIsNeedDelete = true;
        L.d(YNoteRemoteCommandUtils.class, "delete data for " + LoginDeviceData.sNeedDeleteUserIds);
    }

    public static void recordOfflineData(Intent intent) {
        LoginDeviceData.sIsNeedOffline = true;
        L.d(YNoteRemoteCommandUtils.class, "offline requested");
    }
}
