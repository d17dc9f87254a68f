/*
 * Passes the page's editing-state object to the editor on the UI thread without changing it.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import com.youdao.note.ui.richeditor.YNoteXWalkViewBulbEditor;
import com.youdao.note.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑状态变化（粗体、撤销可用等）：data 为 {状态名: 值}。
 */
public class EditorStateChangeHandler extends BaseJsHandler {
    public EditorStateChangeHandler() {
    }

    public EditorStateChangeHandler(YNoteXWalkViewBulbEditor bulbeditor) {
        super(bulbeditor);
    }

    @Override
    public JSONObject handle(JSONObject message) throws JSONException {
        // The object is handed over as is, with whatever state names the page sends.
        final JSONObject state = message.getJSONObject("data");
        mBulbEditor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A JSONException thrown on the UI thread cannot reach the caller of handle, which
                // has already returned, so it is logged there.
                try {
                    mBulbEditor.onEditorStateChange(state);
                } catch (JSONException e) {
                    L.e(this, "editorStateChange", e);
                }
            }
        });
        return null;
    }
}
