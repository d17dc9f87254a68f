/*
 * Runs one sync round as an AsyncTask: innerRun checks login and network, then doSync walks a step
 * machine that reads the remote user meta, syncs tags, pulls and pushes notebooks and notes,
 * pushes shared notes and finally pulls again to confirm nothing is left. Pushes go through
 * PushYDocTask and related upload tasks whose persist callbacks write server versions back into
 * the DataSource. Server error codes are mapped to a retry, a restart of the round or a failure.
 * Progress is the ratio of uploadedSize to totalSize, fed by fixed ticks and byte counts. After
 * success an offline-note download may follow, held in a static field.
 */
package com.youdao.note.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.netease.cloud.nos.android.core.CallRet;
import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.data.DataFactory;
import com.youdao.note.data.EmptyInstance;
import com.youdao.note.data.NosUploadMeta;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.ProgressData;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.data.SyncData;
import com.youdao.note.data.UserMeta;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.datasource.AppKeyToPackage;
import com.youdao.note.datasource.Configs;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.exceptions.IYoudaoIgnoredException;
import com.youdao.note.exceptions.NetworkNotAvaliableException;
import com.youdao.note.exceptions.ProcessNeedRestartException;
import com.youdao.note.exceptions.ResourceMissingException;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.exceptions.TaskCancelException;
import com.youdao.note.exceptions.UnloginException;
import com.youdao.note.log.LogReporter;
import com.youdao.note.log.LogType;
import com.youdao.note.task.network.GetAppKeyTask;
import com.youdao.note.task.network.GetPackageInfoTask;
import com.youdao.note.task.network.GetUserMetaTask;
import com.youdao.note.task.network.largeresource.NosUploadFileTask;
import com.youdao.note.task.network.shared.PushMySharedTask;
import com.youdao.note.task.network.ydoc.GetYDocUploadRangeTask;
import com.youdao.note.task.network.ydoc.GetYDocUploadTransmitTask;
import com.youdao.note.task.network.ydoc.PushYDocTask;
import com.youdao.note.task.network.ydoc.YDocUploadDataTask;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.ui.config.Consts.TASK_RESULT;
import com.youdao.note.utils.DataUpgradeUtils;
import com.youdao.note.utils.IdUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.audio.ASRUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.mime.MultipartUploadListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to perform synchronizing
 */
public class Syncer extends AsyncTaskWithExecuteResult<Void,ProgressData,Boolean> implements Consts.DATA_TYPE {
    
    /**
     * Offline-note download started after a successful sync. It is static, so it is shared across
     * Syncer instances. While it is non-null, getTaskStatus, getTaskProgress, getBarText and
     * cancelTask act on it instead of on this task. It is cleared when that download finishes or
     * is cancelled through cancelTask.
     */
    private static DownloadOfflineNotes downloadOfflineNotes = null;
    
    private TaskManager mTaskManager = null;
    private DataSource mDataSource = null;
    private YNoteApplication mYNote = null;
    private LogRecorder mLogRecorder = null;
    /**
     * Bar text loaded from the string resource in the constructor; getBarText returns it while no
     * offline download is active.
     */
    private String mSyncingString = "";

    /**
     * Generated fresh at the start of each doSync and passed to every push task of that round.
     */
    private String mSyncSessionId = null;
    /**
     * When true, innerRun refuses to start without a usable network, and progress updates, sync
     * counters and most UI result updates are skipped; the background listener is notified
     * instead.
     */
    private boolean bRunInBackGround;
    
    private TaskFinishListener mTaskFinishListener = null;
    private BackgroundSyncListener mBackgroundSyncListener = null;
    
    /**
     * Set when the Syncer object is constructed, not when it starts running.
     */
    private long mStartTime = System.currentTimeMillis();
    
    /**
     * States of the doSync step machine, walked in this order. A ProcessNeedRestartException
     * during STEP_SYNC_NOTES sends it back to STEP_CHECK_REMOTE_VERSION, and any value at or above
     * STEP_DONE ends the loop.
     */
    private static final int STEP_CHECK_REMOTE_VERSION = 0;
    private static final int STEP_SYNC_TAG = 1;
    private static final int STEP_SYNC_NOTES = 2;
    private static final int STEP_SYNC_SHARE_NOTES = 3;
    private static final int STEP_DONE = 4;
    
    /**
     * Progress weight, in the same units as uploaded bytes, charged as a fixed tick for steps that
     * upload no counted bytes, such as the sync start, the tag step, the final pull and each
     * deleted or moved note.
     */
    private static int FIXED_REQUEST_SIZE = 1000;
    
    /**
     * Extra attempts a note that returns RESULT_NEED_RETRY gets before the push loops move on, so
     * one note is tried at most six times.
     */
    private static final int MAX_RETRY_TIME = 5;
    
    /**
     * False while some Syncer is inside doInBackground; read through isPreThreadOver. Because it
     * is static, it reflects whichever instance is running.
     */
    private static boolean doInBackgroundOver = true;
    
    /**
     * Static lock held for the whole of doInBackground, so the background runs of different Syncer
     * instances never overlap.
     */
    private static Object innerLock = new Object();
    
    /**
     * Progress denominator, starting at 10000, which is ten fixed ticks. It grows through
     * calculatePushSize and extendTotalSize, while uploadedSize is the numerator.
     */
    private int totalSize = FIXED_REQUEST_SIZE * 10;
    /**
     * Progress units (3000) given to one block of pulled work reported through
     * NoteResolver.ProgressListener; extendTotalSize adds this much to totalSize each time a
     * listener starts a new block.
     */
    private int LARGE_BLOCK_HANDLE_SIZE = FIXED_REQUEST_SIZE * 3;
    
    /**
     * Accumulated progress units. innerPublishProgress adds a long to it and casts the sum back to
     * int.
     */
    private int uploadedSize = 0;
    /**
     * Single ProgressData object reused for every progress publish; its bar text is set once in
     * innerRun.
     */
    private ProgressData progress = new ProgressData(0);
    private LogReporter mLogReporter;
    
    // set when a resource file of a note was missing while pushing
    private boolean hasResourcesMissing;
    
    /**
     * Read only in onSucceed: when false, the round ends there without checking for offline notes.
     */
    private boolean mPullOfflineNoteBooks = true;//离线缓存目录同步
    /**
     * Gates STEP_SYNC_SHARE_NOTES in doSync.
     */
    private boolean mSyncMyShareNotes = true;//分享的笔记同步
    /**
     * Gates the tag step, the note step and the final confirming pull in doSync.
     */
    private boolean mSyncMyNotes = true;//同步笔记

    /**
     * Set when this round pulled or pushed anything. It decides whether pullAgainAfterSyncProcess
     * does the confirming pull, and it is copied into the application's last-sync-changed flag in
     * syncNotes and on cancel.
     */
    private boolean mContentChanged = false;
    
    /**
     * Order used by sort before pushing: deleted notes first, then by ascending getLength.
     * Example: a deleted 900-byte note, a live 50-byte note and a live 200-byte note sort as
     * deleted, 50, 200. Two deleted notes are also ordered by length between themselves.
     */
    private static Comparator<NoteMeta> SYNC_COMP = new Comparator<NoteMeta>(){
        public int compare(NoteMeta lhs, NoteMeta rhs) {
            int order = -1;
            if (lhs.isDeleted() && !rhs.isDeleted()) {
                order = -1;
            } else if (!lhs.isDeleted() && rhs.isDeleted()) {
                order = 1;
            } else {
                // Only the sign of the long difference is used, so large lengths never get
                // truncated into the int result.
                long d = lhs.getLength() - rhs.getLength();
                if (d < 0) {
                    order = -1;
                } else {
                    order = (d > 0) ? 1 : 0;
                }
            }
            return order;
        }
    };
    
    /**
     * Captures the application singleton, its log recorder, the log reporter and the localized bar
     * text. All three sync parts (my notes, shared notes, offline notebooks) default to on.
     */
    public Syncer(TaskManager taskManager, DataSource dataSource, boolean runInBackground) {
        mTaskManager = taskManager;
        mDataSource = dataSource;
        bRunInBackGround = runInBackground;
        mYNote = YNoteApplication.getInstance();
        mSyncingString = mYNote.getResources().getString(R.string.syncing);
        mLogRecorder = mYNote.getLogRecorder();
        mLogReporter = LogReporter.getInstance();
        hasResourcesMissing = false;
    }

    /**
     * Same as the three-argument constructor, but lets callers switch off individual sync parts;
     * the flags are read later in doSync and onSucceed.
     */
    public Syncer(TaskManager taskManager, DataSource dataSource, boolean runInBackground,boolean pullOfflineNoteBooks, boolean syncMyNotes, boolean syncMyShareNotes) {
        this(taskManager,dataSource,runInBackground);
        mPullOfflineNoteBooks = pullOfflineNoteBooks;
        mSyncMyNotes = syncMyNotes;
        mSyncMyShareNotes = syncMyShareNotes;
        
    }

    /**
     * Called from the base task's doInBackground. Login is checked in every mode. The no-network,
     * Wi-Fi-only and invalid-cookie checks throw NetworkNotAvaliableException only for background
     * runs, so a foreground run goes on to doSync regardless.
     */
    @Override
    protected Boolean innerRun(Void... params) throws Exception {
        if(!mYNote.isLogin()) {
            throw new UnloginException();
        }

        if((!mYNote.isNetworkAvailable() && bRunInBackGround)
                || (mYNote.syncOnlyUnderWifi() && !mYNote.isWifiAvailable() && bRunInBackGround)
                || (mYNote.isInvalidYNoteCookie() && bRunInBackGround)){
            throw new NetworkNotAvaliableException("Network not avaliable", "sync");
        }

        // Should first update the progress bar
        progress.setBarText(mSyncingString);
        return doSync();
    }

    /**
     * Resolves each stored SDK key to package info through GetAppKeyTask and saves the result both
     * in the DataSource and in the in-memory AppKeyToPackage map. With no SDK keys it returns true
     * without a request. On failure it throws the task's exception, so a normal return is always
     * true.
     */
    private boolean updateAppKey() throws Exception {
        List<String> sdkkeys = mDataSource.getAllSDKKeys();
        mLogRecorder.opLogPrint("#update app key : " + sdkkeys.size());
        if (sdkkeys.isEmpty()){
            return true;
        }
        GetAppKeyTask task = new GetAppKeyTask(sdkkeys);
        List<AppKeyToPackage.PackageInfo> infos = task.syncExecute();
        if(!task.isSucceed()) {
            L.e(this, "Get consumer key by sdk key failed",task.getException());
            throw task.getException();
        }
        mDataSource.updateAppKey(infos);
        AppKeyToPackage.updatePackageInfo(infos);
        return task.isSucceed();
    }

    //由appKeyYdnote得到sdkkey packageName
    private boolean updatePackageInfo() throws Exception {
        // Looks up package info for every stored app key and refreshes only the in-memory
        // AppKeyToPackage map; nothing is written to the DataSource. An empty key list returns
        // true without a request, and a failure throws the task's exception.
        List<String> appkeys = mDataSource.getAllAppKeys();
        if(appkeys.isEmpty()){
            return true;
        }
        GetPackageInfoTask task = new GetPackageInfoTask(appkeys);
        List<AppKeyToPackage.PackageInfo> infos = task.syncExecute();
        if(!task.isSucceed()) {
            L.e(this, "Get package information by consumer key failed",task.getException());
            throw task.getException();
        }
        AppKeyToPackage.updatePackageInfo(infos);
        return task.isSucceed();
    }
    
