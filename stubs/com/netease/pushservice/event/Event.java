// Stand-in for the NetEase push SDK's Event (com.netease.pushservice), which no registry serves: the outcome of a push call.
package com.netease.pushservice.event;

public class Event {
    public static class Error {
        private final String mErrorType;
        private final String mErrorDes;

        public Error(String errorType, String errorDes) {
            mErrorType = errorType;
            mErrorDes = errorDes;
        }

        public String getErrorType() {
            return mErrorType;
        }

        public String getErrorDes() {
            return mErrorDes;
        }
    }

    private final Error mError;

    /** A null error means the call succeeded. */
    public Event(Error error) {
        mError = error;
    }

    public boolean isSuccess() {
        return mError == null;
    }

    public Error getError() {
        return mError;
    }
}
