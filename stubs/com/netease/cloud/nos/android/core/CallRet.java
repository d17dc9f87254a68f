// Stand-in for the NetEase cloud storage (NOS) upload SDK's CallRet (com.netease.cloud.nos), which no registry serves:
// the outcome of an upload, handed to the failure callback.
package com.netease.cloud.nos.android.core;

public class CallRet {
    private final int mHttpCode;
    private final String mResponse;
    private final Exception mException;

    public CallRet(int httpCode, String response, Exception exception) {
        mHttpCode = httpCode;
        mResponse = response;
        mException = exception;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public String getResponse() {
        return mResponse;
    }

    public Exception getException() {
        return mException;
    }
}