    /**
     * Stores the last sync time in the user meta, pulling the user meta first
     * when none is given
     */
    private void updateUserInfo(UserMeta userMeta) {
        // In the null case, TaskManager is asked to pull the user meta (with false), and then
        // whatever the DataSource holds is read back. If that is still null, nothing is stored.
        // The record is keyed by getUserId_2.
        if (userMeta == null) {
            mTaskManager.pullUserMeta(false);
            userMeta = mDataSource.getUserMeta();
        }
        
        if (userMeta != null) {
            userMeta.setLastSynceTime(System.currentTimeMillis());
            mDataSource.insertOrUpdateUserMeta(YNoteApplication.getInstance().getUserId_2(), userMeta);
        }
    }
    
    /**
     * It will only be called for new added notebooks
     */
    private void updateNewAddedNoteBookMeta(NoteBook notebookMeta) throws Exception {
        // Handles the local placeholder id "default_notebook" specially. Its notes are moved into
        // the account's default notebook and the placeholder is deleted instead of being pushed.
        // Any other new notebook is pushed with name-conflict solving on. The placeholder itself
        // is pushed that way too when no real default exists and the user is logged in.
        if (notebookMeta.getNoteBookId().equals("default_notebook")) {
            // add unlogin note book
            // we should update the file path in DB, because local path will be
            // changed after move
            L.e(this, "error!!! add unlogin note book!!");
            String defalutBookTitle = mYNote.getString(R.string.defalt_notebook);
            
            UserMeta userMeta = mDataSource.getUserMeta();
            // The default notebook id comes from the stored user meta. When it is empty, a local
            // notebook titled with the default-notebook string is used, and it is created first if
            // absent.
            String defalutBookId = userMeta.getDefaultNoteBook();
            if (TextUtils.isEmpty(defalutBookId)) {
                // use the local notebook with the default title, create it if missing
                NoteBook defalutBook = mDataSource.getNoteBookByTitle(null, defalutBookTitle);
                if (defalutBook == null) {
                    defalutBook = DataFactory.newNotebookMeta(defalutBookTitle);
                    mDataSource.insertOrUpdateNoteBookMeta(defalutBook);
                }
                defalutBookId = defalutBook.getNoteBookId();
            }
            
            // If the resolved default is the placeholder itself, there is nowhere to move notes,
            // so the code falls through to the login check and the push.
            if (!"default_notebook".equals(defalutBookId)) {
                //move notes to default notebook
                List<NoteMeta> noteMetas = mDataSource.listNotesAsList(notebookMeta.getNoteBookId());
                for (NoteMeta noteMeta : noteMetas) {
                    mLogRecorder.dataMoveNote(noteMeta);
                    // The old path is taken before setNoteBook and the new path after it. The file
                    // is moved only when the meta write succeeded, the paths differ and the old
                    // file exists, so a failed write leaves the file where the stored meta still
                    // points.
                    String oldPath = mDataSource.getNoteCache(noteMeta.getDomain())
                          .getAbsolutePath(noteMeta.genRelativePath());
                    noteMeta.setNoteBook(defalutBookId);
                    String newPath = mDataSource.getNoteCache(noteMeta.getDomain())
                            .getAbsolutePath(noteMeta.genRelativePath());
                    // Marked dirty so the note is pushed again under its new notebook.
                    noteMeta.setDirty(true);
                    if (mDataSource.insertOrUpdateNoteMeta(noteMeta)) {
                        if (!oldPath.equals(newPath) && FileUtils.exist(oldPath)) {
                            FileUtils.moveFile(oldPath, newPath);
                        }
                    }
                }
                
                // The target notebook is recounted after all moves, and only then is the
                // placeholder deleted. Returning here means the placeholder is never sent to the
                // server.
                mDataSource.adjustNoteBookCount(defalutBookId);
                
                mDataSource.deleteNoteBookMeta("default_notebook");

                return;
            }
            
            if (!mYNote.isLogin()) {
                // no other default notebook, do not push while unlogin
                return;
            }
        }
        mLogRecorder.opLogPrint("-->[2server]update notebook " + notebookMeta.getIdentityString());
        pushNoteBook(notebookMeta,mSyncSessionId,true);
    }
    
    /**
     * none-deleted notebooks only
     */
    private void updateOnlineNoteBookMeta(NoteBook notebookMeta) throws Exception {
        mLogRecorder.opLogPrint("-->[2server]update notebook " + notebookMeta.getIdentityString());
        pushNoteBook(notebookMeta,mSyncSessionId,true);
    }

    /**
     * Pushes the dirty resources of a note first and then the note itself.
     * 
     * @param noteMeta
     * @param dirtyResources resources to push before the note, may be null
     * @param metaOnly whether only the meta data of the note is pushed
     * @return result of pushing the note
     */
    private TASK_RESULT pushNote(NoteMeta noteMeta, List<BaseResourceMeta> dirtyResources, boolean metaOnly) throws Exception {
        // Works as a two-phase loop over one iterator. While pushingResources is true, each pass
        // pushes one dirty resource. Once the iterator is exhausted the flag flips, and the next
        // pass pushes the note and returns. The content file's modified time is captured first so
        // that a local edit made during the resource uploads is noticed before the note is sent.
        String contentPath = mDataSource.getNoteCache(noteMeta.getDomain()).getAbsolutePath(noteMeta.genRelativePath());
        long contentUpdateTime = FileUtils.getFileModifiedTime(contentPath);

        // some time it may failed to push note(say, business exception).
        // now we should check whether the note is changed between inital state.
        // cause if note is changed locally, new note may have new version, try
        // push new note next time
        TASK_RESULT taskResult =TASK_RESULT.RESULT_SUCCEED;
        // With null dirtyResources the iterator stays null, and the first pass goes straight to
        // the note branch.
        boolean pushingResources = dirtyResources != null;
        for (Iterator<BaseResourceMeta> iterator = pushingResources ? dirtyResources.iterator() : null;;) {
            if (!pushingResources) {
                if (isCancelled()) {
                    throw new TaskCancelException();
                }
                // Re-reads the note, and if the stored copy has a newer modify time it replaces
                // the one passed in. For a content push, a changed file time then returns
                // RESULT_NEED_RETRY, so the caller's loop starts over with fresh data. Example:
                // file time captured as 1000 is now 1200 and a newer meta exists, so the result is
                // a retry.
                NoteMeta checkMeta = mDataSource.getNoteMetaById(noteMeta.getNoteId());
                if (checkMeta != null && checkMeta.getModifyTime() > noteMeta.getModifyTime()) {
                    noteMeta = checkMeta;
                    contentPath = mDataSource.getNoteCache(noteMeta.getDomain()).getAbsolutePath(noteMeta.genRelativePath());
                    if (!metaOnly && FileUtils.getFileModifiedTime(contentPath) != contentUpdateTime) {
                        return TASK_RESULT.RESULT_NEED_RETRY;
                    }
                }

                // reports the upload progress of the note content
                MultipartUploadListener dataUploadListener = new MultipartUploadListener() {
                    @Override
                    public void onUploaded(long size) {
                        innerPublishProgress(size);
                    }
                };

                // large file notes are uploaded through NOS first
                boolean isNosUpload = false;
                // NOS upload applies only to content pushes, with the feature enabled, for notes
                // of non-zero domain whose file exceeds 102400 bytes (100 KiB). If that upload
                // fails, isNosUpload stays false and commitNote uploads the content the normal
                // way.
                if (!metaOnly && mYNote.isNOSEnabled() && noteMeta.getDomain() != 0
                        && FileUtils.getFileSize(contentPath) > 102400L) {
                    isNosUpload = nosUploadNote(noteMeta, contentPath, dataUploadListener);
                }
                try {
                    if(isNosUpload) {
                        taskResult = commitNoteAfterNosUpload(noteMeta, mSyncSessionId);
                    } else {
                        taskResult = commitNote(noteMeta, mSyncSessionId, metaOnly, dataUploadListener);
                    }
                } catch (Exception e) {
                    // A version conflict escapes as ProcessNeedRestartException, so doSync
                    // restarts from the remote version check. Any other exception is logged in
                    // foreground runs and becomes RESULT_FAILED, and the calling loop goes on to
                    // the next note.
                    if (e instanceof ServerException) {
                        ServerException se = (ServerException) e;
                        switch (se.getErrorCode()) {
                        case ServerException.ERROR_CODE.VERSION_CONFLICT:
                            throw new ProcessNeedRestartException();
                        default:
                            break;
                        }
                    }

                    if (!bRunInBackGround) {
                        printExceptionStack(e);
                        mLogRecorder.operationReport();
                    }

                    // mark as failed
                    taskResult = TASK_RESULT.RESULT_FAILED;
                }

                // On success, the note's length is added to progress, the same amount
                // calculatePushSize charged for it. publishProgress also throws
                // TaskCancelException if the task was cancelled meanwhile. On failure, the metas
                // held in dirtyResources, not the copies pushed below, are written back through
                // insertOrUpdateResourceMeta.
                if (taskResult == TASK_RESULT.RESULT_SUCCEED) {
                    publishProgress(noteMeta.getLength());
                } else if (taskResult == TASK_RESULT.RESULT_FAILED && dirtyResources != null) {
                    for (BaseResourceMeta rm : dirtyResources) {
                        mDataSource.insertOrUpdateResourceMeta(rm);
                    }
                }
                return taskResult;
            } else {
                // push resources
                if (!iterator.hasNext()) {
                    // Iterator exhausted: switch to the note phase and loop again.
                    pushingResources = false;
                    continue;
                }
                BaseResourceMeta originMeta = iterator.next();
                // Each resource is pushed as a copy() of the listed meta, so the objects in
                // dirtyResources stay as they were read.
                final BaseResourceMeta resRm = originMeta.copy();
                try {
                    final String resourceId = resRm.getResourceId();
                    final long resourceLength = resRm.getLength();
                    // Per-resource listener that feeds bytes into overall progress and reports a
                    // percentage for this resource to TaskManager, clamped at 100. Example: 3000
                    // of 12000 bytes gives 25.
                    MultipartUploadListener listener = new MultipartUploadListener() {
                        private long mUpLoadedSize = 0;

                        @Override
                        public void onUploaded(long size) {
                            innerPublishProgress(size);
                            mUpLoadedSize += size;
                            int percent = (int) (100 * mUpLoadedSize / resourceLength);
                            percent = percent > 100 ? 100 : percent;
                            mTaskManager.onPushResourceProgressUpdate(resourceId, percent);
                        }
                    };

                    // Type 6 goes through pushTodo. Type 3 goes through pushHandwriteResource when
                    // its character pack file exists, and otherwise through pushResource. Every
                    // other type uses pushResource. Any false return ends the note with
                    // RESULT_FAILED without writing the resource metas back.
                    if(resRm.getType() == 6){ // push todo resource
                        if(!mTaskManager.pushTodo(resRm, mSyncSessionId, listener)) {
                            return TASK_RESULT.RESULT_FAILED;
                        } else {
                            continue;
                        }
                    }else if(resRm.getType() == 3){ // push handwirte resouce
                        String packageName = mDataSource.getCharacterPackPath(resRm.getPackageId());
                        File file = new File(packageName);
                        if (file.exists()){
                            if(!mTaskManager.pushHandwriteResource(resRm, packageName, listener)) {
                                return TASK_RESULT.RESULT_FAILED;
                            } else {
                                continue;
                            }
                        }else {
                            if(!mTaskManager.pushResource(resRm, mSyncSessionId, listener)) {
                                return TASK_RESULT.RESULT_FAILED;
                            } else {
                                continue;
                            }
                        }
                    }
                    else {
                        if(!mTaskManager.pushResource(resRm, mSyncSessionId, listener)) {
                            return TASK_RESULT.RESULT_FAILED;
                        } else {
                            // Cancellation is checked between resources only in this generic
                            // branch.
                            if (isCancelled()) {
                                throw new TaskCancelException();
                            }
                            continue;
                        }
                    }
                } catch (FileNotFoundException e) {
                    // A missing local file aborts this note with ResourceMissingException carrying
                    // its title. The push loops catch it, set hasResourcesMissing and go on to the
                    // next note.
                    throw new ResourceMissingException(noteMeta.getTitle(), e);
                } catch(RuntimeException e) {
                    // A RuntimeException caused by TaskCancelException becomes a plain
                    // TaskCancelException. Any other RuntimeException skips this resource, and the
                    // loop continues with the next one.
                    Throwable cause = e.getCause();
                    if (cause != null && cause instanceof TaskCancelException) {
                        throw new TaskCancelException();
                    } else {
                        continue;
                    }
                } catch (Exception e) {
                    // Checked exceptions other than a missing file propagate; a version conflict
                    // is turned into ProcessNeedRestartException first, so doSync restarts the
                    // round.
                    if (e instanceof ServerException) {
                        ServerException se = (ServerException) e;
                        switch (se.getErrorCode()) {
                        case ServerException.ERROR_CODE.VERSION_CONFLICT:
                            throw new ProcessNeedRestartException();
                        default:
                            break;
                        }
                    }
                    throw e;
                }
            }
        }
    }

