/*
 * Shows a web page listing apps in a YNoteWebView and turns the page's download requests into
 * Android downloads. onCreate picks one of two pages from the intent action, and the WebViewClient
 * keeps same-host https links inside the view while sending other links to an external activity.
 * The page calls the JSInterface registered as "client", which wraps a name and link in a
 * Parcelable App and shows DownLoadConfirmDialog. On confirmation the dialog enqueues a
 * DownloadManager request or falls back to a browser intent, and a one-off receiver posts a
 * notification that opens the installer when that download completes.
 */
package com.youdao.note.activity2;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.note.YNoteApplication;
import com.youdao.note.fragment.dialog.ProgressDialogFragment;
import com.youdao.note.fragment.dialog.YNoteDialogFragment;
import com.youdao.note.ui.YNoteWebView;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.utils.L;
import com.youdao.note.utils.network.TrustHttpsUtils;
import com.youdao.note.yz.R;

import java.io.File;

public class AppRecActivity extends LockableActivity {
    /**
     * Intent action that switches this screen to the third-party app list instead of the
     * recommendation page; onCreate compares it with the launching intent's action.
     */
    public static String sActionShowThirdPartyApps = "com.youdao.note.action.show.registered.thirdparty.apps";

    /**
     * Besides being the default page, its host is the only host whose https links stay inside the
     * web view.
     */
    private static String sRecommendAppUrl = "https://notes.example/MobileAppRec/android/index.html";
    /**
     * The query string is the log recorder's general parameters, concatenated once when the class
     * is initialised, so later changes to those parameters are not picked up.
     */
    private static String sThirdPartyAppUrl = 
            "https://notes.example/MobileAppRec/android/sdk/list.html?" 
            + YNoteApplication.getInstance().getLogRecorder().getGeneralParameter();

