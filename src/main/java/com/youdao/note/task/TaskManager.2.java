package com.youdao.note.task;

import android.text.TextUtils;
import com.youdao.note.YNoteApplication;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.data.Tag;
import com.youdao.note.data.UserMeta;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.data.YDocImageFileUtil;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.TodoResource;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.task.network.GetFileMetaTask;
import com.youdao.note.task.network.GetNoteTask;
import com.youdao.note.task.network.GetResourceTask;
import com.youdao.note.task.network.GetUserMetaTask;
import com.youdao.note.task.network.ManageNotePasswordTask;
import com.youdao.note.task.network.base.BaseHttpRequest;
import com.youdao.note.task.network.ydoc.GetYDocUploadTransmitTask;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.utils.EncryptUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.ServerExceptionUtils;
import com.youdao.note.utils.io.FileUtils;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Task Manager, runs the note, password and resource tasks and reports
 * their results through updateResult.
 */

public class TaskManager implements Consts.DATA_TYPE, Consts.APIS, Consts.NOS_CONSTS {

    private DataSource mDataSource = null;
    private YNoteApplication yNote = null;

    public void hasNotePassword() {
        boolean hasPassword = !TextUtils.isEmpty(mDataSource.getUserMeta().getPassword());
        if (!hasPassword && yNote.isNetworkAvailable()) {
            final UserMeta userMeta = mDataSource.getUserMeta();
            // check if set in server
            GetUserMetaTask getUserMetaTask = new GetUserMetaTask() {
                @Override
                public void onSucceed(UserMeta result) {
                    String password = result.getPassword();
                    if (!TextUtils.isEmpty(password)) {
                        userMeta.setPassword(password);
                        mDataSource.insertOrUpdateUserMeta(yNote.getUserId_2(), userMeta);
                        updateResult(43, null, true);
                    } else {
                        updateResult(43, null, false);
                    }
                }

                @Override
                protected void onFailed(Exception e) {
                    updateResult(43, new RemoteErrorData(e), false);
                }
            };
            executeTask(true, getUserMetaTask);
        } else {
            updateResult(43, null, hasPassword);
        }
    }

    public void setNotePassword(String oldPassword, String newPassword) {
        final String encryptedOldPassword = encryptNotePassword(oldPassword);
        final String encryptedNewPassword = encryptNotePassword(newPassword);
        ManageNotePasswordTask task = new ManageNotePasswordTask(
                encryptedOldPassword, encryptedNewPassword) {

            @Override
            protected void onSucceed(Boolean result) {
                UserMeta userMeta = mDataSource.getUserMeta();
                userMeta.setPassword(encryptedNewPassword);
                mDataSource.insertOrUpdateUserMeta(yNote.getUserId_2(),
                        userMeta);
                updateResult(40, null, true);
            }

            @Override
            protected void onFailed(Exception e) {
                updateResult(40, new RemoteErrorData(e), false);
            }

        };
        executeTask(true, task);
    }

    public void resetNotePassword(final String newPassword) {
        GetUserMetaTask getUserMetaTask = new GetUserMetaTask() {
            @Override
            protected void onSucceed(UserMeta result) {
                final String encryptedNewPassword = encryptNotePassword(newPassword);
                ManageNotePasswordTask task = new ManageNotePasswordTask(result.getPassword(),
                        encryptedNewPassword) {
                    @Override
                    protected void onSucceed(Boolean result) {
                        UserMeta userMeta = mDataSource.getUserMeta();
                        userMeta.setPassword(encryptedNewPassword);
                        mDataSource.insertOrUpdateUserMeta(yNote.getUserId_2(), userMeta);
                        updateResult(40, null, true);
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        updateResult(40, new RemoteErrorData(e), false);
                    }
                };
                executeTask(true, task);
            }

            @Override
            protected void onFailed(Exception e) {
                updateResult(40, new RemoteErrorData(e), false);
            }
        };
        executeTask(true, getUserMetaTask);
    }

