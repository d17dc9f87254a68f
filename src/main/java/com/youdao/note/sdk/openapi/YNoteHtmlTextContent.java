/*
 * Content piece of type 2 holding an HTML string, written to and read from the Bundle under the
 * key html.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * 一段 HTML
 */
public class YNoteHtmlTextContent extends YNoteContentObject {

    /**
     * YNoteContentObject.fromBundle maps this value back to this class, so it must stay distinct
     * from 1, 3 and 4.
     */
    static final int TYPE = 2;

    static final String KEY_HTML = "html";

    private final String mHtmlText;

    public YNoteHtmlTextContent(String htmlText) {
        mHtmlText = htmlText;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    public String getHtmlText() {
        return mHtmlText;
    }

    @Override
    void writeTo(Bundle bundle) {
        bundle.putString(KEY_HTML, mHtmlText);
    }
}
