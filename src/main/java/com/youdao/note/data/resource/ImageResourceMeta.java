package com.youdao.note.data.resource;

/**
 * Meta of an image resource (type 0).
 */
public class ImageResourceMeta extends AbstractImageResourceMeta {
    private static final long serialVersionUID = 1L;

    public ImageResourceMeta() {
        super(0);
    }
}
