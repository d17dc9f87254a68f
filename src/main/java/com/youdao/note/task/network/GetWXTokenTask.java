package com.youdao.note.task.network;

import com.youdao.note.task.network.base.GetHttpRequest;

/**
 * Exchanges a WeChat sign-in code for its token; the url carries the code. The body is returned
 * as it is.
 */
public class GetWXTokenTask extends GetHttpRequest<String> {

    public GetWXTokenTask(String url) {
        super(url, false);
    }

    @Override
    protected java.util.List<org.apache.http.NameValuePair> getExtraParams() {
        return null;
    }

    @Override
    protected String handleResponse(String response) throws Exception {
        return response;
    }
}
