/*
 * Tells the editor on the UI thread that the user has started touching the edit area.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import com.youdao.note.ui.richeditor.YNoteXWalkViewBulbEditor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户开始触摸编辑区：{"name": "editorTouchStart"}。
 */
public class EditorTouchStartHandler extends BaseJsHandler {
    public EditorTouchStartHandler() {
    }

    public EditorTouchStartHandler(YNoteXWalkViewBulbEditor bulbeditor) {
        super(bulbeditor);
    }

    @Override
    public JSONObject handle(JSONObject message) throws JSONException {
        // The message body is not read; only its arrival matters, and it is reported as
        // onTextClick.
        mBulbEditor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBulbEditor.onTextClick();
            }
        });
        return null;
    }
}
