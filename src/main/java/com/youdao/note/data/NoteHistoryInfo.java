package com.youdao.note.data;

import org.json.JSONObject;

/**
 * One version of a note in its history: the version, when it was made and who edited it.
 * The server gives {version, modifyTime, collabUsersInfo}.
 */
public class NoteHistoryInfo extends BaseData {
    private static final long serialVersionUID = 1L;

    private int mVersion;
    private long mModifyTime;
    private String mCollabUsersInfo;

    public int getVersion() {
        return mVersion;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    public String getCollabUsersInfo() {
        return mCollabUsersInfo;
    }

    public static NoteHistoryInfo fromJsonObject(JSONObject json) {
        NoteHistoryInfo info = new NoteHistoryInfo();
        info.mVersion = json.optInt("version", 0);
        info.mModifyTime = json.optLong("modifyTime", 0);
        info.mCollabUsersInfo = json.optString("collabUsersInfo", null);
        return info;
    }
}
