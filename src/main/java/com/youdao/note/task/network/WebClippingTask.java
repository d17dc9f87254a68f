/*
 * Sends a clipped page's title and text to the open API memory put endpoint. It logs the raw reply
 * at debug level and builds a WebClippingData from that JSON string.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.WebClippingData;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.L;
import com.youdao.note.utils.network.NetworkUtils;

public class WebClippingTask extends FormPostHttpRequest<WebClippingData> {

    public WebClippingTask(String title, String text) {
        super(NetworkUtils.getYNoteOpenAPI("memory", "put", null),
                "title", title,
                "text", text);
    }

    @Override
    protected WebClippingData handleResponse(String response) throws Exception {
        L.d(WebClippingTask.this, "web clipping response is " + response);
        return WebClippingData.fromJsonString(response);
    }
}
