package com.youdao.note.data;

import org.json.JSONObject;

/**
 * Answer of the long image request: where the picture of the whole note is and how big it is.
 */
public class GetLongImageResult extends BaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Above this size (bytes) the user is asked before downloading without Wi-Fi.
     */
    private static final long LARGE_SIZE = 2 * 1024 * 1024;

    private String mUrl;
    private long mSize;

    public String getUrl() {
        return mUrl;
    }

    public long getSize() {
        return mSize;
    }

    public boolean isLarger() {
        return mSize > LARGE_SIZE;
    }

    /**
     * Reads {url, size}.
     */
    public static GetLongImageResult fromJsonObject(JSONObject json) {
        GetLongImageResult result = new GetLongImageResult();
        result.mUrl = json.optString("url", null);
        result.mSize = json.optLong("size", 0);
        return result;
    }
}