    private YNoteWebView webview;
    /**
     * Set only for the third-party page; onPageFinished checks it to decide whether to offer the
     * first-time guide.
     */
    private boolean mIsThirdPartyAppsUrl = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_app_rec);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        if (sActionShowThirdPartyApps.equals(getIntent().getAction())) {
            setTitle(R.string.add_support_app);
            mIsThirdPartyAppsUrl = true;
            initWebView(sThirdPartyAppUrl);
        } else {
            setTitle(R.string.app_rec_title);
            initWebView(sRecommendAppUrl);
        }
        // Loading has already started inside initWebView; onPageFinished dismisses this dialog.
        showDialog(LoadingDialog.class);
    }

    private void initWebView(String url) {
        webview = (YNoteWebView) findViewById(R.id.web_view);
        
        // 不显示放大缩小按钮
        webview.getSettings().setBuiltInZoomControls(false);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webview.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 本站的 https 页面在应用内部显示，其他链接交给系统浏览器，页面脚本接口只留给本站
                Uri uri = Uri.parse(url);
                // Example: an https link on the recommendation page's host reloads in this view,
                // while the same host over http, or any other host, is handed to ACTION_VIEW.
                if ("https".equals(uri.getScheme())
                        && TextUtils.equals(uri.getHost(), Uri.parse(sRecommendAppUrl).getHost())) {
                    webview.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // No installed app can open the link, so it is logged and dropped.
                        L.e(this, e);
                    }
                }
                // Returning true in both branches means the WebView never loads the URL by itself;
                // this method decides every navigation.
                return true;
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if(mYNote.isSslWarnningEnabled()) {
                    TrustHttpsUtils.alertUserWhenReceivedSSLErrorFromWebViewClient(AppRecActivity.this, handler, error);
                } else {
                    handler.proceed();
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // 关闭页面加载dialog
                L.d(this, "page finished " + url);
                // Runs after every finished load, including links followed inside the view, so the
                // guide check below repeats for each page.
                dismissDialog(LoadingDialog.class);
                if (mIsThirdPartyAppsUrl) {
                    showAddAppTipsIfFirstTimeAddApp();
                }
            }
        });
        
        // Page scripts reach JSInterface under the name client; it is registered before the first
        // loadUrl so the initial page can already call it.
        webview.addJavascriptInterface(new JSInterface(), "client");
        webview.loadUrl(url);     
    }
    
    public void showAddAppTipsIfFirstTimeAddApp() {
        // The flag is cleared right after showing, so the guide appears once even though this runs
        // after each page load.
        if (mYNote.isFirstAddThirdPartyApp()) {
            new YNoteDialogBuilder(this).setMessage(getString(R.string.add_support_app_guide))
            .setPositiveButton(R.string.ok, null).create().show();
            mYNote.setNotFirstAddThirdPartyApp();
        }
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
        boolean handled = false;
        switch (item.getItemId()) {
            // With history, the home button goes back one page; without it, this case falls
            // through to default and the superclass handles home.
            case android.R.id.home :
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

    /**
     * Parcelable holder for one downloadable app, its display name and link, passed from
     * JSInterface to the confirm dialog through fragment arguments.
     */
    public static class App implements Parcelable {
        public String mName;
        public String mLink;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in createFromParcel: name first, then
            // link.
            dest.writeString(mName);
            dest.writeString(mLink);
        }
        
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public App createFromParcel(Parcel source) {
                App app = new App();
                app.mName = source.readString();
                app.mLink = source.readString();
                return app;
            }

            @Override
            public App[] newArray(int size) {
                return new App[size];
            }
        };
     }

    public static class DownLoadConfirmDialog extends YNoteDialogFragment {
        /**
         * Argument key under which the App to download is stored.
         */
        public final static String REC_APP = "recApp";
        /**
         * Resolved once from application resources when the class loads, so it keeps the text from
         * that moment.
         */
        private final static String START_DOWNLOAD = YNoteApplication.getInstance().getResources()
                .getString(R.string.begin_download);

        private App downloadApp = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Expects an App under REC_APP in the arguments; both the title and the download read
            // this field.
            downloadApp = (App) getArguments().getParcelable(REC_APP);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Title is the begin-download text followed by the app name and a question mark;
            // Cancel only closes the dialog.
            return new YNoteDialogBuilder(getActivity()).setTitle(START_DOWNLOAD + downloadApp.mName +
                    "?").setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {                  
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mYNote.getLogRecorder().addTime("DownloadSdkAppNum");
                            download(downloadApp);
                        }
                    }).create();
        }

        private void download(App app) {
            // A null app starts nothing.
            if (app != null) {
                // From API 9 DownloadManager is tried first; any exception it throws falls back to
                // opening the link in a browser.
                if (Build.VERSION.SDK_INT >= 9) {
                    try {
                        downloadWithDownloadManager(app);
                    } catch (Exception e) {
                        downloadWithBrowser(app);
                    }
                } else {
                    downloadWithBrowser(app);
                }
            }
        }
        
        private void downloadWithBrowser(final App app) {
            Uri uri = Uri.parse(app.mLink);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            try {
                // If nothing can open the link, the stack trace is printed and no download
                // happens.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        private void downloadWithDownloadManager(final App app) {
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(app.mLink));
            request.setTitle(app.mName);

            // Wrapping in File and taking getName keeps only the last path segment, so a name such
            // as "a/b" becomes "b.apk".
            String apkName = new File(app.mName + ".apk").getName();
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

            DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            }
            // The same path DownloadManager writes to, kept for the install intent built after
            // completion.
            final String filePath = downloadDir.getAbsolutePath() + File.separator + apkName;
            File tempFile = new File(filePath);
            // An older file with the same name is deleted before enqueueing, so filePath points at
            // the new download rather than a previous one.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            // The returned id identifies this download in the completion broadcast.
            final long apkId = downloadManager.enqueue(request);
            // Registered on the application object rather than the fragment, so it outlives the
            // dialog; it unregisters itself only once this download's id arrives.
            mYNote.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        // Completions of other downloads are ignored; -1 is the default when the
                        // extra is absent.
                        if (downId != -1 && downId == apkId) {
                            mYNote.unregisterReceiver(this);
                            toStatusBar(app, filePath);
                        }
                    }
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        private void toStatusBar(App app, String filePath) {
            NotificationManager manager = (NotificationManager) mYNote.getSystemService(Context.NOTIFICATION_SERVICE);

            // app.hashCode() serves as both request code and notification id, so each App object
            // gets its own pending intent and notification; FLAG_ONE_SHOT lets the install intent
            // fire once.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mYNote, app.hashCode(),
                    getInstallAppsIntent(new File(filePath)),
                    PendingIntent.FLAG_ONE_SHOT);
            Notification.Builder builder = new Notification.Builder(mYNote);
            builder.setTicker(app.mName + mYNote.getString(R.string.download_completed))
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle(mYNote.getString(R.string.download_completed))
                    .setContentText(app.mName + mYNote.getString(R.string.download_completed))
                    .setContentIntent(resultPendingIntent);
            Notification notification = builder.build();
            // Assignment replaces the builder's flags, so tapping the notification removes it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            manager.notify(app.hashCode(), notification);
        }

        private Intent getInstallAppsIntent(File file) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The APK MIME type routes the file URI to the package installer; NEW_TASK is needed
            // because the start comes from outside an activity.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }
    
    public static class LoadingDialog extends ProgressDialogFragment {

        public LoadingDialog(){
            super(true);
        }

        @Override
        protected String getMessage() {
            return getString(R.string.loading_page);
        }

    }
    
    final class JSInterface {
        @JavascriptInterface
        public void log(String tag) {
        }

        @JavascriptInterface
        public void download(String name, String url) {
            Bundle args = new Bundle();
            App app = new App();
            app.mLink = url;
            app.mName = name;
            args.putParcelable(DownLoadConfirmDialog.REC_APP, app);
            mLogRecorder.addAppClickTimes();
            showDialog(DownLoadConfirmDialog.class, args);                                 
        }
    }
}
