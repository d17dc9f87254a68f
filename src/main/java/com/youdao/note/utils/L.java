/*
 * Thin wrapper over android.util.Log that builds every tag from a fixed prefix plus a string, a
 * class's simple name or an object's class name. Null messages become the text "null", so Log
 * never receives a null message.
 */
package com.youdao.note.utils;

import android.util.Log;

/**
 * 日志工具, tag 可以是字符串、类或任意对象 (取其类名).
 */
public class L {
    private static final String PREFIX = "YNote.";

    /**
     * tag(EncryptUtils.class) and tag(new EncryptUtils()) both give the prefix plus
     * "EncryptUtils". String is tested first, so a string tag is used as written rather than
     * becoming "String".
     */
    private static String tag(Object tag) {
        if (tag instanceof String) {
            return PREFIX + tag;
        }
        if (tag instanceof Class) {
            return PREFIX + ((Class<?>) tag).getSimpleName();
        }
        if (tag == null) {
            return PREFIX + "null";
        }
        return PREFIX + tag.getClass().getSimpleName();
    }

    public static void d(Object tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void i(Object tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void w(Object tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg, Throwable e) {
        Log.e(tag(tag), String.valueOf(msg), e);
    }

    /**
     * The throwable's own toString serves as the message, and its stack trace is logged with it.
     */
    public static void e(Object tag, Throwable e) {
        Log.e(tag(tag), String.valueOf(e), e);
    }
}
