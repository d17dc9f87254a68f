/*
 * Handles setClipboardData by reading data.text and data.html from the message and passing them to
 * the editor, HTML first. A missing key throws JSONException before the clipboard is touched.
 * Returns null, so no reply is sent.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import com.youdao.note.ui.richeditor.YNoteXWalkViewBulbEditor;

import org.json.JSONException;
import org.json.JSONObject;

public class SetClipboardDataHandler extends BaseJsHandler {
    public SetClipboardDataHandler(){
    }

    public SetClipboardDataHandler(YNoteXWalkViewBulbEditor bulbeditor) {
        super(bulbeditor);
    }

    @Override
    public JSONObject handle(JSONObject message) throws JSONException {
        JSONObject data = message.getJSONObject("data");
        String text = data.getString("text");
        String html = data.getString("html");
        mBulbEditor.setClipboardData(html, text);
        return null;
    }
    
}
