package com.youdao.note.data.resource;

/**
 * Meta of an audio resource (type 2).
 */
public class AudioResourceMeta extends BaseResourceMeta {
    private static final long serialVersionUID = 1L;

    public AudioResourceMeta() {
        super(2);
    }
}