    public void verifyNotePassword(String inputPassword) {
        final UserMeta userMeta = mDataSource.getUserMeta();
        final String encryptedInputPassword = encryptNotePassword(inputPassword);
        boolean isTrue = encryptedInputPassword.equals(userMeta.getPassword());
        if (!isTrue && yNote.isNetworkAvailable()) {
            GetUserMetaTask getUserMetaTask = new GetUserMetaTask() {
                @Override
                protected void onSucceed(UserMeta result) {
                    userMeta.setPassword(result.getPassword());
                    mDataSource.insertOrUpdateUserMeta(yNote.getUserId_2(), userMeta);
                    if (encryptedInputPassword.equals(userMeta.getPassword())) {
                        updateResult(41, null, true);
                    } else {
                        updateResult(41, null, false);
                    }
                }

                @Override
                protected void onFailed(Exception e) {
                    updateResult(41, null, false);
                }
            };
            executeTask(true, getUserMetaTask);
        } else {
            updateResult(41, null, isTrue);
        }
    }

    private String encryptNotePassword(String password) {
        String ret = "";
        if (!TextUtils.isEmpty(password)) {
            String userIdEncrypted = (EncryptUtils.md5Digest("#$$#"
                    + yNote.getUserId_2().toLowerCase() + "$##$"));
            String passEncrypted = "dfcc"
                    + (EncryptUtils.md5Digest("Ym13_" + password));
            ret = EncryptUtils.md5Digest("c" + userIdEncrypted
                    + passEncrypted + "baf");
        }
        return ret;
    }

    private <Params, Progress, Result> void checkTaskResult(boolean async,
                                                            AsyncTaskWithExecuteResult<Params, Progress, Result> task) throws Exception {
        if (!task.isSucceed() && !async)
            throw task.getException();
    }

    private <T> void checkTaskResult(boolean async, BaseHttpRequest<T> task) throws Exception {
        if (!task.isSucceed() && !async)
            throw task.getException();
    }

