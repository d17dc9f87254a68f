/*
 * Shared lifecycle for the app's http tasks. Subclasses supply the request through
 * newRequestBuilder and parse the reply through handleResponse. doRequest adds the session cookie,
 * executes, maps non-2xx replies to ServerException and records the result or exception. finish
 * then calls onCancelled or onPostExecute, which picks onSucceed or onFailed from mSucceed.
 * mCancelled is only a flag, checked between steps, so a request already in flight completes.
 */
package com.youdao.note.task.network.base;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.exceptions.TaskCancelException;
import com.youdao.note.task.IManageableTask;
import com.youdao.note.utils.L;
import com.youdao.note.utils.network.HttpExecuter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * One http request to the server. execute() runs it in the background and reports on the main
 * thread (onPreExecute, onProgressUpdate, onPostExecute -> onSucceed / onFailed, onCancelled);
 * syncExecute() runs it on the calling thread and reports there. A reply other than 2xx becomes a
 * ServerException carrying the reply's code and body.
 */
public abstract class BaseHttpRequest<T> implements IManageableTask {
    /**
     * Cached pool: each execute() gets an idle or new thread, with no upper bound.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    /**
     * Created lazily by getMainHandler so that it binds to the main looper.
     */
    private static Handler sHandler;

    protected String mRequestUrl;
    /** Cookie sent instead of the signed-in session when set. */
    protected String mCookie;
    /** Name/value pairs given to the constructor: even index name, odd index value. */
    protected Object[] mRequestArgs;
    /** Whether the signed-in session goes along with the request. */
    protected boolean mNeedAuth = true;

    /**
     * Volatile because cancel() may run on one thread while doRequest reads the flags on a pool
     * thread.
     */
    private volatile boolean mCancelled = false;
    private volatile boolean mSucceed = false;
    private volatile boolean mAsync = false;
    private Exception mException;
    private T mResult;

    public BaseHttpRequest(String url) {
        this(url, null, true);
    }

    public BaseHttpRequest(String url, Object[] args, boolean needAuth) {
        mRequestUrl = url;
        mRequestArgs = args;
        mNeedAuth = needAuth;
    }

    /** Builds the request with its method and body; headers come from appendRequestHeader. */
    protected abstract Request.Builder newRequestBuilder() throws Exception;

