// Stand-in for an internal helper of the ad SDK (com.youdao.sdk.other.ci), whose code is not in this project:
// the question asked before an ad's app is downloaded.
package com.youdao.sdk.other;

import android.content.Context;
import android.text.TextUtils;

public class ci {
    public static String a(String appTitle, Context context) {
        return TextUtils.isEmpty(appTitle) ? "是否下载该应用？" : "是否下载" + appTitle + "？";
    }
}
