package com.youdao.note.data.resource;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.BaseData;

import java.io.File;

/**
 * A resource: its meta and its file in the resource cache.
 */
public abstract class AbstractResource<T extends BaseResourceMeta> extends BaseData {
    private static final long serialVersionUID = 1L;

    protected T mMeta;

    public AbstractResource(T meta) {
        mMeta = meta;
    }

    public T getMeta() {
        return mMeta;
    }

    public String getResourceId() {
        return mMeta.getResourceId();
    }

    public String getAbslutePath() {
        return YNoteApplication.getInstance().getDataSource().getResourcePath(mMeta);
    }

    /**
     * Length of the resource's file, or of the meta when the file is not there.
     */
    public long getLength() {
        File file = new File(getAbslutePath());
        return file.exists() ? file.length() : mMeta.getLength();
    }
}
