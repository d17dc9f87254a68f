/*
 * Builds a POST whose body is an url-encoded form. It holds the constructor's name/value pairs
 * first and then the extra parameters; the url stays unchanged.
 */
package com.youdao.note.task.network.base;

import com.youdao.note.task.network.NetRequestObject;

import org.apache.http.NameValuePair;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * POST of an url-encoded form made of the constructor's name/value pairs and the extra
 * parameters.
 */
public class FormPostHttpRequest<T> extends PostHttpRequest<T> {

    public FormPostHttpRequest(String url) {
        super(url);
    }

    public FormPostHttpRequest(String url, boolean needAuth) {
        super(url, null, needAuth);
    }

    /**
     * Always sets needAuth to true; a single boolean argument selects the two-argument constructor
     * instead.
     */
    public FormPostHttpRequest(String url, Object... args) {
        super(url, args, true);
    }

    public FormPostHttpRequest(NetRequestObject requestObject) {
        super(requestObject.url, requestObject.requestArgs, true);
    }

    @Override
    protected String getPostUrl() {
        return getRequestUrl();
    }

    @Override
    protected RequestBody getRequestBody() {
        FormBody.Builder builder = new FormBody.Builder();
        // Duplicate names from the two lists are both added, in order.
        addAll(builder, getRequestArgs());
        addAll(builder, getExtraParams());
        return builder.build();
    }

    private static void addAll(FormBody.Builder builder, List<NameValuePair> params) {
        if (params != null) {
            for (NameValuePair pair : params) {
                // getRequestArgs already drops null values, but an overriding getExtraParams may
                // not, so null is sent as "".
                builder.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
            }
        }
    }
}
