/*
 * Checked exception with a fixed message, signalling that the whole process must start over.
 */
package com.youdao.note.exceptions;

/**
 * 服务器端版本不匹配 (211), 需要重新开始整个过程.
 */
public class ProcessNeedRestartException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProcessNeedRestartException() {
        super("Process need restart");
    }
}
