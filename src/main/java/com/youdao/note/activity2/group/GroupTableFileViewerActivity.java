/*
 * Shows a group table file as a web preview, swapping to a summary card when the preview fails,
 * and offers comment, share and delete actions. onCreate reads the file meta from the intent,
 * builds the views and the web view, seeds session cookies before anything loads, then schedules
 * the preview and checks the parent folder's permissions. onUpdate reacts to data-source
 * callbacks: a type-79 update re-pulls the parent folder and re-checks permissions, and a type-77
 * result for this file closes the progress dialog and finishes on success. The edit flag and the
 * share item's visibility are set in checkDirAuthCode, which runs from onCreate,
 * onCreateOptionsMenu and each successful pull.
 */
package com.youdao.note.activity2.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.MetaDataWithException;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.permission.FileAccessPermission;
import com.youdao.note.permission.GroupMembershipChecker;
import com.youdao.note.share.GroupDocSharer;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.task.group.PullGroupFilesTask;
import com.youdao.note.ui.DrawableCenterTextView;
import com.youdao.note.ui.YNoteWebView;
import com.youdao.note.ui.dialog.SingleChoicePopupWindow;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.L;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.utils.network.TrustHttpsUtils;
import com.youdao.note.yz.R;

public class GroupTableFileViewerActivity extends LockableActivity implements View.OnClickListener, GroupDocSharer.IGroupSharerThumbnailMaker {

    /**
     * What-code for mUiHandler; the handler is built with the activity, so the "already updated"
     * toast is shown on that thread rather than inside onUpdate.
     */
    private static final int MSG_TO_DEL_ALREADY_UPDATE = 1000;

    private GroupFileMeta mFileMeta;
    private ViewGroup mSummaryView;
    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mDescriptView;
    private TextView mCmtCntView;
    private SingleChoicePopupWindow mPopMenu;
    private YNoteWebView mPreviewView;
    private YNoteProgressDialog mIsLoadingPd = null;
    private GroupDocSharer mEntrySharer;
    private MenuItem mShareItem;
    /**
     * Starts true, so delete is allowed until checkDirAuthCode overwrites it with the parent
     * folder's canWrite.
     */
    private boolean mHasEditPrivilege = true;
    private DrawableCenterTextView mAuthHintView;
    /**
     * Value of the "enter_from" extra, -1 when absent; onDestroy keeps the cookies only when it is
     * 1.
     */
    private int mEnterFrom = -1;

