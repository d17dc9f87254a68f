/*
 * Checked exception that carries the cause of a failed native image-tool call.
 */
package com.youdao.note.tool.exception;

/**
 * 图像处理的本地库调用失败（库未加载或调用出错）。
 */
public class ImageToolJniException extends Exception {

    private static final long serialVersionUID = 1L;

    public ImageToolJniException(Throwable cause) {
        super(cause);
    }
}
