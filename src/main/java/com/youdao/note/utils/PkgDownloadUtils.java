/*
 * Checks whether packages are installed, decides whether an update package must be downloaded by
 * reading the version name of the one already stored, and downloads a given version into the
 * external cache. Once a download completes, its path and version go into default shared
 * preferences and, unless silent, the system installer opens.
 */
package com.youdao.note.utils;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.youdao.note.YNoteApplication;
import com.youdao.note.config.PreferenceKeys;
import com.youdao.note.task.network.GetFileByUrlTask;

/**
 * 安装包：是否已装、升级包是否已下载、下载升级包
 */
public class PkgDownloadUtils {

    public static boolean isPackageInstalled(String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the call throws NameNotFoundException
            // matters.
            YNoteApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 已下载的升级包不是 version 时返回 true（需要下载）
     */
    public static boolean isNewVersion(String version) {
        YNoteApplication app = YNoteApplication.getInstance();
        // The stored path may name a file that has since been deleted, so existence is checked
        // before parsing it.
        String path = app.getLastestYNotePkgPath();
        if (path == null || !new File(path).exists()) {
            return true;
        }
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(path, 0);
        // getPackageArchiveInfo gives null for a file that is not a readable package, such as a
        // partial download. That, a null version or a different versionName all mean a download is
        // needed.
        return info == null || version == null || !version.equals(info.versionName);
    }

    /**
     * 下载 version 的升级包, 下完后 getLastestYNotePkgPath() 指向它；silent 为 false 时下载完打开安装界面，
     * wifiOnly 为 true 时只在 wifi 下下载
     */
    public static void startYNoteDownload(final String version, String url, final boolean silent,
            boolean wifiOnly) {
        final YNoteApplication app = YNoteApplication.getInstance();
        // A null url, or wifiOnly while not on Wi-Fi, returns without downloading and without any
        // callback.
        if (url == null || (wifiOnly && !isWifi(app))) {
            return;
        }
        // The version is part of the file name, so each version downloads to its own file in the
        // external cache.
        final String path = new File(app.getExternalCacheDir(), "ynote_" + version + ".apk").getAbsolutePath();
        L.d(PkgDownloadUtils.class, "download " + version + " from " + url);
        new GetFileByUrlTask(url, path) {
            @Override
            protected void onSucceed(File result) {
                // from now on getLastestYNotePkgPath() names the finished package
                PreferenceManager.getDefaultSharedPreferences(app).edit()
                        .putString(PreferenceKeys.YNOTE_PKG_COMPLETE_PATH, path)
                        .putString(PreferenceKeys.YNOTE_PKG_COMPLETE_VERSION, version).apply();
                // With silent true the package stays on disk, and isNewVersion then returns false
                // for this version.
                if (!silent) {
                    install(app, result);
                }
            }

            @Override
            protected void onFailed(Exception e) {
                L.e(PkgDownloadUtils.class, "download " + version + " failed", e);
            }
        }.execute();
    }

    private static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a connected network of Wi-Fi type counts; a missing ConnectivityManager or no
        // active network reads as not Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package MIME type routes the file to the system installer; NEW_TASK is required
        // because startActivity is called on the application context.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