    /**
     * Synchronized so that two first calls from different threads create only one handler.
     */
    protected static synchronized Handler getMainHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    /**
     * onPreExecute runs on the caller's thread; doRequest runs on the pool; finish is posted to
     * the main thread.
     */
    public void execute() {
        // Set before anything else so that publishProgress calls from the background thread post
        // to the main thread.
        mAsync = true;
        onPreExecute();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final T result = doRequest();
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        finish(result);
                    }
                });
            }
        });
    }

    /**
     * Blocks the caller; the callbacks run on this thread before the result, or null on failure,
     * is returned.
     */
    public T syncExecute() {
        mAsync = false;
        T result = doRequest();
        finish(result);
        return result;
    }

    private void finish(T result) {
        // A cancel seen here wins even when doRequest succeeded, so onSucceed is skipped.
        if (mCancelled) {
            onCancelled();
        } else {
            onPostExecute(result);
        }
    }

    private T doRequest() {
        try {
            // The checks before building, before sending and after parsing each turn a cancel into
            // a TaskCancelException, which the catch below records.
            if (mCancelled) {
                throw new TaskCancelException();
            }
            Request.Builder builder = newRequestBuilder();
            appendRequestHeader(builder);
            if (mCancelled) {
                throw new TaskCancelException();
            }
            Request request = builder.build();
            L.d(this, "request " + request.method() + " " + request.url());
            Response response = HttpExecuter.syncExecute(request);
            try {
                // For example a 500 reply with body "err" becomes ServerException(500, "err"); its
                // body is read before the finally closes the response.
                if (!response.isSuccessful()) {
                    String body = response.body() == null ? "" : response.body().string();
                    throw new ServerException(response.code(), body);
                }
                T result = handleResponse(response);
                if (mCancelled) {
                    throw new TaskCancelException();
                }
                // Runs before mResult and mSucceed are set, so an exception here also makes the
                // task fail.
                handleResultBeforePostIfNeed(result);
                mResult = result;
                mSucceed = true;
                return result;
            } finally {
                // Closes the response whether parsing succeeded or threw, before the catch runs.
                response.close();
            }
        } catch (Exception e) {
            L.e(this, "request failed: " + mRequestUrl, e);
            // Every failure lands here, including cancellation, server errors and parse errors;
            // the caller only sees null.
            mException = e;
            mSucceed = false;
            return null;
        }
    }

    protected String getRequestUrl() {
        return mRequestUrl;
    }

    /** The constructor's name/value pairs; pairs with a null value are left out. */
    protected List<NameValuePair> getRequestArgs() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (mRequestArgs != null) {
            // Walks pairs; with an odd length the last name has no value and is skipped.
            // {"a",1,"b",null,"c"} yields only a=1.
            for (int i = 0; i + 1 < mRequestArgs.length; i += 2) {
                if (mRequestArgs[i] != null && mRequestArgs[i + 1] != null) {
                    params.add(new BasicNameValuePair(mRequestArgs[i].toString(),
                            mRequestArgs[i + 1].toString()));
                }
            }
        }
        return params;
    }

    /** Parameters sent with every request besides the constructor's; subclasses add to or replace them. */
    protected List<NameValuePair> getExtraParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Added only when the application reports a non-null keyfrom.
        String keyFrom = YNoteApplication.getInstance().getKeyFrom();
        if (keyFrom != null) {
            params.add(new BasicNameValuePair("keyfrom", keyFrom));
        }
        return params;
    }

    protected void appendRequestHeader(Request.Builder requestBuilder) {
        String cookie = mCookie;
        // An explicit cookie takes precedence; the session is used only when none was set and auth
        // is needed. setCookie("") therefore suppresses the session without sending a header.
        if (cookie == null && mNeedAuth) {
            String session = YNoteApplication.getInstance().getYNoteSession();
            if (!TextUtils.isEmpty(session)) {
                // Session "abc" becomes "YNOTE_SESS=abc"; a value already prefixed is sent as is.
                cookie = session.startsWith("YNOTE_SESS=") ? session : "YNOTE_SESS=" + session;
            }
        }
        if (!TextUtils.isEmpty(cookie)) {
            requestBuilder.header("Cookie", cookie);
        }
    }

    protected T handleResponse(Response response) throws Exception {
        // Reads the whole body as a string, consuming it; subclasses that stream the body override
        // this method instead.
        return handleResponse(response.body().string());
    }

    protected T handleResponse(String response) throws Exception {
        // A subclass that overrides neither method still succeeds, with a null result.
        return null;
    }

    protected InputStream getResponseAsInputStream(Response response) {
        return response.body().byteStream();
    }

    /** Runs in the background after a successful reply, before the result is posted. */
    protected void handleResultBeforePostIfNeed(T result) {
    }

    protected void onPreExecute() {
    }

    protected void onPostExecute(T result) {
        if (mSucceed) {
            onSucceed(result);
        } else {
            onFailed(mException);
        }
    }

    protected void onSucceed(T result) {
    }

    protected void onFailed(Exception e) {
        L.e(this, "request failed", e);
    }

    protected void onCancelled() {
    }

    protected void onProgressUpdate(int progress) {
    }

    protected void publishProgress(final int progress) {
        // Direct call under syncExecute, so progress then arrives on the calling thread.
        if (mAsync) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(progress);
                }
            });
        } else {
            onProgressUpdate(progress);
        }
    }

    public void cancel() {
        // Only sets the flag; doRequest and finish act on it at their next check.
        mCancelled = true;
    }

    @Override
    public void stop() {
        cancel();
    }

    public void stop(boolean mayInterruptIfRunning) {
        // The flag is ignored; behaves like cancel().
        cancel();
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isSucceed() {
        return mSucceed;
    }

    public Exception getException() {
        return mException;
    }

    /** Treats a failed request as succeeded with no error, e.g. when a failure means "nothing there". */
    protected void clearError() {
        // Sets the fields read by isSucceed and getException; onPostExecute reads mSucceed when it
        // runs and has already chosen its branch if this is called later.
        mException = null;
        mSucceed = true;
    }

    public T getResult() {
        return mResult;
    }

    public void setCookie(String cookie) {
        mCookie = cookie;
    }
}
