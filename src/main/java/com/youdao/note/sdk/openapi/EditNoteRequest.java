/*
 * Writes an edit request into a Bundle: the request marker "edit" plus, when content is set, that
 * content under YNoteContent's keys.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * 把笔记交回给创建它的应用编辑
 */
public class EditNoteRequest {

    private static final String KEY_REQUEST = "ynote_openapi_request";

    private static final String REQUEST_EDIT = "edit";

    private YNoteContent mYNoteContent;

    public void setYNoteContent(YNoteContent content) {
        mYNoteContent = content;
    }

    public void toBundle(Bundle bundle) {
        bundle.putString(KEY_REQUEST, REQUEST_EDIT);
        // Without content, only the marker is written.
        if (mYNoteContent != null) {
            mYNoteContent.toBundle(bundle);
        }
    }
}
