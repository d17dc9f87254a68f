package com.youdao.note.data;

import org.json.JSONObject;

/**
 * An app offered in the app exchange: its id and where to download it.
 */
public class NeteaseExchangeAppInfo extends BaseData {
    private static final long serialVersionUID = 1L;

    private String mAppId;
    private String mDownloadUrl;

    public String getAppId() {
        return mAppId;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    /**
     * Reads {appId, downloadUrl}.
     */
    public static NeteaseExchangeAppInfo fromJsonObject(JSONObject json) {
        NeteaseExchangeAppInfo info = new NeteaseExchangeAppInfo();
        info.mAppId = json.optString("appId", null);
        info.mDownloadUrl = json.optString("downloadUrl", null);
        return info;
    }
}
