package com.youdao.note.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import com.youdao.note.YNoteApplication;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.FileComment;
import com.youdao.note.data.MetaDataWithException;
import com.youdao.note.data.NeteaseExchangeAppInfo;
import com.youdao.note.data.NoteBackground;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.data.SyncData;
import com.youdao.note.data.SyncFileCommentData;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupFileComment;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.exceptions.TaskCancelException;
import com.youdao.note.task.network.AddGroupFileCommentTask;
import com.youdao.note.task.network.CreateGroupFileMetaTask;
import com.youdao.note.task.network.DeleteGroupFileTask;
import com.youdao.note.task.network.GetNeteaseExchangeAppInfosTask;
import com.youdao.note.task.network.ListGroupFileRevisionTask;
import com.youdao.note.task.network.NeteaseExchangeReportTask;
import com.youdao.note.task.network.UpdateGroupFileMetaTask;
import com.youdao.note.task.network.UpdateGroupTask;
import com.youdao.note.task.network.shared.AddFileCommentTask;
import com.youdao.note.task.network.shared.PullFileCommentTask;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.L;
import com.youdao.note.utils.NeteaseExchangeUtils;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class TaskManager implements Consts.DATA_TYPE, Consts.APIS, Consts.NOS_CONSTS{
    private DataSource mDataSource = null;

    private YNoteApplication yNote = null;

    public interface DataUpdateListener {
        /**
         * 数据更新回调
         *
         * @param dataType
         * @param data
         * @param succeed
         */
        public void onUpdate(int dataType, BaseData data, boolean succeed);
    }

    public interface ListAllMetasVistor {
        public void visitFinished();

        public void visitNoteBookCollection(SyncData data) throws TaskCancelException;

        public void visitNoteCollection(SyncData data) throws TaskCancelException;
    }

    private class ResoucePageVisitor {
        boolean isFinished = false;
        boolean isSucceed = false;
        int lastPageVersion = -1;
        int baseVersion = 0;
        int totalSize = 0;
        int finishedSize = 0;
    }

    public interface PushResourceListener {
        public void onPushResourceSucceed(String resourceId);

        public void onPushResourceFailed(String resourceId);

        public void onPushResourceProgressUpdate(String resourceId, int progress);
    }

    public void addGroupFileComment(Activity activity, GroupFileComment comment, String targets) {
        // The activity is held weakly so the task does not keep it alive. The dialog is dismissed
        // only while the activity still exists.
        final WeakReference<Activity> actRef = new WeakReference<Activity>(activity);

        final YNoteProgressDialog dialog = YDocDialogUtils.createWaitingDialog(activity, yNote.getString(R.string.publishing));
        dialog.show();

        AddGroupFileCommentTask task = new AddGroupFileCommentTask(comment, targets) {
            @Override
            protected void onPostExecute(GroupFileComment result) {
                // Dismissal happens in onPostExecute, so the dialog closes after both success and
                // failure.
                super.onPostExecute(result);
                if (actRef.get() != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onSucceed(GroupFileComment result) {
                mDataSource.insertOrUpdateGroupFileComment(result);
                updateResult(96, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                updateResult(96, null, false);
            }
        };
        executeTask(true, task);
    }

    public void pullGroupFileRevision(long groupID, long fileID, boolean async) {
        ListGroupFileRevisionTask task = new ListGroupFileRevisionTask(groupID, fileID) {
            @Override
            protected void onSucceed(List<GroupFileMeta> list) {
                // Deleted revisions are removed locally and never stored.
                for (GroupFileMeta meta : list) {
                    if (meta.isDeleted()) {// 删除节点，后续不入库
                        mDataSource.deleteGroupFile(meta);
                    } else {// 保留本地的特殊属性
                        // A stored copy with the same ID and version passes its transmit ID and
                        // dirty flag to the incoming meta, so these local-only fields survive the
                        // overwrite.
                        GroupFileMeta existMeta = mDataSource.getGroupFileMetaById(meta.getFileID(), meta.getVersion());
                        if (existMeta != null) {
                            meta.setTransmitId(existMeta.getTransmitId());
                            meta.setDirty(existMeta.isDirty());
                        }
                        mDataSource.insertOrUpdateGroupFileMeta(meta);
                    }
                }
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
            }
        };
        executeTask(async, task);
    }

    /**
     * 目录创建
     *
     * @param meta
     */
    public void createGroupDirectory(GroupFileMeta meta, boolean sendMsg, boolean async) {
        CreateGroupFileMetaTask createDirectoryTask = new CreateGroupFileMetaTask(meta, false, sendMsg) {
            @Override
            protected void onSucceed(GroupFileMeta result) {
                mDataSource.insertOrUpdateGroupFileMeta(result);
                updateResult(73, result, true);
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);

                RemoteErrorData error = null;
                // Only server errors carry an error code to listeners. Any other exception is
                // reported with null data.
                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    error = new RemoteErrorData(serverException);
                    error.setErrorType(serverException.getErrorCode());
                }

                updateResult(73, error, false);
            }
        };
        executeTask(async, createDirectoryTask);
    }

    public void updateGroupFileName(final GroupFileMeta meta, final String newName, boolean sendMsg, boolean async) {
        final String oldName = meta.getFileName();
        // 本地新建、尚未上传的非草稿文件只在本地改名
        if (meta.getFileID() < 0 && !meta.isDraft()) {
            boolean succeed = true;
            if (meta.getDomain() == 0 || meta.isDir()) {
                meta.setFileName(newName);
            } else {
                try {
                    // The cache path comes from the file name, so the old path must be read before
                    // setName and the new path after it.
                    String srcPath = mDataSource.getGroupFileCache().getAbsolutePath(meta.genRelativePath());
                    //修改文件名后获取新文件路径
                    meta.setFileName(newName);
                    String destPath = mDataSource.getGroupFileCache().getAbsolutePath(meta.genRelativePath());

                    FileUtils.copyFile(srcPath, destPath);
                } catch (IOException e) {
                    succeed = false;
                    L.e(this, e.toString());
                }
            }
            if (succeed) {
                succeed = mDataSource.insertOrUpdateGroupFileMeta(meta);
            }
            updateResult(78, meta, succeed);
        } else {
            //改名前后的文件路径
            String srcPath = mDataSource.getGroupFileCache().getAbsolutePath(meta.genRelativePath());
            meta.setFileName(newName);
            final String destPath = mDataSource.getGroupFileCache().getAbsolutePath(meta.genRelativePath());
            meta.setFileName(oldName);

            UpdateGroupFileMetaTask updateTask = new UpdateGroupFileMetaTask(meta, newName, false, sendMsg) {
                @Override
                protected void onSucceed(GroupFileMeta result) {
                    // Local unsent edits are kept: the server result takes the local dirty flag
                    // and length, so uploading them is not lost.
                    if (meta.isDirty()) {
                        result.setDirty(true);
                        result.setLength(meta.getLength());
                    }
                    // Only files with a nonzero domain that are not directories have a cached file
                    // to copy. A failed copy is only logged, and the new meta is still saved.
                    if (meta.getDomain() != 0 && !meta.isDir()) {
                        try {
                            // The file is copied, not moved, so the file at the old path stays in
                            // the cache.
                            FileUtils.copyFile(srcPath, destPath);
                        } catch (IOException e) {
                            L.e(this, e.toString());
                        }
                    }
                    boolean succeed = mDataSource.insertOrUpdateGroupFileMeta(result);
                    updateResult(78, result, succeed);
                }

                @Override
                protected void onFailed(Exception e) {
                    super.onFailed(e);

                    RemoteErrorData error = null;
                    if (e instanceof ServerException) {
                        ServerException serverException = (ServerException) e;
                        error = new RemoteErrorData(serverException);
                        error.setErrorType(serverException.getErrorCode());
                    }

                    updateResult(78, error, false);
                }
            };
            executeTask(async, updateTask);
        }
    }

    public void deleteGroupFile(GroupFileMeta meta) {
        final GroupFileMeta toDelData = meta;
        DeleteGroupFileTask deleteTask = new DeleteGroupFileTask(meta) {
            @Override
            protected void onSucceed(Boolean result) {
                // Children of a directory are removed on a background AsyncTask, while the
                // directory row is deleted on this thread. Listeners can therefore be notified
                // before the children are gone.
                if (toDelData.isDir()) {// 文件夹下的文件
                    final long groupId = toDelData.getGroupID(), dirId = toDelData.getFileID();
                    new AsyncTask<Void, Long, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            mDataSource.deleteGroupFilesInDir(groupId, dirId);
                            return true;
                        }
                    }.execute();
                }
                mDataSource.deleteGroupFile(toDelData);
                updateResult(77, toDelData, true);
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);

                if (e instanceof ServerException) {
                    ServerException serverException = (ServerException) e;
                    int errCode = serverException.getErrorCode();

                    // Error code 20101 gets the same local cleanup and success notification as a
                    // real delete.
                    if (errCode == 20101) {
                        if (toDelData.isDir()) {// 文件夹下的文件
                            final long groupId = toDelData.getGroupID(), dirId = toDelData.getFileID();
                            new AsyncTask<Void, Long, Boolean>() {
                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    mDataSource.deleteGroupFilesInDir(groupId, dirId);
                                    return true;
                                }
                            }.execute();
                        }
                        mDataSource.deleteGroupFile(toDelData);
                        updateResult(77, toDelData, true);
                    } else if (errCode == 20113) {
                        // For error code 20113, listeners get both the meta and the server
                        // exception, wrapped together in one object.
                        MetaDataWithException<GroupFileMeta> me = new MetaDataWithException<GroupFileMeta>();
                        me.meta = toDelData;
                        me.se = serverException;
                        updateResult(77, me, false);
                    } else {
                        updateResult(77, toDelData, false);
                    }
                } else {
                    updateResult(77, toDelData, false);
                }
            }
        };
        executeTask(true, deleteTask);
    }

    /**
     * 修改评论数目
     * @param fileId
     * @param num
     */
    public void updateGroupFileCommentsNum(long fileId, int num) {
        // Nothing happens if the file has no stored meta.
        GroupFileMeta meta = mDataSource.getGroupFileMetaById(fileId);
        if (meta != null) {
            meta.setCommentNum(num);
            mDataSource.insertOrUpdateGroupFileMeta(meta);
        }
    }

    public void uploadDefaultGroupPhoto(Group group) {
        String curId = YNoteApplication.getInstance().getUserId_2();
        // Only the group owner uploads the default photo. A null group is ignored.
        if (group == null || !curId.equals(group.getOwnerID())) {
            return;
        }
        DataSource ds = YNoteApplication.getInstance().getDataSource();
        // The group ID and the current time in the name keep temporary files for different groups
        // and calls apart.
        String tmpFile = ds.getTempFileCache().getAbsolutePath(group.getGroupID() + "_" + System.currentTimeMillis());
        try {
            // A failed asset copy is only printed. Conversion and upload still go ahead with
            // whatever file exists.
            FileUtils.copyFileFromAssetsToSdcard(group.getDefaultAssetsFilePath(), tmpFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The asset is converted to a .jpg copy for upload, and the unconverted temporary file is
        // deleted right away.
        final String tmpUploadFile = tmpFile + ".jpg";//生成用于上传的jpg文件
        ImageUtils.convertImageToJpg(tmpFile, tmpUploadFile);
        FileUtils.deleteFile(tmpFile);//删除原文件
        group.setPhoto(tmpUploadFile);

        UpdateGroupTask task = new UpdateGroupTask(group, 8, null) {
            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);
                // On failure, the temporary upload file is removed. On success, it is moved into
                // the group info cache below.
                FileUtils.deleteFile(tmpUploadFile);
            }

            @Override
            protected void onSucceed(Group result) {
                super.onSucceed(result);

                try {
                    String dstPath = YNoteApplication.getInstance().getDataSource().getGroupInfoCache().getAbsolutePath(result.genPhotoRelativePath());
                    FileUtils.copyFile(tmpUploadFile, dstPath);
                    FileUtils.deleteFile(tmpUploadFile);
                    Group lg = ds.getGroupById(result.getGroupID());
                    // The server photo is written to the stored group only when the stored group
                    // has no photo yet, so an existing local photo is never replaced.
                    if (lg != null && TextUtils.isEmpty(lg.getPhoto()) && !TextUtils.isEmpty(result.getPhoto())) {
                        lg.setPhoto(result.getPhoto());
                        ds.insertOrUpdateGroup(lg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    public void addFileComment(Activity activity, FileComment comment, String ownerId, String targets, boolean isMyShare) {
        // The activity is held weakly so the task does not keep it alive. The dialog closes after
        // both success and failure, and only while the activity still exists.
        final WeakReference<Activity> actRef = new WeakReference<Activity>(activity);

        final YNoteProgressDialog dialog = YDocDialogUtils.createWaitingDialog(activity, yNote.getString(R.string.publishing));
        dialog.show();

        AddFileCommentTask task = new AddFileCommentTask(comment, ownerId, targets, isMyShare) {
            @Override
            protected void onPostExecute(FileComment result) {
                super.onPostExecute(result);
                if (actRef.get() != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onSucceed(FileComment result) {
                mDataSource.insertOrUpdateFileComment(result);
                updateResult(118, result, true);

                //增加评论后刷新笔记条目
                if (result != null) {
                    pullNoteMeta(mDataSource.getNoteMetaById(result.getFileId()));
                }
            }

            @Override
            protected void onFailed(Exception e) {
                updateResult(118, new RemoteErrorData(e), false);
            }
        };
        executeTask(true, task);
    }

    public void pullFileComment(final NoteMeta noteMeta, boolean async) {
        LocalTask<Void, Boolean> task = new LocalTask<Void, Boolean>() {
            @Override
            protected void onSucceed(Boolean result) {
                updateResult(120, noteMeta, result);
            }

            @Override
            protected void onFailed(Exception e) {
                updateResult(120, null, false);
            }

            @Override
            protected Boolean onExecute() throws Exception {
                String fileId = noteMeta.getNoteId();
                long lastModifyTime = mDataSource.getLastSyncTimeForFileComment(fileId);

                boolean success = true;
                boolean hasMore;
                do {
                    // Comments are fetched in pages of at most 500, starting from the sync time
                    // stored for this file. Each page goes back to the server with the time taken
                    // from its own first comment, until the server reports no more.
                    PullFileCommentTask pullTask = new PullFileCommentTask(fileId, noteMeta.getSDKKey(), !noteMeta.isMyData(), lastModifyTime, 500);
                    SyncFileCommentData commentData = pullTask.syncExecute();
                    if (pullTask.isSucceed() && commentData != null && commentData.getComments().size() > 0) {
                        List<FileComment> commentList = commentData.getComments();
                        // The comments and the new sync time are written in one transaction. If
                        // any insert throws, neither is kept, and the next pull starts again from
                        // the old time.
                        mDataSource.beginTransaction();
                        try {
                            for (FileComment comment : commentList) {
                                mDataSource.insertOrUpdateFileComment(comment);
                            }
                            hasMore = commentData.hasMore();
                            // The first comment of the page becomes the new starting time. Both
                            // the loop and the stored sync time depend on this element.
                            lastModifyTime = commentList.get(0).getModidyTime();
                            mDataSource.insertOrUpdateLastSyncTimeForFileComment(fileId, lastModifyTime);
                            mDataSource.setTransactionSuccessful();
                        } finally {
                            mDataSource.endTransaction();
                        }
                    } else {
                        hasMore = false;
                        try {
                            checkTaskResult(false, pullTask);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        success = false;
                    }
                } while (hasMore);
                return success;
            }
        };
        executeTask(async, task);
    }

    public void tryToPullNoteBackgroundMetas() {
        LocalTask<Void, Boolean> task = new LocalTask<Void, Boolean>() {

            @Override
            protected void onSucceed(Boolean result) {
                updateResult(121, null, result);
            }

            @Override
            protected void onFailed(Exception e) {
                updateResult(121, null, false);
            }

            @Override
            protected Boolean onExecute() throws Exception {
                long timeStamp = mDataSource.getLastNoteBackgroundModifyTime();
                PullAllNoteBackgroundMetasTask task = new PullAllNoteBackgroundMetasTask(timeStamp);
                List<NoteBackground> backgrounds = task.syncExecute();
                boolean succeed = true;
                if (task.isSucceed()) {
                    if (backgrounds != null && backgrounds.size() > 0) {
                        for (NoteBackground background : backgrounds) {
                            NoteBackground oldBackground = mDataSource.getNoteBackgroundById(background.getId());
                            // A background is replaced only if it is unknown locally or has a
                            // newer modify time. Its downloaded files are removed and it is marked
                            // not downloaded, so it will be fetched again.
                            if (oldBackground == null || background.getModifyTime() > oldBackground.getModifyTime()) {
                                FileUtils.deleteDirectory(mDataSource.getNoteBackGroundPath(background));
                                background.setIsDownload(false);
                                mDataSource.insertOrUpdateNoteBackground(background);
                            }
                        }
                    }
                    // A successful request with no new backgrounds still counts as success.
                    succeed = true;
                } else {
                    succeed = false;
                }
                return succeed;
            }

        };
        executeTask(true, task);
    }


    public void pullNoteBackground(NoteBackground background) {
        PullNoteBackgroundTask task = new PullNoteBackgroundTask(background) {

            @Override
            protected void onSucceed(Boolean result) {
                updateResult(122, background, result);
            }

            @Override
            protected void onFailed(Exception e) {
                updateResult(122, null, false);
            }

        };
        executeTask(true, task);
    }


    public void pullNeteaseExchangeAppInfos(final GetNeteaseExchangeAppInfosTask.GetAppInfosCallback callback) {
        GetNeteaseExchangeAppInfosTask task = new GetNeteaseExchangeAppInfosTask() {

            @Override
            protected void onSucceed(List<NeteaseExchangeAppInfo> result) {
                // The callback may be null. Failures are ignored and never reach the callback.
                if (callback != null) {
                    callback.onSucceed(result);
                }
            }

            @Override
            protected void onFailed(Exception e) {
            }

        };
        executeTask(true, task);
    }

    /**
     * 置换下载事件上传
     *
     * @param appInfo
     */
    public void neteaseExchangeDownloadReport(NeteaseExchangeAppInfo appInfo) {
        NeteaseExchangeReportTask task = NeteaseExchangeReportTask
                .newInstanceForDownload(NeteaseExchangeUtils.getDownloadMsg(appInfo));
        executeTask(true, task);
    }

    /**
     * 置换安装事件上传
     *
     * @param appInfo
     */
    public void neteaseExchangeInstallReport(NeteaseExchangeAppInfo appInfo) {
        NeteaseExchangeReportTask task = NeteaseExchangeReportTask
                .newInstanceForInstall(NeteaseExchangeUtils.getInstallMsg(appInfo));
        executeTask(true, task);
    }

    /**
     * 置换激活事件上传
     *
     * @param appId
     */
    public void neteaseExchangeActiveReport(String appId) {
        NeteaseExchangeReportTask task = NeteaseExchangeReportTask
                .newInstanceForActive(NeteaseExchangeUtils.getActiveMsg(appId));
        executeTask(true, task);
    }

}
