/*
 * Sends the installed version name as the ver parameter of a GET to the version check endpoint. It
 * builds an UpdateCheckResult from the reply by comparing the returned version against that same
 * installed name, which is kept in a field.
 */
package com.youdao.note.task.network;

import android.content.pm.PackageManager;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.UpdateCheckResult;
import com.youdao.note.service.VersionUpdateService;
import com.youdao.note.task.network.base.GetHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Asks for the newest released version: {"version", "features", "url"}. A new version is found
 * when it is above the installed one.
 */
public class CheckUpdateTask extends GetHttpRequest<UpdateCheckResult> {
    /**
     * Installed versionName read at construction; handleResponse compares the server's version
     * against it.
     */
    private final String mCurrentVersion;

    public CheckUpdateTask() throws PackageManager.NameNotFoundException {
        this(NetworkUtils.getYNoteMAPI("version", "check", null));
    }

    public CheckUpdateTask(String url) throws PackageManager.NameNotFoundException {
        // The version comes from a static helper here because no instance field can be used before
        // super returns; the helper is then called again to fill the field.
        super(url, "ver", currentVersion());
        mCurrentVersion = currentVersion();
    }

    /**
     * Throws NameNotFoundException when the package manager cannot find the app's own package, so
     * either constructor fails in that case.
     */
    private static String currentVersion() throws PackageManager.NameNotFoundException {
        YNoteApplication app = YNoteApplication.getInstance();
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
    }

    @Override
    protected UpdateCheckResult handleResponse(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        // A missing version becomes the empty string, which is still passed to compareVersion;
        // found is true only when that call returns a positive number.
        String version = json.optString("version", "");
        boolean found = VersionUpdateService.compareVersion(version, mCurrentVersion) > 0;
        return new UpdateCheckResult(found, version, json.optString("features", ""),
                json.optString("url", ""));
    }
}
