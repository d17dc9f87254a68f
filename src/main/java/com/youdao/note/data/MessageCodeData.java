package com.youdao.note.data;

import org.json.JSONObject;

/**
 * Answer of asking for a verification code by SMS: res 0 sent (wait seconds before the next
 * request), -1 or -2 refused.
 */
public class MessageCodeData extends BaseData {
    private static final long serialVersionUID = 1L;

    private int mRes;
    private int mWait;

    public int getRes() {
        return mRes;
    }

    public int getWait() {
        return mWait;
    }

    /**
     * Reads {res, wait}.
     */
    public static MessageCodeData fromJsonObject(JSONObject json) {
        MessageCodeData data = new MessageCodeData();
        data.mRes = json.optInt("res", -1);
        data.mWait = json.optInt("wait", 0);
        return data;
    }
}
