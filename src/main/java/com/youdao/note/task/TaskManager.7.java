package com.youdao.note.task;

import android.app.Activity;
import com.youdao.note.YNoteApplication;
import com.youdao.note.data.GroupExt;
import com.youdao.note.data.GroupFileSyncData;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.data.group.GroupFileComment;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.group.taskmgmt.GtaskComment;
import com.youdao.note.data.group.taskmgmt.GtaskMeta;
import com.youdao.note.data.group.taskmgmt.GtasklistMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.task.group.DownloadGroupFileTaskManager;
import com.youdao.note.task.group.UploadGroupFileTaskManager;
import com.youdao.note.task.network.ListRecentGroupFileCommentTask;
import com.youdao.note.task.network.ListRecentGroupFileTask;
import com.youdao.note.task.network.RemoveGroupFileCommentTask;
import com.youdao.note.task.network.group.taskmgmt.CreateGtaskTask;
import com.youdao.note.task.network.group.taskmgmt.CreateGtasklistTask;
import com.youdao.note.task.network.group.taskmgmt.DeleteGtaskCommentTask;
import com.youdao.note.task.network.group.taskmgmt.DeleteGtaskTask;
import com.youdao.note.task.network.group.taskmgmt.DeleteGtasklistTask;
import com.youdao.note.task.network.group.taskmgmt.ListGtasklistTask;
import com.youdao.note.task.network.group.taskmgmt.ListGtasksTask;
import com.youdao.note.task.network.group.taskmgmt.ListMyGtasksTask;
import com.youdao.note.task.network.group.taskmgmt.MoveGtaskTask;
import com.youdao.note.task.network.group.taskmgmt.PullGtaskTask;
import com.youdao.note.task.network.group.taskmgmt.PullGtasklistTask;
import com.youdao.note.task.network.group.taskmgmt.PullRecentGtaskCommentsTask;
import com.youdao.note.task.network.group.taskmgmt.SendGtaskCommentTask;
import com.youdao.note.task.network.group.taskmgmt.UpdateGtaskTask;
import com.youdao.note.task.network.group.taskmgmt.UpdateGtasklistTask;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.L;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.yz.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 异步任务管理类
 *
 */
public class TaskManager implements Consts.DATA_TYPE, Consts.APIS, Consts.NOS_CONSTS {
    private DataSource mDataSource = null;
    private YNoteApplication yNote = null;

