/*
 * Downloads the full content, resources and snippets of notes in notebooks marked offline, as an
 * async task that reports progress weighted by expected bytes. innerRun checks login and, for
 * background runs, network and Wi-Fi policy, then downloadOfflineNoteBooks picks the top-level
 * offline notebooks, initProcessStatus sums the expected total, and downloadNoteBook walks each
 * notebook and its child notebooks recursively. Per-note work goes through
 * downloadFullNoteIfNecessary, which calls pullNote and pullResource, whose network callbacks feed
 * publishNewDownloadedSize. That method shares mTmpSize, mDownloadSize and mTotalSize with
 * getProgress, while mTaskSucceed gathers the overall result that the lifecycle callbacks hand to
 * the TaskManager.
 */
package com.youdao.note.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.EmptyInstance;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.ProgressData;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.data.Snippet;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.exceptions.UnloginException;
import com.youdao.note.task.network.GetNoteTask;
import com.youdao.note.task.network.GetResourceTask;
import com.youdao.note.task.network.GetSnippetTask;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.utils.CursorHelper;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DownloadOfflineNotes extends AsyncTaskWithExecuteResult<Void, ProgressData, Boolean> implements Consts.DATA_TYPE {

    /**
     * Each note that must be pulled adds this fixed amount to both the expected total and the
     * published progress, so even a zero-length note moves the bar. It is counted in the same
     * units as bytes.
     */
    private static long SINGLE_NOTE_CONVERTTIME = 3000L; //写一个笔记的耗时折算为下载量，以总和预估进度

    /**
     * Boolean entries in this preferences file, keyed by note ID, make a note be skipped both in
     * the size estimate and in the download loop.
     */
    private static String IGNORE_DOWNLOAD_NOTEID_LIST = "ignoreDownloadNoteList";// 忽略下载的NoteID.做法是偏好设置中P出此名字的XML
    /**
     * Only notes whose ID starts with one of these two prefixes are added to the ignore list after
     * an OutOfMemoryError.
     */
    private static String WEB = "web";// 笔记ID前缀：暂时只对web,wcp开始的做忽略设置
    private static String WCP = "wcp";// 笔记ID前缀：暂时只对web,wcp开始的做忽略设置
    private static int BUFFER_LENGTH = 4096;// buffer 的长度

    private DataSource mDataSource = null;
    private YNoteApplication mYNote = null;
    private Syncer.TaskFinishListener mTaskFinishListener = null;
    private long mTmpSize = 0; // 保存当前笔记的待下载流量
    /**
     * Cleared on cancel or when any top-level notebook fails, and set back to true only when there
     * is no notebook to sync.
     */
    private boolean mTaskSucceed = true;// 针对offline较多的复杂情况,只保存最终同步的状态
    private SharedPreferences mIgnoreNoteIdPref = null;// 忽略下载的NoteID
    private TaskManager mTaskManager = null;
    private String mDownloadString = "";// 可以复用
    /**
     * One ProgressData instance is reused for every publish; its bar text is set once in
     * initProcessStatus.
     */
    private ProgressData progress = new ProgressData(0);
    /**
     * When true, the run gives up without a network, or without Wi-Fi when sync is Wi-Fi only, and
     * progress is not forwarded to the TaskManager.
     */
    private boolean bRunInBackGround = false;
    
    public DownloadOfflineNotes(TaskManager taskManager, DataSource dataSource, boolean bRun) {
        mTaskManager = taskManager;
        mDataSource = dataSource;
        bRunInBackGround = bRun;
        mYNote = YNoteApplication.getInstance();
        mDownloadString = mYNote.getResources().getString(R.string.offline_notebook_downloading);
        mIgnoreNoteIdPref = mYNote.getSharedPreferences(IGNORE_DOWNLOAD_NOTEID_LIST, Context.MODE_PRIVATE);
    }
    
    @Override
    protected Boolean innerRun(Void... params) throws Exception {
        // A missing login ends the run by throwing, so it goes to onFailed, while the network
        // checks below end it with a plain false result.
        if (!mYNote.isLogin()) {
            throw new UnloginException();
        }
        // These checks apply only to background runs; a foreground run goes on, and pullNote and
        // pullResource then return false per item when the network is down.
        if (!mYNote.isNetworkAvailable() && bRunInBackGround) {
            return false; // 后台线程，请求网络不可达，不走这里，否则，依然可以走这里
        }
        if (mYNote.syncOnlyUnderWifi() && !mYNote.isWifiAvailable() && bRunInBackGround) {// 后台线程，仅在WIFI模式下需要判断
            return false;
        }
        downloadOfflineNoteBooks();
        return mTaskSucceed;
    }

    // [ydoc] 递归下载offline notes
    private boolean downloadNoteBook(NoteBook noteBook, boolean bBattleEndBc) {
        // TODO : 需要处理syncTask的时候怎么办
        boolean bRet = true;
        // A notebook that needs no download returns true, so it leaves the caller's AND unchanged.
        // Otherwise the notes are downloaded first, child notebooks only if every note succeeded,
        // and the notebook is marked downloaded only when the whole subtree succeeded.
        if (noteBook.needtoDownload()) {
            // Publishing zero leaves the counters unchanged and only re-sends the current
            // percentage.
            this.publishNewDownloadedSize(0);// 每下载一个笔记本，做一次初始化(主要是进度更新状态)
            String noteBookId = noteBook.getNoteBookId();
            Cursor cursor = mDataSource.listNoteByNotebook(noteBookId);
            CursorHelper helper = new CursorHelper(cursor);
            boolean bCancelled = false;
            try {
                while (helper.moveToNext()) {
                    // On cancel the loop stops, child notebooks are not visited, the notebook is
                    // not marked downloaded and no broadcast is sent.
                    if (isCancelled()) {
                        mTaskSucceed = false;
                        bCancelled = true;
                        break;// 取消的时候，退出整个循环，避免OOM
                    }
                    NoteMeta noteMeta = NoteMeta.fromCursorHelper(helper);
                    // Ignored notes and notes with a version of zero or less are skipped and do
                    // not affect the result.
                    boolean isNoteIgnore = mIgnoreNoteIdPref.getBoolean(noteMeta.getNoteId(), false);
                    if (noteMeta.getVersion() > 0 && !isNoteIgnore) {// TODO: 需要判断当前的JSON文件和real图片异常等状况
                        // TODO:提交更新状况比较简单的笔记，然后给出提示等
                        try {
                            // The AND keeps bRet false once any note fails, but the loop still
                            // goes on with the remaining notes.
                            bRet &= downloadFullNoteIfNecessary(noteMeta);// 这里不再支持 notemeta下载任务的中断
                        } catch (SQLiteConstraintException e) {
                            // TODO:用一个笔记信息的偏好文件记录，不再下载这个log掉的笔记，以免每次都下载
                            if (!this.mIgnoreNoteIdPref.getBoolean(noteMeta.getNoteId(), false)) {
                                // A constraint violation puts the note on the ignore list so later
                                // runs skip it; it does not clear bRet, so the notebook can still
                                // be marked downloaded.
                                mIgnoreNoteIdPref.edit().putBoolean(noteMeta.getNoteId(), true).commit();
                            }
                        } catch (Exception e) {
                            // Other exceptions are logged and count the note as a failure.
                            this.onFailedException(e);// 其他异常还是直接抛给log
                            bRet = false;
                        } catch (OutOfMemoryError e) {
                            // After an OutOfMemoryError the note fails the notebook; only IDs with
                            // the web or wcp prefix are added to the ignore list.
                            System.gc();
                            if (!this.mIgnoreNoteIdPref.getBoolean(noteMeta.getNoteId(), false)) {
                                // TODO:和SQlliteException一样，这里不再收集OOM导致的笔记的信息。
                                // 暂时只对web,wcp开始的做忽略设置
                                String noteIdString = noteMeta.getNoteId();
                                if (noteIdString.startsWith(WEB) || noteIdString.startsWith(WCP)) {
                                    mIgnoreNoteIdPref.edit().putBoolean(noteMeta.getNoteId(), true).commit();
                                }
                                bRet = false;
                                continue;// continue the inner loop
                            }
                        } catch (Error e) {
                            // Any other Error also fails the note without stopping the loop.
                            bRet = false;
                            continue;// continue the inner loop
                        }
                    } else {
                        continue;// skip the notes that can't be handle
                    }
                }
            } catch (Exception e) {// can deal with other Exception
                // An exception outside the per-note handling, such as from reading the cursor, is
                // logged but does not clear bRet; the cursor is closed either way.
                onFailedException(e);
            } finally {
                cursor.close();
            }

            if (bCancelled) {
                bRet = false;
            } else {
                if (bRet) {
                    // Children are passed false so they never send the status broadcast
                    // themselves, and each child's result is ANDed into this notebook's.
                    List<NoteBook> noteBooks = mDataSource.getNoteBooksByParentID(noteBookId);// 递归操作
                    if (noteBooks != null && noteBooks.size() > 0) {
                        for (NoteBook item : noteBooks) {
                            bRet &= downloadNoteBook(item, false);
                        }
                    }
                }
                // 当递归操作在任务终止的情况下不影响笔记同步状态。
                if (bRet) {
                    noteBook.setNotesAllDownloaded(bRet);
                    mDataSource.insertOrUpdateNoteBookMeta(noteBook);
                }
                // The caller passes true for every top-level notebook but the last: with three
                // notebooks the flags are true, true, false.
                if (bBattleEndBc) {//UI的刷新
                    mYNote.sendLocalBroadcast("com.youdao.note.action.OFFLINE_NOTEBOOK_STATUS");
                }
            }
        }

        return bRet;// for non offline note book only need consider the recursion case
    }

    private void downloadOfflineNoteBooks() throws Exception {
        // print the head of log record
        mYNote.getLogRecorder().opLogPrint("");
        mYNote.getLogRecorder().opLogPrint("--------------donb begin------------------");

        // A notebook with an offline ancestor is handled by the ancestor's recursion in
        // downloadNoteBook, so it is dropped here to avoid a second download.
        List<NoteBook> notebooks = mDataSource.listOfflineNoteBookOrderByLevel();

        List<NoteBook> needSyncNoteBooks = new ArrayList<NoteBook>();

        if (notebooks.size() > 0) {
            Iterator<NoteBook> it = notebooks.iterator();
            while (it.hasNext()) {
                NoteBook tmpNoteBook = it.next();
                // 关于offline的逻辑更改：如果offline下的笔记本的父笔记本亦为offline状态(从冲突解决到暴力转移到offline下)，那么它的收集整理工作只交给父层笔记本完成，它自身不再作为单独的笔记本下载
                if (!YdocUtils.checkHasOfflineParent(mDataSource, tmpNoteBook)) {
                    needSyncNoteBooks.add(tmpNoteBook);
                }
            }
        }

        if (needSyncNoteBooks.size() < 1) {// TODO:根据子笔记，整理笔记新增的缓存文件等
            // With nothing to sync the run counts as a success, and the progress setup,
            // finishPublish, log counts and cache slimming are skipped.
            mTaskSucceed = true;// mTaskSucceed初始化为true,所以这里也是，更好的方式是直接返回吗
            return;
        }
        this.initProcessStatus(needSyncNoteBooks);
        int nSize = 0;
        int nSucc = 0;
        int nFor = 1;
        for (NoteBook noteBook : needSyncNoteBooks) {
            // nFor runs from 1, so the comparison is false only for the last notebook.
            boolean bRet = downloadNoteBook(noteBook, nFor++ < needSyncNoteBooks.size());
            mTaskSucceed &= bRet;// mTaskSucceed is true when all offline are downloaded successfully
            nSize++;
            if (bRet) {
                nSucc++;
            }
        }
        // Only a full success publishes 100 and stores the root version; otherwise progress stays
        // capped at 99 by getProgress.
        if (mTaskSucceed) {
            this.finishPublish();// 完全的成功，认为状态完全成功
            if (mDataSource.getRootMeta() != null) {//同步成功。
                int nTmp = mDataSource.getRootMeta().getVersion();
                mYNote.setSuccDownloadNotesRootVersion(nTmp);
            }
        }
        // Both counts cover top-level notebooks only; child notebooks are folded into their
        // parent's result.
        mYNote.getLogRecorder().setOfflineNoteBookSuccessNum(nSucc);
        mYNote.getLogRecorder().setOfflineNoteBookNum(nSize);
        // 清理缓存：
        mYNote.slimCacheItem();
        mYNote.getLogRecorder().opLogPrint("--------------donb end------------------");
    }

    /**
     * Uses the same pull rule as downloadFullNoteIfNecessary: no local note, or a clean local note
     * whose stored content version is older than the meta version; dirty local notes are never
     * counted. Only the direct notes of the given notebooks are summed, not those of their child
     * notebooks.
     */
    private void initProcessStatus(List<NoteBook> noteBooks) {
        mTotalSize = 0;
        mDownloadSize = 0;
        for (NoteBook noteBook : noteBooks) {
            // 在offline的逻辑里，目前还是只针对offline的笔记本同步，没说要单个offline笔记的同步
            if (noteBook.needtoDownload()) {
                Cursor cursor = mDataSource.listNoteByNotebook(noteBook.getNoteBookId());
                CursorHelper helper = new CursorHelper(cursor);
                try {
                    while (helper.moveToNext()) {
                        boolean bPull = false;
                        NoteMeta noteMeta = NoteMeta.fromCursorHelper(helper);
                        boolean isNoteIgnore = mIgnoreNoteIdPref.getBoolean(noteMeta.getNoteId(), false);
                        if (noteMeta.getVersion() > 0 && !isNoteIgnore) {
                            Note note = mDataSource.getNote(noteMeta);
                            if (note == null) {
                                bPull = true;
                            } else if (!note.isDirty()) {
                                int contentVersion = mDataSource.getNoteContentVersion(noteMeta.getNoteId());
                                if (noteMeta.getVersion() > contentVersion) {
                                    bPull = true;
                                }
                            }
                            if (bPull) {
                                // For example a note of length 5000 adds 5000 + 3000 = 8000 to the
                                // total.
                                mTotalSize += noteMeta.getLength();
                                mTotalSize += SINGLE_NOTE_CONVERTTIME;
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception stops counting that notebook; the sum gathered so far is kept.
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
        progress.setBarText(mDownloadString);
        if (mTotalSize > 0) {
            this.publishNewDownloadedSize(0);// 需要调用。
        } else {
            // A zero total is raised to 1 so getProgress never divides by zero.
            mTotalSize = 1;
        }
        mYNote.sendLocalBroadcast("com.youdao.note.action.OFFLINE_NOTEBOOK_STATUS");
    }

    // //////////////////////////////
    // [ydoc] 对Note的缓存操作
    // //////////////////////////////
    private long mDownloadSize = 0; // downloadSize保存下载完成的文件大小

    /**
     * Returns true when nothing needs pulling. mTmpSize is reset before the pull so that it then
     * holds only what this note published; the surplus step at the end tops this up to the note's
     * estimate.
     */
    private boolean downloadFullNoteIfNecessary(NoteMeta noteMeta) {
        Note note = mDataSource.getNote(noteMeta);
        boolean bRet = true;
        boolean bPull = false;
        if (note == null) {
            bPull = true;
        } else if (!note.isDirty()) {
            int contentVersion = mDataSource.getNoteContentVersion(noteMeta.getNoteId());
            if (noteMeta.getVersion() > contentVersion) {
                bPull = true;
            }
        }

        if (bPull) {// 如果判断要获取了，下面依然有version判断
            this.resetTmpSize();// 重置初始值
            bRet &= pullNote(noteMeta, false);

            this.publishNewDownloadedSize(SINGLE_NOTE_CONVERTTIME);//这个进度更新是缓存文件转存的时间

            // Resources are checked only after the note itself was pulled successfully, and each
            // one is fetched only when its version rule holds and it is not already stored.
            if (bRet) {// 笔记没有下载成功，不在继续停留，资源存在性检测
                List<BaseResourceMeta> resourceMetas = mDataSource.getResourceMetasByNoteId(noteMeta.getNoteId());
                for (BaseResourceMeta durs : resourceMetas) {
                    int version = durs.getVersion();
                    // 类型6的资源不在这里下载
                    if (durs
                        .getType() != 6
                        && ((version > 0) || (version == -1 && !durs.isDirty()))
                        && !mDataSource
                            .existResource(durs)) {
                        bRet &= pullResource(durs, false);
                    }
                }
            }

            // The snippet is fetched whether or not the note succeeded, and its outcome never
            // changes bRet.
            Snippet mSnippet = mDataSource.getSnippet(noteMeta);
            if (mSnippet != null && !mSnippet.exist()) {
                GetSnippet(mSnippet);
            }

            // Example: length 5000, 4000 bytes reported and 3000 for the conversion give a tmp
            // size of 7000, so 8000 - 7000 = 1000 is published. If more was reported than
            // estimated, nothing is published.
            long surPlus = noteMeta.getLength() + SINGLE_NOTE_CONVERTTIME - this.getTmpSize();
            if (surPlus > 0) {
                this.publishNewDownloadedSize(surPlus);
            }
        }
        return bRet;
    }

    private void GetSnippet(Snippet mSnippet) {
        GetSnippetTask mTask = new GetSnippetTask(mSnippet);
        mTask.syncExecute();
    }

    // 未来从整体出发：(1)由于网络导致的异常（但资源存在问题但可以访问，这个异常化的方式极其繁琐，然后将异常显示于界面）（2）数据对象的异常（操作SQL都可能导致的异常）
    // 如何规划有个总体的异常错误级别的判断或说对系统的影响，从而便于处理。而不是堆栈会显示，一个笔记本等等一系列等等才能看到问题
    // 下面方法的各类提示
    public boolean pullNote(final NoteMeta noteMeta, boolean bShow) {
        boolean bRet = false;
        try {
            // With version zero or less, or no network, it returns false without logging.
            if (noteMeta.getVersion() > 0 && mYNote.isNetworkAvailable()) {
                GetNoteTask getFileTask = new GetNoteTask(noteMeta) {

                    @Override
                    protected void onProgressUpdate(int count) {
                        if (count > 0) {
                            // Counts reported by the note download are added to both progress
                            // counters.
                            publishNewDownloadedSize(count);
                        }
                    }

                    @Override
                    protected void onFailed(Exception ex) {
                        onFailedException(ex);
                    }
                };
                getFileTask.syncExecute();
                bRet = getFileTask.isSucceed();
            }
        } catch (Exception e) {
            this.onFailedException(e);
            bRet = false;
        }
        return bRet;
    }

    public boolean pullResource(final BaseResourceMeta resourceMeta, boolean bShow) {
        try {
            int version = resourceMeta.getVersion();
            // Same version rule as the caller; when it does not hold or there is no network the
            // result is false without logging.
            if (version > 0 || (version == -1 && !resourceMeta.isDirty())) {
                if (mYNote.isNetworkAvailable()) {
                    GetResourceTask task = new GetResourceTask(mDataSource.getResourcePath(resourceMeta), resourceMeta, 0, 0) {

                        int newDownloadedSize = 0;

                        @Override
                        protected void publishProgressWrap() {
                            // Each progress callback publishes the value of getNewDownloadeSize
                            // when it is positive.
                            newDownloadedSize = this.getNewDownloadeSize();
                            if (newDownloadedSize > 0) {
                                publishNewDownloadedSize(newDownloadedSize);
                            }
                        }

                        @Override
                        protected void onFailed(Exception ex) {
                            onFailedException(ex);
                        }

                    };
                    task.syncExecute();
                    return task.isSucceed();
                }
            }
            return false;
        } catch (Exception e) {
            onFailedException(e);
            return false;
        }
    }

    // errorCode(209)的ServerException不记录日志
    public void onFailedException(Exception ex) {
        try {
            // A ServerException with RESOURCE_NOT_EXIST is not logged. Otherwise the trace and
            // then each cause in the chain are printed into one string for the op log; a null
            // argument logs nothing, and any failure while logging is swallowed.
            if (!(ex instanceof ServerException && ((ServerException) ex).getErrorCode() == ServerException.ERROR_CODE.RESOURCE_NOT_EXIST)) {
                if (ex != null) {
                    Writer result = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(result);
                    ex.printStackTrace(printWriter);
                    Throwable tex = ex.getCause();
                    while (tex != null) {
                        tex.printStackTrace(printWriter);
                        tex = tex.getCause();
                    }
                    printWriter.close();
                    String errorLogString = result.toString();
                    mYNote.getLogRecorder().opLogPrint(errorLogString);//优化log
                }
            }
        } catch (Exception e1) {
        }
    }

    public void publishNewDownloadedSize(long newdownloadedSize) {
        // While cancelled neither counter changes and nothing is published.
        if (!isCancelled()) {// 取消的时候不再更新
            // mTmpSize tracks the current note only, mDownloadSize the whole run.
            mTmpSize += newdownloadedSize;
            mDownloadSize += newdownloadedSize;
            progress.setProgress(this.getProgress());
            super.publishProgress(progress);
        }
    }

    public void resetTmpSize() {
        mTmpSize = 0;
    }

    public long getTmpSize() {
        return mTmpSize;
    }

    // down load task
    private long mTotalSize = 1;
    private String mNoteBookTitle = "";// 需要修改

    /**
     * Integer percentage: 4000 of 8000 gives 50, 0 is raised to 1, and 8000 of 8000 gives 100,
     * which is capped to 99 so only finishPublish reports 100.
     */
    public int getProgress() {
        int ret = 0;
        ret = (int) (mDownloadSize * 100 / mTotalSize);
        if (ret == 0) {
            ret = 1;
        }
        ret = ret >= 100 ? 99 : ret;// 为了完成任务，避免Task的100完成
        return ret;
    }

    public void finishPublish() {
        if (!isCancelled()) {// 取消的时候不再更新
            progress.setProgress(100);
            super.publishProgress(progress);
        }
    }

    public String getBarText() {
        return mDownloadString;
    }

    

    public String getNoteBookTitle() {
        return mNoteBookTitle;
    }

    @Override
    protected void onProgressUpdate(ProgressData... progressData) {
            // Progress is forwarded to the TaskManager only for foreground runs that are not
            // cancelled, using the first element.
            if(!bRunInBackGround && !this.isCancelled() ){
        mTaskManager.updateResult(7, progressData[0],
                true);
            }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null result leaves the execute result as it was; only an explicit false marks it
        // failed.
        if (result != null && !result) {
            setExecuteResult(false);
        }
        super.onPostExecute(result);
        // The listener runs after the base class handling, also when syncExecute calls this method
        // directly.
        if (mTaskFinishListener != null) {
            mTaskFinishListener.onTaskFinished();
        }

    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled();
        // Background runs report the cancel with null data and foreground runs with the empty data
        // instance, passing the result along.
        if (!bRunInBackGround) {
            mTaskManager.updateResult(34, EmptyInstance.EMPTY_DATA, result);
        }else{
            mTaskManager.updateResult(34, null, result);
        }
    }

    @Override
    protected void onSucceed(Boolean result) {
        // Foreground runs report two result codes on success, background runs only the shared one.
        if (!bRunInBackGround) {
            mTaskManager.updateResult(32, null, result);
            mTaskManager.updateResult(34, EmptyInstance.EMPTY_DATA, result);
        }else{
            mTaskManager.updateResult(34, null, result);
        }
    }

    @Override
    protected void onFailed(Exception e) {
        // Foreground runs wrap the exception in RemoteErrorData for both codes; background runs
        // report only failure.
        if (!bRunInBackGround) {
            mTaskManager.updateResult(32, new RemoteErrorData(e), false);
            mTaskManager.updateResult(34, new RemoteErrorData(e), false);
        }else{
            mTaskManager.updateResult(34, null, false);
        }
    }
    
    public boolean isRunInBackGround() {
        return bRunInBackGround;
    }

    @Override
    protected Boolean syncExecute() {
        Boolean result = doInBackground();
        this.onPostExecute(result);
        return result;
    }
    
    protected boolean cancelTask(boolean mayInterruptIfRunning){
        // Also returns true when cancel fails because the task has already finished.
        return cancel(mayInterruptIfRunning) || getStatus() == AsyncTask.Status.FINISHED;
    }
    public void setOnTaskFinishListener(Syncer.TaskFinishListener l) {
        this.mTaskFinishListener = l;
    }
    
}
