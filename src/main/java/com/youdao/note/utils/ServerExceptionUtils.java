/*
 * Sorts server errors by the code a ServerException carries; any other exception, including null,
 * gets the code -1.
 */
package com.youdao.note.utils;

import com.youdao.note.exceptions.ServerException;

/**
 * 判断服务器返回的错误属于哪一类
 */
public class ServerExceptionUtils {

    private static int errorCode(Exception e) {
        if (e instanceof ServerException) {
            return ((ServerException) e).getErrorCode();
        }
        return -1;
    }

    /**
     * 分享给我的笔记已在服务器上不存在
     */
    public static boolean isSharedEntryNotExist(Exception e) {
        int code = errorCode(e);
        // Two distinct codes both count as the shared entry being gone from the server.
        return code == ServerException.ERROR_CODE.RESOURCE_NOT_EXIST
                || code == ServerException.ERROR_CODE.SHARE_COLLAB_ENTRY_NOT_EXIST;
    }

    public static boolean isGroupMemberNotExist(Exception e) {
        return errorCode(e) == ServerException.ERROR_CODE.GROUP_MEMBER_NOT_EXIST;
    }
}