    public void refreshYDocMeta(final NoteMeta noteMeta, final boolean async) {
        final Note note = mDataSource.getNote(noteMeta);
        if (note == null) {
            mDataSource.removeNoteContentVersion(noteMeta.getNoteId());
        }
        if (noteMeta.getVersion() > 0) {
            GetFileMetaTask getFileMetaTask = new GetFileMetaTask(noteMeta.getNoteId(), noteMeta.getOwnerId()) {
                @Override
                public void onSucceed(YDocEntryMeta meta) {
                    NoteMeta newNoteMeta = meta.toNoteMeta();
                    newNoteMeta.setIsFavorite(noteMeta.getIsFavorite());
                    int newNoteVersion = newNoteMeta.getVersion();
                    String noteId = noteMeta.getNoteId();
                    boolean needUpdateFile = false;
                    if (newNoteVersion > noteMeta.getVersion() ||
                            (!noteMeta.isMyData() && newNoteVersion == noteMeta.getVersion() &&
                                    newNoteMeta.getShareStateTime() > noteMeta.getShareStateTime())) {
                        if (noteMeta.isMoved()) {
                            newNoteMeta.setNoteBook(noteMeta.getNoteBook());
                        }
                        if (noteMeta.isMetaDirty()) {
                            if (!TextUtils.isEmpty(noteMeta.getTitle())) {
                                newNoteMeta.setTitle(noteMeta.getTitle());
                            }
                            long localModifyTime = noteMeta.getModifyTime();
                            long remoteModifyTime = newNoteMeta.getModifyTime();
                            newNoteMeta.setModifyTime(localModifyTime > remoteModifyTime ? localModifyTime
                                    : remoteModifyTime);
                            if (TextUtils.isEmpty(newNoteMeta.getTransactionId())) {
                                newNoteMeta.setTransactionId(noteMeta.getTransactionId());
                            }
                            if (!TextUtils.isEmpty(newNoteMeta.getTransactionId())) {
                                newNoteMeta.setTransactionTime(newNoteMeta
                                        .getModifyTime());
                            }
                            // merge local and remote tags
                            Tag.TagAccessor tagAccessor = mDataSource.getTagAccessor();
                            List<Tag> localTags = tagAccessor.getTagsByNoteId(noteMeta.getNoteId());
                            if (!localTags.isEmpty()) {
                                String[] localTagIds = new String[localTags.size()];
                                for (int i = 0; i < localTags.size(); i++) {
                                    localTagIds[i] = localTags.get(i).getId();
                                }
                                String[] remoteTagIds = newNoteMeta.getTags();
                                if (remoteTagIds != null && remoteTagIds.length >= 1) {
                                    Set<String> tags = new HashSet<>();
                                    for (String tag : localTagIds) {
                                        tags.add(tag);
                                    }
                                    for (String tag : remoteTagIds) {
                                        tags.add(tag);
                                    }
                                    String[] array = new String[tags.size()];
                                    tags.toArray(array);
                                    newNoteMeta.setTags(array);
                                } else {
                                    newNoteMeta.setTags(localTagIds);
                                }
                            }
                            if (noteMeta.getVersion() < newNoteMeta
                                    .getVersion()) {
                                newNoteMeta.setEncrypted(noteMeta.isEncrypted()
                                        || newNoteMeta.isEncrypted());
                            } else {
                                newNoteMeta.setEncrypted(noteMeta.isEncrypted());
                                newNoteMeta.setBackgroundId(noteMeta
                                        .getBackgroundId());
                            }
                            newNoteMeta.setMetaDirty(true);
                        }
                        mDataSource.insertOrUpdateNoteMeta(newNoteMeta);

                        if (needUpdateFile
                                || !TextUtils.equals(newNoteMeta.getChecksum(),
                                noteMeta.getChecksum())) {
                            needUpdateFile = true;
                        } else {
                            needUpdateFile = false;
                        }
                    } else {
                        if (async && !needUpdateFile) {
                            updateResult(14, null, true);
                            return;
                        }
                        newNoteMeta = noteMeta;
                    }
                    if (needUpdateFile) {
                        if (FileUtils.isImage(noteMeta.getTitle())) {
                            String snippetPath = mDataSource.getNoteCache(noteMeta.getDomain()).getAbsolutePath(
                                    YDocImageFileUtil.genSnippetRelativePath(noteMeta));
                            String thumbPath = mDataSource.getNoteCache(noteMeta.getDomain()).getAbsolutePath(
                                    YDocImageFileUtil.genThumbnailRelativePath(noteMeta));
                            FileUtils.deleteFile(snippetPath);
                            FileUtils.deleteFile(thumbPath);
                        }
                        if (note != null) {
                            String path = note.getAbslutePath();
                            FileUtils.deleteFile(path);
                        }
                        mDataSource.removeNoteContentVersion(noteMeta.getNoteId());
                    } else {
                        if (FileUtils.exist(mDataSource.getNoteCache(noteMeta.getDomain()).getAbsolutePath(noteMeta.genRelativePath()))) {
                            mDataSource.updateNoteContentVersion(noteId, newNoteVersion);
                        }
                    }
                    if (async) {
                        updateResult(14, newNoteMeta, true);
                    }
                }

                @Override
                protected void onFailed(Exception e) {
                    if (noteMeta != null && !noteMeta.isMyData() && ServerExceptionUtils.isSharedEntryNotExist(e)) {
                        mDataSource.deleteNote(noteMeta);
                    }
                    if (async) {
                        updateResult(14, new RemoteErrorData(e), false);
                    } else {
                        updateResult(28, null, false);
                    }

                }
            };
            executeTask(async, getFileMetaTask);
        }
    }

