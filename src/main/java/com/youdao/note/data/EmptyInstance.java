/*
 * Holds one reusable empty data object and one zero-length Void array for callers.
 */
package com.youdao.note.data;

/**
 * Shared empty values.
 */
public interface EmptyInstance {
    BaseData EMPTY_DATA = new BaseData();

    Void[] EMPTY_VOIDS = new Void[0];
}
