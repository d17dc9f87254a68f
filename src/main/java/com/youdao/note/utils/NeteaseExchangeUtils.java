/*
 * Builds JSON report messages for download, install and activation events of a given app, each
 * carrying the same device, package, version and time fields. Also reports this app's own
 * activation once, guarded by a flag in private shared preferences.
 */
package com.youdao.note.utils;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.SharedPreferences;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.NeteaseExchangeAppInfo;

/**
 * 应用互推的上报内容：下载、安装、激活
 */
public class NeteaseExchangeUtils {

    private static final String PREF_NAME = "netease_exchange";

    private static final String KEY_ACTIVE_REPORTED = "ynote_active_reported";

    private static String buildMsg(String event, String appId, String url) {
        YNoteApplication app = YNoteApplication.getInstance();
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            json.put("appId", appId);
            // The url key is omitted entirely when null, which is the case for every activation
            // message.
            if (url != null) {
                json.put("url", url);
            }
            json.put("deviceId", app.getDeviceId_2());
            json.put("from", app.getPackageName());
            json.put("version", app.getPackageVersionName());
            // Milliseconds since the epoch at the moment the message is built.
            json.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            L.e(NeteaseExchangeUtils.class, "build msg failed", e);
        }
        return json.toString();
    }

    public static String getDownloadMsg(NeteaseExchangeAppInfo appInfo) {
        return buildMsg("download", appInfo.getAppId(), appInfo.getDownloadUrl());
    }

    public static String getInstallMsg(NeteaseExchangeAppInfo appInfo) {
        return buildMsg("install", appInfo.getAppId(), appInfo.getDownloadUrl());
    }

    public static String getActiveMsg(String appId) {
        return buildMsg("active", appId, null);
    }

    /**
     * 本应用第一次启动时上报一次激活
     */
    public static void reportYnoteActiveIfNeed() {
        YNoteApplication app = YNoteApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences(PREF_NAME, 0);
        // The flag is written as soon as the report is handed to the task manager, whatever its
        // later outcome. With no network neither happens, so a later call tries again.
        if (!sp.getBoolean(KEY_ACTIVE_REPORTED, false) && app.isNetworkAvailable()) {
            app.getTaskManager().neteaseExchangeActiveReport(app.getPackageName());
            sp.edit().putBoolean(KEY_ACTIVE_REPORTED, true).apply();
        }
    }
}
