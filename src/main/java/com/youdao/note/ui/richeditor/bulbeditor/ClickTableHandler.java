/*
 * Passes the id of a clicked table from the page to the editor on the UI thread.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import com.youdao.note.ui.richeditor.YNoteXWalkViewBulbEditor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击表格：data 为 {"tableId": 表格 id}。
 */
public class ClickTableHandler extends BaseJsHandler {
    public ClickTableHandler() {
    }

    public ClickTableHandler(YNoteXWalkViewBulbEditor bulbeditor) {
        super(bulbeditor);
    }

    @Override
    public JSONObject handle(JSONObject message) throws JSONException {
        // A missing data object or tableId throws, and nothing is posted.
        final String tableId = message.getJSONObject("data").getString("tableId");
        mBulbEditor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBulbEditor.onClickTable(tableId);
            }
        });
        return null;
    }
}
