/*
 * Checked exception with a fixed message, marked with IYoudaoIgnoredException as an expected
 * failure.
 */
package com.youdao.note.exceptions;

/**
 * 任务已被取消.
 */
public class TaskCancelException extends Exception implements IYoudaoIgnoredException {
    private static final long serialVersionUID = 1L;

    public TaskCancelException() {
        super("Task cancelled");
    }
}
