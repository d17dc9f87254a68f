package com.youdao.note.task.network.base;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST request whose body comes from getRequestBody(); the constructor's pairs go into the url's
 * query. Without a body an empty one is sent.
 */
public abstract class PostHttpRequest<T> extends BaseHttpRequest<T> {

    public PostHttpRequest(String url) {
        super(url);
    }

    public PostHttpRequest(String url, Object[] args, boolean needAuth) {
        super(url, args, needAuth);
    }

    @Override
    protected Request.Builder newRequestBuilder() throws Exception {
        RequestBody body = getRequestBody();
        if (body == null) {
            body = RequestBody.create(null, new byte[0]);
        }
        return new Request.Builder().url(getPostUrl()).post(body);
    }

    protected String getPostUrl() throws Exception {
        return GetHttpRequest.appendQuery(getRequestUrl(), getRequestArgs(), null);
    }

    protected RequestBody getRequestBody() {
        return null;
    }
}
