/*
 * Base type for handlers of calls that the editor page makes into native code. Each handler reads
 * its part of the message and returns a JSON result for synchronous calls, or null when it has
 * none. The editor a handler acts on comes from the constructor or from setBulbEditor.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import com.youdao.note.ui.richeditor.YNoteXWalkViewBulbEditor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑器页面调用本地接口的处理者。message 为 {"name": 接口名, "data": 参数}，
 * 返回值作为同步调用的结果交回页面，null 表示没有结果。
 */
public abstract class BaseJsHandler {

    /**
     * Null after the no-argument constructor until setBulbEditor is called; subclasses use it in
     * handle without a check.
     */
    protected YNoteXWalkViewBulbEditor mBulbEditor;

    public BaseJsHandler() {
    }

    public BaseJsHandler(YNoteXWalkViewBulbEditor bulbEditor) {
        mBulbEditor = bulbEditor;
    }

    public void setBulbEditor(YNoteXWalkViewBulbEditor bulbEditor) {
        mBulbEditor = bulbEditor;
    }

    /**
     * Throws JSONException when a required key of the message is missing or has the wrong type.
     */
    public abstract JSONObject handle(JSONObject message) throws JSONException;
}
