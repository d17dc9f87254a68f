/*
 * Downloads resource files, keeping one task per key in mTasks and recording in mGroups which
 * caller groups asked for each key. pull adds the key to its group and starts a task only when no
 * uncancelled task exists for that key. The task's callback removes the key from mTasks and from
 * every group, then tells the caller's listener and each registered listener. removeGroup drops a
 * group and stops only the downloads that no other group still wants. getInstance keeps one
 * instance, replacing it when a different DataSource is passed.
 */
package com.youdao.note.task;

import android.util.SparseArray;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.network.GetResourceTask;
import com.youdao.note.task.network.base.BaseHttpRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载笔记的资源文件. 同一资源同时只下载一次; 每个下载属于调用者给出的组, 调用者退出时用
 * removeGroup 停止它的下载. 结果通知所有注册的监听和发起下载时给出的监听.
 */
public class PullResourceTaskManager {
    private static PullResourceTaskManager sInstance;

    protected final DataSource mDataSource;

    /**
     * Copy-on-write, so the callbacks can iterate while listeners are added or removed.
     */
    private final List<IPullListener<BaseResourceMeta>> mListeners =
            new CopyOnWriteArrayList<IPullListener<BaseResourceMeta>>();

    /**
     * Keyed by the caller's key and guarded by this object's lock.
     */
    private final Map<String, BaseHttpRequest<BaseResourceMeta>> mTasks =
            new HashMap<String, BaseHttpRequest<BaseResourceMeta>>();

    /**
     * Maps a group id to the keys that group asked for. One key may sit in several groups.
     */
    private final SparseArray<Set<String>> mGroups = new SparseArray<Set<String>>();

    public static synchronized PullResourceTaskManager getInstance(DataSource dataSource) {
        if (sInstance == null || sInstance.mDataSource != dataSource) {
            sInstance = new PullResourceTaskManager(dataSource);
        }
        return sInstance;
    }

    protected PullResourceTaskManager(DataSource dataSource) {
        mDataSource = dataSource;
    }

    public void addPullListener(IPullListener<BaseResourceMeta> listener) {
        // Each listener is held once, so adding it twice does not double its callbacks.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removePullListener(IPullListener<BaseResourceMeta> listener) {
        mListeners.remove(listener);
    }

    /**
     * 下载 meta 的资源文件. key 标识这次下载, group 标识发起者.
     */
    public synchronized void pull(final BaseResourceMeta meta, final IPullListener<BaseResourceMeta> listener,
            final String key, int group) {
        Set<String> keys = mGroups.get(group);
        if (keys == null) {
            keys = new HashSet<String>();
            mGroups.put(group, keys);
        }
        // The key joins the group even when its download is already running, so removeGroup for
        // this group accounts for it.
        keys.add(key);
        // a download that the user stopped (stopTask) may start again
        if (mTasks.containsKey(key) && !mTasks.get(key).isCancelled()) {
            // A repeated request joins the running download, but its own listener is not attached.
            // It hears the outcome only if it is also registered through addPullListener.
            return;
        }
        BaseHttpRequest<BaseResourceMeta> task = newPullTask(meta, new IPullListener<BaseResourceMeta>() {
            @Override
            public void onSucceed(BaseResourceMeta data) {
                // finish runs before any listener, so a listener that calls pull again for the
                // same key starts a new download.
                finish(key);
                if (listener != null) {
                    listener.onSucceed(data);
                }
                for (IPullListener<BaseResourceMeta> l : mListeners) {
                    l.onSucceed(data);
                }
            }

            @Override
            public void onFailed(BaseResourceMeta data, Exception e) {
                finish(key);
                if (listener != null) {
                    listener.onFailed(data, e);
                }
                for (IPullListener<BaseResourceMeta> l : mListeners) {
                    l.onFailed(data, e);
                }
            }

            @Override
            public void onProgress(BaseResourceMeta data, int progress) {
                // Progress does not call finish, so the key stays busy until success or failure.
                if (listener != null) {
                    listener.onProgress(data, progress);
                }
                for (IPullListener<BaseResourceMeta> l : mListeners) {
                    l.onProgress(data, progress);
                }
            }
        });
        // Stored before the task starts, so a pull for the same key that arrives meanwhile finds
        // it.
        mTasks.put(key, task);
        // through the task manager, so that stopTask(GetResourceTask.class) reaches it
        YNoteApplication.getInstance().getTaskManager().executeTask(true, task);
    }

    /**
     * 停止 group 发起的所有下载.
     */
    public synchronized void removeGroup(int group) {
        Set<String> keys = mGroups.get(group);
        mGroups.remove(group);
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            // For example, if groups 1 and 2 both asked for key k, removing group 1 leaves k in
            // group 2 and its download goes on.
            if (isPulledByGroup(key)) {
                continue;
            }
            // Removed from mTasks when stopped, so a later pull for the key starts afresh.
            BaseHttpRequest<BaseResourceMeta> task = mTasks.remove(key);
            if (task != null) {
                task.stop();
            }
        }
    }

    /**
     * removeGroup calls this after deleting its own group from mGroups, so only the other groups
     * are checked.
     */
    private boolean isPulledByGroup(String key) {
        for (int i = 0; i < mGroups.size(); i++) {
            if (mGroups.valueAt(i).contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the same lock as pull and removeGroup, since the task callbacks call it.
     */
    private synchronized void finish(String key) {
        mTasks.remove(key);
        for (int i = 0; i < mGroups.size(); i++) {
            mGroups.valueAt(i).remove(key);
        }
    }

    /**
     * 下载一个资源文件到它的本地路径, 按已下载的字节报告进度 (百分比).
     */
    protected BaseHttpRequest<BaseResourceMeta> newPullTask(final BaseResourceMeta meta,
            final IPullListener<BaseResourceMeta> callback) {
        return new GetResourceTask(mDataSource.getResourcePath(meta), meta, 0, 0) {
            private long mDownloaded = 0;

            @Override
            protected void onProgressUpdate(int size) {
                // Each call's size is added to a running total kept in the task.
                mDownloaded += size;
                long length = meta.getLength();
                // Reports a percentage of meta's length, capped at 100: 300 of 1200 bytes gives
                // 25. A length of 0 or less reports 0 throughout.
                callback.onProgress(meta, length > 0 ? (int) Math.min(100, mDownloaded * 100 / length) : 0);
            }

            @Override
            protected void onSucceed(BaseResourceMeta result) {
                callback.onSucceed(result);
            }

            @Override
            protected void onFailed(Exception e) {
                // Reports the meta itself, since there is no result on failure.
                callback.onFailed(meta, e);
            }
        };
    }
}
