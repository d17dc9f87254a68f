/*
 * Runs innerRun on the AsyncTask worker and records whether it threw, so that onPostExecute can
 * choose between onSucceed and onFailed on the main thread. syncExecute runs the same two steps on
 * the calling thread. Subclasses may mark a failure themselves through setExecuteResult, and
 * callers read the outcome afterwards through isSucceed and getException.
 */
package com.youdao.note.task;

import android.os.AsyncTask;

import com.youdao.note.utils.L;

/**
 * 记录执行结果的 AsyncTask: innerRun 抛出的异常被保存下来, 结束后按结果回调 onSucceed 或 onFailed.
 */
public abstract class AsyncTaskWithExecuteResult<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private boolean mExecuteResult = true;

    private Exception mException = null;

    protected abstract Result innerRun(Params... params) throws Exception;

    @Override
    protected Result doInBackground(Params... params) {
        try {
            return innerRun(params);
        } catch (Exception e) {
            // The exception is swallowed here: the task returns null, and the saved exception is
            // what onFailed and getException later see.
            L.e(this, "task failed", e);
            mException = e;
            mExecuteResult = false;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (mExecuteResult) {
            onSucceed(result);
        } else {
            onFailed(mException);
        }
    }

    /**
     * 在调用线程上执行并回调结果.
     */
    protected Result syncExecute() {
        // Passes no params, so innerRun receives an empty array.
        Result result = doInBackground();
        onPostExecute(result);
        return result;
    }

    /**
     * Lets a subclass turn a returned result into a failure. onPostExecute then calls onFailed
     * with mException, which is still null if nothing was thrown.
     */
    protected void setExecuteResult(boolean succeed) {
        mExecuteResult = succeed;
    }

    public boolean isSucceed() {
        return mExecuteResult;
    }

    public Exception getException() {
        return mException;
    }

    protected void onSucceed(Result result) {
    }

    protected void onFailed(Exception e) {
    }
}
