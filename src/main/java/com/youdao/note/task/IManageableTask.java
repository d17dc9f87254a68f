package com.youdao.note.task;

/**
 * A running task that the RequestManager can stop.
 */
public interface IManageableTask {
    void stop();
}
