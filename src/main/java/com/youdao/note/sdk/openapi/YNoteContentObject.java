/*
 * Base of the pieces of note content. Each subclass gives its type number and writes its own
 * fields. toBundle puts the type in before those fields, and fromBundle switches on that type to
 * rebuild the matching subclass.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * 第三方应用交给笔记的一段内容：1 纯文本，2 HTML，3 图片，4 附件
 */
public abstract class YNoteContentObject {

    static final String KEY_TYPE = "type";

    public abstract int getType();

    abstract void writeTo(Bundle bundle);

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, getType());
        writeTo(bundle);
        return bundle;
    }

    static YNoteContentObject fromBundle(Bundle bundle) {
        // getInt returns 0 when the type key is absent. 0, and any number other than 1 to 4, gives
        // null, which YNoteContent.fromBundle drops.
        switch (bundle.getInt(KEY_TYPE)) {
            case YNotePlainTextContent.TYPE:
                return new YNotePlainTextContent(bundle.getString(YNotePlainTextContent.KEY_TEXT));
            case YNoteHtmlTextContent.TYPE:
                return new YNoteHtmlTextContent(bundle.getString(YNoteHtmlTextContent.KEY_HTML));
            case YNoteImageContent.TYPE:
                // Image and attachment use the same key names, path and uri, so each is read back
                // through its own class's constants.
                return new YNoteImageContent(bundle.getString(YNoteImageContent.KEY_PATH),
                        (android.net.Uri) bundle.getParcelable(YNoteImageContent.KEY_URI));
            case YNoteAttachment.TYPE:
                return new YNoteAttachment(bundle.getString(YNoteAttachment.KEY_PATH),
                        (android.net.Uri) bundle.getParcelable(YNoteAttachment.KEY_URI),
                        bundle.getString(YNoteAttachment.KEY_NAME));
            default:
                return null;
        }
    }
}
