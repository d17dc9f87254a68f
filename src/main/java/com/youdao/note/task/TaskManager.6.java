package com.youdao.note.task;
import android.text.TextUtils;
import com.youdao.note.YNoteApplication;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.data.group.GroupMember;
import com.youdao.note.data.group.GroupMemberViewData;
import com.youdao.note.data.group.GroupOrgDeptInfo;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.data.organization.Organization;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.hy.push.PushMsgParserService;
import com.youdao.note.task.group.SyncRecentP2PMessageTask;
import com.youdao.note.task.network.CheckMyInfoTask;
import com.youdao.note.task.network.CheckMyStateInGroupTask;
import com.youdao.note.task.network.CheckOtherUserInfoTask;
import com.youdao.note.task.network.DeleteGroupUserAliasTask;
import com.youdao.note.task.network.ExitGroupTask;
import com.youdao.note.task.network.GetGroupLastMessageTask;
import com.youdao.note.task.network.GetOrgDeptInfoTask;
import com.youdao.note.task.network.ListGroupMemberAndUserTask;
import com.youdao.note.task.network.ListGroupTask;
import com.youdao.note.task.network.ListInviteGroupMemberAndUserTask;
import com.youdao.note.task.network.RemoveGroupMemberTask;
import com.youdao.note.task.network.RemoveGroupTask;
import com.youdao.note.task.network.UpdateGroupTask;
import com.youdao.note.task.network.UpdateGroupUserAliasTask;
import com.youdao.note.task.network.UpdateMyInfoTask;
import com.youdao.note.task.network.UpdateMyRealInfoTask;
import com.youdao.note.task.network.UpdateMyStateInGroupTask;
import com.youdao.note.task.network.org.ListOrgTask;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.utils.L;
import com.youdao.note.utils.ServerExceptionUtils;
import com.youdao.note.utils.ThreadUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Starts group, member, user and organization network tasks. On success the result is persisted
 * through mDataSource on a worker thread and reported with updateResultFromThread. Failures are
 * reported with updateResult and a RemoteErrorData under the same result code.
 */
public class TaskManager implements Consts.DATA_TYPE, Consts.APIS, Consts.NOS_CONSTS {

    private DataSource mDataSource = null;
    private YNoteApplication yNote = null;

