package com.youdao.note.data;

/**
 * A group of todo items in a note body, known by its id.
 */
public class TodoGroup extends BaseData {
    private static final long serialVersionUID = 1L;

    private final String mId;

    public TodoGroup(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
