package com.youdao.note.data;

/**
 * What the editor reads of a note: its body, its id and the group it belongs to.
 */
public interface INote {
    String getBody();

    String getNoteId();

    long getGroupId();
}
