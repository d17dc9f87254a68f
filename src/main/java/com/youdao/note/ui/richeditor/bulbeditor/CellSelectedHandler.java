/*
 * Turns a table-cell selection message from the page into a TableCellData and passes it to the
 * editor on the UI thread.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import com.youdao.note.ui.richeditor.YNoteXWalkViewBulbEditor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选中表格单元格：data 为 {"stringValue", "tableId", "uid", "isLastRow"}。
 */
public class CellSelectedHandler extends BaseJsHandler {
    public CellSelectedHandler() {
    }

    public CellSelectedHandler(YNoteXWalkViewBulbEditor bulbeditor) {
        super(bulbeditor);
    }

    @Override
    public JSONObject handle(JSONObject message) throws JSONException {
        // Only data is required; missing fields become empty strings, and isLastRow becomes false,
        // through the opt getters.
        JSONObject data = message.getJSONObject("data");
        final TableCellData cell = new TableCellData(data.optString("stringValue"), data.optString("tableId"),
                data.optString("uid"), data.optBoolean("isLastRow"));
        // Parsing happens on the calling thread and the callback is posted; null is returned at
        // once, so the page gets no result.
        mBulbEditor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBulbEditor.onCellSelected(cell);
            }
        });
        return null;
    }
}
