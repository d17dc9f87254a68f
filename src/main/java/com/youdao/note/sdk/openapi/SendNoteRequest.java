/*
 * Reads the note content a third-party app sent in a Bundle into a YNoteContent, creating one if
 * none was set beforehand.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * 第三方应用把一篇内容交给笔记保存
 */
public class SendNoteRequest {

    private YNoteContent mYNoteContent;

    public void setYNoteContent(YNoteContent content) {
        mYNoteContent = content;
    }

    /**
     * 读出内容，放入 setYNoteContent 给的对象
     */
    public void fromBundle(Bundle bundle) {
        // YNoteContent.fromBundle replaces every field and clears the pieces, so content set
        // earlier is overwritten rather than merged.
        if (mYNoteContent == null) {
            mYNoteContent = new YNoteContent();
        }
        mYNoteContent.fromBundle(bundle);
    }
}
