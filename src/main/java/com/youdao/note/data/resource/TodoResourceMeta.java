package com.youdao.note.data.resource;

/**
 * Meta of a todo resource (type 6); its content lives in TodoResource.
 */
public class TodoResourceMeta extends BaseResourceMeta {
    private static final long serialVersionUID = 1L;

    public TodoResourceMeta() {
        super(6);
    }
}
