/*
 * Joins the SDK keys into one comma-separated form value, posts it to the app getAppKey endpoint
 * and maps each element of the JSON array reply onto an AppKeyToPackage.PackageInfo. The parser is
 * static and package visible, and GetPackageInfoTask reuses it for its own reply.
 */
package com.youdao.note.task.network;

import android.text.TextUtils;

import com.youdao.note.datasource.AppKeyToPackage;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the apps behind the given SDK keys (the keys third-party apps saved notes with):
 * reply [{"sdkKey", "appKey", "appName", "package"}, ...].
 */
public class GetAppKeyTask extends FormPostHttpRequest<List<AppKeyToPackage.PackageInfo>> {

    public GetAppKeyTask(List<String> sdkKeys) {
        // Keys are joined in list order, so [a, b] is sent as "a,b"; an empty list sends an empty
        // value.
        super(NetworkUtils.getYNoteMAPI("app", "getAppKey", null),
                "sdkKeys", TextUtils.join(",", sdkKeys));
    }

    @Override
    protected List<AppKeyToPackage.PackageInfo> handleResponse(String response) throws Exception {
        return parse(response);
    }

    /**
     * Each array element must be a JSON object or getJSONObject throws. A missing field becomes
     * null, not an empty string, because null is the optString fallback. An empty array yields an
     * empty list.
     */
    static List<AppKeyToPackage.PackageInfo> parse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<AppKeyToPackage.PackageInfo> infos = new ArrayList<AppKeyToPackage.PackageInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            AppKeyToPackage.PackageInfo info = new AppKeyToPackage.PackageInfo();
            info.mSDKKey = json.optString("sdkKey", null);
            info.mAppKey = json.optString("appKey", null);
            info.mAppName = json.optString("appName", null);
            info.mPackage = json.optString("package", null);
            infos.add(info);
        }
        return infos;
    }
}
