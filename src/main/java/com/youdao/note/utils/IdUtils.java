/*
 * Makes ids as the MD5 digest of a per-process salt, a kind tag and the current milliseconds, so
 * two calls of the same kind in the same millisecond return the same id.
 */
package com.youdao.note.utils;

import java.util.UUID;

public class IdUtils {
    /**
     * The random UUID is fixed when the class loads, so the same inputs give different ids in a
     * later process.
     */
    private static final String salt = "notes.example/android/" + UUID.randomUUID().toString();

    public static String genResourceId(String resourcePath) {
        // Adds the resource path before the timestamp, so resources with different paths differ
        // even within the same millisecond.
        return EncryptUtils.md5Digest(salt + "resource/" + resourcePath + "/" + System.currentTimeMillis());
    }

    public static String genNotebookId() {
        return EncryptUtils.md5Digest(salt + "notebook/" + System.currentTimeMillis());
    }

    public static String genNoteId() {
        return EncryptUtils.md5Digest(salt + "note/" + System.currentTimeMillis());
    }

    public static String genTransimitId() {
        return EncryptUtils.md5Digest(salt + "ydoc-transimit/" + System.currentTimeMillis());
    }

    public static String genTransactionId() {
        return EncryptUtils.md5Digest(salt + "ydoc-transaction/" + System.currentTimeMillis());
    }

    public static String genSyncSessionId() {
        return EncryptUtils.md5Digest(salt + "ydoc-sync-session/" + System.currentTimeMillis());
    }

    public static String genChatMsgLocalId() {
        return EncryptUtils.md5Digest(salt + "cowork-chat-msg/" + System.currentTimeMillis());
    }

    public static String genMachineCode() {
        return EncryptUtils.md5Digest(salt + "imei/" + System.currentTimeMillis());
    }
}
