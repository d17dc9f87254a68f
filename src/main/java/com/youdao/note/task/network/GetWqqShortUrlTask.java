/*
 * Sends a GET to a url built by the caller, with no extra parameters added here, and reads
 * short_url from the data object of the reply.
 */
package com.youdao.note.task.network;

import com.youdao.note.task.network.base.GetHttpRequest;

import org.json.JSONObject;

/**
 * Shortens a link through the Tencent Weibo short url service. Reply {"data": {"short_url": ...}}.
 */
public class GetWqqShortUrlTask extends GetHttpRequest<String> {

    /**
     * Declared for callers that receive the short url; this class never calls it.
     */
    public interface GetWqqShortUrlRequestCallback {
        void onWqqShortUrlFinished(String shortUrl);
    }

    public GetWqqShortUrlTask(String url) {
        super(url, false);
    }

    @Override
    protected java.util.List<org.apache.http.NameValuePair> getExtraParams() {
        return null;
    }

    @Override
    protected String handleResponse(String response) throws Exception {
        // A missing data object or short_url key throws, so the task yields no result rather than
        // an empty string.
        return new JSONObject(response).getJSONObject("data").getString("short_url");
    }
}
