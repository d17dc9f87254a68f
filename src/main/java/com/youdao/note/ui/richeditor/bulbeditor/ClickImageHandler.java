/*
 * Passes the URL list and the index of a clicked image from the page to the editor on the UI
 * thread.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import com.youdao.note.ui.richeditor.YNoteXWalkViewBulbEditor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击图片：data 为 {"urls": [图片], "index": 点击的序号}。
 */
public class ClickImageHandler extends BaseJsHandler {
    public ClickImageHandler() {
    }

    public ClickImageHandler(YNoteXWalkViewBulbEditor bulbeditor) {
        super(bulbeditor);
    }

    @Override
    public JSONObject handle(JSONObject message) throws JSONException {
        JSONObject data = message.getJSONObject("data");
        JSONArray array = data.getJSONArray("urls");
        // The URLs are copied into a list on the calling thread, so the posted callback no longer
        // reads the JSON array.
        final List<String> urls = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            urls.add(array.getString(i));
        }
        // A missing index defaults to 0; for example, urls [a, b, c] with index 2 passes the three
        // URLs and 2.
        final int index = data.optInt("index", 0);
        mBulbEditor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBulbEditor.onClickImage(urls, index);
            }
        });
        return null;
    }
}
