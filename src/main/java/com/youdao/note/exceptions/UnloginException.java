/*
 * Checked exception with a fixed message for a user who is not logged in.
 */
package com.youdao.note.exceptions;

/**
 * 用户未登录.
 */
public class UnloginException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnloginException() {
        super("User not login");
    }
}
