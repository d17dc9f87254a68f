// Stand-in for the ad SDK's YouDaoLogTracker (com.youdao.sdk.nativeads), whose code is not in this project:
// like the analytics stand-in it records nothing; a report is only written to the debug log.
package com.youdao.sdk.nativeads;

import android.content.Context;

import com.youdao.sdk.other.DebugLog;

import java.util.Map;

public class YouDaoLogTracker {
    public void thirdReport(Map<String, String> params, Context context) {
        DebugLog.debug("third network report: " + params);
    }
}
