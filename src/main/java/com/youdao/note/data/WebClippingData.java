package com.youdao.note.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of a web clipping: type "true" when the server already holds the clip.
 */
public class WebClippingData extends BaseData {
    private static final long serialVersionUID = 1L;

    private String mType = "";

    public String getType() {
        return mType;
    }

    /**
     * Reads {type}.
     */
    public static WebClippingData fromJsonString(String json) throws JSONException {
        WebClippingData data = new WebClippingData();
        data.mType = new JSONObject(json).optString("type", "");
        return data;
    }
}
