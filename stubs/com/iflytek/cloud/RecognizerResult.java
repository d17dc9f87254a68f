// Stand-in for the iFlytek speech SDK's RecognizerResult (com.iflytek.cloud), which no registry serves: one result in JSON.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
