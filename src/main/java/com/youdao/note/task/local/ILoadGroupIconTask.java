/*
 * Lets callers start any group or organization icon load through one executeTask call.
 */
package com.youdao.note.task.local;

/**
 * 加载群组或组织头像的任务.
 */
public interface ILoadGroupIconTask {
    void executeTask();
}
