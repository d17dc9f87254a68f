// Stand-in for the ad SDK's DeviceInfo (com.youdao.sdk.other), whose code is not in this project:
// the app's package and version, read from the package manager, and the SDK's version.
package com.youdao.sdk.other;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceInfo {
    private static final String SDK_VERSION = "stand-in";
    private static DeviceInfo sInstance;

    private final Context mContext;

    private DeviceInfo(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceInfo(context);
        }
        return sInstance;
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    public String getAppVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
