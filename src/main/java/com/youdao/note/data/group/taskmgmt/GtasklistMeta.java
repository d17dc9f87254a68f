/*
 * Reads a group task list from server JSON into id, group, title, description and deleted flag. It
 * keeps the JSON text so toJsonObject returns a fresh parse of exactly what was received.
 */
package com.youdao.note.data.group.taskmgmt;

import com.youdao.note.data.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A task list of a group. The server gives {id, groupId, title, desc, creator, createTime,
 * updateTime, deleted}.
 */
public class GtasklistMeta extends BaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Kept so that keys not read here, such as creator and the times, still come back from
     * toJsonObject.
     */
    private String mJson;
    private long mId;
    private long mGroupId;
    private String mTitle;
    private String mDescription;
    private boolean mDeleted;

    public long getId() {
        return mId;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject(mJson);
    }

    public static GtasklistMeta fromJsonObject(JSONObject json) {
        GtasklistMeta meta = new GtasklistMeta();
        meta.mJson = json.toString();
        meta.mId = json.optLong("id", 0);
        meta.mGroupId = json.optLong("groupId", 0);
        meta.mTitle = json.optString("title", "");
        // A missing description stays null, while a missing title becomes empty text.
        meta.mDescription = json.optString("desc", null);
        meta.mDeleted = json.optBoolean("deleted", false);
        return meta;
    }
}
