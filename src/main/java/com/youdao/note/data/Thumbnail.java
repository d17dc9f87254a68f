package com.youdao.note.data;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.resource.AbstractImageResourceMeta;

import java.io.File;

/**
 * The small picture of an image resource, kept in the thumbnail cache.
 */
public class Thumbnail extends BaseData {
    private static final long serialVersionUID = 1L;

    private final AbstractImageResourceMeta mImageMeta;

    public Thumbnail(AbstractImageResourceMeta imageMeta) {
        mImageMeta = imageMeta;
    }

    public AbstractImageResourceMeta getImageMeta() {
        return mImageMeta;
    }

    /**
     * Whether the small picture is stored.
     */
    public boolean exist() {
        return new File(YNoteApplication.getInstance().getDataSource().getThumbnailPath(mImageMeta)).exists();
    }
}
