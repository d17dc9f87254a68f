/*
 * Passes the resource ids whose attachment images the page asks for to the editor on the UI
 * thread.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import com.youdao.note.ui.richeditor.YNoteXWalkViewBulbEditor;
import com.youdao.note.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面请求附件的显示图片：data 为 {"ids": [资源 id]}。
 */
public class RequestAttachmentImageHandler extends BaseJsHandler {
    public RequestAttachmentImageHandler() {
    }

    public RequestAttachmentImageHandler(YNoteXWalkViewBulbEditor bulbeditor) {
        super(bulbeditor);
    }

    @Override
    public JSONObject handle(JSONObject message) throws JSONException {
        JSONArray ids = message.getJSONObject("data").getJSONArray("ids");
        // Ids are copied on the calling thread; an empty array still posts a call with an empty
        // list.
        final List<String> rids = new ArrayList<String>();
        for (int i = 0; i < ids.length(); i++) {
            rids.add(ids.getString(i));
        }
        mBulbEditor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A JSONException raised while serving the request on the UI thread is logged
                // there, since handle has already returned null.
                try {
                    mBulbEditor.onRequestAttachmentImage(rids);
                } catch (JSONException e) {
                    L.e(this, "requestAttachmentImage", e);
                }
            }
        });
        return null;
    }
}
