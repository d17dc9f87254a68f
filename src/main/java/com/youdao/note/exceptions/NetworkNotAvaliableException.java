/*
 * Checked exception for a task that cannot go on without network; the message joins both parts,
 * e.g. "offline (sync)".
 */
package com.youdao.note.exceptions;

/**
 * 网络不可用, 任务无法进行.
 */
public class NetworkNotAvaliableException extends Exception implements IYoudaoIgnoredException {
    private static final long serialVersionUID = 1L;

    public NetworkNotAvaliableException(String msg, String action) {
        super(msg + " (" + action + ")");
    }
}
