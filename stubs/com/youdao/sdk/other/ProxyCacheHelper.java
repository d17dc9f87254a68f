// Stand-in for the ad SDK's ProxyCacheHelper (com.youdao.sdk.other), whose code is not in this project:
// there is no video cache library here, so a URL is played as it is.
package com.youdao.sdk.other;

import android.content.Context;

public class ProxyCacheHelper {
    private static ProxyCacheHelper sProxy;

    public static synchronized ProxyCacheHelper getProxy(Context context) {
        if (sProxy == null) {
            sProxy = new ProxyCacheHelper();
        }
        return sProxy;
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
