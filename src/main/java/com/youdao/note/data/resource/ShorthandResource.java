/*
 * Wraps a ShorthandResourceMeta as a resource by passing it to AbstractResource's constructor.
 */
package com.youdao.note.data.resource;

/**
 * A shorthand resource.
 */
public class ShorthandResource extends AbstractResource<ShorthandResourceMeta> {
    private static final long serialVersionUID = 1L;

    public ShorthandResource(ShorthandResourceMeta meta) {
        super(meta);
    }
}
