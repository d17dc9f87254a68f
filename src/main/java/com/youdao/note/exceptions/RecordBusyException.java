/*
 * An IOException subclass with a fixed message, so catching IOException also catches a busy
 * recorder.
 */
package com.youdao.note.exceptions;

import java.io.IOException;

/**
 * 录音机正忙, 不能再次初始化.
 */
public class RecordBusyException extends IOException {
    private static final long serialVersionUID = 1L;

    public RecordBusyException() {
        super("Recorder is busy");
    }
}
