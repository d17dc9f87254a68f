/*
 * Tells the editor on the UI thread that the editor page has finished loading.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import com.youdao.note.ui.richeditor.YNoteXWalkViewBulbEditor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面加载完成：{"name": "ready"}。
 */
public class ReadyHandler extends BaseJsHandler {
    public ReadyHandler() {
    }

    public ReadyHandler(YNoteXWalkViewBulbEditor bulbeditor) {
        super(bulbeditor);
    }

    @Override
    public JSONObject handle(JSONObject message) throws JSONException {
        // Only the message's arrival matters; onBulbEditorReady runs later on the UI thread.
        mBulbEditor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBulbEditor.onBulbEditorReady();
            }
        });
        return null;
    }
}