    private Handler mUiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TO_DEL_ALREADY_UPDATE:
                    UIUtilities.showToast(GroupTableFileViewerActivity.this, R.string.err_del_already_update);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_group_table_file_viewer);
        // A missing meta finishes right away and skips all the setup below.
        mFileMeta = (GroupFileMeta) getIntent().getSerializableExtra("BUNDLE_GROUP_FILE_META");
        if (null == mFileMeta) {
            finish();
        } else {
            mEnterFrom = getIntent().getIntExtra("enter_from", -1);
            initView();
            initPopUpMenu();
            // Must follow initView, which creates mPreviewView (through initWebView) and
            // mIsLoadingPd that the delayed load uses.
            loadPreviewPage();
            mEntrySharer = new GroupDocSharer(this, this);
            // The options menu may not exist yet, so mShareItem can still be null here;
            // onCreateOptionsMenu repeats the check to set the share item.
            checkDirAuthCode();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEnterFrom != 1) {
            // removeAllCookie drops every WebView cookie, not just the login cookies set in
            // initWebCookie.
            clearWebCookie();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configeChangePopUpMenu();
        if (mPreviewView != null && mPreviewView.isShown()) {
            // Reloads only while the preview is visible; once the summary card has replaced it
            // (preview GONE), nothing reloads.
            mPreviewView.reload();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sharer gets the result first; only results it does not consume reach the switch.
        if (!mEntrySharer.onActivityResult(requestCode, resultCode, data)) {
            switch (requestCode) {
                case ActivityConsts.REQUEST_CODE.FILE_COMMENT:
                    // The count is re-read from the local data source, not from the returned
                    // intent, then copied into the meta and the footer label.
                    int commentCount = mDataSource.getGroupFileCommentCountByFileId(mFileMeta.getFileID());
                    mFileMeta.setCommentNum(commentCount);
                    mCmtCntView.setText(String.valueOf(mFileMeta.getCommentNum()));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_comment:
                this.onMenuCommentClick();
                break;
            case R.id.menu_overflow:
                this.onMenuOverflowClick(v);
                break;
            // Icon, title and description of the summary card all go to the same handler.
            case R.id.icon:
            case R.id.title:
            case R.id.descript:
                this.onMenuIconClick();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_webview_menu, menu);
        mShareItem = menu.findItem(R.id.menu_share);
        checkDirAuthCode();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share consumes the event; any other item, such as home-up, goes to the superclass.
        return item.getItemId() == R.id.menu_share ? onMenuShareClick() : super.onOptionsItemSelected(item);
    }

    private void onMenuIconClick() {
        viewOrDownloadFile();
    }

    private void onMenuOverflowClick(View v) {
        // Tapping the overflow button toggles the popup.
        if (mPopMenu.isShowing()) {
            mPopMenu.dismiss();
        } else {
            mPopMenu.show(v);
        }
    }

    private void onMenuDeleteClick() {
        YNoteDialogBuilder builder = new YNoteDialogBuilder(this);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is sent only when the network check passes; the dialog stays up
                // until onUpdate gets the type-77 result for this file.
                if (NetworkUtils.checkNetworkInService()) {
                    mIsLoadingPd.setMessage(StringUtils.getString(R.string.is_deleting));
                    mIsLoadingPd.show();
                    mTaskManager.deleteGroupFile(mFileMeta);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setTitle(R.string.group_file_delete);
        builder.setMessage(R.string.group_file_delete_tips);
        builder.show();
    }

    private void onMenuCommentClick() {
        Intent it = new Intent(this, GroupNoteCommentActivity.class);
        it.putExtra("BUNDLE_GROUP_FILE_META", mFileMeta);
        startActivityForResult(it, ActivityConsts.REQUEST_CODE.FILE_COMMENT);
    }

    private boolean onMenuShareClick() {
        mEntrySharer.shareGroupDoc(mFileMeta);
        return true;
    }

    private void initView() {
        ViewGroup footer = (ViewGroup) findViewById(R.id.viewer_footer_bar);
        // Every child of the footer bar and of the summary container uses this activity as its
        // listener; onClick picks the action by view id and ignores other ids.
        for (int i = 0; i < footer.getChildCount(); i++) {
            footer.getChildAt(i).setOnClickListener(this);
        }
        mSummaryView = (ViewGroup) findViewById(R.id.content);
        for (int i = 0; i < mSummaryView.getChildCount(); i++) {
            mSummaryView.getChildAt(i).setOnClickListener(this);
        }
        mIconView = (ImageView) findViewById(R.id.icon);
        mTitleView = (TextView) findViewById(R.id.title);
        mDescriptView = (TextView) findViewById(R.id.descript);
        mTitleView.setText(mFileMeta.getFileName());
        // Size and relative time are joined by three spaces, e.g. "12 KB" and a time string give
        // "12 KB   <time>".
        mDescriptView.setText(String.format("%s   %s", mFileMeta.getFormatSize(), StringUtils.getPrettyTime(mFileMeta.getLastUpdateTime())));
        mCmtCntView = (TextView) findViewById(R.id.tv_comment_count);
        mCmtCntView.setText(String.valueOf(mFileMeta.getCommentNum()));
        mIconView.setImageBitmap(ImageUtils.decodeResourcesBitmap(getApplicationContext(), R.drawable.file_preview_table));

        mIsLoadingPd = new YNoteProgressDialog(this);
        mIsLoadingPd.setMessage(getResources().getString(R.string.is_loading));
        // Not cancelable, so the dialog closes only from loadComplete, the web view error paths,
        // onUpdate or the delete flow.
        mIsLoadingPd.setCancelable(false);
        
        mAuthHintView = (DrawableCenterTextView) findViewById(R.id.auth_hint);
        setYNoteTitle(mFileMeta.getFileName());
        // Runs last, after the summary views exist, because the web view's error paths switch to
        // mSummaryView.
        initWebView();
    }
    
    private void initPopUpMenu() {
        View anchorView = findViewById(R.id.viewer_footer_bar);
        int itemsResId = R.array.group_table_file_viewer_overflow;
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is delete; without edit rights, tapping it just closes the menu.
                switch (position) {
                    case 0:
                        mPopMenu.dismiss();
                        if (mHasEditPrivilege) {
                            onMenuDeleteClick();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        mPopMenu = new SingleChoicePopupWindow(this, itemsResId);
        mPopMenu.setOnItemClickListener(listener);
        mPopMenu.setAnchorView(anchorView);
    }
    
    private void configeChangePopUpMenu() {
        // Delayed 100 ms so that a popup already showing is shown again after the configuration
        // change has been applied.
        findViewById(R.id.menu_overflow).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPopMenu.isShowing()) {
                    mPopMenu.show();
                }
            }
        }, 100);
    }

    private void viewOrDownloadFile() {
    }

    @Override
    public void onUpdate(int dataType, final BaseData data, boolean succeed) {
        switch (dataType) {
            // A GroupFileMeta update starts a pull of the parent folder; permissions are
            // re-checked only when that pull succeeds.
            case 79:
                if (data instanceof GroupFileMeta) {
                    pullData();
                }
                break;
            // Delete result: data is either the meta itself or a wrapper holding the meta and a
            // ServerException.
            case 77:
                GroupFileMeta meta = null;
                if (data instanceof GroupFileMeta) {
                    meta = (GroupFileMeta) data;
                } else if (data instanceof MetaDataWithException) {
                    MetaDataWithException me = (MetaDataWithException) data;
                    if (me.meta != null && me.meta instanceof GroupFileMeta) {
                        meta = (GroupFileMeta) me.meta;
                    }
                    // This server error code posts a message so the handler shows the "already
                    // updated" toast.
                    if (me.se != null && me.se.getErrorCode() == ServerException.ERROR_CODE.TO_DEL_ENTRTY_ALREADY_UPDATE) {
                        mUiHandler.sendEmptyMessage(MSG_TO_DEL_ALREADY_UPDATE);
                    }
                }
                // Results for other files are ignored; for this file the dialog is dismissed
                // whether or not it worked, and only success closes the viewer.
                if (meta != null && mFileMeta != null && meta.getFileID() == mFileMeta.getFileID()) {
                    if (mIsLoadingPd != null)
                        mIsLoadingPd.dismiss();
                    if (succeed) {
                        finish();
                    }
                } break;
            default:
                break;
        }
    }
    
    private void loadPreviewPage() {
        // Runs 50 ms later, and only if the preview is on screen; otherwise no dialog is shown and
        // nothing loads.
        mPreviewView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPreviewView.isShown()) {
                    mIsLoadingPd.setMessage(getString(R.string.is_loading));
                    mIsLoadingPd.show();
                    
                    // E.g. group 12, file 34, width 720 gives
                    // "yws/api/group/12/preview/34?method=preview&width=720", which
                    // constructRequestUrl turns into the full request URL.
                    final String basePath = String.format("yws/api/group/%s/preview/%s?method=preview&width=%s", mFileMeta.getGroupID(), mFileMeta.getFileID(), YNoteApplication.DEFAULT_SCREEN_WIDTH);
                    final String url = NetworkUtils.constructRequestUrl(basePath, false);
                    mPreviewView.loadUrl(url);
                }
            }
        }, 50);
    }
    
    private void initWebCookie() {
        // CookieSyncManager.createInstance has to run before the cookie manager is used on older
        // WebView versions.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String isLogin =  String.valueOf(mYNote.isLogin() ? 1 : 0);
        String sessionCookie = mYNote.getYNoteSession();

        // With no session, no cookies are set and the preview is requested without login cookies.
        if (!TextUtils.isEmpty(sessionCookie)) {
            String host = "http://" + mYNote.getHost();
            // YNOTE_LOGIN carries 1 or 0 from isLogin, set for the same host as the session
            // cookie.
            cookieManager.setCookie(host, "YNOTE_LOGIN=" + isLogin);
            cookieManager.setCookie(host, sessionCookie);
        }
    }
    
    private void clearWebCookie() {
        CookieManager.getInstance().removeAllCookie();
    }
    
    private void initWebView() {
        initWebCookie();
        
        mPreviewView = (YNoteWebView) findViewById(R.id.preview);
        // Exposes LoadProgressJSInterface to page scripts as "PreView"; the page calls
        // loadComplete to end the loading dialog.
        mPreviewView.addJavascriptInterface(new LoadProgressJSInterface(), "PreView");
        mPreviewView.getSettings().setSupportZoom(true);
        mPreviewView.setInitialScale(100);
        mPreviewView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // a url ending in "error" means the preview failed; fall back to the summary view
                if (null != url && url.endsWith("error")) {
                    if (mIsLoadingPd.isShowing()) {
                        mIsLoadingPd.dismiss();
                    }
                    mPreviewView.setVisibility(View.GONE);
                    mSummaryView.setVisibility(View.VISIBLE);
                } else {
                    // Other URLs load in this same view; returning true stops the WebView from
                    // handling the URL itself.
                    mPreviewView.loadUrl(url);
                }
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // With warnings on, the user's choice in the alert decides whether to proceed;
                // otherwise the default handler cancels the load.
                if (mYNote.isSslWarnningEnabled()) {
                    TrustHttpsUtils.alertUserWhenReceivedSSLErrorFromWebViewClient(GroupTableFileViewerActivity.this, handler, error);
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                L.d(this, "page finished " + url);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mIsLoadingPd.isShowing()) {
                    mIsLoadingPd.dismiss();
                }
                // Any load error hides the preview and shows the summary card, which also stops
                // onConfigurationChanged from reloading.
                mPreviewView.setVisibility(View.GONE);
                mSummaryView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public Bitmap getThumbnail() {
        // Sharing thumbnail decoded from a bundled drawable; the stream is closed even when
        // decoding throws.
        InputStream in = getResources().openRawResource(R.drawable.file_table);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            FileUtils.closeQuietly(in);
        }
    }
    
    /**
     * Methods called from page script run on a WebView background thread, so UI work is posted to
     * the view.
     */
    public class LoadProgressJSInterface {
        @JavascriptInterface
        public void loadComplete(String groupId, String fileId) {
            // Both IDs are compared as strings, so only a completion report for this group and
            // file ends the dialog.
            if (groupId.equals(String.valueOf(mFileMeta.getGroupID())) && fileId.equals(String.valueOf(mFileMeta.getFileID()))) {
                // Dismissal waits 2000 ms after the page reports completion.
                mPreviewView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsLoadingPd != null && mIsLoadingPd.isShowing()) {
                            mIsLoadingPd.dismiss();
                        }
                    }
                }, 2000);
                
            }
        }
    }
    
    private void checkDirAuthCode() {
        // Permissions come from the parent folder in the local data source; with no cached parent,
        // read and write both stay true.
        GroupFileMeta parentDir = mDataSource.getGroupFileMetaById(mFileMeta.getParentID());
        boolean canWrite = true;
        boolean canRead = true;
        if (parentDir != null) {
            FileAccessPermission fileAccessPermission = GroupMembershipChecker.getInstance().getFileAccessPermission(parentDir,
                    mYNote.getUserId_2(), mFileMeta.getGroupID(), mDataSource);
            canWrite = fileAccessPermission.canWrite;
            canRead = fileAccessPermission.canRead;
        }
        // Without read access a blocking dialog is shown, and its button finishes the activity.
        if (!canRead) {
            showCannotReadDialog();
        }
        // The hint depends on the folder's allowUserWrite, not on canWrite: it shows only when a
        // parent exists and forbids user writes.
        mAuthHintView.setVisibility(parentDir == null || parentDir.allowUserWrite() ? View.GONE : View.VISIBLE);
        mHasEditPrivilege = canWrite;
        if (mShareItem != null) {
            mShareItem.setVisible(canWrite);
        }
    }
    
    private void pullData() {
        if (mYNote.isNetworkAvailable()) {
            // Refreshes the parent folder's listing so that the permission check in onSucceed sees
            // fresh data; with no network nothing is pulled.
            PullGroupFilesTask pullTask = new PullGroupFilesTask(mFileMeta.getGroupID(),  mFileMeta.getParentID()) {
                @Override
                protected void onSucceed(Boolean result) {
                    checkDirAuthCode();
                }
            };
            pullTask.execute();
        }
    }
    
    private void showCannotReadDialog() {
        YNoteDialogBuilder builder = new YNoteDialogBuilder(this);
        builder.setMessage(YNoteFontManager.getSpannableString(getString(R.string.file_has_been_hide_and_cannot_edit)));
        builder.setPositiveButton(YNoteFontManager.getSpannableString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("is_goto_root_dir", true);
                // The result is RESULT_CANCELED with is_goto_root_dir set to true for the caller.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        // Not cancelable, so OK is the only way out, and it always finishes.
        builder.setCancelable(false);
        builder.create().show();
    }
}
