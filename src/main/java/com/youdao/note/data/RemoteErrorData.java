package com.youdao.note.data;

/**
 * Error of a request to the server.
 */
public class RemoteErrorData extends ErrorData {
    private static final long serialVersionUID = 1L;

    public RemoteErrorData(Exception exception) {
        super(exception);
    }
}
