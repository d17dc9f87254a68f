// Stand-in for an internal class of the ad SDK (com.youdao.sdk.other.bg), whose code is not in this project:
// the default tip text of an ad's download.
package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.sdk.common.NativeDownloadOptions;
import com.youdao.sdk.nativeads.NativeResponse;

public class bg implements NativeDownloadOptions.PropertyListener {
    @Override
    public String getText(NativeResponse nativeResponse, Context context) {
        return ci.a(nativeResponse.getDownloadTitle(), context);
    }
}