    /**
     * Uploads the content file through NosUploadFileTask and blocks until done, using a target id
     * built from the note id and notebook. On success the callback stores the returned transmit id
     * on the meta and in the DataSource, and commitNoteAfterNosUpload then sends it with the meta.
     * Progress callbacks forward completedSize to the listener, while onUploadContextCreate and
     * onFailure do nothing. Returns the task's success flag.
     */
    private boolean nosUploadNote(NoteMeta meta, String filePath, final MultipartUploadListener listener) throws Exception {
        final String noteId = meta.getNoteId();
        Context c = YNoteApplication.getInstance().getApplicationContext(); 
        NosUploadFileTask nosUploadFileTask = new NosUploadFileTask(c, NosUploadMeta.generateNoteTargetId(noteId,meta.getNoteBook()), meta.getVersion(), meta.getTitle(), 
                 filePath, "NOTE", new NosUploadFileTask.NosUploadListener() {
                
                public void onUploadContextCreate(Object upTask, String oldContext, String newContext) {
                    
                }
                
                public void onSuccess(String fileTransmitId) {
                    meta.setTransmitId(fileTransmitId);
                    mDataSource.setNoteMetaTransmitId(noteId,fileTransmitId);
                }
                
                public void onProcess(Object upTask, long completedSize, long totalSize) {
                    if (listener != null) {
                        listener.onUploaded(completedSize);
                    }
                }
                
                public void onFailure(CallRet metadataresult) {
                    
                }
            });
        nosUploadFileTask.syncExecute();
        return nosUploadFileTask.isSucceed();
    }
    
    /**
     * If uploaded with NOS, then we should only send meta data
     */
    private TASK_RESULT commitNoteAfterNosUpload(NoteMeta noteMeta, String sessionId) throws Exception {
        // Sends the note meta carrying the transmit id set by nosUploadNote. The persist callback
        // records the server version and also updates the content version, since updateMetaOnly is
        // false. checkPutNoteResult turns the outcome into the result.
        int localRootVersion = mDataSource.getLocalRootVersion();
        final NoteMeta finalNoteMeta = noteMeta;
        PushYDocTask putNoteTask = new PushYDocTask(finalNoteMeta, localRootVersion, sessionId, 
            new PushYDocTask.IPersistStateAfterPushYDoc() {
                @Override
                public void persist(YDocEntryMeta remoteMeta) {
                    updateNoteMetaAfterPushSuccess(finalNoteMeta, remoteMeta, false);
                }
        });
        putNoteTask.syncExecute();
        return checkPutNoteResult(putNoteTask, finalNoteMeta);
    }
    
    /**
     * Create upload task for uploading note with data to ydoc
     * @param noteMeta note meta to be committed 
     * @param sessionId current sync session id
     * @param localRootVersion current local root version
     * @return task for uploading data to ydoc
     */
    private PushYDocTask createUploadYDocNoteWithDataTask(NoteMeta noteMeta, String sessionId, int localRootVersion) {
        // Builds, without executing, the push task for domain-0 notes. When the meta has no
        // transmit id, one is made locally with IdUtils and saved at once, so a later attempt
        // reuses the same id.
        String transmitId = noteMeta.getTransmitId();
        if (TextUtils.isEmpty(transmitId)) {
            transmitId = IdUtils.genTransimitId();
            noteMeta.setTransmitId(transmitId);
            mDataSource.setNoteMetaTransmitId(noteMeta.getNoteId(), transmitId);
        } 
        final NoteMeta finalNoteMeta = noteMeta;
        PushYDocTask putNoteTask = new PushYDocTask(finalNoteMeta, localRootVersion, sessionId, null, false,
                new PushYDocTask.IPersistStateAfterPushYDoc() {
                    @Override
                    public void persist(YDocEntryMeta remoteMeta) {
                        updateNoteMetaAfterPushSuccess(finalNoteMeta, remoteMeta, false);
                    }
                });
        return putNoteTask;
    }
    