    /**
     * Refreshes all task lists and all tasks of a group from the server and reports under 114.
     */
    public void pullGtasklistAndGtask(final long groupId) {
        LocalTask<Void, Boolean> innerTask = new LocalTask<Void, Boolean>() {
            protected void onSucceed(Boolean result) {
                TaskManager.this.updateResult(114, null, result);
            }

            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(114, null, false);
            }

            protected Boolean onExecute() throws Exception {
                // Both lists are fetched before anything is written, so an exception from either
                // fetch reaches onFailed with the local tables untouched.
                List<GtasklistMeta> gtlList = (List<GtasklistMeta>) new ListGtasklistTask(groupId).syncExecute();
                List<GtaskMeta> gtList = (List<GtaskMeta>) ListGtasksTask.newListInGtasklistTask(groupId, -1).syncExecute();

                boolean result = false;
                DataSource datasource = YNoteApplication.getInstance().getDataSource();
                if (gtlList != null) {
                    datasource.beginTransaction();
                    try {
                        // Clearing and then inserting inside one transaction drops rows the server
                        // no longer returns. A failed insert rolls back to the old rows.
                        datasource.clearGtasklistMetaInGroup(groupId);
                        for (GtasklistMeta meta: gtlList) {
                            datasource.insertOrUpdateGtasklistMeta(meta);
                        }
                        datasource.setTransactionSuccessful();
                        result = true;
                    } finally {
                        datasource.endTransaction();
                    }
                }

                // A null list leaves its table as it was. The two tables commit separately, so one
                // can be refreshed while the other is not.
                if (gtList != null) {
                    datasource.beginTransaction();
                    try {
                        datasource.clearGtaskMetaInGroup(groupId);
                        for (GtaskMeta meta: gtList) {
                            datasource.insertOrUpdateGtaskMeta(meta);
                        }
                        datasource.setTransactionSuccessful();
                        result = true;
                    } finally {
                        datasource.endTransaction();
                    }
                }

                // True if at least one of the two tables was replaced, false only when both lists
                // were null.
                return result;
            }
        };
        executeTask(true, innerTask);
    }

    public void pullMyGtasks() {
        LocalTask<Void, Boolean> innerTask = new LocalTask<Void, Boolean>() {
            @Override
            protected void onSucceed(Boolean result) {
                TaskManager.this.updateResult(115, null, result);
            }

            @Override
            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(115, null, false);
            }

            @Override
            protected Boolean onExecute() throws Exception {
                ListMyGtasksTask task = new ListMyGtasksTask();
                List<GtaskMeta> list = (List<GtaskMeta>) task.syncExecute();
                boolean result = false;
                // On success a null list still clears the user's tasks, since the delete runs
                // before the null check.
                if (task.isSucceed()) {
                    YNoteApplication ynote = YNoteApplication.getInstance();
                    DataSource datasource = ynote.getDataSource();

                    datasource.beginTransaction();
                    try {
                        // The delete and the reinserts share one transaction, so a failed insert
                        // brings back the user's old tasks.
                        datasource.deleteGtaskByUser(ynote.getUserId_2());
                        if (list != null) {
                            for (GtaskMeta meta: list) {
                                datasource.insertOrUpdateGtaskMeta(meta);
                            }
                        }
                        datasource.setTransactionSuccessful();
                        result = true;
                    } finally {
                        datasource.endTransaction();
                    }
                }
                return result;
            }
        };
        executeTask(true, innerTask);
    }

    public void pullGtask(final long groupId, final long gtaskId) {
        LocalTask<Void, GtaskMeta> innerTask = new LocalTask<Void, GtaskMeta>() {
            protected GtaskMeta onExecute() throws Exception {
                return pullGtaskSync(groupId, gtaskId);
            }

            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(112, null, false);
            }

            protected void onSucceed(GtaskMeta result) {
                TaskManager.this.updateResult(112, result, true);
            }
        };
        executeTask(true, innerTask);
    }

    public GtaskMeta pullGtaskSync(long groupId, long gtaskId) {
        PullGtaskTask task = PullGtaskTask.newPullGtaskTask(groupId, gtaskId);
        GtaskMeta meta = task.syncExecute();
        if (task.isSucceed()) {
            DataSource datasource = YNoteApplication.getInstance().getDataSource();
            // A successful pull with no meta means the task no longer exists on the server, so the
            // local row is dropped. On failure the local row is left alone.
            if (meta != null) {
                datasource.insertOrUpdateGtaskMeta(meta);
            } else {
                datasource.deleteGtaskMeta(groupId, gtaskId);
            }
        }
        // Null comes back both for a deleted task and for a failed pull, and callers cannot tell
        // the two apart from this value.
        return meta;
    }

    public void pullGtasklist(final long groupId, final long gtasklistId) {
        LocalTask<Void, GtasklistMeta> innerTask = new LocalTask<Void, GtasklistMeta>() {
            protected GtasklistMeta onExecute() throws Exception {
                PullGtasklistTask task = PullGtasklistTask.newPullGtasklistTask(groupId, gtasklistId);
                GtasklistMeta meta = task.syncExecute();
                mDataSource.insertOrUpdateGtasklistMeta(meta);
                return meta;
            }

            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(107, null, false);
            }

            protected void onSucceed(GtasklistMeta result) {
                // Only the flag is reported. Listeners get no list meta with this result.
                TaskManager.this.updateResult(107, null, true);
            }
        };
        executeTask(true, innerTask);
    }

    public void pullGtasklistWithGtask(final long groupId, final long gtasklistId) {
        LocalTask<Void, Boolean> innerTask = new LocalTask<Void, Boolean>() {
            protected Boolean onExecute() throws Exception {
                return pullGtasklistSync(groupId, gtasklistId);
            }

            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(105, null, false);
            }

            protected void onSucceed(Boolean result) {
                TaskManager.this.updateResult(105, null, true);
            }
        };
        executeTask(true, innerTask);
    }

    public boolean pullGtasklistSync(long groupId, long gtasklistId) {
        PullGtasklistTask task = PullGtasklistTask.newPullGtasklistTask(groupId, gtasklistId);
        GtasklistMeta meta = task.syncExecute();
        boolean result = false;
        if (task.isSucceed()) {
            if (meta != null) {
                // The list's tasks are only fetched once the list itself is known to exist.
                List<GtaskMeta> list = (List<GtaskMeta>) ListGtasksTask.newListInGtasklistTask(groupId, gtasklistId).syncExecute();

                mDataSource.beginTransaction();
                try {
                    // The list and its tasks are upserted together. Tasks no longer in the list
                    // are not removed here.
                    mDataSource.insertOrUpdateGtasklistMeta(meta);
                    if (list != null) {
                        for (GtaskMeta gtaskMeta: list) {
                            mDataSource.insertOrUpdateGtaskMeta(gtaskMeta);
                        }
                    }
                    result = true;
                    mDataSource.setTransactionSuccessful();
                } finally {
                    mDataSource.endTransaction();
                }
            } else {
                // A successful pull with no meta means the list is gone, so the list and its tasks
                // are deleted outside any transaction. This path and a failed pull both return
                // false.
                mDataSource.deleteGtasklistMeta(groupId, gtasklistId);
                mDataSource.deleteGtaskMetaByList(groupId, gtasklistId);
            }
        }
        return result;
    }

    public void pullAllGtaskComments(final long groupId, final long taskId) {
        LocalTask<Void, Boolean> innerTask = new LocalTask<Void, Boolean>() {
            @Override
            protected void onSucceed(Boolean result) {
                TaskManager.this.updateResult(104, null, result.booleanValue());
            }

            @Override
            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(104, null, false);
            }

            @Override
            protected Boolean onExecute() throws Exception {
                // Pages through the task's comments 20 at a time, starting from cursor 0.
                long lastId = 0;
                List<GtaskComment> allCommentList = new ArrayList<>();
                while (true) {
                    PullRecentGtaskCommentsTask task = new PullRecentGtaskCommentsTask(groupId, taskId, lastId, 20);
                    List<GtaskComment> list = (List<GtaskComment>) task.syncExecute();
                    // Stops on a failed or empty page, or when a page starts at the current cursor
                    // id. The last check keeps a server that repeats the same page from looping
                    // forever.
                    if (task.isSucceed() && list != null && list.size() > 0 && list.get(0).getId() != lastId) {
                        for (GtaskComment comment : list) {
                            allCommentList.add(comment);
                        }
                        // The cursor moves through the database. The first comment of each page is
                        // stored as the sync marker and read back, so the next request starts from
                        // what was persisted.
                        mDataSource.updateOrInsertLatestCommentIdForSync(list.get(0));
                        lastId = mDataSource.getLatestCommentIdForSync(groupId, taskId);
                    } else {
                        break;
                    }
                }

                // Replaces the task's local comments with everything gathered, however the loop
                // ended. If the first page fails or is empty, the task is left with no local
                // comments.
                mDataSource.beginTransaction();
                try {
                    mDataSource.deleteGtaskCommentByTaskId(groupId, taskId);
                    for (GtaskComment comment : allCommentList) {
                        mDataSource.insertOrUpdateGtaskComment(comment);
                    }
                    mDataSource.setTransactionSuccessful();
                }finally {
                    mDataSource.endTransaction();
                }
                // Returns true whenever no exception was thrown, even if nothing was fetched.
                return true;
            }
        };
        executeTask(true, innerTask);
    }

    public void pushGtaskFinishStatusUpdate(long groupId, long taskId, boolean finished) {
        UpdateGtaskTask task = UpdateGtaskTask.newUpdateFinishStatusTask(groupId, taskId, finished);
        pushGtaskUpdate(task);
    }

    public void pushGtaskExpectFinishTimeUpdate(long groupId, long taskId, long time) {
        UpdateGtaskTask task = UpdateGtaskTask.newUpdateTime(groupId, taskId, time);
        pushGtaskUpdate(task);
    }

    private void pushGtaskUpdate(final UpdateGtaskTask task) {
        LocalTask<Void, GtaskMeta> innerTask = new LocalTask<Void, GtaskMeta>() {
            protected void onSucceed(GtaskMeta meta) {
                // Success is reported only when the server returned the updated task. A null meta
                // is neither stored nor counted as success.
                TaskManager.this.updateResult(112, meta, meta != null);
            }

            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(112, null, false);
            }

            protected GtaskMeta onExecute() throws Exception {
                GtaskMeta meta = (GtaskMeta) task.syncExecute();
                if (meta != null) {
                    YNoteApplication ynote = YNoteApplication.getInstance();
                    DataSource datasource = ynote.getDataSource();
                    datasource.insertOrUpdateGtaskMeta(meta);
                }
                return meta;
            }
        };
        executeTask(true, innerTask);
    }

    public void pushGtasklistRenameUpdate(long groupId, long gtasklistId, String title) {
        UpdateGtasklistTask task = UpdateGtasklistTask.newRenameGtasklistTask(
                groupId, gtasklistId, title);
        pushGtasklistUpdate(task);
    }

    private void pushGtasklistUpdate(final UpdateGtasklistTask task) {
        LocalTask<Void, GtasklistMeta> innerTask = new LocalTask<Void, GtasklistMeta>() {
            protected void onSucceed(GtasklistMeta meta) {
                TaskManager.this.updateResult(106, meta, meta != null);
            }

            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(106, null, false);
            }

            protected GtasklistMeta onExecute() throws Exception {
                GtasklistMeta meta = (GtasklistMeta) task.syncExecute();
                if (meta != null) {
                    mDataSource.insertOrUpdateGtasklistMeta(meta);
                }
                return meta;
            }
        };
        executeTask(true, innerTask);
    }

    public void pushGtaskComment(final GtaskComment comment, final String targets) {
        LocalTask<Void, GtaskComment> innerTask = new LocalTask<Void, GtaskComment>() {
            protected void onSucceed(GtaskComment result) {
                // Reports true even when onExecute returned null, so listeners must check the
                // comment itself.
                TaskManager.this.updateResult(116, result, true);
            }

            protected void onFailed(Exception e) {
                TaskManager.this.updateResult(116, null, false);
            }

            protected GtaskComment onExecute() throws Exception {
                SendGtaskCommentTask task = new SendGtaskCommentTask(comment, targets);
                GtaskComment comment1 = task.syncExecute();
                // The comment is stored only when the send succeeded and returned it. Otherwise
                // null is returned.
                if (task.isSucceed() && comment1 != null) {
                    DataSource dataSource = YNoteApplication.getInstance().getDataSource();
                    dataSource.insertOrUpdateGtaskComment(comment1);
                } else {
                    comment1 = null;
                }
                return comment1;
            }
        };
        executeTask(true, innerTask);
    }

    public void createGtask(final GtaskMeta.GtaskBuilder builder) {
        CreateGtaskTask task = new CreateGtaskTask(builder) {
            @Override
            protected void onSucceed(GtaskMeta result) {
                // The refresh runs as its own task, so result 110 is posted before the list is
                // reloaded. The reload reports separately under 107.
                pullGtasklist(result.getGroupId(), result.getTasklistId());
                TaskManager.this.updateResult(110, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                RemoteErrorData error = null;
                // Only server errors produce error data. Any other exception is reported with a
                // null payload.
                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    error = new RemoteErrorData(serverException);
                    error.setErrorType(serverException.getErrorCode());
                    //设置额外数据: 所属任务列表id
                    error.setExtraData(builder.getGtasklistId());
                }
                TaskManager.this.updateResult(110, error, false);
            }
        };
        executeTask(true, task);
    }

    public void createGtasklist(long groupId, String title) {
        createGtasklist(groupId, title, null);
    }

    public void createGtasklist(long groupId, String title, String desc) {
        CreateGtasklistTask task = new CreateGtasklistTask(groupId, title, desc) {
            @Override
            protected void onSucceed(GtasklistMeta result) {
                TaskManager.this.updateResult(108, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                RemoteErrorData error = null;
                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    error = new RemoteErrorData(serverException);
                    error.setErrorType(serverException.getErrorCode());
                }
                TaskManager.this.updateResult(108, error, false);
            }
        };
        executeTask(true, task);
    }

    public void deleteGtaskComment(final GtaskComment comment) {
        DeleteGtaskCommentTask task = new DeleteGtaskCommentTask(comment) {
            @Override
            protected void onSucceed(GtaskComment result) {
                TaskManager.this.updateResult(117, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                RemoteErrorData error = null;
                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    error = new RemoteErrorData(serverException);
                    error.setErrorType(serverException.getErrorCode());
                }
                TaskManager.this.updateResult(117, error, false);
            }
        };
        executeTask(true, task);
    }

    public void deleteGtask(final long groupId, final long gtaskId) {
        DeleteGtaskTask task = new DeleteGtaskTask(groupId, gtaskId) {
            @Override
            protected void onSucceed(GtaskMeta result) {
                // The deleted task's meta tells which list to refresh. That refresh reports under
                // 107 on its own.
                pullGtasklist(result.getGroupId(), result.getTasklistId());
                TaskManager.this.updateResult(111, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                RemoteErrorData error = null;
                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    error = new RemoteErrorData(serverException);
                    error.setErrorType(serverException.getErrorCode());
                }
                TaskManager.this.updateResult(111, error, false);
            }
        };
        executeTask(true, task);
    }

    public void moveGtask(final long groupId, final long gtaskId, final long targetGtasklistId) {
        MoveGtaskTask task = new MoveGtaskTask(groupId, gtaskId, targetGtasklistId) {
            @Override
            protected void onSucceed(GtaskMeta result) {
                // Both the list named in the result and the target list are reloaded, so both
                // sides of the move are refreshed whichever list the result carries.
                pullGtasklist(result.getGroupId(), result.getTasklistId());
                pullGtasklist(result.getGroupId(), targetGtasklistId);
                TaskManager.this.updateResult(113, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                RemoteErrorData error = null;
                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    error = new RemoteErrorData(serverException);
                    error.setErrorType(serverException.getErrorCode());
                }
                TaskManager.this.updateResult(113, error, false);
            }
        };
        executeTask(true, task);
    }

    public void deleteGtasklist(final long groupId, final long gtasklistId) {
        DeleteGtasklistTask task = new DeleteGtasklistTask(groupId, gtasklistId) {
            @Override
            protected void onSucceed(GtasklistMeta result) {
                TaskManager.this.updateResult(109, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                RemoteErrorData error = null;
                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    error = new RemoteErrorData(serverException);
                    error.setErrorType(serverException.getErrorCode());
                }
                TaskManager.this.updateResult(109, error, false);
            }
        };
        executeTask(true, task);
    }
    
    /**
     * Pulls the group's changed files in pages of 500 on the calling thread, starting from the
     * cursor stored for the group.
     */
    public void syncPullGroupFile(long groupId) {
        //批量删除
        List<GroupFileMeta> toDeleteMetaList = new ArrayList<>();
        boolean hasNext;
        do{
            // Re-reads the cursor on each pass, since the previous page moved it.
            GroupExt lastUpdateInfo = mDataSource.getGroupNotesLastUpdateInfo(groupId);
            ListRecentGroupFileTask task = new ListRecentGroupFileTask(groupId, lastUpdateInfo.getNotesLastUpdateTime(), lastUpdateInfo.getNotesLastUpdateId(), 500);
            GroupFileSyncData syncData = (GroupFileSyncData) task.syncExecute();
            if (task.isSucceed() && syncData != null && syncData.size() > 0) {
                List<GroupFileMeta> groupFileMetaList = syncData.getUpdatedDocs();
                List<GroupFileMeta> partlyToDeleteMetaList = new ArrayList<>();
                mDataSource.beginTransaction();
                try {
                    for (GroupFileMeta meta : groupFileMetaList) {
                        mDataSource.insertOrUpdateGroupFileMeta(meta);
                        if (meta.isDeleted()) {
                            partlyToDeleteMetaList.add(meta);
                        }
                    }
                    // The cursor is written in the same transaction as the page's files. An
                    // interrupted sync then resumes after the last committed page and never
                    // half-applies one.
                    mDataSource.updateGroupNotesLastUpdateInfo(groupId, syncData.getLastUpdateTime(), syncData.getLastEntryIdIfHasNext());
                    mDataSource.setTransactionSuccessful();
                    if (partlyToDeleteMetaList.size() > 0) {
                        toDeleteMetaList.addAll(partlyToDeleteMetaList);
                    }
                } finally {
                    mDataSource.endTransaction();
                }
                hasNext = syncData.hasNext();
            }else{
                // A failed or empty page ends the sync. Pages already committed stay, and the
                // exception, if any, is only logged.
                hasNext = false;
                Exception e = task.getException();
                if (e != null) {
                    L.e(this, e.toString());
                }
            }
        }while (hasNext);
        // Deleted entries were stored with their deleted flag during paging and are only removed
        // now, after every page is in.
        if (toDeleteMetaList.size() > 0) {
            for (GroupFileMeta meta : toDeleteMetaList) {
                // A directory with an upload or download in progress is stored again instead of
                // removed. Files are removed either way.
                if (meta.isDir() && (UploadGroupFileTaskManager.getInstance().isUploading(meta)
                        || DownloadGroupFileTaskManager.getInstance().isDownloading(meta))) {
                    mDataSource.insertOrUpdateGroupFileMeta(meta);
                } else {
                    mDataSource.deleteGroupFile(meta);
                    // For domain 0 the published copy of the note is removed as well.
                    if (meta.getDomain() == 0) {
                        mDataSource.deletePublishedGroupNoteById(meta.getFileID());
                    }
                }
            }
        }
    }
    
    public void persistAndNotifyGroupFileUpdated(GroupFileMeta meta) {
        mDataSource.insertOrUpdateGroupFileMeta(meta);
        updateResultFromThread(79, meta, true);
    }

    public void pullGroupFileComment(long groupId, final long fileId, boolean async) {
        // Only comments newer than the latest stored create time are requested, so each call is
        // incremental.
        long lastCreateTime = mDataSource.getLatestCreateTimeForGroupFileComments(fileId);
        ListRecentGroupFileCommentTask task = new ListRecentGroupFileCommentTask(groupId, fileId, lastCreateTime) {
            @Override
            protected void onSucceed(List<GroupFileComment> o) {
                // Comments are upserted one by one, without a transaction.
                for (GroupFileComment comment : o) {
                    mDataSource.insertOrUpdateGroupFileComment(comment);
                }
                TaskManager.this.updateResult(97, null, true);
            }

            @Override
            protected void onFailed(Exception e) {
                // A failure posts no result 97, so listeners hear only about success.
                super.onFailed(e);
            }
        };
        executeTask(async, task);
    }

    /**
     * 删除共享笔记评论
     *
     */
    public void deleteGroupFileComment(final Activity activity,
            final GroupFileComment comment) {
        // The task holds the activity only weakly, so a pending delete does not keep a finished
        // activity alive.
        final WeakReference<Activity> actRef = new WeakReference<Activity>(
                activity);
        final YNoteProgressDialog dialog = YDocDialogUtils
                .createWaitingDialog(activity,
                        yNote.getString(R.string.is_deleting));
        dialog.show();
        RemoveGroupFileCommentTask task = new RemoveGroupFileCommentTask(comment) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Runs after both success and failure. The dialog is dismissed only if the
                // activity still exists and the dialog is up.
                if (actRef.get() != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onSucceed(Boolean result) {
                // The comment is kept and flagged as deleted rather than removed from the
                // database.
                comment.setDeleted(true);
                mDataSource.insertOrUpdateGroupFileComment(comment);
                TaskManager.this.updateResult(95, comment, true);
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                // Failure is reported with the same comment, so listeners can tell which delete
                // failed.
                TaskManager.this.updateResult(95, comment, false);
            }
        };
        executeTask(true, task);
    }
}
