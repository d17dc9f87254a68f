package com.youdao.note.task;

import android.os.Handler;
import android.os.Looper;

import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.TodoResource;
import com.youdao.note.data.resource.TodoResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.network.GetResourceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载待办资源的内容并读成 TodoResource. 异步时在后台线程下载, 在主线程回调.
 */
public class PullTodoTaskManager {
    /** 待办资源的类型 */
    private static final int TYPE_TODO = 6;

    private static PullTodoTaskManager sInstance;

    private final DataSource mDataSource;

    /**
     * Bound to the main looper, so async callbacks run there whichever thread calls pull.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized PullTodoTaskManager getTaskManager(DataSource dataSource) {
        if (sInstance == null || sInstance.mDataSource != dataSource) {
            sInstance = new PullTodoTaskManager(dataSource);
        }
        return sInstance;
    }

    private PullTodoTaskManager(DataSource dataSource) {
        mDataSource = dataSource;
    }

    /**
     * 下载笔记的待办; 本地改过未上传的 (dirty) 留着不动.
     */
    public void pullInNote(boolean async, NoteMeta noteMeta, IPullListener<List<TodoResource>> listener) {
        List<BaseResourceMeta> todos = new ArrayList<BaseResourceMeta>();
        // Keeps only this note's resources of TYPE_TODO and skips those with unpushed local edits.
        for (BaseResourceMeta meta : mDataSource.getResourceMetasByNoteIdAndType(noteMeta.getNoteId(), TYPE_TODO)) {
            if (!meta.isDirty()) {
                todos.add(meta);
            }
        }
        pull(todos, async, listener);
    }

    public void pull(final List<BaseResourceMeta> todos, boolean async, final IPullListener<List<TodoResource>> listener) {
        // In sync mode the downloads and the callbacks run on the caller's thread, blocking it
        // until all items are done.
        if (!async) {
            doPull(todos, listener);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                doPull(todos, new IPullListener<List<TodoResource>>() {
                    @Override
                    public void onSucceed(final List<TodoResource> data) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSucceed(data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final List<TodoResource> data, final Exception e) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(data, e);
                            }
                        });
                    }

                    @Override
                    public void onProgress(final List<TodoResource> data, final int progress) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(data, progress);
                            }
                        });
                    }
                });
            }
        }, "pull-todo").start();
    }

    private void doPull(List<BaseResourceMeta> todos, IPullListener<List<TodoResource>> listener) {
        List<TodoResource> result = new ArrayList<TodoResource>();
        // With an empty list the loop is skipped, and onSucceed gets an empty list with no
        // progress call.
        int total = todos.size();
        for (int i = 0; i < total; i++) {
            BaseResourceMeta meta = todos.get(i);
            GetResourceTask task = new GetResourceTask(mDataSource.getResourcePath(meta), meta, 0, 0);
            // Blocks this thread. The outcome is read back from the task afterwards.
            task.syncExecute();
            // An item fails if its download failed or if fromDb returned null. In the second case
            // getException may be null.
            TodoResource todo = task.isSucceed() ? TodoResource.fromDb((TodoResourceMeta) meta, mDataSource) : null;
            if (todo == null) {
                listener.onFailed(result, task.getException());
                return;
            }
            result.add(todo);
            // Passes a copy, because the async path posts it while result keeps growing. Progress
            // uses integer division: item 2 of 3 reports 66.
            listener.onProgress(new ArrayList<TodoResource>(result), (i + 1) * 100 / total);
        }
        listener.onSucceed(result);
    }
}
