package com.youdao.note.data;

import org.json.JSONObject;

/**
 * Push that comments changed on a note shared with the user: {fileId}.
 */
public class MyShareCmtUpdatePushMsg extends BaseData {
    private static final long serialVersionUID = 1L;

    private String mFileId;

    public String getFileId() {
        return mFileId;
    }

    public static MyShareCmtUpdatePushMsg fromJsonObject(JSONObject json) {
        MyShareCmtUpdatePushMsg msg = new MyShareCmtUpdatePushMsg();
        msg.mFileId = json.optString("fileId", null);
        return msg;
    }
}
