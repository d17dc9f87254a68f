package com.youdao.note.task.network;

/**
 * Url and name/value pairs of a request, built before the request object itself.
 */
public class NetRequestObject {
    public String url;
    public Object[] requestArgs;
}
