// Stand-in for the iFlytek speech SDK's SpeechUtility (com.iflytek.cloud), which no registry serves: set up once per process.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility sUtility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sUtility == null) {
            sUtility = new SpeechUtility();
        }
        return sUtility;
    }
}
