/*
 * Packs a named message, a data payload and an optional callback id into JSON under the keys name,
 * data and callbackId.
 */
package com.youdao.note.ui.richeditor;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    private String mName;
    private Object mData;
    private String mCallbackId;

    Message(String name, Object data) {
        this(name, data, null);
    }

    Message(String name, Object data, String callbackId) {
        mName = name;
        mData = data;
        mCallbackId = callbackId;
    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("name", mName);
            // org.json removes a key when put is given null, so a null data or callback id leaves
            // that key out rather than storing null.
            jo.put("data", mData);
            jo.put("callbackId", mCallbackId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public String toJSONString() {
        JSONObject jo = toJSONObject();
        return (jo != null) ? jo.toString() : "";
    }
}