    /**
     * A null group returns at once without reporting anything.
     */
    public void updateGroup(final Group group, final int mask, boolean isAsync) {
        if (group == null) {
            return;
        }

        UpdateGroupTask task = new UpdateGroupTask(group, mask, null) {
            @Override
            protected void onSucceed(final Group result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server copy replaces the stored group. Unread count, draft-sync time
                        // and the org-expired flag exist only locally, so they are carried over
                        // before the write.
                        Group lg = TaskManager.this.mDataSource.getGroupById(group.getGroupID());
                        if(lg != null) {
                            result.setUnReadMsg(lg.getUnReadMsg());
                            result.setLatestSyncDraftTime(lg.getLatestSyncDraftTime());
                            result.setOrgExpired(lg.isOrgExpired());
                            // Keeps whichever update time is later. With a stored 2000 and a
                            // server 1500, the group keeps 2000.
                            if (lg.getUpdateTime() > result.getUpdateTime())
                                result.setUpdateTime(lg.getUpdateTime());
                        }
                        TaskManager.this.mDataSource.insertOrUpdateGroup(result);
                        TaskManager.this.updateResultFromThread(57, result, true);
                    }
                });
            }

            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(57, new RemoteErrorData(ex), false);
            }
        };
        executeTask(isAsync, task);
    }

    public void removeGroup(final Group group, boolean isAsync) {
        RemoveGroupTask task = new RemoveGroupTask(group) {
            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(59, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(Boolean result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        // A successful server removal also deletes the group locally before 59 is
                        // reported.
                        TaskManager.this.mDataSource.deleteGroup(group);
                        TaskManager.this.updateResultFromThread(59, null, true);
                    }
                });
            }
        };
        executeTask(isAsync, task);
    }

    public void exitGroup(final Group group, GroupMember member, boolean isAsync) {
        ExitGroupTask task = new ExitGroupTask(group) {
            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(60, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(Boolean result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        // Leaving a group removes it from local storage the same way as deleting
                        // it, and reports 60.
                        TaskManager.this.mDataSource.deleteGroup(group);
                        TaskManager.this.updateResultFromThread(60, null, true);
                    }
                });
            }
        };
        executeTask(isAsync, task);
    }

    public void refreshMyStateInGroup(final long groupId, final Object writeLock, boolean isAsync) {
        CheckMyStateInGroupTask selfGroupTask = new CheckMyStateInGroupTask(groupId) {
            private GroupMember getLocalMember() {
                return TaskManager.this.mDataSource.getGroupMemberMetaById(YNoteApplication.getInstance().getUserId_2(), groupId);
            }
            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(64, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(final GroupMember result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable(){
                    public void run(){
                        GroupMember lm = getLocalMember();
                        if(lm == null) {
                            lm = result;
                        } else {
                            lm.setMessageSetting(result.getMessageSetting());
                            lm.setMessageNotifiactionMode(result.getMessageNotificationMode());
                            lm.setRole(result.getRole());
                        }
                        // A non-null writeLock serializes this write with other code synchronized
                        // on the same object. Null skips locking.
                        if (writeLock != null) {
                            synchronized(writeLock) {
                                TaskManager.this.mDataSource.insertOrUpdateGroupMemberMeta(lm);
                            }
                        } else {
                            TaskManager.this.mDataSource.insertOrUpdateGroupMemberMeta(lm);
                        }
                        TaskManager.this.updateResultFromThread(64, lm, true);
                    }
                });
            }
        };
        executeTask(isAsync, selfGroupTask);
    }

    public void updateMyStateInGroup(GroupMember groupMember, boolean isAsync) {
        UpdateMyStateInGroupTask updateTask = new UpdateMyStateInGroupTask(groupMember) {
            @Override
            protected void onSucceed(Boolean result) {
                super.onSucceed(result);
                // Nothing is stored locally on success; only code 63 is reported.
                TaskManager.this.updateResult(63, null, true);
            }

            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(63, new RemoteErrorData(ex), false);
            }
        };
        executeTask(isAsync, updateTask);
    }

    public boolean refreshAcceptedGroupMemberAndUser(final Group group, final Object writeLock, boolean isAsync) {
        // group must be non-null; its id is read while the task is built. Returns whatever
        // executeTask returns.
        ListGroupMemberAndUserTask membersTask = new ListGroupMemberAndUserTask(group.getGroupID()) {
            @Override
            protected void onFailed(Exception ex) {
                // A "member does not exist" error is handled as an empty list. The success path
                // then clears all stored accepted members of the group instead of reporting error
                // code 66.
                if (ServerExceptionUtils.isGroupMemberNotExist(ex)) {
                    // Clears the task's error before the success path is reused.
                    this.clearError();
                    onSucceed(new ArrayList<GroupMemberViewData>());
                } else {
                    TaskManager.this.updateResult(66, new RemoteErrorData(ex), false);
                }

            }
            @Override
            protected void onSucceed(final List<GroupMemberViewData> result) {

                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        List<GroupMember> members = new ArrayList<GroupMember>();
                        List<GroupUserMeta> users = new ArrayList<GroupUserMeta>();
                        for (GroupMemberViewData data : result) {
                            members.add(data.member);
                            users.add(data.user);
                        }
                        // Member writes run under writeLock when one is given. The user metadata
                        // write below always runs outside it.
                        if (writeLock != null) {
                            synchronized (writeLock) {
                                TaskManager.this.saveGroupMembers(group, members, true);
                            }
                        } else {
                            TaskManager.this.saveGroupMembers(group, members, true);
                        }
                        TaskManager.this.saveGroupUsers(users);
                        TaskManager.this.updateResultFromThread(66, null, true);
                    }
                });
            }
        };
        return executeTask(isAsync, membersTask);
    }

    public void refreshInvitedGroupMember(final Group group, final Object writeLock, boolean isAsync) {
        ListInviteGroupMemberAndUserTask membersTask = new ListInviteGroupMemberAndUserTask(group.getGroupID()) {
            @Override
            protected void onFailed(Exception ex) {
                // A "member does not exist" error is handled as an empty list, so the stored
                // invited members of the group are cleared rather than reported as failure 67.
                if (ServerExceptionUtils.isGroupMemberNotExist(ex)) {
                    onSucceed(new ArrayList<GroupMemberViewData>());
                } else {
                    TaskManager.this.updateResult(67, new RemoteErrorData(ex), false);
                }
            }
            @Override
            protected void onSucceed(final List<GroupMemberViewData> result) {
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        List<GroupMember> members = new ArrayList<GroupMember>();
                        List<GroupUserMeta> users = new ArrayList<GroupUserMeta>();
                        for (GroupMemberViewData data : result) {
                            members.add(data.member);
                            users.add(data.user);
                        }
                        if (writeLock != null) {
                            synchronized (writeLock) {
                                TaskManager.this.saveGroupMembers(group, members, false);
                            }
                        } else {
                            TaskManager.this.saveGroupMembers(group, members, false);
                        }
                        TaskManager.this.saveGroupUsers(users);
                        TaskManager.this.updateResultFromThread(67, null, true);
                    }
                });
            }
        };
        executeTask(isAsync, membersTask);
    }

    /**
     * Rewrites the stored members of one group for one accepted state, and marks every written
     * member with that state.
     */
    private void saveGroupMembers(Group group, List<GroupMember> members, boolean accepted) {
        try {
            List<GroupMember> localMembers = mDataSource.getAllGroupMemberByGroupId(group.getGroupID(), accepted);
            if (localMembers != null && localMembers.size() > 0) {
                HashMap<String, GroupMember> map = new HashMap<String, GroupMember>();
                for (GroupMember member : localMembers) {
                    map.put(member.getUserID(), member);
                }
                for(GroupMember member : members) {
                    if (map.containsKey(member.getUserID())) {
                        GroupMember lm = map.get(member.getUserID());
                        // Only for the current user, message setting and notification mode come
                        // from the stored row, overriding what the list response holds. Other
                        // members are written as the server returns them.
                        if (member.getUserID().equals(yNote.getUserId_2())) {
                            member.setMessageSetting(lm.getMessageSetting());
                            member.setMessageNotifiactionMode(lm.getMessageNotificationMode());
                        }
                    }
                }
                // Deletes every stored member of this group with the same accepted flag before the
                // new list is written. Members absent from the server list are dropped, and an
                // empty list clears them all. Nothing is deleted when no local rows exist.
                mDataSource.deleteAllGroupMemberMetaByGroupId(group.getGroupID(), accepted);
            }
            if (members != null && members.size() > 0) {
                mDataSource.beginTransaction();
                try {
                    for(GroupMember member : members) {
                        member.setAccepted(accepted);
                        mDataSource.insertOrUpdateGroupMemberMeta(member);
                    }
                    mDataSource.setTransactionSuccessful();
                } finally {
                    mDataSource.endTransaction();
                }
            }
        } catch (Exception e) {
            L.e(this, e);
        }
    }

    /**
     * Refreshes all user metadata inside a single transaction.
     */
    private void saveGroupUsers(List<GroupUserMeta> users) {
        mDataSource.beginTransaction();
        try {
            for (int i = 0; i < users.size(); i++) {
                GroupUserMeta user = users.get(i);
                GroupUserMeta.refreshGroupUserMeta(user);
            }
            mDataSource.setTransactionSuccessful();
        } catch (Exception e) {
            L.e(this, e);
        } finally {
            mDataSource.endTransaction();
        }
    }

    public void removeGroupMember(final GroupMember member, boolean isAsync) {
        RemoveGroupMemberTask removeMemberTask = new RemoveGroupMemberTask(member.getGroupID(), member.getUserID()) {
            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(68, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(Boolean result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TaskManager.this.mDataSource.deleteGroupMemberMeta(member);
                            Group group = TaskManager.this.mDataSource.getGroupById(member.getGroupID());
                            if (group != null) {
                                // Lowers the stored member count by one to match the removal,
                                // without refetching the group.
                                group.setMemberCount(group.getMemberCount() - 1);
                                TaskManager.this.mDataSource.insertOrUpdateGroup(group);
                            }
                            TaskManager.this.updateResultFromThread(68, member, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            L.e(e, "delete group member meta failed");
                        }
                    }
                });
            }
        };
        executeTask(isAsync, removeMemberTask);
    }

    public void refreshGroupUserMeta(final GroupUserMeta userMeta, boolean isAsync) {
        String userId = userMeta.getUserID();
        // The current user's info goes through CheckMyInfoTask, everyone else through
        // CheckOtherUserInfoTask. Both report under code 62. userMeta must have a non-null user
        // id.
        if (userId.equals(YNoteApplication.getInstance().getUserId_2())) {
            CheckMyInfoTask checkMyInfoTask = new CheckMyInfoTask(true) {
                @Override
                protected void onSucceed(final GroupUserMeta result) {
                    super.onSucceed(result);
                    ThreadUtils.exceuteInThread(new Runnable() {
                        @Override
                        public void run() {
                            GroupUserMeta.refreshGroupUserMeta(result);
                            TaskManager.this.updateResultFromThread(62, result, true);
                        }
                    });
                }

                @Override
                protected void onFailed(Exception ex) {
                    super.onFailed(ex);
                    TaskManager.this.updateResult(62, new RemoteErrorData(ex), false);
                }
            };
            executeTask(isAsync, checkMyInfoTask);
        } else {
            CheckOtherUserInfoTask checkOtherUserTask = new CheckOtherUserInfoTask(userId) {
                @Override
                protected void onSucceed(final GroupUserMeta result) {
                    ThreadUtils.exceuteInThread(new Runnable() {
                        @Override
                        public void run() {
                            GroupUserMeta.refreshGroupUserMeta(result);
                            TaskManager.this.updateResultFromThread(62, result, true);
                        }
                    });
                }

                @Override
                protected void onFailed(Exception ex) {
                    TaskManager.this.updateResult(62, new RemoteErrorData(ex), false);
                }
            };
            executeTask(isAsync, checkOtherUserTask);
        }
    }

    public void refreshGroupOrgDeptInfo(GroupOrgDeptInfo mGroupOrgDeptInfo, boolean isAsync) {
        final String userId = mGroupOrgDeptInfo.getUserId();
        long lut = mGroupOrgDeptInfo.getLut();
        GetOrgDeptInfoTask getOrgDeptInfoTask = new GetOrgDeptInfoTask(userId, lut) {
            @Override
            protected void onSucceed(final GroupOrgDeptInfo result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result stores nothing and reports nothing. The reported object is
                        // read back through getGroupOrgDeptInfo after the refresh.
                        if (null != result) {
                            GroupOrgDeptInfo.refreshOrgDeptInfo(result);
                            GroupOrgDeptInfo newResult = GroupOrgDeptInfo.getGroupOrgDeptInfo(result);
                            TaskManager.this.updateResultFromThread(123, newResult, true);
                        }
                    }
                });
            }

            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(123, new RemoteErrorData(ex), false);
            }
        };
        executeTask(isAsync, getOrgDeptInfoTask);
    }

    public void updateUserAliasName(GroupUserMeta userMeta, boolean isAsync) {
        // A null or empty alias deletes it on the server; otherwise it is updated. Both paths
        // store the returned metadata and report under code 61.
        if (TextUtils.isEmpty(userMeta.getAliasName())) {
            DeleteGroupUserAliasTask deleteTask = new DeleteGroupUserAliasTask(userMeta) {
                @Override
                protected void onSucceed(final GroupUserMeta result) {
                    ThreadUtils.exceuteInThread(new Runnable() {
                        @Override
                        public void run() {
                            TaskManager.this.mDataSource.insertOrUpdateGroupUserMeta(result);
                            TaskManager.this.updateResultFromThread(61, result, true);
                        }
                    });
                }
            };
            executeTask(isAsync, deleteTask);
        } else {
            UpdateGroupUserAliasTask updateTask = new UpdateGroupUserAliasTask(userMeta) {
                @Override
                protected void onSucceed(final GroupUserMeta result) {
                    ThreadUtils.exceuteInThread(new Runnable() {
                        @Override
                        public void run() {
                            TaskManager.this.mDataSource.insertOrUpdateGroupUserMeta(result);
                            TaskManager.this.updateResultFromThread(61, result, true);
                        }
                    });
                }
                @Override
                protected void onFailed(Exception ex) {
                    TaskManager.this.updateResult(61, new RemoteErrorData(ex), false);
                }
            };
            executeTask(isAsync, updateTask);
        }
    }

    /**
     * Reports under code 61, the same code as alias changes, so listeners on 61 receive both.
     */
    public void updateMyInfo(GroupUserMeta userMeta, final int mask, boolean isAsync) {
        UpdateMyInfoTask task = new UpdateMyInfoTask(userMeta, mask, null) {
            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(61, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(final GroupUserMeta result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        TaskManager.this.mDataSource.insertOrUpdateGroupUserMeta(result);
                        TaskManager.this.updateResultFromThread(61, result, true);
                    }
                });
            }
        };
        executeTask(isAsync, task);
    }

    public void updateMyRealInfo(GroupUserMeta userMeta, final int mask, boolean isAsync) {
        UpdateMyRealInfoTask task = new UpdateMyRealInfoTask(userMeta, mask) {
            @Override
            protected void onFailed(Exception ex) {
                super.onFailed(ex);
                TaskManager.this.updateResult(124, new RemoteErrorData(ex), false);
            }

            @Override
            protected void onSucceed(final GroupUserMeta result) {
                super.onSucceed(result);
                ThreadUtils.exceuteInThread(new Runnable() {
                    @Override
                    public void run() {
                        TaskManager.this.mDataSource.insertOrUpdateGroupUserMeta(result);
                        TaskManager.this.updateResultFromThread(124, result, true);
                    }
                });
            }
        };
        executeTask(isAsync, task);
    }

    public void refreshP2PChatSessions(boolean isAsync) {
        SyncRecentP2PMessageTask syncTask = new SyncRecentP2PMessageTask() {
            @Override
            protected void onSucceed(Boolean result) {
                TaskManager.this.updateResult(99, null, true);
            }

            @Override
            protected void onFailed(Exception ex) {
                TaskManager.this.updateResult(99, null, false);
            }
        };
        // Runs the task directly rather than through executeTask. Failure reports null instead of
        // a RemoteErrorData.
        if (isAsync) {
            syncTask.execute();
        } else {
            syncTask.syncExecute();
        }
    }

    public void refreshAllOrgGroupInfo(boolean isAsync) {
        LocalTask<Void, Boolean> task = new LocalTask<Void, Boolean>() {
            @Override
            protected Boolean onExecute() throws Exception {
                Boolean result = true;
                // With no network, all syncing is skipped and null is returned instead of true.
                if (!YNoteApplication.getInstance().isNetworkAvailable()) {
                    result = null;
                } else {
                    // Organizations are upserted in one transaction, and their ids are collected
                    // for the removal pass below.
                    List<Organization> orgList = new ListOrgTask().syncExecute();
                    HashSet<Long> set = new HashSet<Long>();
                    if (orgList != null) {
                        TaskManager.this.mDataSource.beginTransaction();
                        try {
                            for (Organization org : orgList) {
                                TaskManager.this.mDataSource.insertOrUpdateOrganization(org);
                                set.add(org.getId());
                            }
                            TaskManager.this.mDataSource.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            TaskManager.this.mDataSource.endTransaction();
                        }
                    }
                    List<Organization> orgs = TaskManager.this.mDataSource.getAllOrgs();
                    // Deletes stored organizations the server did not return. When the fetch
                    // yields null, every stored organization is deleted.
                    if (orgList != null) {
                        for (Organization org : orgs) {
                            if (!set.contains(org.getId())) {
                                TaskManager.this.mDataSource.deleteOrganization(org);
                            }
                        }
                    } else {
                        for (Organization org : orgs) {
                            TaskManager.this.mDataSource.deleteOrganization(org);
                        }
                    }
                    List<Group> groups = new ListGroupTask().syncExecute();
                    if (groups != null) {
                        for (Group group : groups) {
                            Group lg = TaskManager.this.mDataSource.getGroupById(group.getGroupID());
                            if (lg != null) {
                                group.setUnReadMsg(lg.getUnReadMsg());
                                group.setLatestSyncDraftTime(lg.getLatestSyncDraftTime());
                                // Local data wins when its update time is newer. The later time is
                                // kept, and the stored photo too when it is not empty.
                                if (lg.getUpdateTime() > group.getUpdateTime()) {
                                    group.setUpdateTime(lg.getUpdateTime());
                                    if (!TextUtils.isEmpty(lg.getPhoto()))
                                        group.setPhoto(lg.getPhoto());
                                }
                            }
                            // The expired flag comes from the first organization with a matching
                            // id. Without a match, or without an org list, the server value stays.
                            if(null != orgList) {
                                for(Organization org : orgList) {
                                    if(org.getId() == group.getOrgId()) {
                                        group.setOrgExpired(org.isExpired());
                                        break;
                                    }
                                }
                            }
                            // Org groups additionally pull their task lists.
                            if (group.isOrgGroup()) {
                                TaskManager.this.pullGtasklistAndGtask(group.getGroupID());//同步任务列表
                            }
                        }
                        List<GroupChatMsg> lastMsgs = new GetGroupLastMessageTask().syncExecute();
                        if (lastMsgs != null) {
                            TaskManager.this.mDataSource.beginTransaction();
                            try {
                                for (GroupChatMsg msg : lastMsgs) {
                                    // Only messages not already stored are inserted. A
                                    // notification fires only when the insert succeeded and the
                                    // sender is not the current user.
                                    if (!TaskManager.this.mDataSource.hasGroupChatMsg(msg.getGroupID(), msg.getMsgID())) {
                                        if (TaskManager.this.mDataSource.insertOrUpdateGroupChatMsg(msg)) {
                                            if (!TaskManager.this.yNote.getUserId_2().equals(msg.getUser().getUserID())) {
                                                PushMsgParserService.notifyGroupChatMsg(TaskManager.this.yNote, msg);
                                            }
                                        }
                                    }
                                }
                                TaskManager.this.mDataSource.setTransactionSuccessful();
                            } catch(Exception e) {
                                e.printStackTrace();
                            } finally {
                                TaskManager.this.mDataSource.endTransaction();
                            }
                        }
                        // Replaces the whole stored group list with the server list in one
                        // transaction. Groups the server no longer returns disappear locally, but
                        // only when the list fetch itself returned non-null.
                        TaskManager.this.mDataSource.beginTransaction();
                        try {
                            TaskManager.this.mDataSource.deleteAllGroup(false);
                            for(Group group : groups) {
                                TaskManager.this.mDataSource.insertOrUpdateGroup(group);
                            }
                            TaskManager.this.mDataSource.setTransactionSuccessful();
                        } finally {
                            TaskManager.this.mDataSource.endTransaction();
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onFailed(Exception ex) {
                TaskManager.this.updateResult(72, null, false);
            }

            @Override
            protected void onSucceed(Boolean result) {
                TaskManager.this.updateResult(72, null, true);
            }
        };
        executeTask(isAsync, task);
    }
    
}
