/*
 * Holds the notebook a third-party app asked a new note to go into, read from the same key that
 * YNoteContent uses.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * 第三方应用请求新建笔记：可指定放入的笔记本
 */
public class CreateNoteRequest {

    private static final String KEY_NOTEBOOK = "ynote_openapi_noteBook";

    private String mNoteBook;

    public void fromBundle(Bundle bundle) {
        mNoteBook = bundle.getString(KEY_NOTEBOOK);
    }

    public String getNoteBook() {
        return mNoteBook;
    }
}
