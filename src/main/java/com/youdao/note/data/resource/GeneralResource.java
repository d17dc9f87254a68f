package com.youdao.note.data.resource;

/**
 * A resource of any type that has no class of its own.
 */
public class GeneralResource extends AbstractResource<BaseResourceMeta> {
    private static final long serialVersionUID = 1L;

    public GeneralResource(BaseResourceMeta meta) {
        super(meta);
    }
}
