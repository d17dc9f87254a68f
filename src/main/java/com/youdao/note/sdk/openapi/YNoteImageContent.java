/*
 * Image content piece of type 3, given by a local path, a Uri, or both, and stored under the keys
 * path and uri.
 */
package com.youdao.note.sdk.openapi;

import android.net.Uri;
import android.os.Bundle;

/**
 * 图片：本地路径或 uri
 */
public class YNoteImageContent extends YNoteContentObject {

    static final int TYPE = 3;

    static final String KEY_PATH = "path";

    static final String KEY_URI = "uri";

    private final String mPath;

    private final Uri mUri;

    public YNoteImageContent(String path, Uri uri) {
        mPath = path;
        mUri = uri;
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

    @Override
    void writeTo(Bundle bundle) {
        bundle.putString(KEY_PATH, mPath);
        bundle.putParcelable(KEY_URI, mUri);
    }
}
