package com.youdao.note.data;

/**
 * Error handed to listeners in place of a result: the exception that caused it, an error type and
 * optional extra data.
 */
public class ErrorData extends BaseData {
    private static final long serialVersionUID = 1L;

    private Exception mException;

    private int mErrorType;

    private Object mExtraData;

    public ErrorData(Exception exception) {
        mException = exception;
    }

    public Exception getException() {
        return mException;
    }

    public void setErrorType(int errorType) {
        mErrorType = errorType;
    }

    public void setExtraData(Object extraData) {
        mExtraData = extraData;
    }
}
