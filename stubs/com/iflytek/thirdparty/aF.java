// Stand-in for an internal class of the iFlytek speech SDK (com.iflytek.thirdparty), which no registry serves:
// the owner that aI hands named integer settings to; it keeps them.
package com.iflytek.thirdparty;

import java.util.HashMap;
import java.util.Map;

final class aF {
    private final Map<String, Integer> mSettings = new HashMap<String, Integer>();

    static void access$7700(aF owner, String param, int value) {
        synchronized (owner.mSettings) {
            owner.mSettings.put(param, value);
        }
    }
}
