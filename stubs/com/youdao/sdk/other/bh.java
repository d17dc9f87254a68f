// Stand-in for an internal class of the ad SDK (com.youdao.sdk.other.bh), whose code is not in this project:
// the default title of an ad's download: the app's name.
package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.sdk.common.NativeDownloadOptions;
import com.youdao.sdk.nativeads.NativeResponse;

public class bh implements NativeDownloadOptions.PropertyListener {
    @Override
    public String getText(NativeResponse nativeResponse, Context context) {
        return nativeResponse.getDownloadTitle();
    }
}
