// Stand-in for an internal class of the ad SDK (com.youdao.sdk.other.bi), whose code is not in this project:
// stops the download service once no download runs.
package com.youdao.sdk.other;

import android.app.Service;

public class bi implements Runnable {
    private final Service mService;

    public bi(Service service) {
        mService = service;
    }

    @Override
    public void run() {
        if (!at.b().c()) {
            mService.stopSelf();
        }
    }
}
