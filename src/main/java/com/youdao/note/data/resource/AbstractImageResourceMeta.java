package com.youdao.note.data.resource;

/**
 * Meta of a resource shown as an image.
 */
public abstract class AbstractImageResourceMeta extends BaseResourceMeta {
    private static final long serialVersionUID = 1L;

    public AbstractImageResourceMeta(int type) {
        super(type);
    }
}
