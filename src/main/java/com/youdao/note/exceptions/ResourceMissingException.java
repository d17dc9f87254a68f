/*
 * Checked exception for a note whose resource is missing; it keeps the title for getNoteTitle and
 * chains the cause.
 */
package com.youdao.note.exceptions;

/**
 * 笔记的资源文件丢失, 该笔记无法上传.
 */
public class ResourceMissingException extends Exception {
    private static final long serialVersionUID = 1L;

    private String mNoteTitle;

    public ResourceMissingException(String noteTitle, Throwable cause) {
        super("Resource missing in note " + noteTitle, cause);
        mNoteTitle = noteTitle;
    }

    public String getNoteTitle() {
        return mNoteTitle;
    }
}
