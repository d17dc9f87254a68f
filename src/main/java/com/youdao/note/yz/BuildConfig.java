package com.youdao.note.yz;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
