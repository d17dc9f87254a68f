/*
 * Immutable pair of flags saying whether a member may read and may write one group directory.
 */
package com.youdao.note.permission;

/**
 * 对群组中一个目录的读写权限
 */
public class FileAccessPermission {

    public final boolean canRead;

    public final boolean canWrite;

    public FileAccessPermission(boolean canRead, boolean canWrite) {
        this.canRead = canRead;
        this.canWrite = canWrite;
    }
}
