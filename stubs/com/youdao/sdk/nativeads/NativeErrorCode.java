// Stand-in for the ad SDK's NativeErrorCode (com.youdao.sdk.nativeads), whose code is not in this project: why no ad came.
package com.youdao.sdk.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL("No ad was found.");

    private final String mMessage;

    NativeErrorCode(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
