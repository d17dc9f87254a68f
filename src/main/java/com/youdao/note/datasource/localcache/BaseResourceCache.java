package com.youdao.note.datasource.localcache;

import android.content.Context;

import java.io.File;

/**
 * A folder of files under the app's files dir; subclasses name the folder. Files are addressed by
 * their path relative to it.
 */
public abstract class BaseResourceCache {
    private final File mDir;

    public BaseResourceCache(Context context) {
        mDir = new File(context.getFilesDir(), getDataName());
        mDir.mkdirs();
    }

    protected abstract String getDataName();

    /**
     * The folder, ending in a separator.
     */
    public String getDataPath() {
        mDir.mkdirs();
        return mDir.getAbsolutePath() + File.separator;
    }

    public String getAbsolutePath(String relativePath) {
        File file = new File(mDir, relativePath);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Length of the file, -1 when it does not exist.
     */
    public long getFileSize(String relativePath) {
        File file = new File(mDir, relativePath);
        return file.exists() ? file.length() : -1;
    }
}
