/*
 * Attachment piece of note content, type 4, holding a local path, a Uri and a display name; none
 * of them is checked for null.
 */
package com.youdao.note.sdk.openapi;

import android.net.Uri;
import android.os.Bundle;

/**
 * 附件：本地路径或 uri，以及显示的文件名
 */
public class YNoteAttachment extends YNoteContentObject {

    /**
     * Must match its case in YNoteContentObject.fromBundle and differ from the other pieces' types
     * 1 to 3.
     */
    static final int TYPE = 4;

    static final String KEY_PATH = "path";

    static final String KEY_URI = "uri";

    static final String KEY_NAME = "name";

    private final String mPath;

    private final Uri mUri;

    private final String mName;

    public YNoteAttachment(String path, Uri uri, String name) {
        mPath = path;
        mUri = uri;
        mName = name;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    public String getPath() {
        return mPath;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getName() {
        return mName;
    }

    @Override
    void writeTo(Bundle bundle) {
        bundle.putString(KEY_PATH, mPath);
        bundle.putParcelable(KEY_URI, mUri);
        bundle.putString(KEY_NAME, mName);
    }
}