    /**
     * Check if the exception meaning transmissionId is not available in server
     * If so, the transmissionId should be reseted and a new transmissionId should
     * be regenerated
     * 
     * @param noteMeta note meta to be committed
     * @param fileSize file size to be uploaded
     * @param e the exception
     * @return true if it is the specified exception and handled, otherwise false
     */
    private boolean checkAndhandleIfTransmissionNotExist(NoteMeta noteMeta, long fileSize, Exception e) {
        // On TRANSMISSION_NOT_EXIST, the stale id is cleared in memory and in storage, and then a
        // new one is requested for fileSize bytes. Returns true only when a non-empty id was
        // obtained. If the request fails, the id stays empty, so the next attempt asks for a fresh
        // id. Any other exception, or null, returns false.
        if (e != null && e instanceof ServerException) {
            ServerException se = (ServerException) e;
            if (se.getErrorCode() == ServerException.ERROR_CODE.TRANSMISSION_NOT_EXIST) {
                noteMeta.setTransmitId("");
                mDataSource.setNoteMetaTransmitId(noteMeta.getNoteId(), "");
                GetYDocUploadTransmitTask getTransimitTask = new GetYDocUploadTransmitTask(fileSize);
                String transmitId = getTransimitTask.syncExecute();
                if (getTransimitTask.isSucceed() && !TextUtils.isEmpty(transmitId)) {
                    noteMeta.setTransmitId(transmitId);
                    mDataSource.setNoteMetaTransmitId(noteMeta.getNoteId(), transmitId);
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Create external upload task for uploading file with data to ydoc
     * 
     * @param noteMeta note meta to be committed
     * @param localPath local path of the file to be uploaded
     * @param fileSize file size to be uploaded 
     * @param sessionId current sync session id
     * @param localRootVersion current local root version
     * @return task for uploading data to ydoc. If NULL returned, then there 
     * are some errors happened
     */
    private PushYDocTask createUploadYDocFileWithDataTask(NoteMeta noteMeta, String localPath, long fileSize, 
            String sessionId, int localRootVersion, MultipartUploadListener listener) {
        // Content of non-zero domain goes up in two steps: upload the bytes under a transmit id,
        // then push the meta. A missing id is requested from the server, while an existing id
        // resumes from the range the server reports. Any failure along the way leaves the result
        // null, which commitNote reports as RESULT_FAILED.
        String transmitId = noteMeta.getTransmitId();

        YDocUploadDataTask uploadDataTask = null;
        if (noteMeta.getEntryType() == 5) {
            //for notes from shorthand, update the file before uploading and take its new size
            fileSize = ASRUtils.updateShorthandFile(noteMeta,localPath);
        }
        
        if (TextUtils.isEmpty(transmitId)) {
            GetYDocUploadTransmitTask getTransimitTask = new GetYDocUploadTransmitTask(fileSize);
            transmitId = getTransimitTask.syncExecute();
            if (getTransimitTask.isSucceed() && !TextUtils.isEmpty(transmitId)) {
                noteMeta.setTransmitId(transmitId);
                mDataSource.setNoteMetaTransmitId(noteMeta.getNoteId(), transmitId);
                uploadDataTask = new YDocUploadDataTask(localPath, transmitId, listener);
            }
        } else {
            // Resume path: the range returned by GetYDocUploadRangeTask becomes the start offset
            // of the data upload. Example: a range of 40000 for a 100000-byte file makes the
            // upload start at 40000.
            GetYDocUploadRangeTask getRangeTask = new GetYDocUploadRangeTask(transmitId);
            getRangeTask.syncExecute();
            if (getRangeTask.isSucceed()) {
                long startPoint = getRangeTask.getRange();
                uploadDataTask = new YDocUploadDataTask(localPath, transmitId, startPoint, listener);
            } else {
                // If the range lookup failed because the transmission is gone and a new id was
                // obtained, the whole file is uploaded from the start. Any other failure leaves
                // uploadDataTask null.
                boolean handledIfTransmissionNotExist = 
                        checkAndhandleIfTransmissionNotExist(noteMeta, fileSize, getRangeTask.getException());
                if (handledIfTransmissionNotExist) {
                    transmitId = noteMeta.getTransmitId();
                    uploadDataTask = new YDocUploadDataTask(localPath, transmitId, listener);
                }
            }
        }
        
        PushYDocTask updateMetaTask = null;
        // The meta push task is built only after the data upload succeeded, and it is returned
        // unexecuted for commitNote to run.
        if (uploadDataTask != null) {
            uploadDataTask.syncExecute();
            if (uploadDataTask.isSucceed()) {
                final NoteMeta finalNoteMeta = noteMeta;
                updateMetaTask = new PushYDocTask(finalNoteMeta, localRootVersion, sessionId, 
                        new PushYDocTask.IPersistStateAfterPushYDoc() {
                            @Override
                            public void persist(YDocEntryMeta remoteMeta) {
                                updateNoteMetaAfterPushSuccess(finalNoteMeta, remoteMeta, false);
                            }
                        });
            }
        }
        
        return updateMetaTask;
    }
    
    /**
     * @return RESULT_FAILED if no push task could be created, otherwise the
     * checked result of the push task
     */
    private TASK_RESULT commitNote(NoteMeta noteMeta, String sessionId, boolean metaOnly
            ,MultipartUploadListener listener) throws Exception {
        // Chooses how to push. A content push downgrades to meta-only when the Note cannot be
        // loaded or its file is gone. Domain-0 content uses createUploadYDocNoteWithDataTask,
        // other domains use the two-step file upload, and meta-only builds a PushYDocTask whose
        // persist leaves the content version alone. A null task, from a failed file upload,
        // returns RESULT_FAILED without a further request.
        TASK_RESULT result = TASK_RESULT.RESULT_FAILED;
        Note popedNote = mDataSource.getNote(noteMeta);
        long fileSize = 0;
        String fileLocalPath = null;
        int localRootVersion = mDataSource.getLocalRootVersion();
        PushYDocTask putNoteTask = null;
        if (!metaOnly) {
            if (popedNote != null) {
                fileLocalPath = popedNote.getAbslutePath();
                File file = new File(fileLocalPath);
                metaOnly = !file.exists();
                fileSize = metaOnly ? 0 : file.length();
            } else {
                metaOnly = true;
            }
        }
        
        final NoteMeta finalNoteMeta = noteMeta;
        if (!metaOnly) {
            if (noteMeta.getDomain() == 0) {
                putNoteTask = createUploadYDocNoteWithDataTask(noteMeta, sessionId, localRootVersion);
            } else {
                putNoteTask = createUploadYDocFileWithDataTask(noteMeta, fileLocalPath, fileSize, 
                        sessionId, localRootVersion,listener);
            }
        } else {
            putNoteTask = new PushYDocTask(finalNoteMeta, localRootVersion, sessionId, null, true, 
                    new PushYDocTask.IPersistStateAfterPushYDoc() {
                        @Override
                        public void persist(YDocEntryMeta remoteMeta) {
                            updateNoteMetaAfterPushSuccess(finalNoteMeta, remoteMeta, true);
                        }
            });
        }
        
        if (putNoteTask != null) {
            putNoteTask.syncExecute();
            result = checkPutNoteResult(putNoteTask, finalNoteMeta);
        }
        return result;
    }
    
    /**
     * Persist callback for successful note pushes. It prefers the freshly stored meta over the
     * pushed snapshot, so edits made meanwhile are kept. It clears the dirty flag and records the
     * server version, checksum and parent. The content version is updated only for content pushes
     * whose meta write succeeded.
     */
    private void updateNoteMetaAfterPushSuccess(NoteMeta noteMeta, YDocEntryMeta remoteMeta, boolean updateMetaOnly) {
        String noteId = noteMeta.getNoteId();
        NoteMeta localMeta = mDataSource.getNoteMetaById(noteId);
        if (localMeta == null) {
            localMeta = noteMeta;
        }

        localMeta.setVersion(remoteMeta.getVersion());
        localMeta.setDirty(false);
        localMeta.setChecksum(remoteMeta.getCheckSum());
        // A stored copy edited after the snapshot keeps metaDirty set, so that change is pushed
        // later. Example: snapshot modify time 500 and stored 800 gives true; equal times give
        // false.
        if (localMeta.getModifyTime() > noteMeta.getModifyTime()) {
            localMeta.setMetaDirty(true);
        } else {
            localMeta.setMetaDirty(false);
        }
        localMeta.setServerNoteBook(remoteMeta.getParentId());
        boolean succeed = mDataSource.insertOrUpdateNoteMeta(localMeta);
        if(succeed && !updateMetaOnly) {
            mDataSource.updateNoteContentVersion(noteId, localMeta.getVersion());
        }
        mLogRecorder.rmNoteType(noteId);
    }
    
    //如果出现名称冲突，返回TASK_RESULT NEED_RETRY，然后下轮进行解决
    private TASK_RESULT checkPutNoteResult(PushYDocTask putNoteTask, NoteMeta noteMeta) throws Exception {
        // Maps a failed push to a result. Recoverable server codes fix local state and return
        // RESULT_NEED_RETRY. A version conflict restarts the round, and other exceptions are
        // rethrown. A failure with no exception is RESULT_FAILED.
        TASK_RESULT taskResult = TASK_RESULT.RESULT_SUCCEED;
        if (!putNoteTask.isSucceed()) {
            taskResult = TASK_RESULT.RESULT_FAILED;

            Exception e = putNoteTask.getException();
            if (e != null && e instanceof ServerException) {
                int seCode = ((ServerException)e).getErrorCode();
                switch(seCode) {
                case ServerException.ERROR_CODE.RESOURCE_NOT_EXIST:
                    // The server lacks some resource of the note, so every resource of it is
                    // marked dirty and the retry uploads them all before the note.
                    mDataSource.markAllNoteResourcesDirtyByNoteId(noteMeta.getNoteId());
                    taskResult = TASK_RESULT.RESULT_NEED_RETRY;
                    break;
                case ServerException.ERROR_CODE.PARENT_NOT_EXIST:
                    // parent folder is missing, move the note to the mobile default folder
                    Note note = mDataSource.getNote(noteMeta);
                    // Moves the note into the mobile default folder, through the full Note when it
                    // loads and otherwise through the meta alone. An exception while storing the
                    // Note is printed, and the result is still RESULT_NEED_RETRY.
                    if (note != null) {
                        note.setNoteBookId(mYNote.getMobileDefaultFolderId());
                        try {
                            mDataSource.insertOrUpdateNote(note);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        noteMeta.setNoteBook(mYNote.getMobileDefaultFolderId());
                        mDataSource.insertOrUpdateNoteMeta(noteMeta);
                    }
                    taskResult = TASK_RESULT.RESULT_NEED_RETRY;
                    break;
                case ServerException.ERROR_CODE.DUPLICATE_FILE_NAME:
                    // Takes the server's advised title and retries. An empty advice or unparsable
                    // error info leaves RESULT_FAILED.
                    try {
                        JSONObject json = new JSONObject(((ServerException) e).getErrorInfo());
                        String adviceName = json.optString("adviceName");
                        if (!TextUtils.isEmpty(adviceName)) {
                            noteMeta.setTitle(adviceName);
                            mDataSource.insertOrUpdateNoteMeta(noteMeta);
                            taskResult = TASK_RESULT.RESULT_NEED_RETRY;
                        }
                    } catch (JSONException ex) {
                        L.e(this, "Could not parse the errorInfo to json. " + ex.toString());
                    }
                    break;
                case ServerException.ERROR_CODE.VERSION_CONFLICT:
                    throw new ProcessNeedRestartException();
                default:
                    throw e;
                }
            } else if (e != null) {
                throw e;
            }
        }
        return taskResult;
    }

    /**
     * Pushes one notebook, whether a creation, an update or a deletion. On success the persist
     * callback removes a deleted notebook locally, or stores the server's parent, version and
     * modify time with dirty cleared. With tryToSolveNameConflict, a duplicate name goes to
     * handleDuplicatedNoteBookPushRequest. Without it, the advised name is taken and the push
     * repeats with solving still off, so each further clash takes the next advice.
     */
    private void pushNoteBook(final NoteBook noteBook, String sessionId, boolean tryToSolveNameConflict)
            throws Exception {
        int localRootVersion = mDataSource.getLocalRootVersion();
        PushYDocTask updateNoteBook = new PushYDocTask(noteBook, localRootVersion, sessionId, 
                new PushYDocTask.IPersistStateAfterPushYDoc() {
                    @Override
                    public void persist(YDocEntryMeta remoteMeta) {
                        if (noteBook.isDeleted()) {
                            mDataSource.deleteNoteBookMeta(noteBook);
                        } else {
                            noteBook.setDirty(false);
                            noteBook.setParentID(remoteMeta.getParentId());
                            noteBook.setServerParentID(remoteMeta.getParentId());
                            noteBook.setVersion(remoteMeta.getVersion());
                            noteBook.setModifyTime(remoteMeta.getModifyTime());
                            mDataSource.insertOrUpdateNoteBookMeta(noteBook);
                        }
                    }
        });
        updateNoteBook.syncExecute();
        boolean succeed = updateNoteBook.isSucceed();
        if (!succeed) {
            Exception e = updateNoteBook.getException();
            if (e != null) {
                if (e instanceof ServerException) {
                    switch (((ServerException)e).getErrorCode()) {
                    // With solving off and an empty advice, the method returns without error and
                    // without changing the notebook. A JSON parse failure breaks out of the
                    // switch, and the server exception is rethrown below.
                    case ServerException.ERROR_CODE.DUPLICATE_FILE_NAME:
                        try {
                            JSONObject json = new JSONObject(((ServerException) e).getErrorInfo());
                            String adviceName = json.optString("adviceName");
                            if (tryToSolveNameConflict) {
                                String duplicateEntryId = json.optString("duplicateFileId");
                                handleDuplicatedNoteBookPushRequest(noteBook, adviceName, duplicateEntryId, sessionId);
                            } else if (!TextUtils.isEmpty(adviceName)) {
                                noteBook.setTitle(adviceName);
                                mDataSource.insertOrUpdateNoteBookMetaWithAdviseName(noteBook);
                                // retry push again
                                pushNoteBook(noteBook, sessionId, false);
                            }
                            return;
                        } catch (JSONException ex) {
                            L.e(this, "Could not parse the errorInfo to json. " + ex.toString());
                        }
                        break;
                    case ServerException.ERROR_CODE.VERSION_CONFLICT:
                        throw new ProcessNeedRestartException();

                    default:
                        // Any other server error on a deleted notebook drops it locally and counts
                        // as done; for live notebooks the exception is rethrown.
                        if (noteBook.isDeleted()) {
                            mDataSource.deleteNoteBookMeta(noteBook);
                            return;
                        }
                        break;
                    }
                } 
                throw e;
            }
        }
    }
    
    /**
     * Resolves a notebook name clash. If the clashing entry is a local notebook that is itself
     * dirty or moved, it and its dirty or moved ancestors are pushed first, and the original is
     * retried under its own name. Otherwise the advised name is stored, and the push is retried.
     */
    private void handleDuplicatedNoteBookPushRequest(final NoteBook noteBook, String adviceName, String causedId, String sessionId) 
            throws Exception {
        YDocEntryMeta dupEntry = mDataSource.getYDocEntryById(causedId);
        if (dupEntry != null && dupEntry.isDirectory()) {
            NoteBook dupNoteBook = mDataSource.getNoteBookById(causedId);
            // addFirst puts each ancestor in front, so the list runs from the topmost collected
            // ancestor down to the clashing notebook. Example: for root → A → B with B clashing
            // and both dirty, the list becomes [A, B], and A is pushed before B.
            LinkedList<NoteBook> toPushFirstNoteBookList = new LinkedList<NoteBook>();
            if (dupNoteBook.isDirty() || dupNoteBook.isMoved()) {
                String noteBookId = noteBook.getNoteBookId();
                toPushFirstNoteBookList.addFirst(dupNoteBook);
                String parentNbOfDupEntry = dupNoteBook.getParentID();
                String rootPID = YdocUtils.getRootDirID();
                // collect the dirty or moved ancestors of the duplicated notebook
                while (!rootPID.equals(parentNbOfDupEntry)) {
                    // The walk stops at the root or at a notebook that cannot be found. It also
                    // stops when an ancestor's parent is the notebook being pushed, and that
                    // ancestor is then not added.
                    NoteBook pNoteBook = mDataSource.getNoteBookById(parentNbOfDupEntry);
                    
                    if (pNoteBook != null) {
                        parentNbOfDupEntry = pNoteBook.getParentID();
                        if (noteBookId.equals(parentNbOfDupEntry)) {
                            break;
                        } else if (pNoteBook.isDirty() || pNoteBook.isMoved()){
                            toPushFirstNoteBookList.addFirst(pNoteBook);
                        }
                    } else {
                        break;
                    }
                }
            }
            if (toPushFirstNoteBookList.size() > 0) {
                for(NoteBook toPushNb : toPushFirstNoteBookList) {
                  pushNoteBook(toPushNb, sessionId, false);
                }
                // Cleared so the original notebook keeps its title and is retried with solving
                // off.
                adviceName = null;
            }
        }
        
        if (!TextUtils.isEmpty(adviceName)) {
            noteBook.setTitle(adviceName);
            mDataSource.insertOrUpdateNoteBookMetaWithAdviseName(noteBook);
        }
        // Conflict solving stays on only after an advised name was taken, so a further clash
        // comes back through this method.
        pushNoteBook(noteBook, sessionId, !TextUtils.isEmpty(adviceName));
    }
    
    /**
     * Sends a meta-only push for a note that changed notebook but not content; persist stores only
     * the new version and server notebook. RESOURCE_NOT_EXIST or INVALID_OPERATION deletes the
     * note locally and counts as success. A duplicate name with advice returns a retry. A
     * duplicate without advice, like any other error, is rethrown.
     */
    private TASK_RESULT moveNote(final NoteMeta noteMeta, String sessionId) throws Exception {

        int localRootVersion = mDataSource.getLocalRootVersion();
        PushYDocTask moveNoteTask = new PushYDocTask(noteMeta, localRootVersion, sessionId, null, true, 
                new PushYDocTask.IPersistStateAfterPushYDoc() {
                    @Override
                    public void persist(YDocEntryMeta remoteMeta) {
                        noteMeta.setVersion(remoteMeta.getVersion());
                        noteMeta.setServerNoteBook(remoteMeta.getParentId());
                        mDataSource.insertOrUpdateNoteMeta(noteMeta);
                    }
        });
        moveNoteTask.syncExecute();
        boolean succeed = moveNoteTask.isSucceed();
        if (!succeed) {
            mLogRecorder.opLogPrint("move note " + noteMeta.getNoteId()
                    + "failed!");

            Exception e = moveNoteTask.getException();
            if (e != null) {
                if (e instanceof ServerException) {
                    int seCode = ((ServerException) e).getErrorCode();
                    switch (seCode) {
                    case ServerException.ERROR_CODE.RESOURCE_NOT_EXIST:
                    case ServerException.ERROR_CODE.INVALID_OPERATION:
                        mDataSource.deleteNote(noteMeta);
                        succeed = true;
                        break;
                    case ServerException.ERROR_CODE.VERSION_CONFLICT:
                        throw new ProcessNeedRestartException();
                    case ServerException.ERROR_CODE.DUPLICATE_FILE_NAME:
                        try {
                            JSONObject json = new JSONObject(((ServerException) e).getErrorInfo());
                            String adviceName = json.optString("adviceName");
                            if (!TextUtils.isEmpty(adviceName)) {
                                noteMeta.setTitle(adviceName);
                                mDataSource.insertOrUpdateNoteMeta(noteMeta);
                                return TASK_RESULT.RESULT_NEED_RETRY;
                            }
                        } catch (JSONException ex) {
                            L.e(this, "Could not parse the errorInfo to json. " + ex.toString());
                        }
                        // no advised name, fall through
                    default:
                        throw e;
                    }
                } else {
                    throw e;
                }

            }
        }

        return succeed ? TASK_RESULT.RESULT_SUCCEED
                : TASK_RESULT.RESULT_FAILED;
    }

    /**
     * Deletes a synced note on the server. The local row is removed when the server confirms, and
     * also when the server no longer has the note. Other errors propagate, with a version conflict
     * raised as ProcessNeedRestartException.
     */
    private void delNote(final NoteMeta meta, String sessionId) throws Exception {
        int localRootVersion = mDataSource.getLocalRootVersion();
        PushYDocTask deleteFileTask = new PushYDocTask(meta, localRootVersion, sessionId, null, true,
            new PushYDocTask.IPersistStateAfterPushYDoc() {
                @Override
                public void persist(YDocEntryMeta remoteMeta) {
                    mDataSource.deleteNoteById(meta.getNoteId(), meta.getDomain());
                }
        });
        deleteFileTask.syncExecute();
        
        if (!deleteFileTask.isSucceed()) {
            Exception e = deleteFileTask.getException();
            if (e != null) {
                if (e instanceof ServerException) {
                    int code = ((ServerException)e).getErrorCode();
                    switch(code) {
                        case ServerException.ERROR_CODE.RESOURCE_NOT_EXIST:
                            mDataSource.deleteNoteById(meta.getNoteId(), meta.getDomain());
                            break;
                        case ServerException.ERROR_CODE.VERSION_CONFLICT:
                            throw new ProcessNeedRestartException();
                        default:
                            throw e;
                    }
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Adds the expected progress cost of a batch to totalSize: a fixed 1000 per deleted note, and
     * for live notes their length plus 1000 more if moved. Example: one deleted, one 5000-byte
     * moved and one 2000-byte edited note add 1000 + 6000 + 2000 = 9000.
     */
    private void calculatePushSize(List<NoteMeta> noteMetas){
        for(NoteMeta noteMeta : noteMetas){
            if(noteMeta.isDeleted()){
                totalSize += FIXED_REQUEST_SIZE;
            }else{
                totalSize = (int) (totalSize + noteMeta.getLength());
                if(noteMeta.isMoved()){
                    totalSize += FIXED_REQUEST_SIZE;
                }
            }
        }
    }

    /**
     * Progress tick used by the sync steps. It throws TaskCancelException when cancelled, so every
     * progress step is also a cancellation point.
     */
    public void publishProgress(long newUploadedSize) throws TaskCancelException {
        if (isCancelled()) {
            throw new TaskCancelException();
        }
        innerPublishProgress(newUploadedSize);
    }

    /**
     * No cancel check here. The upload listeners call this one, and cancellation is checked by the
     * surrounding loops instead.
     */
    private void innerPublishProgress(long newUploadedSize) {
        uploadedSize = (int)(uploadedSize + newUploadedSize);
        progress.setProgress(getProgress());
        super.publishProgress(progress);
    }

    /**
     * Percentage of uploadedSize over totalSize with integer division, capped at 99 so only
     * finishPublish shows 100. Example: 1000 of 10000 gives 10, and 10500 of 10000 gives 99.
     */
    public int getProgress() {
        int ret =  uploadedSize * 100 / totalSize;
        if(ret >= 100){
            ret = 99;
        }
        return ret;
    }

    /**
     * Forces 100 whatever the counters say; used at the end of doSync and after a cancelled run in
     * doInBackground.
     */
    public void finishPublish(){
        progress.setProgress(100);
        super.publishProgress(progress);
    }
    
    /**
     * Runs on the UI thread. Only foreground, non-cancelled tasks forward progress to TaskManager,
     * as result code 7.
     */
    protected void onProgressUpdate(ProgressData... progress) {
        if (!bRunInBackGround && !isCancelled()) {
            mTaskManager.updateResult(7, progress[0], true);
        }
    }

    /**
     * A cancelled round that already changed data keeps the application's changed flag, so a later
     * round still does the confirming pull in pullAgainAfterSyncProcess. Code 34 is sent with
     * EMPTY_DATA in foreground and null in background, as finishSyncTask does.
     */
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
        if (mContentChanged) {
            mYNote.setLastSyncDataChanged(true);
        }
        if (!bRunInBackGround) {
            mTaskManager.updateResult(34, EmptyInstance.EMPTY_DATA, false);
        } else {
            mTaskManager.updateResult(34, null, false);
        }
    }
    
    /**
     * A false result records a failed execute result, true clears the application's
     * last-sync-changed flag, and null does neither; then the base onPostExecute runs.
     */
    protected void onPostExecute(Boolean result) {
        //call 'setExecuteResult' when sync failed.
        if((result != null)&&(!result)) {
            setExecuteResult(false);
        }
        if((result != null)&&(result)) {
            mYNote.setLastSyncDataChanged(false);
        }
        super.onPostExecute(result);
    }
    
    /**
     * Foreground runs count the sync and report code 31 when a resource file was missing during
     * the push, otherwise 30. The round then ends through finishSyncTask, unless offline notebooks
     * are enabled, the Wi-Fi-only rule does not block, and checkNeedToDownloadOfflineNotes agrees.
     * In that case code 33 is sent and the offline download starts, and the download's completion
     * fires the finish listener instead.
     */
    protected void onSucceed(Boolean result) {
        if(!bRunInBackGround) {
            mLogRecorder.addSyncTimes();
            mLogRecorder.addSycSucTimes();
            mLogReporter.addLog(LogType.ACTION, "NoteSyc");
            mLogReporter.addLog(LogType.ACTION, "NoteSycSuc");
        }
        
        if(!bRunInBackGround) {
            mTaskManager.updateResult(
                    hasResourcesMissing ? 31 :
                    30, null, result);
        }
        hasResourcesMissing = false;
        
        if(!mPullOfflineNoteBooks) {//如果不需要同步离线缓存目录，则直接结束同步
            finishSyncTask(result);
        } else {//否则标识需要同步离线缓存目录
            //Wifi情况下只更新离线笔记本,则值为true
            if ((mYNote.isDownNoteBookOnlyUnderWifi() && !mYNote.isWifiAvailable())) {
                finishSyncTask(result);
            } else if (mYNote.checkNeedToDownloadOfflineNotes()) {
                mTaskManager.updateResult(33, null, result);
                downloadOfflineNotes();
            } else {
                finishSyncTask(result);
            }
        }
        
        if (bRunInBackGround && mBackgroundSyncListener != null) {
            mBackgroundSyncListener.onSyncSucceed();
        }
    }

    /**
     * Reports the end of the round as code 34 and notifies the finish listener. It is not called
     * when the offline download takes over.
     */
    private void finishSyncTask(Boolean result) {
        if(!bRunInBackGround) {
            mTaskManager.updateResult(34, EmptyInstance.EMPTY_DATA, result);
        } else {
            mTaskManager.updateResult(34, null, result);
        }
        
        if(mTaskFinishListener != null) {
            mTaskFinishListener.onTaskFinished();
        }
    }
    
    /**
     * Starts the offline download with AsyncTask.execute and stores it in the static field.
     * Status, progress, bar text and cancellation follow it until its finish listener clears the
     * field and forwards to this task's finish listener.
     */
    public void downloadOfflineNotes() {
        //download offline notes
        downloadOfflineNotes = new DownloadOfflineNotes(mTaskManager,
                mDataSource, bRunInBackGround);
        downloadOfflineNotes.execute(EmptyInstance.EMPTY_VOIDS);
        downloadOfflineNotes.setOnTaskFinishListener(new TaskFinishListener(){
            @Override
            public void onTaskFinished() {
                downloadOfflineNotes = null;
                if(mTaskFinishListener != null) {
                    mTaskFinishListener.onTaskFinished();
                }
            }
        });
    }
    
    /**
     * Exceptions implementing the ignored-exception interface are not counted, and their stack is
     * not logged. Foreground runs log the error and send it as RemoteErrorData under both 30 and
     * 34, while background runs only send 34 with null. Then the finish listener and, in
     * background, onSyncFailed are called if set.
     */
    @Override
    protected void onFailed(Exception e) {
        boolean ignored = false;
        if(e instanceof IYoudaoIgnoredException) {
            ignored = true;
        }
        else{
            if(!bRunInBackGround) {
                mLogRecorder.addSyncTimes();
                mLogReporter.addLog(LogType.ACTION, "NoteSyc");
            }
        }
        
        if (!bRunInBackGround) {
            L.e(this, "Failed to sync", e);

            if (!ignored) {
                printExceptionStack(e);
            }

            mLogRecorder.operationReport();
            mTaskManager.updateResult(30, new RemoteErrorData(e), false);
            mTaskManager.updateResult(34, new RemoteErrorData(e), false);
        } else {
            mTaskManager.updateResult(34, null, false);
        }

        if(mTaskFinishListener != null) {
            mTaskFinishListener.onTaskFinished();
        }
        hasResourcesMissing = false;
        if (bRunInBackGround && mBackgroundSyncListener != null) {
            mBackgroundSyncListener.onSyncFailed();
        }
    }
    
    /**
     * Writes the stack trace of e and of each cause in its chain into one string and appends it to
     * the op log. Errors while formatting are printed and otherwise ignored.
     */
    private void printExceptionStack(Throwable e) {
        if(e != null) {
            try {
                Writer writer = new StringWriter();
                PrintWriter printwriter = new PrintWriter(writer);
                e.printStackTrace(printwriter);
                Throwable cause = e.getCause();
                while (cause != null) {
                    cause.printStackTrace(printwriter);
                    cause = cause.getCause();
                }
                printwriter.close();
                String errorLogString = writer.toString();
                mLogRecorder.opLogPrint("-------->exception!!!");
                mLogRecorder.opLogPrint("\n" + errorLogString + "\n\n");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public boolean isRunInBackGround(){
        return bRunInBackGround;
    }

    public long getStartTime() {
        return mStartTime;
    }
    
    public void setOnTaskFinishListener(TaskFinishListener l){
        mTaskFinishListener = l;
    }
    
    public void setOnBackgroundSyncListener(BackgroundSyncListener listener) {
        mBackgroundSyncListener = listener;
    }

    /**
     * Runs the whole task on the calling thread: doInBackground, including its lock, followed
     * directly by onPostExecute. Returns the same Boolean.
     */
    @Override
    protected Boolean syncExecute() {
        Boolean ret = doInBackground();
        onPostExecute(ret);
        return ret;
    }

    /**
     * Reports the offline download's status while one exists, otherwise this task's own status.
     */
    public AsyncTask.Status getTaskStatus() {
        return downloadOfflineNotes != null ? downloadOfflineNotes.getStatus() : getStatus();
    }
    
    /**
     * Cancels the offline download when one is running and clears the field on success; otherwise
     * cancels this task. Returns false only if the chosen cancel failed and, for this task, it has
     * not already finished.
     */
    protected boolean cancelTask(boolean bool) {
        boolean result = true;
        if(downloadOfflineNotes != null) { // 如果正在下载离线缓存，则取消下载
            if (downloadOfflineNotes.cancelTask(bool)) {
                downloadOfflineNotes = null;
            } else {
                result = false;
            }
        } else if (!cancel(bool) && getStatus() != AsyncTask.Status.FINISHED) {
            result = false;
        }
        return result;
    }

    /**
     * Holds the static lock for the whole run, so a second Syncer waits until the first is done.
     * Meanwhile the flag read by isPreThreadOver is false. After a cancelled run the bar is forced
     * to 100.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        synchronized (innerLock) {
            doInBackgroundOver = false;
            Boolean result = super.doInBackground(params);

            if (isCancelled()) {
                mLogRecorder.opLogPrint("---------------sync cancelled-----------------");
                // finish publish
                finishPublish();
            }

            doInBackgroundOver = true;

            return result;
        }
    }

    /**
     * True when no Syncer is currently inside doInBackground.
     */
    public static boolean isPreThreadOver() {
        return  doInBackgroundOver;
    }

    /**
     * Progress of the offline download while one exists, otherwise of the sync itself.
     */
    public int getTaskProgress() {
        return (downloadOfflineNotes != null) ? downloadOfflineNotes.getProgress() : getProgress();
    }
    
    /**
     * Bar text of the offline download while one exists, otherwise the syncing text.
     */
    public String getBarText(){
        return (downloadOfflineNotes != null) ? downloadOfflineNotes.getBarText() :  mSyncingString;
    }
    
    // grows the total size while keeping the current progress ratio
    private void extendTotalSize(int toBeAdded) {
        // Adds toBeAdded units of remaining work and scales uploadedSize so the shown percentage
        // does not jump. Example: with 5000 of 10000 done and 3000 added, inc = 5000 * 3000 / 5000
        // = 3000, giving 8000 of 16000, still 50%. Nothing changes when no work remains (sub ≤ 0).
        int sub = totalSize - uploadedSize;
        if (sub > 0) {
            int inc = uploadedSize * toBeAdded / sub;
            uploadedSize += inc;
            totalSize += inc + toBeAdded;
        }
    }
    
    /**
     * Syncs the tag set when the local tag version in Configs (-1 when unset) is behind the remote
     * one, or when the local set is dirty. After a successful sync the local version is re-read.
     * If it exceeds the remote root version, the in-memory remote meta is raised to it for the
     * rest of the round. A failed tag sync returns false, and doSync ends the round.
     */
    private boolean syncTag(UserMeta remoteUserMeta) throws Exception {
        boolean succeed = true;
        int localTagVersion = Configs.getInstance().getInt("local_tag_version", -1);
        boolean localTagDirty = Configs.getInstance().getBoolean("dirty_tag", false);
        int remoteTagVersion = remoteUserMeta.getTagVersion();
        mLogRecorder.opLogPrint("#Remote tag version is " + remoteTagVersion);
        mLogRecorder.opLogPrint("#Local tag version is " + localTagVersion);
        mLogRecorder.opLogPrint("#Local tag set is dirty ? " + localTagDirty);
        if (localTagVersion < remoteTagVersion || localTagDirty == true) {
            succeed &= mTaskManager.syncTagSet(mDataSource, true);
            mLogRecorder.opLogPrint("#Sync tag set succeed ? " + succeed);
            if (!succeed) {
                return false;
            }

            localTagVersion = Configs.getInstance().getInt("local_tag_version", -1);
            if (localTagVersion > remoteUserMeta.getRootVersion()) {
                remoteUserMeta.setRootVersion(localTagVersion);
                remoteUserMeta.setTagVersion(localTagVersion);
            }
            mContentChanged = true;
        }
        return succeed;
    }
    
    /**
     * Pulls remote changes first and then pushes new notebooks ahead of the notes. App keys are
     * refreshed only when notes will be pushed, and local note passwords are dropped if the remote
     * meta has none. Content-dirty and moved notes are pushed next, then meta-only changes, and
     * finally the dirty notebooks are re-listed for deletions, updates and the remaining new ones.
     * Each push step is skipped once the task is cancelled.
     */
    private boolean syncNotes(UserMeta remoteUserMeta) throws Exception {
        boolean succeed = true;
        //先pull
        mContentChanged |= tryPullNotes(remoteUserMeta,
                new NoteResolver.ProgressListener() {
                    private int mOriginSize = 0;

                    @Override
                    public void updateProgress(int finishdSize, int totalSize)
                            throws TaskCancelException {
                        // Converts pulled item counts into progress units, each report adding the
                        // newly finished share of a 3000-unit block. Example: total 100 and
                        // finished 10 from 0 give 300 units. When the share rounds to 0,
                        // mOriginSize stays put, so small steps accumulate.
                        int progress = (finishdSize - mOriginSize) * LARGE_BLOCK_HANDLE_SIZE / totalSize;
                        if (progress > 0) {
                            publishProgress(progress);
                            mOriginSize = finishdSize;
                        }
                    }

                    // Called when another block starts: extends totalSize by one block and
                    // restarts the per-block count.
                    public void extendFixTotalSize() {
                        extendTotalSize(LARGE_BLOCK_HANDLE_SIZE);
                        mOriginSize = 0;
                    }
                });

                //notebooks
                List<NoteBook> notebookMetas = mDataSource.listDirtyNoteBookOrderByLevel();
                // The pull above has already run even if the task was cancelled meanwhile; from
                // here on each step checks isCancelled first.
                if (!isCancelled()) {
                    mContentChanged |= !notebookMetas.isEmpty();
                    pushNotebookBeforePushNote(notebookMetas);
                }
                //notes and handwirte
                List<NoteMeta> dirtyNoteMetas = mDataSource.getDirtyAndMovedNoteMetas();//get dirty notes
                List<NoteMeta> metaDirtyNoteMetas = mDataSource.getMetaDirtyNoteMetas();//get notemeta dirty notes,which content is not changed
                // Runs only when there is something to push. updateAppKey throws on failure rather
                // than returning false.
                if (!isCancelled() && (!dirtyNoteMetas.isEmpty() || !metaDirtyNoteMetas.isEmpty())) {//更新appkey
                    succeed &= updateAppKey();
                }
                // An empty password in the remote user meta clears passwords from local metas.
                if (!isCancelled() && TextUtils.isEmpty(remoteUserMeta.getPassword())) {//更新加密
                    mTaskManager.removeMetasPassword();
                }
                if (!isCancelled() && !dirtyNoteMetas.isEmpty()) {
                    succeed &= pushDirtyNotes(dirtyNoteMetas);
                    mContentChanged = true;
                }

                if (!isCancelled() && !metaDirtyNoteMetas.isEmpty()) {
                    succeed &= pushMetaDirtyNoteMetas(metaDirtyNoteMetas);
                    mContentChanged = true;
                } 
                //notebooks
                notebookMetas = mDataSource.listDirtyNoteBookOrderByLevel();
                // The list is re-read after the note pushes, so it reflects what the first
                // notebook pass and the note pushes changed.
                if (!isCancelled()) {
                    pushNoteBookAfterPushNote(notebookMetas);
                    mContentChanged |= !notebookMetas.isEmpty();
                }
                if (mContentChanged) {
                    mYNote.setLastSyncDataChanged(true);
                }
                return succeed;
    }
    
    /**
     * Pulls shared notes when the server's share sync time is newer, using the same block progress
     * as syncNotes, then pushes locally dirty shared notes. The push result is not used.
     */
    private void syncSharedNotes(UserMeta remoteUserMeta) throws Exception {
      //分享笔记处理
        mContentChanged |= tryPullShareNotes(remoteUserMeta, new NoteResolver.ProgressListener() {
            private int mOriginSize = 0;
            @Override
            public void updateProgress(int finishdSize, int totalSize) throws TaskCancelException {
                int progress = (finishdSize - mOriginSize) * LARGE_BLOCK_HANDLE_SIZE / totalSize;
                if (progress > 0) {
                    publishProgress(progress);
                    mOriginSize = finishdSize;
                }
            }
            public void extendFixTotalSize() {
                extendTotalSize(LARGE_BLOCK_HANDLE_SIZE);
                mOriginSize = 0;
            }
        });
        List<NoteMeta> dirtyNoteMetas = mDataSource.getDirtyMySharedNoteMetas();//get dirty notes
        if (!isCancelled() && !dirtyNoteMetas.isEmpty()) {
            pushDirtyMySharedNotes(dirtyNoteMetas);
        }
    }
    
    /**
     * Runs only if this round, or an earlier one, changed data. It fetches the user meta again,
     * pulls what the pushes produced, refreshes package info and resources, and then fetches the
     * meta a final time. The round counts as successful only if that last pull found nothing
     * newer. Either way the last sync time is stored.
     */
    private boolean pullAgainAfterSyncProcess(UserMeta remoteUserMeta) throws Exception {
        boolean succeed = true;
        if (mContentChanged || mYNote.lastSyncDataChanged()) {
            // pull meta again after push to server
            mLogRecorder.opLogPrint("#pull user meta again after any push or update to server");
            UserMeta newUserMeta = pullUserMeta();

            // pull again
            tryPullNotes(newUserMeta, null);
            // add tick count
            publishProgress(FIXED_REQUEST_SIZE);
            // update package info
            updatePackageInfo();
            // update the resources after pulling again
            mTaskManager.updateResouces(new NoteResolver.ProgressListener() {
                private int mOriginSize = 0;
                @Override
                public void updateProgress(int finishdSize, int totalSize) throws TaskCancelException {
                    // Skips the division when there is nothing to update.
                    if(totalSize>0) {
                        int progress = (finishdSize - mOriginSize) * LARGE_BLOCK_HANDLE_SIZE / totalSize;
                        if (progress > 0) {
                            publishProgress(progress);
                            mOriginSize = finishdSize;
                        }
                    }
                }
                public void extendFixTotalSize() {
                    extendTotalSize(LARGE_BLOCK_HANDLE_SIZE);
                    mOriginSize = 0;
                }
            });

            mLogRecorder.opLogPrint("#pull user meta again to check sync status!");
            UserMeta newestUserMeta = pullUserMeta();
            // tryPullNotes returns true when it had to pull, so a remote that moved again fails
            // the round.
            succeed &= !tryPullNotes(newestUserMeta, null);

            updateUserInfo(newestUserMeta);
        } else {
            // Before it we should have pull all notes. Do not call
            // tryPullNotes again when there is no new push in this round of
            // sync
            updateUserInfo(remoteUserMeta);
        }
        return succeed;
    }
    
    /**
     * Drives the round as a step loop that checks for cancellation on each pass. A
     * ProcessNeedRestartException from the note step restarts from the remote version check with
     * success reset, so a conflicting push leads to a fresh pull before pushing again; from other
     * steps it propagates. Cancelling before STEP_DONE, or during the final pull, ends with
     * TaskCancelException.
     */
    private boolean doSync() throws Exception {
        boolean succeed = true;
        mSyncSessionId = IdUtils.genSyncSessionId();

        //log new round of sync in local log
        mLogRecorder.opLogPrint("");
        mLogRecorder.opLogPrint("--------------sync begin------------------");

        if (!bRunInBackGround) {
            // Foreground runs announce the start as code 29 before the first progress tick.
            mTaskManager.updateResult(29, EmptyInstance.EMPTY_DATA, true);
        }
        // add tick count
        publishProgress(FIXED_REQUEST_SIZE);

        // refresh group user meta
        GroupUserMeta groupUserMeta = mDataSource.getGroupUserMetaById(
                mYNote.getUserId_2());
        // Group user meta is refreshed only when one is stored for the current user.
        if (groupUserMeta != null) {
            mTaskManager.refreshGroupUserMeta(groupUserMeta, true);
        }

        int step = STEP_CHECK_REMOTE_VERSION;
        UserMeta remoteUserMeta = null;

        while (!isCancelled()) {
            switch(step) {
            case STEP_CHECK_REMOTE_VERSION:
                mLogRecorder.opLogPrint("#First get remote user meta");
                remoteUserMeta = pullUserMeta();

                int localRootVersion = mDataSource.getLocalRootVersion();
                // A cached local root version above the server's cannot stand, so the root
                // notebook's version is reset to the remote one inside a transaction, and the next
                // tryPullNotes starts from there.
                if(localRootVersion > remoteUserMeta.getRootVersion()) {
                    L.e(this, "Cached localRootVersion is wrong");
                    mDataSource.beginTransaction();
                    try {
                        NoteBook root = mDataSource.getRootMeta();
                        if (root != null) {
                            root.setVersion(remoteUserMeta.getRootVersion());
                            mDataSource.updateRootNoteBookMeta(root);
                        }
                        mDataSource.setTransactionSuccessful();
                    } finally {
                        mDataSource.endTransaction();
                    }
                  }
                step = STEP_SYNC_TAG;
                break;
            case STEP_SYNC_TAG:
                // Tag sync belongs to the my-notes part; when it fails, the round ends at once
                // with false.
                if (mSyncMyNotes) {
                    succeed = syncTag(remoteUserMeta);
                    if (!succeed) {
                        return false;
                    }
                    publishProgress(FIXED_REQUEST_SIZE);
                }
                step = STEP_SYNC_NOTES;
                break;
            case STEP_SYNC_NOTES:
                try {
                    if (mSyncMyNotes) {
                        succeed &= syncNotes(remoteUserMeta);
                    }
                    step = STEP_SYNC_SHARE_NOTES;
                } catch (ProcessNeedRestartException e) {
                    mLogRecorder.opLogPrint("#ProcessNeedRestart");
                    step = STEP_CHECK_REMOTE_VERSION;
                    succeed = true;
                }
                break;
            case STEP_SYNC_SHARE_NOTES:
                if (mSyncMyShareNotes) {
                    syncSharedNotes(remoteUserMeta);
                }
                step = STEP_DONE;
                break;
            default:
                step = STEP_DONE;
                break;
            }

            if (step >= STEP_DONE) {
                break;
            }
        }
        //end while

        if (step < STEP_DONE) {
            // cancelled before all steps were done
            throw new TaskCancelException();
        }

        // The confirming pull runs only for the my-notes part. succeed is ANDed, so an earlier
        // failed push still yields false.
        if (mSyncMyNotes) {
            succeed &= pullAgainAfterSyncProcess(remoteUserMeta);
        }

        finishPublish();

        if (isCancelled()) {
            throw new TaskCancelException();
        }

        // Note-type records are cleared from the log only after a fully successful round.
        if (succeed) {
            mLogRecorder.clearNoteType();
            mLogRecorder.opLogPrint("#sync success");
        } else {
            mLogRecorder.opLogPrint("#sync failed");
        }

        //log end of round of sync in local log
        mLogRecorder.opLogPrint("---------------sync end-----------------");
        return succeed;
    }
    
    /**
     * Pulls every change above a start version: the local root version, or the forced pull version
     * when one is set (not -1) and lower. Example: local 120, forced 90 and remote 130 pull from
     * 90, then the forced version is cleared. Returns false without a request when the remote is
     * not ahead.
     */
    private boolean tryPullNotes(UserMeta remoteUserMeta,
            NoteResolver.ProgressListener listener) throws Exception {
        boolean pulled = false;
        int forcePullVersion = mYNote.getForcePullVersion();
        int toPullVersionBegin = mDataSource.getLocalRootVersion();
        if (forcePullVersion != -1 && forcePullVersion < toPullVersionBegin) {
            toPullVersionBegin = forcePullVersion;
        }
        int remoteRootVersion = remoteUserMeta.getRootVersion();
        mLogRecorder.opLogPrint("#Remote root version is " + remoteRootVersion);
        mLogRecorder.opLogPrint("#Local root version is " + toPullVersionBegin);

        if (remoteRootVersion > toPullVersionBegin) {
            mLogRecorder.opLogPrint("#pull notes from server to local!");

            mTaskManager.pullYDocs(toPullVersionBegin, getListAllMetasVistor(remoteUserMeta, listener));

            mYNote.clearForcePullVersion();
            pulled = true;
        }
        return pulled;
    }
    
    /**
     * Pulls shared documents changed since the locally stored share sync time when the server's
     * time is later, and returns whether a pull happened.
     */
    private boolean tryPullShareNotes(UserMeta remoteUserMeta,
            NoteResolver.ProgressListener listener) throws Exception {
        boolean pulled = false;
        String userId = mYNote.getUserId_2();
        long localShareSyncTime = mDataSource.getSharedDocLastSyncTime(userId);
        long remoteShareSyncTime = remoteUserMeta.getShareDataSyncTime();

        if (remoteShareSyncTime > localShareSyncTime) {
            mTaskManager.pullShareDocs(userId, localShareSyncTime);
            pulled = true;
        }
        return pulled;
    }

    /**
     * Visitor handed to TaskManager.pullYDocs. Notebook collections go to mergeNoteBooks, which
     * resets resolveResult, and note collections go to mergeNotes, which ANDs into it; each first
     * checks for cancellation. The latest root seen is written to the DataSource only if
     * resolveResult is still true at the end, so otherwise the local root version stays and a
     * later round pulls again.
     */
    private TaskManager.ListAllMetasVistor getListAllMetasVistor(
            final UserMeta userMeta, final NoteResolver.ProgressListener listener) {
        return new TaskManager.ListAllMetasVistor() {
            NoteBook mNewRoot;
            NoteResolver mResolver = new NoteResolver(listener);
            boolean resolveResult = true;

            @Override
            public void visitNoteBookCollection(SyncData bookC) throws TaskCancelException {
                if(isCancelled()) {
                    throw new TaskCancelException();
                }
                if(bookC.getRoot() != null) {
                    mNewRoot = bookC.getRoot();
                }
                resolveResult = mResolver.mergeNoteBooks(userMeta, bookC);
            }
            
            @Override
            public void visitNoteCollection(SyncData noteC) throws TaskCancelException {
                if(isCancelled()) {
                    throw new TaskCancelException();
                }
                resolveResult &= mResolver.mergeNotes(noteC);
            }
            
            @Override
            public void visitFinished() {
                if(resolveResult && mNewRoot != null) {
                    mDataSource.updateRootNoteBookMeta(mNewRoot);
                }
            }};
    }

    /**
     * Pulls the user meta from remote
     */
    private UserMeta pullUserMeta() throws Exception {
        // Fetches the remote user meta and throws the task's exception on failure. When
        // DataUpgradeUtils reports that the server folder version must be raised, the task is
        // built with true, and the flag is cleared once that task succeeds.
        GetUserMetaTask getUserMeta = null;
        if(DataUpgradeUtils.needForceIncreaseServerFolderVersion()) {//笔记服务器文件夹没有升级，但是本地的文件夹升级了。
            getUserMeta = new GetUserMetaTask(true) {
                protected void onSucceed(UserMeta result) {
                    super.onSucceed(result);
                    DataUpgradeUtils.setForceIncreaseServerFolderVersion(false);//这里更新用户meta里面的updatefolderversion完后，不用再自动更新
                }
            };
        }else {
            getUserMeta = new GetUserMetaTask();
        }
        UserMeta remoteUserMeta = getUserMeta.syncExecute();
        if (!getUserMeta.isSucceed()) {
            throw getUserMeta.getException();
        }
        return remoteUserMeta;
    }

    /**
     * Before the note pushes, only new live notebooks (version below 0) are sent; deletions and
     * updates wait for pushNoteBookAfterPushNote.
     */
    private void pushNotebookBeforePushNote(List<NoteBook> notebookMetas) throws Exception {
        for (NoteBook notebookMeta : notebookMetas) {
            if (isCancelled()) {
                throw new TaskCancelException();
            }
            
            if (!notebookMeta.isDeleted()) {
                if (notebookMeta.getVersion() < 0) {
                    updateNewAddedNoteBookMeta(notebookMeta);
                }
            }
        }
    }
    
    /**
     * Three passes over the same list: deletions first, with never-synced ones only removed
     * locally, then updates of notebooks already on the server, then new notebooks.
     */
    private void pushNoteBookAfterPushNote(List<NoteBook> notebookMetas) throws Exception {
        //先处理标示为删除的笔记本，置顶层节点的删除
        for (NoteBook notebookMeta : notebookMetas) {
            if (isCancelled()) {
                throw new TaskCancelException();
            }
            
            if (notebookMeta.isDeleted()) {
                if (notebookMeta.getVersion() < 0) {
                    mDataSource.deleteNoteBookMeta(notebookMeta);
                } else {
                    mLogRecorder.opLogPrint("-->[2server]del notebook " + notebookMeta.getIdentityString());
                    pushNoteBook(notebookMeta,mSyncSessionId,true);
                }
            }
        }
        
        //先处理更新服务器的笔记本
        for (NoteBook notebookMeta : notebookMetas ) {
            if (isCancelled()) {
                throw new TaskCancelException();
            }
            
            if (notebookMeta.getVersion() >= 0 && !notebookMeta.isDeleted()) {
                updateOnlineNoteBookMeta(notebookMeta);
            }
         }
        
        // 再处理新增的笔记本
        for (NoteBook notebookMeta : notebookMetas) {
            if (isCancelled()) {
                throw new TaskCancelException();
            }
            
            if (!notebookMeta.isDeleted()) {
                if (notebookMeta.getVersion() < 0) {
                    updateNewAddedNoteBookMeta(notebookMeta);
                }
            }
        }
    }
    
    /**
     * Adds the batch to totalSize, sorts deleted notes first and smaller notes before larger ones,
     * and handles deletions in a first pass that removes them from the list. The second pass
     * re-reads each remaining note by id, so it acts on the latest stored state, and then moves or
     * pushes it.
     */
    private boolean pushDirtyNotes(List<NoteMeta> dirtyNoteMetas) throws Exception {
        boolean succeed = true;
        calculatePushSize(dirtyNoteMetas);
        // add tick count
        publishProgress(FIXED_REQUEST_SIZE);

        // sort by body length
        sort(dirtyNoteMetas);

        L.d(this, "Total size is " + totalSize);
        L.d(this, "Total dirty notes are " + dirtyNoteMetas.size());

        // deal with all deleted notes
        for (Iterator<NoteMeta> iter = dirtyNoteMetas.iterator();iter.hasNext();) {
            if (isCancelled()) {
                throw new TaskCancelException();
            }
            final NoteMeta noteMeta = iter.next();
            if (noteMeta.isDeleted()) {
                L.d(this, "Try to delete note " + noteMeta.getTitle());
                // Notes with a server version go through delNote; never-synced ones, with version
                // 0 or below, are only removed locally.
                if(noteMeta.getVersion() > 0) {
                    mLogRecorder.opLogPrint("-->[2server]delete note " + noteMeta.getIdentityString());
                    delNote(noteMeta,mSyncSessionId);
                }else{
                    mLogRecorder.opLogPrint("-->[2localDB]delete note " + noteMeta.getIdentityString());
                    mDataSource.deleteNoteById(noteMeta.getNoteId(), noteMeta.getDomain());
                }
                iter.remove();
                publishProgress(FIXED_REQUEST_SIZE);
            }
        }

        // RESULT_NEED_RETRY keeps position and spends one of MAX_RETRY_TIME retries, so a note
        // gets at most six attempts, and the counter resets for the next note. When retries run
        // out, the note is skipped without touching succeed.
        int position = 0, retryTime = MAX_RETRY_TIME, count = dirtyNoteMetas.size();
        while (position < count) {
            if (isCancelled()) {
                throw new TaskCancelException();
            }
            final NoteMeta noteMeta = mDataSource
                    .getNoteMetaById(dirtyNoteMetas.get(position).getNoteId());
            if (noteMeta != null && noteMeta.needSync()) {
                // Notes that are moved but not content-dirty and already exist on the server only
                // need a move. New or edited notes go through pushNote with their dirty resources.
                if (!noteMeta.isDirty() && noteMeta.isMoved()
                        && noteMeta.getVersion() > 0) {
                    L.d(this, "Try to move note " + noteMeta.getTitle());
                    mLogRecorder.opLogPrint("-->[2server]move note " + noteMeta.getIdentityString());
                    TASK_RESULT result = moveNote(noteMeta,mSyncSessionId);
                    if (result != TASK_RESULT.RESULT_NEED_RETRY) {
                        succeed &= (result == TASK_RESULT.RESULT_SUCCEED);
                        publishProgress(FIXED_REQUEST_SIZE);
                        // Posted to mHandler, so TaskManager hears of each finished note on the
                        // handler's thread.
                        mHandler.sendEmptyMessage(MESSAGE_NOTE_UPLOADED);
                    } else {
                        L.d(this, "dirty note to retry later: " + noteMeta.getNoteId());
                        if (retryTime > 0) {
                            retryTime --;
                            continue;
                        }
                    }
                } else if (noteMeta.isDirty() || noteMeta.isMoved()) {
                    L.d(this, "Try to push note " + noteMeta.getTitle());
                    mLogRecorder.opLogPrint("-->[2server]push dirty note " + noteMeta.getIdentityString());
                    try {
                        List<BaseResourceMeta> dirtyResourceMetas = mDataSource.getDirtyResourcesOf(noteMeta, false);
                        TASK_RESULT result = pushNote(noteMeta, dirtyResourceMetas, false);
                        if (result != TASK_RESULT.RESULT_NEED_RETRY) {
                            succeed &= (result == TASK_RESULT.RESULT_SUCCEED);
                            mHandler.sendEmptyMessage(MESSAGE_NOTE_UPLOADED);
                        } else {
                            L.d(this, "dirty note to retry later: " + noteMeta.getNoteId());
                            if (retryTime > 0) {
                                retryTime --;
                                continue;
                            }
                        }
                    } catch(ResourceMissingException e) {
                        // A missing resource file skips the note and is remembered for onSucceed's
                        // result code without failing the round.
                        hasResourcesMissing = true;
                    }
                }
            }
            retryTime = MAX_RETRY_TIME;
            position ++;
        }
        return succeed;
    }

    /**
     * just update the meta info to server
     */
    private boolean pushMetaDirtyNoteMetas(List<NoteMeta> metaDirtyNoteMetas) throws Exception {
        // Pushes meta-only changes. Notes that are content-dirty when re-read are skipped, since
        // only the meta is sent here. It uses the same retry rule as pushDirtyNotes and adds
        // nothing to totalSize.
        boolean succeed = true;
        int position = 0, retryTime = MAX_RETRY_TIME, count = metaDirtyNoteMetas.size(); 
        while (position < count) {
            if (isCancelled()) {
                throw new TaskCancelException();
            }
            final NoteMeta nm = mDataSource.getNoteMetaById(metaDirtyNoteMetas.get(position).getNoteId());
            if (nm != null && nm.needSync() && !nm.isDirty()) {
                mLogRecorder.opLogPrint("-->[2server]push meta dirty note " + nm.getIdentityString());
                try {
                    TASK_RESULT result = pushNote(nm, null, true);
                    if (result != TASK_RESULT.RESULT_NEED_RETRY) {
                        succeed &= (result == TASK_RESULT.RESULT_SUCCEED);
                    } else {
                        L.d(this, "dirty note to retry later: " + nm.getNoteId());
                        if (retryTime > 0) {
                            retryTime --;
                            continue;
                        }
                    }
                } catch (ResourceMissingException e) {
                    hasResourcesMissing = true;
                }
            }
            retryTime = MAX_RETRY_TIME;
            position ++;
        }
        return succeed;
    }
    /**
     * Shared-note form of pushDirtyNotes: there is no deletion or move pass, only notes still
     * dirty when re-read are pushed, and the same six-attempt retry rule applies.
     */
    private boolean pushDirtyMySharedNotes(List<NoteMeta> dirtyNoteMetas) throws Exception {
        boolean succeed = true;
        calculatePushSize(dirtyNoteMetas);
        // add tick count
        publishProgress(FIXED_REQUEST_SIZE);

        // sort by body length
        sort(dirtyNoteMetas);

        L.d(this, "Total size is " + totalSize);
        L.d(this, "Total dirty notes are " + dirtyNoteMetas.size());

        int position = 0, retryTime = MAX_RETRY_TIME, count = dirtyNoteMetas.size();
        while (position < count) {
            if (isCancelled()) {
                throw new TaskCancelException();
            }
            final NoteMeta noteMeta = mDataSource
                    .getNoteMetaById(dirtyNoteMetas.get(position).getNoteId());
            if (noteMeta != null && noteMeta.isDirty()) {
                L.d(this, "Try to push note " + noteMeta.getTitle());
                mLogRecorder.opLogPrint("-->[2server]push dirty note " + noteMeta.getIdentityString());
                try {
                    List<BaseResourceMeta> dirtyResourceMetas = mDataSource.getDirtyResourcesOf(noteMeta, false);
                    TASK_RESULT result = pushMySharedNote(noteMeta, dirtyResourceMetas);
                    if (result != TASK_RESULT.RESULT_NEED_RETRY) {
                        succeed &= (result == TASK_RESULT.RESULT_SUCCEED);
                        mHandler.sendEmptyMessage(MESSAGE_NOTE_UPLOADED);
                    } else {
                        L.d(this, "dirty note to retry later: " + noteMeta.getNoteId());
                        if (retryTime > 0) {
                            retryTime --;
                            continue;
                        }
                    }
                } catch(ResourceMissingException e) {
                    hasResourcesMissing = true;
                }
            }
            retryTime = MAX_RETRY_TIME;
            position ++;
        }
        return succeed;
    }

    /**
     * Same two-phase loop as pushNote, but resources go through pushMySharedResource with the
     * share key and note id, and the note goes through PushMySharedTask. On success the server's
     * entry meta becomes the stored note meta, with the favorite flag copied from noteMeta.
     */
    private TASK_RESULT pushMySharedNote(NoteMeta noteMeta, List<BaseResourceMeta> dirtyResources) throws Exception {
        String contentPath = mDataSource.getNoteCache(noteMeta.getDomain()).getAbsolutePath(noteMeta.genRelativePath());
        long contentUpdateTime = FileUtils.getFileModifiedTime(contentPath);
        String sharedKey = noteMeta.getSharedKey();
        String noteId = noteMeta.getNoteId();
        boolean pushingResources = dirtyResources != null;
        for (Iterator<BaseResourceMeta> iterator = pushingResources ? dirtyResources.iterator() : null;;) {
            if (!pushingResources) {
                if (isCancelled()) {
                    throw new TaskCancelException();
                }
                
                NoteMeta checkMeta = mDataSource.getNoteMetaById(noteMeta.getNoteId());
                if (checkMeta != null && checkMeta.getModifyTime() > noteMeta.getModifyTime()) {
                    noteMeta = checkMeta;
                    contentPath = mDataSource.getNoteCache(noteMeta.getDomain()).getAbsolutePath(noteMeta.genRelativePath());
                    // There is no meta-only mode here, so a newer meta together with a changed
                    // file time always returns RESULT_NEED_RETRY.
                    if (FileUtils.getFileModifiedTime(contentPath) != contentUpdateTime) {
                        return TASK_RESULT.RESULT_NEED_RETRY;
                    }
                }
              // reports the upload progress of the note content
              MultipartUploadListener dataUploadListener = new MultipartUploadListener() {
                  @Override  
                  public void onUploaded(long size) {
                      innerPublishProgress(size);
                  }
              };
              TASK_RESULT taskResult = TASK_RESULT.RESULT_SUCCEED;
              try {
                      PushMySharedTask pushTask = new PushMySharedTask(noteMeta, dataUploadListener);
                      YDocEntryMeta pushedMeta = pushTask.syncExecute();
                      if (pushTask.isSucceed()) {
                          NoteMeta newMeta = pushedMeta.toNoteMeta();
                          newMeta.setIsFavorite(noteMeta.getIsFavorite());
                          mDataSource.insertOrUpdateNoteMeta(newMeta);
                      } else {
                          taskResult = TASK_RESULT.RESULT_FAILED;
                      }
                  } catch (Exception e) {
                      if (!bRunInBackGround) {
                          printExceptionStack(e);
                          mLogRecorder.operationReport();
                      }
                      taskResult = TASK_RESULT.RESULT_FAILED;
                  }

              if (taskResult == TASK_RESULT.RESULT_SUCCEED) {
                  publishProgress(noteMeta.getLength());
              }else if(taskResult == TASK_RESULT.RESULT_FAILED && dirtyResources != null) {
                  for(BaseResourceMeta rm : dirtyResources) {
                      mDataSource.insertOrUpdateResourceMeta(rm);
                  }
              }
              return taskResult;
            }else {
                if (!iterator.hasNext()) {
                    pushingResources = false;
                    continue;
                }
                BaseResourceMeta originMeta = iterator.next();
                final BaseResourceMeta resRm = originMeta.copy();
                try {
                    final String resourceId = resRm.getResourceId();
                    final long resourceLength = resRm.getLength();
                    MultipartUploadListener listener = new MultipartUploadListener() {
                        private long mUpLoadedSize = 0;
                        @Override
                        public void onUploaded(long size) {
                            innerPublishProgress(size);
                            mUpLoadedSize += size;
                            int percent = (int) (100 * mUpLoadedSize / resourceLength);
                            percent = percent > 100 ? 100 : percent;
                            mTaskManager.onPushResourceProgressUpdate(resourceId, percent);
                        }
                    };
                    if(!mTaskManager.pushMySharedResource(resRm, sharedKey, noteId, listener)) {
                        return TASK_RESULT.RESULT_FAILED;
                    }
                    if (isCancelled()) {
                        throw new TaskCancelException();
                    }
                } catch(RuntimeException e) {
                    // A RuntimeException not caused by cancellation is swallowed, and the loop
                    // moves on to the next resource. Checked exceptions, a missing file included,
                    // propagate to the caller.
                    Throwable cause = e.getCause();
                    if (cause != null && cause instanceof TaskCancelException) {
                        throw new TaskCancelException();
                    }
                } 
            }
        }
    }
    
    /**
     * Sorts in place with SYNC_COMP.
     */
    private void sort(List<NoteMeta> list) {
        Collections.sort(list, SYNC_COMP);
    }

    private static final int MESSAGE_NOTE_UPLOADED = 1;
    
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that created this Syncer. Each MESSAGE_NOTE_UPLOADED reaches TaskManager as code 33 on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_NOTE_UPLOADED:
                mTaskManager.updateResult(33, null, true);
                break;
            }
        };
    };
    
    /**
     * Start and end callbacks for a sync, with a flag telling whether the sync started in
     * background.
     */
    public interface SyncListener {
        public void onSyncStart(boolean backgroundSyncStart);
        public void onSyncEnd();
    }
    
    /**
     * Called from onSucceed or onFailed, only for background runs.
     */
    public interface BackgroundSyncListener {
        public void onSyncSucceed();
        public void onSyncFailed();
    }
    
    /**
     * Fired when the whole sync is over: from finishSyncTask, from onFailed, or when the offline
     * download finishes.
     */
    public interface TaskFinishListener {
        public void onTaskFinished();
    }

    
}
