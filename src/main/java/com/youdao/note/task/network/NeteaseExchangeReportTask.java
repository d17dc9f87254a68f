/*
 * Reports a partner app event to the exchange report endpoint. A private constructor takes the
 * event name, and three static factories each fix that name, so callers supply only the JSON
 * message. The reply body is not read.
 */
package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

/**
 * Reports an app exchange event (download, install or activation of a partner app); msg is the
 * event as JSON.
 */
public class NeteaseExchangeReportTask extends FormPostHttpRequest<Boolean> {

    /**
     * Private so the event field can only be one of the three names the factories pass.
     */
    private NeteaseExchangeReportTask(String event, String msg) {
        super(NetworkUtils.getYNoteMAPI("exchange", "report", null),
                "event", event,
                "msg", msg);
    }

    public static NeteaseExchangeReportTask newInstanceForDownload(String msg) {
        // Sends the event name "download".
        return new NeteaseExchangeReportTask("download", msg);
    }

    public static NeteaseExchangeReportTask newInstanceForInstall(String msg) {
        // Sends the event name "install".
        return new NeteaseExchangeReportTask("install", msg);
    }

    public static NeteaseExchangeReportTask newInstanceForActive(String msg) {
        // Sends the event name "active".
        return new NeteaseExchangeReportTask("active", msg);
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        // Success is any reply that does not make the base request fail; the body is not parsed.
        return true;
    }
}
