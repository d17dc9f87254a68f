/*
 * Loader base that runs loadInBackground once and keeps the result. A later start delivers the
 * cached value instead of loading again, and a reset clears the cache.
 */
package com.youdao.note.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * 只在后台加载一次的 Loader：之后再启动时直接交回上次的结果。
 */
public abstract class OneTimeAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    private T mResult;
    private boolean mLoaded = false;

    public OneTimeAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mLoaded) {
            deliverResult(mResult);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(T data) {
        // The result is cached even while the loader is stopped, so onStartLoading can hand it
        // over later.
        mResult = data;
        mLoaded = true;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mResult = null;
        mLoaded = false;
    }
}
