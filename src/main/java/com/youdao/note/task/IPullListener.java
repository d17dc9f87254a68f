/*
 * Callbacks through which a download reports its progress and its outcome, each carrying the item
 * concerned.
 */
package com.youdao.note.task;

/**
 * 下载 (拉取) 数据的进度与结果回调.
 */
public interface IPullListener<T> {
    void onSucceed(T data);

    void onFailed(T data, Exception e);

    void onProgress(T data, int progress);
}
