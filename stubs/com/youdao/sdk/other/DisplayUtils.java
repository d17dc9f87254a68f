// Stand-in for the ad SDK's DisplayUtils (com.youdao.sdk.other), whose code is not in this project.
package com.youdao.sdk.other;

import android.content.Context;

public class DisplayUtils {
    public static int dipToPixels(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
