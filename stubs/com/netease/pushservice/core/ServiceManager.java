// Stand-in for the NetEase push SDK's ServiceManager (com.netease.pushservice), which no registry serves:
// there is no push server to connect to, so it delivers nothing by itself and a bind answers a failure.
// Messages reach the app only as broadcasts to its push receiver.
package com.netease.pushservice.core;

import android.content.Context;

import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;

public class ServiceManager {
    private static ServiceManager sInstance;

    private String mHost;
    private String mPort;

    public static synchronized ServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceManager();
        }
        return sInstance;
    }

    public synchronized void init(String host, String port, Context context) {
        mHost = host;
        mPort = port;
    }

    public void startService(Context context) {
    }

    public void bindAccount(Context context, String userId, String domain, String productKey, String version,
                            String sign, String nonce, String expireTime, boolean isDelay, String extra,
                            EventHandler handler) {
        if (handler != null) {
            handler.processEvent(new Event(new Event.Error("CONNECT_FAILED",
                    "no push server at " + mHost + ":" + mPort)));
        }
    }

    public void cancelBind(Context context, String domain, String userId, EventHandler handler) {
        // nothing was bound, so there is nothing left to cancel
        if (handler != null) {
            handler.processEvent(new Event(null));
        }
    }

    public void ackMessage(Context context, String domain, String messageId) {
    }
}
