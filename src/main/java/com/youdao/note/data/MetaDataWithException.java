package com.youdao.note.data;

import com.youdao.note.exceptions.ServerException;

/**
 * A meta handed to listeners together with the server error that hit it.
 */
public class MetaDataWithException<T> extends BaseData {
    private static final long serialVersionUID = 1L;

    public T meta;

    public ServerException se;
}
