/*
 * Typed resource for audio metas; path and length come from the base resource.
 */
package com.youdao.note.data.resource;

/**
 * An audio resource.
 */
public class AudioResource extends AbstractResource<AudioResourceMeta> {
    private static final long serialVersionUID = 1L;

    public AudioResource(AudioResourceMeta meta) {
        super(meta);
    }
}