    public void pullNoteIfNeed(final NoteMeta noteMeta, final boolean async) {
        Note note = mDataSource.getNote(noteMeta);
        if (note == null) {
            mDataSource.removeNoteContentVersion(noteMeta.getNoteId());
        }
        if (noteMeta.getVersion() > 0) {
            GetFileMetaTask getFileMetaTask = new GetFileMetaTask(noteMeta.getNoteId(), noteMeta.getOwnerId()) {
                @Override
                public void onSucceed(YDocEntryMeta meta) {
                    NoteMeta newNoteMeta = meta.toNoteMeta();
                    newNoteMeta.setIsFavorite(noteMeta.getIsFavorite());
                    int newNoteVersion = newNoteMeta.getVersion();
                    int localNoteVersion = noteMeta.getVersion();
                    String noteId = noteMeta.getNoteId();
                    boolean needUpdateFile = false;
                    if (!FileUtils.exist(mDataSource.getNoteCache(noteMeta.getDomain()).getAbsolutePath(noteMeta.genRelativePath()))
                            || localNoteVersion > mDataSource.getNoteContentVersion(noteId)) {
                        needUpdateFile = true;
                    } else {
                        needUpdateFile = false;
                    }
                    if (newNoteVersion > localNoteVersion ||
                            (!noteMeta.isMyData() && newNoteVersion == localNoteVersion &&
                                    newNoteMeta.getShareStateTime() > noteMeta.getShareStateTime())) {
                        if (noteMeta.isMoved()) {
                            newNoteMeta.setNoteBook(noteMeta.getNoteBook());
                        }
                        newNoteMeta.setPosYPercent(noteMeta.getPosYPercent());

                        if (noteMeta.isMetaDirty()) {
                            // keep the local title and the later modify time
                            if (!TextUtils.isEmpty(noteMeta.getTitle())) {
                                newNoteMeta.setTitle(noteMeta.getTitle());
                            }
                            long localModifyTime = noteMeta.getModifyTime();
                            long remoteModifyTime = newNoteMeta.getModifyTime();
                            newNoteMeta.setModifyTime(localModifyTime > remoteModifyTime ? localModifyTime : remoteModifyTime);
                            if (TextUtils.isEmpty(newNoteMeta.getTransactionId())) {
                                newNoteMeta.setTransactionId(noteMeta.getTransactionId());
                            }
                            if (!TextUtils.isEmpty(newNoteMeta.getTransactionId())) {
                                newNoteMeta.setTransactionTime(newNoteMeta.getModifyTime());
                            }

                            // merge local and remote tags
                            Tag.TagAccessor tagAccessor = mDataSource.getTagAccessor();
                            List<Tag> localTags = tagAccessor.getTagsByNoteId(noteId);
                            if (!localTags.isEmpty()) {
                                String[] localTagIds = new String[localTags.size()];
                                for (int i = 0; i < localTags.size(); i++) {
                                    localTagIds[i] = localTags.get(i).getId();
                                }
                                String[] remoteTagIds = newNoteMeta.getTags();
                                if (remoteTagIds != null && remoteTagIds.length >= 1) {
                                    Set<String> tags = new HashSet<>();
                                    for (String tag : localTagIds) {
                                        tags.add(tag);
                                    }
                                    for (String tag : remoteTagIds) {
                                        tags.add(tag);
                                    }
                                    String[] array = new String[tags.size()];
                                    tags.toArray(array);
                                    newNoteMeta.setTags(array);
                                } else {
                                    newNoteMeta.setTags(localTagIds);
                                }
                            }
                            if (localNoteVersion < newNoteVersion) {
                                newNoteMeta.setEncrypted(noteMeta.isEncrypted() || newNoteMeta.isEncrypted());
                            } else {
                                newNoteMeta.setEncrypted(noteMeta.isEncrypted());
                                newNoteMeta.setBackgroundId(noteMeta.getBackgroundId());
                            }
                            newNoteMeta.setMetaDirty(true);
                        }
                        mDataSource.insertOrUpdateNoteMeta(newNoteMeta);

                        if (needUpdateFile || !TextUtils.equals(newNoteMeta.getChecksum(), noteMeta.getChecksum())) {
                            needUpdateFile = true;
                        } else {
                            needUpdateFile = false;
                        }
                    } else {
                        if (async && !needUpdateFile) {
                            updateResult(14, null, true);
                            return;
                        }
                        newNoteMeta = noteMeta;
                    }
                    if (needUpdateFile) {
                        pullNote(newNoteMeta, async);
                    } else {
                        if (FileUtils.exist(mDataSource.getNoteCache(noteMeta.getDomain()).getAbsolutePath(noteMeta.genRelativePath()))) {
                            mDataSource.updateNoteContentVersion(noteId, newNoteVersion);
                        }
                        updateResult(14, newNoteMeta, true);
                    }
                }

                @Override
                protected void onFailed(Exception e) {
                    if (async) {
                        updateResult(14, new RemoteErrorData(e), false);
                    } else {
                        updateResult(28, null, false);
                    }

                }
            };
            executeTask(async, getFileMetaTask);
        }
    }

