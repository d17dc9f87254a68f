// Stand-in for the ad SDK's AsyncTaskRunner (com.youdao.sdk.other), whose code is not in this project:
// runs an AsyncTask on the shared thread pool.
package com.youdao.sdk.other;

import android.os.AsyncTask;

public class AsyncTaskRunner {
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
