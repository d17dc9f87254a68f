/*
 * Tells the editor on the UI thread that the cursor has left a table.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import com.youdao.note.ui.richeditor.YNoteXWalkViewBulbEditor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 光标离开表格：{"name": "onLeaveTable"}。
 */
public class LeaveTableHandler extends BaseJsHandler {
    public LeaveTableHandler() {
    }

    public LeaveTableHandler(YNoteXWalkViewBulbEditor bulbeditor) {
        super(bulbeditor);
    }

    @Override
    public JSONObject handle(JSONObject message) throws JSONException {
        // The message body is not read; null is returned at once.
        mBulbEditor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBulbEditor.onLeaveTable();
            }
        });
        return null;
    }
}
