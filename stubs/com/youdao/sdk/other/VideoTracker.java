// Stand-in for the ad SDK's VideoTracker (com.youdao.sdk.other), whose code is not in this project:
// like the analytics stand-in it records nothing; an event is only written to the debug log.
package com.youdao.sdk.other;

import android.content.Context;

public class VideoTracker {
    public static void track(Context context, String videoUrl, int event) {
        DebugLog.debug("video event " + event + " for " + videoUrl);
    }
}
