package com.youdao.note.data;

/**
 * Error of a local operation (file, database).
 */
public class LocalErrorData extends ErrorData {
    private static final long serialVersionUID = 1L;

    public LocalErrorData(Exception exception) {
        super(exception);
    }
}
