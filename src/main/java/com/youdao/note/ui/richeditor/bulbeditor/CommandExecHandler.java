/*
 * Answers the commandExec message by scheduling mBulbEditor.onCommandExec() on the UI thread. It
 * returns null immediately, so the message contents are ignored and no reply is produced.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import com.youdao.note.ui.richeditor.YNoteXWalkViewBulbEditor;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandExecHandler extends BaseJsHandler {
    public CommandExecHandler(){
    }

    public CommandExecHandler(YNoteXWalkViewBulbEditor bulbeditor) {
        super(bulbeditor);
    }

    @Override
    public JSONObject handle(JSONObject message) throws JSONException {
        mBulbEditor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBulbEditor.onCommandExec();
            }
        });
        return null;
    }
}
