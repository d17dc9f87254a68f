/*
 * Caches the server's mapping from app keys and SDK keys to app details, loading it lazily from a
 * JSON array in Configs and rewriting that array on every update. put indexes one PackageInfo
 * under both of its keys, so the map can hold the same object twice, and getPackageInfo finds it
 * by either key. Access to the shared map runs under the class lock.
 */
package com.youdao.note.datasource;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which app (name and package) stands behind the app key or SDK key that a note was saved with,
 * as the server told; kept in Configs across starts.
 */
public class AppKeyToPackage {
    private static final String CONFIG_KEY = "app_key_package_infos";

    private static Map<String, PackageInfo> sInfos;

    public static class PackageInfo {
        public String mSDKKey;
        public String mAppKey;
        public String mAppName;
        public String mPackage;
        /**
         * Where the app can be downloaded.
         */
        public String mAppSrc;
    }

    /**
     * Parses the stored array on first use; a JSON error part way clears what was read, and since
     * the map now exists the array is not parsed again while the process lives.
     */
    private static synchronized Map<String, PackageInfo> infos() {
        if (sInfos == null) {
            sInfos = new HashMap<String, PackageInfo>();
            try {
                JSONArray array = new JSONArray(Configs.getInstance().getString(CONFIG_KEY, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    PackageInfo info = new PackageInfo();
                    // JSONObject.put drops null values when saving, so fields that were null read
                    // back as null through these fallbacks.
                    info.mSDKKey = json.optString("sdkKey", null);
                    info.mAppKey = json.optString("appKey", null);
                    info.mAppName = json.optString("appName", null);
                    info.mPackage = json.optString("package", null);
                    info.mAppSrc = json.optString("appSrc", null);
                    put(info);
                }
            } catch (JSONException e) {
                sInfos.clear();
            }
        }
        return sInfos;
    }

    private static void put(PackageInfo info) {
        // An entry with neither key is not stored at all.
        if (!TextUtils.isEmpty(info.mAppKey)) {
            sInfos.put(info.mAppKey, info);
        }
        if (!TextUtils.isEmpty(info.mSDKKey)) {
            sInfos.put(info.mSDKKey, info);
        }
    }

    /**
     * The app behind an app key or SDK key; null when unknown.
     */
    public static synchronized PackageInfo getPackageInfo(String key) {
        return key == null ? null : infos().get(key);
    }

    public static void updatePackageInfo(PackageInfo info) {
        updatePackageInfo(java.util.Collections.singletonList(info));
    }

    public static synchronized void updatePackageInfo(List<PackageInfo> list) {
        if (list == null) {
            return;
        }
        // Loads the stored entries first, or the rewrite below would drop them.
        infos();
        for (PackageInfo info : list) {
            put(info);
        }
        JSONArray array = new JSONArray();
        // The HashSet folds an entry stored under both keys into one array element; PackageInfo
        // keeps Object's identity equality.
        for (PackageInfo info : new java.util.HashSet<PackageInfo>(sInfos.values())) {
            JSONObject json = new JSONObject();
            try {
                json.put("sdkKey", info.mSDKKey);
                json.put("appKey", info.mAppKey);
                json.put("appName", info.mAppName);
                json.put("package", info.mPackage);
                json.put("appSrc", info.mAppSrc);
            } catch (JSONException e) {
                // An entry that can't be encoded is left out of the array.
                continue;
            }
            array.put(json);
        }
        Configs.getInstance().set(CONFIG_KEY, array.toString());
    }
}
