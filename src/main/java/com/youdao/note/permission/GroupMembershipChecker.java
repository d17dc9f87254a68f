/*
 * Computes a member's read and write rights on one group directory. It looks the member up through
 * the given data source and grants both rights to founders and managers. Everyone else gets the
 * directory's own read and write bits, and members with the reader role lose write.
 */
package com.youdao.note.permission;

import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.group.GroupMember;
import com.youdao.note.datasource.DataSource;

/**
 * 按成员在群里的角色与目录的权限位，算出成员对目录的读写权限：
 * 创建者与管理员总能读写；编辑者按目录的读、写位；只读成员按读位且不能写。
 */
public class GroupMembershipChecker {

    private static GroupMembershipChecker sInstance;

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
     * create two.
     */
    public static synchronized GroupMembershipChecker getInstance() {
        if (sInstance == null) {
            sInstance = new GroupMembershipChecker();
        }
        return sInstance;
    }

    public FileAccessPermission getFileAccessPermission(GroupFileMeta dir, String userId, long groupId,
            DataSource dataSource) {
        // A member not found (null) falls through to the directory bits alone, with no reader
        // restriction applied.
        GroupMember member = dataSource.getGroupMemberMetaById(userId, groupId);
        if (member != null && (member.isFounder() || member.isManager())) {
            return new FileAccessPermission(true, true);
        }
        boolean canRead = dir.allowUserRead();
        // Write also needs read, so a directory that allows write but not read gives (false,
        // false).
        boolean canWrite = canRead && dir.allowUserWrite();
        if (member != null && member.isReader()) {
            canWrite = false;
        }
        return new FileAccessPermission(canRead, canWrite);
    }
}
