/*
 * Resolves a URL by following HTTP redirects itself, at most ten hops, off the main thread.
 * getResolvedUrl starts the task; doInBackground asks each HTTP URL for its Location header until
 * a response is not a redirect or the URL is not HTTP. onPostExecute passes the final URL and the
 * starting URL to the listener, or reports failure.
 */
package com.youdao.sdk.nativeads;

import android.os.AsyncTask;

import com.youdao.sdk.other.AsyncTaskRunner;
import com.youdao.sdk.other.DebugLog;
import com.youdao.sdk.other.UrlChecker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlResolutionTask extends AsyncTask<String, Void, String> {
    private static final int REDIRECT_LIMIT = 10;

    interface ResolutionListener {
        public void onResolved(String resolvedUrl, String originalUrl);
        public void onResolveFailed();
    }


    /**
     * If the task cannot be started, the failure is logged and reported to the listener at once on
     * the calling thread.
     */
    public static void getResolvedUrl(String url, ResolutionListener listener) {
        UrlResolutionTask task = new UrlResolutionTask(url, listener);
        try {
            AsyncTaskRunner.execute(task, new String[]{url});
        } catch (Exception exception) {
            DebugLog.error(
                    "Failed to resolve url:" + url,
                    exception);
            listener.onResolveFailed();
        }
    }

    private final ResolutionListener mListener;
    private String mUrlString;

    UrlResolutionTask(String url, ResolutionListener listener) {
        mListener = listener;
        this.mUrlString = url;
    }

    @Override
    protected String doInBackground(String... params) {
        if (params ==null || params.length == 0) {
            return null;
        }

        String finalRedirectUrlString = null;

        try {
            // last url that was requested before the redirect chain ended
            String lastRequestedUrl = null;
            // Example: A redirects to B and B answers 200; the first pass records A and gets B,
            // the second records B and gets null, so B is returned.
            finalRedirectUrlString = params[0];
            for (int i = 0; finalRedirectUrlString != null && (i < REDIRECT_LIMIT); i++) {
                // A URL that UrlChecker does not accept as HTTP is returned as is, with no request
                // made.
                if(!UrlChecker.isHttpUrl(finalRedirectUrlString)){
                    return finalRedirectUrlString;
                }
                lastRequestedUrl = finalRedirectUrlString;
                finalRedirectUrlString = getRedirectLocation(finalRedirectUrlString);

            }

            // Returning the last requested URL rather than the null redirect gives the page that
            // ended the chain; after ten redirects it is the tenth URL requested.
            finalRedirectUrlString = lastRequestedUrl;
        } catch (IOException exception) {
            // Any network error yields null, which onPostExecute turns into a failure callback.
            finalRedirectUrlString = null;
        }

        return finalRedirectUrlString;
    }

    private String getRedirectLocation(String url) throws IOException {
        String redirectLocation = null;
        URL requestUrl = new URL(url);
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) requestUrl.openConnection();
            // Redirects are read by hand so each hop passes through the URL check and the hop
            // limit.
            connection.setInstanceFollowRedirects(false);

            int responseCode = connection.getResponseCode();
            // Only 3xx responses give a next location; any other code ends the chain with null.
            if (responseCode >= 300 && responseCode < 400) {
                redirectLocation = connection.getHeaderField("Location");
                redirectLocation = getLocation(redirectLocation, requestUrl);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }


        return redirectLocation;
    }

    private String getLocation(String redirectLocation, URL url) {

        // A Location starting with "/" is made absolute from the request's protocol and host. For
        // example, a request on port 8080 with Location "/b" gives protocol, host, ":8080" and
        // then "/b".
        if (redirectLocation != null && redirectLocation.startsWith("/") && UrlChecker.isHttpUrl(url.toString())) {
            String port = "";
            // getPort is -1 when the URL has no explicit port; in that case, and for port 80, no
            // port is added.
            if (url.getPort() >= 0 && url.getPort() != 80) {
                port = ":" + url.getPort();
            }
            String baseUrl = url.getProtocol() + "://" + url.getHost() + port;
            redirectLocation = baseUrl + redirectLocation;
        }
        return redirectLocation;
    }

    @Override
    protected void onPostExecute(String redirectUrlString) {
        super.onPostExecute(redirectUrlString);
        // Failure and a null result both go through onCancelled, so the listener gets exactly one
        // callback here.
        if (!isCancelled() && redirectUrlString != null) {
            mListener.onResolved(redirectUrlString, mUrlString);
        } else {
            onCancelled();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mListener.onResolveFailed();
    }
}
