/*
 * Tells the editor on the UI thread which resource id the page has removed.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import com.youdao.note.ui.richeditor.YNoteXWalkViewBulbEditor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面删除了资源：data 为 {"id": 资源 id}。
 */
public class RemoveResourceHandler extends BaseJsHandler {
    public RemoveResourceHandler() {
    }

    public RemoveResourceHandler(YNoteXWalkViewBulbEditor bulbeditor) {
        super(bulbeditor);
    }

    @Override
    public JSONObject handle(JSONObject message) throws JSONException {
        // Reading id before posting means a message without it throws and nothing is posted.
        final String id = message.getJSONObject("data").getString("id");
        mBulbEditor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBulbEditor.onRemoveResource(id);
            }
        });
        return null;
    }
}
