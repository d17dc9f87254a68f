package com.youdao.note.task.network;

import com.youdao.note.task.network.base.GetHttpRequest;

import org.json.JSONObject;

/**
 * Shortens a link through the Weibo short url service; the url carries the app key, token and
 * long url. Reply {"urls": [{"url_short": ...}]}.
 */
public class GetSinaShortUrlTask extends GetHttpRequest<String> {

    public interface GetSinaShortUrlRequestCallback {
        void onGetSinaShortUrlFinished(String shortUrl);
    }

    public GetSinaShortUrlTask(String url) {
        super(url, false);
    }

    @Override
    protected java.util.List<org.apache.http.NameValuePair> getExtraParams() {
        return null;
    }

    @Override
    protected String handleResponse(String response) throws Exception {
        return new JSONObject(response).getJSONArray("urls").getJSONObject(0).getString("url_short");
    }
}
