/*
 * Plain-text content piece of type 1, stored under the key text; YNoteContentObject.fromBundle
 * rebuilds it from that key.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * 纯文本
 */
public class YNotePlainTextContent extends YNoteContentObject {

    static final int TYPE = 1;

    static final String KEY_TEXT = "text";

    /**
     * Null when the Bundle it was read from had no text key.
     */
    private final String mPlainText;

    public YNotePlainTextContent(String plainText) {
        mPlainText = plainText;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    public String getPlainText() {
        return mPlainText;
    }

    @Override
    void writeTo(Bundle bundle) {
        bundle.putString(KEY_TEXT, mPlainText);
    }
}
