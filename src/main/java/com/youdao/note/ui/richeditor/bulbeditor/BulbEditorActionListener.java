/*
 * Callback contract that receives each editor command as a JSON object.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import org.json.JSONObject;

public interface BulbEditorActionListener {
    void onExecCommand(JSONObject cmd);
}
