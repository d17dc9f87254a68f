/*
 * Shows a survey web page and closes itself once the survey is submitted. loadSurveyView wires up
 * a WebViewClient, a WebChromeClient and the SurveyNativeApi bridge, then loads the address from
 * getSurveyUrl. A LoadingDialog is open from onCreate until a page finishes loading. Page script
 * can open a SendingLoadingDialog through showLoading. The first finished page whose URL contains
 * either finish host dismisses that dialog, shows a thanks toast and finishes. Back and the home
 * button step back through web history before leaving.
 */
package com.youdao.note.activity2;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.note.fragment.dialog.ProgressDialogFragment;
import com.youdao.note.ui.YNoteWebView;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.network.TrustHttpsUtils;
import com.youdao.note.yz.R;

import org.json.JSONObject;

public class SurveyActivity extends LockableActivity {
    private YNoteWebView webview;
    /**
     * Used when no survey info is stored, when the JSON has no non-empty url, or when parsing
     * throws.
     */
    private static final String sDefaultUrl = "http://survey2.portal.example/html/regularsurvey_android/paper.html";
    /**
     * Both finish values are matched as substrings of a finished page's URL, not as exact hosts.
     */
    private static final String sFinishUrl = "www.portal.example";
    private static final String sFinishUrl_1 = "3g.portal.example";
    /**
     * Guards the finish branch so that only the first matching finished page triggers the toast
     * and finish.
     */
    private boolean mFirstTimeFinished = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_other_account_login);
        getActionBar().setTitle(R.string.survey_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Shown before loading starts and dismissed in onPageFinished.
        showDialog(LoadingDialog.class);
        loadSurveyView();
        mYNote.setSurveyChanged(false);
    }

    public void loadSurveyView() {
        webview = (YNoteWebView) findViewById(R.id.web_view);
        WebSettings settings = webview.getSettings();
        settings.setBuiltInZoomControls(false);

        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs containing "portal.example" load inside the view. Any other link goes to an
                // external ACTION_VIEW activity, and if no activity can handle it, the link is
                // only logged. Returning true means WebView never loads the URL by itself.
                if (url.contains("portal.example")) {
                    webview.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        L.d(this, "no app for " + url);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // With the warning enabled, the user is asked through TrustHttpsUtils; otherwise
                // WebViewClient's default handling applies.
                if (mYNote.isSslWarnningEnabled()) {
                    TrustHttpsUtils.alertUserWhenReceivedSSLErrorFromWebViewClient(SurveyActivity.this, handler, error);
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                L.d(this, "page finished " + url);
                dismissDialog(LoadingDialog.class);

                // Example: a finished URL containing 3g.portal.example matches sFinishUrl_1 and
                // ends the survey, while survey2.portal.example contains neither finish value, so
                // the survey stays open.
                if ((url.contains(sFinishUrl) || url.contains(sFinishUrl_1)) && mFirstTimeFinished) {
                    mFirstTimeFinished = false;
                    dismissDialog(SendingLoadingDialog.class);
                    UIUtilities.showToast(SurveyActivity.this, R.string.survey_thanks);
                    finish();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        };
        webview.setWebViewClient(client);
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult jsresult) {
                YNoteDialogBuilder builder = new YNoteDialogBuilder(SurveyActivity.this);
                builder.setTitle(getResources().getString(R.string.handwrite_mode_tips_title))
                        .setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.menu_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                jsresult.confirm();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                jsresult.confirm();
                            }
                        });

                builder.create();
                builder.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        webview.setWebChromeClient(wvcc);
        // Page script reaches JSInterface under the name SurveyNativeApi; only methods marked
        // @JavascriptInterface are exposed.
        webview.addJavascriptInterface(new JSInterface(), "SurveyNativeApi");
        webview.loadUrl(getSurveyUrl());
    }

    /**
     * Also sets the action bar title as a side effect. Example: the info {"title":"Q","url":""}
     * sets the title to Q and returns sDefaultUrl, because optString gives an empty string for
     * empty or missing keys.
     */
    public String getSurveyUrl() {
        try {
            String s = mYNote.getSurveyInfo();
            if (!TextUtils.isEmpty(s)) {
                JSONObject json = new JSONObject(s);
                String title = json.optString("title");
                if (!TextUtils.isEmpty(title)) {
                    getActionBar().setTitle(title);
                }
                String url = json.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sDefaultUrl;
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first and leaves the activity only when there is none.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
        // With no web history, home falls through to default and the superclass handles it.
        case android.R.id.home:
            if (webview.canGoBack()) {
                webview.goBack();
                handled = true;
                break;
            }
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    final class JSInterface {
        @JavascriptInterface
        public void showLoading() {
            // Opened by the page when it submits; onPageFinished dismisses it when the finish page
            // loads.
            showDialog(SendingLoadingDialog.class);
        }

        @JavascriptInterface
        public void log(String msg) {
        }
    }

    /**
     * Message shown while the first page loads.
     */
    public static class LoadingDialog extends ProgressDialogFragment {
        public LoadingDialog() {
            super(true);
        }

        @Override
        protected String getMessage() {
            return getString(R.string.loading_page);
        }
    }

    /**
     * Message shown while a submitted survey is sent.
     */
    public static class SendingLoadingDialog extends ProgressDialogFragment {
        public SendingLoadingDialog() {
            super(true);
        }

        @Override
        protected String getMessage() {
            return getString(R.string.sending_survey);
        }
    }
}