    public void pullNote(final NoteMeta noteMeta, final boolean async) {
        final GetNoteTask getFileTask = new GetNoteTask(noteMeta) {

            @Override
            public void onSucceed(Note note) {
                if (async) {
                    updateResult(2, note, true);
                }
            }

            @Override
            protected void onFailed(Exception e) {
                if (async) {
                    updateResult(2, new RemoteErrorData(e), false);
                } else {
                    updateResult(28, null, false);
                }
            }
        };
        if (noteMeta.getDomain() == 0 && noteMeta.isMyData()) {
            PullTodoTaskManager tm = PullTodoTaskManager.getTaskManager(mDataSource);
            IPullListener<List<TodoResource>> ln = new IPullListener<List<TodoResource>>() {

                @Override
                public void onSucceed(List<TodoResource> data) {
                    for (BaseResourceMeta meta : mDataSource.getResourceMetasByNoteIdAndType(
                            noteMeta.getNoteId(), 6)) {
                        if (!meta.isDirty()) {
                            meta.remove(mDataSource);
                        }
                    }
                    for (TodoResource todo : data) {
                        todo.persist(mDataSource);
                    }
                    executeTask(async, getFileTask);
                }

                @Override
                public void onProgress(List<TodoResource> data, int progress) {
                }

                @Override
                public void onFailed(List<TodoResource> data, Exception e) {
                    executeTask(async, getFileTask);
                    L.e(TaskManager.class, "pull todo failed in note : " + noteMeta.getNoteId() + ":" + noteMeta.getTitle(), e);
                }

            };
            tm.pullInNote(async, noteMeta, ln);
        } else {
            executeTask(async, getFileTask);
        }
    }

    public void pullCompleteNote(final NoteMeta noteMeta) {
        final GetNoteTask getFileTask = new GetNoteTask(noteMeta) {
            @Override
            public void onSucceed(Note note) {
                pullNoteResources(noteMeta);
            }
        };
        getFileTask.syncExecute();
    }

    public void pullNoteResources(final NoteMeta noteMeta) {
        List<BaseResourceMeta> resources = mDataSource.getResourceMetasByNoteId(noteMeta.getNoteId());
        for (BaseResourceMeta meta : resources) {
            if (meta.getType() != 6 && !mDataSource.existResource(meta)) {
                GetResourceTask task = new GetResourceTask(mDataSource.getResourcePath(meta), meta, 0, 0);
                task.syncExecute();
            }
        }
    }

    public void removeMetasPassword() {
        NoteBook[] notebookMetas = mDataSource.listEncryptedNoteBooksAsArray();
        NoteMeta[] noteMetas = mDataSource.listAllEncryptedNotesAsArray();

        mDataSource.beginTransaction();
        try {
            for (NoteBook nbMeta : notebookMetas) {
                nbMeta.setEncrypted(false);
                mDataSource.insertOrUpdateNoteBookMeta(nbMeta);
            }
            for (NoteMeta noteMeta : noteMetas) {
                noteMeta.setEncrypted(false);
                mDataSource.insertOrUpdateNoteMeta(noteMeta);
            }
            mDataSource.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDataSource.endTransaction();
        }

    }

    private boolean checkAndhandleIfTransmissionNotExist(BaseResourceMeta meta, long fileSize, Exception e) {
        if (e != null & e instanceof ServerException) {
            ServerException se = (ServerException) e;
            if (se.getErrorCode() == 244) {
                meta.setTransmitId("");
                mDataSource.insertOrUpdateResourceMeta(meta);
                // request a new transmit id for the upload
                GetYDocUploadTransmitTask getTransimitTask = new GetYDocUploadTransmitTask(fileSize);
                String transmitId = getTransimitTask.syncExecute();
                if (getTransimitTask.isSucceed() && !TextUtils.isEmpty(transmitId)) {
                    meta.setTransmitId(transmitId);
                    mDataSource.insertOrUpdateResourceMeta(meta);
                    return true;
                }
            }
        }
        return false;
    }

}
