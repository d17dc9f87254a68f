// Stand-in for the Yixin open SDK's YXAPIFactory (im.yixin.sdk.api), which no registry serves:
// the api it makes reports Yixin as not installed.
package im.yixin.sdk.api;

import android.content.Context;

public class YXAPIFactory {
    public static IYXAPI createYXAPI(Context context, String appId) {
        return new IYXAPI() {
            @Override
            public boolean isYXAppInstalled() {
                return false;
            }
        };
    }
}
