/*
 * Parses one notice of the notification center from JSON into fields. fromJson is the only way to
 * fill them, because the class has getters but no setters.
 */
package com.youdao.note.data;

import org.json.JSONObject;

/**
 * A notice of the notification center: {id, title, summary, postTime, contentText, contentUrl}.
 * One with text opens in the app, the others open their URL.
 */
public class NotificationData extends BaseData {
    private static final long serialVersionUID = 1L;

    private long mId;
    private String mTitle;
    private String mSummary;
    private long mPostTime;
    private String mContentText;
    private String mContentUrl;

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public long getPostTime() {
        return mPostTime;
    }

    public String getContentText() {
        return mContentText;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public static NotificationData fromJson(JSONObject json) {
        NotificationData data = new NotificationData();
        // A missing id or post time reads as 0, and a missing title or summary reads as empty
        // text.
        data.mId = json.optLong("id", 0);
        data.mTitle = json.optString("title", "");
        data.mSummary = json.optString("summary", "");
        data.mPostTime = json.optLong("postTime", 0);
        // Content text and URL stay null when absent, so a caller can tell which of the two a
        // notice carries.
        data.mContentText = json.optString("contentText", null);
        data.mContentUrl = json.optString("contentUrl", null);
        return data;
    }
}
