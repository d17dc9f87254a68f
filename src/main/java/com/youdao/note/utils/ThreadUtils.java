/*
 * Runs work on one shared cached thread pool, posts work to the main looper after a delay, and
 * cancels AsyncTasks that have not finished.
 */
package com.youdao.note.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * 后台线程与主线程的执行
 */
public class ThreadUtils {

    /**
     * Cached pool: idle threads are reused, and new ones are made whenever all are busy, with no
     * upper bound.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void exceuteInThread(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public static void executeInMainThread(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 取消尚未结束的任务
     */
    public static void cleanAsyncTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            // true interrupts the task's thread if it is running; a null or finished task is left
            // alone.
            task.cancel(true);
        }
    }
}
