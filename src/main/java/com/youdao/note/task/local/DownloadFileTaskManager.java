/*
 * Process-wide singleton that runs note file downloads, at most one GetNoteTask per note id and
 * version pair. Each running download is kept in a map under a key built from the id and version,
 * together with its last reported progress. The task's progress, success and failure callbacks,
 * and cancel(), pass the event to every registered listener. Success, failure and cancel drop the
 * map entry, which lets the same version be downloaded again. download and cancel are synchronized
 * on the instance, while listener registration and progress queries are not.
 */
package com.youdao.note.task.local;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.task.network.GetNoteTask;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class DownloadFileTaskManager {

    public interface DownloadYDocFileListener {
        /**
         * 下载文件进度变化通知
         *
         * @param noteId
         * @param version
         * @param progress
         */
        public void onDownloadYDocFileProgressUpdate(String noteId, int version, int progress);

        /**
         * 下载文件失败通知
         *
         * @param noteId
         * @param version
         */
        public void onDownloadYDocFileFailed(String noteId, int version);

        /**
         * 下载文件成功通知
         *
         * @param noteId
         * @param version
         */
        public void onDownloadYDocFileSucceed(String noteId, int version);

        /**
         * 取消下载文件通知
         *
         * @param noteId
         * @param version
         */
        public void onDownloadYDocCancel(String noteId, int version);
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private static volatile DownloadFileTaskManager sTaskManager;
    private YNoteApplication mApp;
    /**
     * Key of noteId_version to its running task; a present key means a download is in flight and
     * blocks a duplicate start.
     */
    private Map<String, TaskWrapper> runningMap;
    /**
     * Duplicates are allowed: a listener registered twice is notified twice, and each
     * unRegisterListener call removes one occurrence.
     */
    private LinkedList<DownloadYDocFileListener> downloadListenerList;

    public static DownloadFileTaskManager getInstance() {
        if (sTaskManager == null) {
            synchronized (DownloadFileTaskManager.class) {
                if (sTaskManager == null) {
                    sTaskManager = new DownloadFileTaskManager();
                }
            }
        }
        return sTaskManager;
    }

    private DownloadFileTaskManager() {
        runningMap = new HashMap<String, TaskWrapper>();
        downloadListenerList = new LinkedList<DownloadFileTaskManager.DownloadYDocFileListener>();
        mApp = YNoteApplication.getInstance();

        sTaskManager = this;
    }

    /**
     * 注册监听事件
     *
     * @param listener
     */
    public void registerListener(DownloadYDocFileListener listener) {
        // Null listeners are ignored, so the callback loops never meet a null entry.
        if (listener != null) {
            downloadListenerList.add(listener);
        }
    }

    /**
     * 取消监听事件
     *
     * @param listener
     */
    public void unRegisterListener(DownloadYDocFileListener listener) {
        if (listener != null) {
            downloadListenerList.remove(listener);
        }
    }

    /**
     * 下载文件
     *
     * @param meta
     * @throws ServerException
     */
    public synchronized void download(final NoteMeta meta) throws ServerException {
        if (meta == null) {
            return;
        }
        // Without a network, a toast is shown and nothing is started or recorded, and no listener
        // callback fires.
        if (!mApp.isNetworkAvailable()) {
            UIUtilities.showToast(mApp, R.string.network_error);
            return;
        }

        final String key = generateDownloadKey(meta);
        // A second request for a version already downloading is ignored silently; the caller gets
        // no separate signal.
        if (!runningMap.containsKey(key)) {
            GetNoteTask task = new GetNoteTask(meta) {
                @Override
                protected void onCancelled() {
                    super.onCancelled();
                }

                @Override
                protected void onProgressUpdate(int progress) {
                    // Progress is stored only while the entry exists; after cancel() removes it,
                    // late updates still reach the listeners but are not stored.
                    if (runningMap.containsKey(key)) {
                        runningMap.get(key).progress = progress;
                    }

                    for (DownloadYDocFileListener listener : downloadListenerList) {
                        listener.onDownloadYDocFileProgressUpdate(
                                meta.getNoteId(), meta.getVersion(), progress);
                    }
                };

                @Override
                protected void onSucceed(Note result) {
                    for (DownloadYDocFileListener listener : downloadListenerList) {
                        listener.onDownloadYDocFileSucceed(meta.getNoteId(), meta.getVersion());
                    }
                    // Listeners are notified before the entry is removed, so during their
                    // callbacks getDownloadedProgress still returns the last progress.
                    runningMap.remove(key);
                };

                @Override
                protected void onFailed(Exception ex) {
                    super.onFailed(ex);

                    for (DownloadYDocFileListener listener : downloadListenerList) {
                        listener.onDownloadYDocFileFailed(meta.getNoteId(), meta.getVersion());
                    }
                    runningMap.remove(key);
                }
            };

            TaskWrapper tw = new TaskWrapper();
            tw.task = task;
            // The entry is stored before execute() so that callbacks from the task find it in the
            // map.
            runningMap.put(key, tw);

            task.execute();
        }
    }

    /**
     * 取消下载
     *
     * @param meta
     */
    public synchronized void cancel(NoteMeta meta) {
        if (meta == null) {
            return;
        }

        String key = generateDownloadKey(meta);
        TaskWrapper tw = runningMap.get(key);
        if (tw != null) {
            // cancel() reaches the task only when one is tracked, but the entry removal and
            // onDownloadYDocCancel run for any meta, even one never downloaded.
            tw.task.cancel();
        }
        runningMap.remove(key);

        for (DownloadYDocFileListener listener : downloadListenerList) {
            listener.onDownloadYDocCancel(meta.getNoteId(), meta.getVersion());
        }
    }

    private String generateDownloadKey(NoteMeta meta) {
        // For note "abc" at version 3, the key is "abc_3", so different versions of one note
        // download independently.
        return meta.getNoteId() + "_" + meta.getVersion();
    }

    /**
     * 获取下载进度
     *
     * @param meta
     */
    public int getDownloadedProgress(NoteMeta meta) {
        // Returns 0 both before the first progress update and for unknown or finished downloads; a
        // null meta throws NullPointerException here.
        String key = generateDownloadKey(meta);
        TaskWrapper taskwrapper = runningMap.get(key);
        if (taskwrapper != null) {
            return taskwrapper.progress;
        } else {
            return 0;
        }
    }

    private class TaskWrapper {
        GetNoteTask task;
        /**
         * Last value from onProgressUpdate, 0 until the first update arrives.
         */
        int progress;
    }
}
