/*
 * Resource cache under "resource" that keeps one subfolder per numeric type, and puts paths and
 * size lookups inside it.
 */
package com.youdao.note.datasource.localcache;

import android.content.Context;

/**
 * Files of the resources of one type, in the folder "resource/<type>".
 */
public class ResourceCache extends BaseResourceCache {
    private int mType;

    public ResourceCache(Context context, int type) {
        super(context);
        mType = type;
    }

    @Override
    protected String getDataName() {
        return "resource";
    }

    @Override
    public String getDataPath() {
        // The type is appended straight to the parent path string, so type 3 gives "<parent
        // path>3". mkdirs creates it on each call when it is missing, and a separator is added at
        // the end.
        java.io.File dir = new java.io.File(super.getDataPath() + mType);
        dir.mkdirs();
        return dir.getAbsolutePath() + java.io.File.separator;
    }

    @Override
    public String getAbsolutePath(String relativePath) {
        // Relative paths move into the type folder, e.g. "a.jpg" with type 3 becomes "3/a.jpg" for
        // the parent.
        return super.getAbsolutePath(mType + java.io.File.separator + relativePath);
    }

    @Override
    public long getFileSize(String relativePath) {
        return super.getFileSize(mType + java.io.File.separator + relativePath);
    }
}
