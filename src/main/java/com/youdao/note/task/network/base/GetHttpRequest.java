/*
 * Builds a GET whose url carries the constructor's pairs and then the extra parameters as a query
 * string, each name and value URL-encoded in UTF-8.
 */
package com.youdao.note.task.network.base;

import org.apache.http.NameValuePair;

import java.net.URLEncoder;
import java.util.List;

import okhttp3.Request;

/**
 * GET request: the constructor's pairs and the extra parameters go into the url's query.
 */
public abstract class GetHttpRequest<T> extends BaseHttpRequest<T> {

    public GetHttpRequest(String url) {
        super(url);
    }

    public GetHttpRequest(String url, boolean needAuth) {
        super(url, null, needAuth);
    }

    public GetHttpRequest(String url, Object... args) {
        super(url, args, true);
    }

    @Override
    protected Request.Builder newRequestBuilder() throws Exception {
        return new Request.Builder().url(appendQuery(getRequestUrl(), getRequestArgs(), getExtraParams())).get();
    }

    /**
     * Url "h/p?x=1" with the pair a="b c" gives "h/p?x=1&a=b+c", since URLEncoder encodes a space
     * as "+".
     */
    static String appendQuery(String url, List<NameValuePair> args, List<NameValuePair> extras) throws Exception {
        StringBuilder builder = new StringBuilder(url);
        // An url that already holds '?' gets '&' before its first new pair.
        boolean hasQuery = url.indexOf('?') >= 0;
        for (List<NameValuePair> list : new List[] {args, extras}) {
            // A null list, as DownloadFileGetTask returns for extras, contributes nothing.
            if (list == null) {
                continue;
            }
            for (NameValuePair pair : list) {
                builder.append(hasQuery ? '&' : '?');
                // After the first pair every later pair starts with '&'.
                hasQuery = true;
                builder.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        return builder.toString();
    }
}
