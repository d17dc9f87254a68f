package com.youdao.note.activity2;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.youdao.note.broadcast.BroadcastConfig;
import com.youdao.note.broadcast.intent.DialogCancelIntent;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.ErrorData;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteBackground;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.RemoteErrorData;
import com.youdao.note.data.StatePopMenuItem;
import com.youdao.note.data.Thumbnail;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.data.resource.AbstractImageResourceMeta;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.TodoResource;
import com.youdao.note.data.resource.TodoResourceMeta;
import com.youdao.note.datasource.AppKeyToPackage;
import com.youdao.note.fragment.dialog.ProgressDialogFragment;
import com.youdao.note.log.LogType;
import com.youdao.note.sdk.openapi.EditNoteRequest;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.task.IPullListener;
import com.youdao.note.task.PullResourceTaskManager;
import com.youdao.note.task.PullThumbnailTaskManager;
import com.youdao.note.task.TaskManager;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.task.local.AddLinkToHtmlLoader;
import com.youdao.note.task.local.UnzipTask;
import com.youdao.note.task.network.GetResourceTask;
import com.youdao.note.ui.SingleNoteViewerActionBar;
import com.youdao.note.ui.YNoteWebView;
import com.youdao.note.ui.audio.AudioPlayerBar;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.ui.richeditor.ITodoJsInterface;
import com.youdao.note.ui.richeditor.NoteReaderHelper;
import com.youdao.note.utils.AccountUtils;
import com.youdao.note.utils.EncryptUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.LaunchUtils;
import com.youdao.note.utils.ScreenUtils;
import com.youdao.note.utils.ServerExceptionUtils;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.UnitUtils;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.utils.editor.EditorUtils;
import com.youdao.note.utils.editor.HTMLUtils;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides the activity hooks of BaseFileViewActivity, it receives audio player events, upload
 * progress for the note's attachments through the push-resource callbacks, and finished thumbnail
 * pulls through the IPullListener<Thumbnail> methods near the end. Attachment downloads use the
 * separate mPullResourceListener field, so the two pull listener types do not share callbacks.
 */
public class SingleNoteActivity extends BaseFileViewActivity
        implements AudioPlayerBar.AudioPlayListener,
        TaskManager.PushResourceListener,
        IPullListener<Thumbnail> {
    /**
     * Bundle key that restoreFromSavedInstanceIfNeed reads the search keyword from, so a restored
     * activity keeps highlighting the same word.
     */
    private static final String BUNDLE_KEY_WORD = "BUNDLE_KEY_WORD";
    private static final String JS_GETBODY =
            "javascript:window.View.onBodyFetched(document.body.innerHTML)";
    /**
     * Both placeholders sit inside double quotes in the script, so the subtitle must already be
     * escaped for a JavaScript string; updateDownloadProgress does this with toJsString and strips
     * the outer quotes.
     */
    private static final String JS_UPDATE_PROGRESS_TEXT =
            "javascript:updateResourceDownloadProgress(\"%s\", \"%s\")";
    /**
     * Takes a resource id and an asset image path; the code uses the arrow, download and juhua.gif
     * assets to show whether an attachment is present, missing or in transfer.
     */
    private static final String JS_UPDATE_RESOURCE_BUTTON =
            "javascript:updateResourceButtonImage(\"%s\", \"%s\")";

    /**
     * Minimum gap in milliseconds between two swipes that touchYNoteWebView accepts; a second
     * swipe within 200 ms of the last accepted one is ignored.
     */
    private static long EFFECTIVE_TOUCH_INTERVAL = 200;

    /**
     * Reader page templates each take one '%s', filled through
     * EncryptUtils.formatAndEncodeWithBase64 with a JSON array text; NativeReaderApis reads the
     * page's replies with the matching decodeWithBase64.
     */
    private static String JS_SET_READER_TITLE_AND_CONTENT = "javascript:window.Reader.setTitleAndContent('%s')";
    private static String JS_SET_ATTACHMENT_STATUS = "javascript:window.Reader.setAttachmentState('%s')";
    private static String JS_UPDATE_ATTACHMENT_SRC = "javascript:window.Reader.replaceImage('%s')";
    private static String JS_REMOVE_TODO = "javascript:window.Reader.removeTodo('%s')";
    private static String JS_SET_TODO_INFO = "javascript:window.Reader.setTodoInfo('%s')";
    private static String JS_SET_DEVICE_INFO = "javascript:window.Reader.setDeviceInfo('%s')";
    private static String JS_SET_BACKGROUND = "javascript:window.Reader.setBackground('%s')";

    private static String JS_TODO_ID = "todoId";
    private static String JS_TODO_CHECKED = "checked";
    private static String JS_TODO_CONTENT = "content";
    private static String JS_TODO_START_TIME = "startTime";

    /**
     * Key under which Ready sends mDisplayWidth to the reader page.
     */
    private static String JS_DEVICE_INFO_SCREEN_WIDTH = "screenWidth";

    private SingleNoteViewerActionBar mActionView;
    private TextView mTitleTextView;
    /**
     * mHander is used only to schedule, cancel and replace mShowSavingDialogRunnable, while
     * handler below moves JavaScript-bridge work and result handling onto the UI thread.
     */
    private Handler mHander = new Handler();
    private YNoteProgressDialog mYNoteProgressDialog = null;
    private Intent mIntent = null;
    private boolean mNoteContentChanged = false;
    /**
     * Set by openResource when the chosen attachment's path is an image;
     * mPullResourceListener.onSucceed uses it to open the viewer as soon as that download ends.
     */
    private boolean mImgSelected = false;
    private View mNormalViewLayout;
    private YNoteWebView mNormalView;
    private final Handler handler = new Handler();
    private ImageButton mReaderBackButton;
    /**
     * Volatile because it is read and written from the refresh path and the loading dialog code;
     * while true, refreshFromRemote does not start a second refresh.
     */
    private volatile boolean isRefreshing = false;
    /**
     * Becomes true once showNote has started rendering content. Until then onResumeIfNeed keeps
     * scheduling a refresh, and a failed pull closes the activity through showError; afterwards
     * failures leave the shown note in place.
     */
    private boolean everLoad = false;
    /**
     * Replaced in initContentView by the shorter side of the display and sent to the reader page
     * in Ready; 480 is used only if that never runs.
     */
    private int mDisplayWidth = 480;
    private View mNoteViewLayout;
    /**
     * Recomputed by checkAllowToEdit and applied to the title icon and edit menu by
     * updateEditState.
     */
    private boolean mAllowEdit = true;

    /**
     * Raw coordinates of the last ACTION_DOWN, compared against ACTION_UP in touchYNoteWebView to
     * find the swipe direction.
     */
    private float mTouchX;
    private float mTouchY;
    /**
     * Time of the last accepted swipe, used with EFFECTIVE_TOUCH_INTERVAL to debounce.
     */
    private long mLastTouchTime = 0L;

    private View mFooterView;
    private ViewGroup mActionsFooterBar;
    private AudioPlayerBar mPlayer;

    private String mKeyword;
    /**
     * Resource id from the "start_resid" extra. When present, onPageFinished scrolls to that
     * element instead of restoring the saved scroll position.
     */
    private String mStartId;
    /**
     * Ids of attachments that matched the search. updateDownloadProgress appends the highlighted
     * mSearchHit text to their size label.
     */
    private List<String> mSearchResourceList;
    private String mSearchHit;
    /**
     * Broadcast action that onBodyFetched sends once the body is stored. It decides whether the
     * activity then finishes (back) or opens the editor (edit).
     */
    private String mBodyFetchAction;
    /**
     * Last loaded note. After rendering, its body holds the converted or link-added HTML, which
     * word counting and reader reloads read.
     */
    protected Note mCachedNote;

    /**
     * Created lazily by initNoteReaderHelper for XML conversion and word counting, and released in
     * onDestroyIfNeed.
     */
    private NoteReaderHelper mNoteReaderHelper;
    private ProgressDialog mSavingDialog;

    private TextView mMenuHistoryView;

    /**
     * Set at the start of teardown. Asynchronous conversion and loader callbacks check it and skip
     * touching views once the activity is being destroyed.
     */
    private boolean mOnDestroyCalled = false;

    @Override
    protected void handleActivityResultIfNeed(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ActivityConsts.REQUEST_CODE.EDIT:
                // After a confirmed edit, the note returned by the editor replaces both the cache
                // and the meta, so showNote renders the edited body without waiting for a pull.
                if (RESULT_OK == resultCode) {
                    Note note = (Note) data.getSerializableExtra("note");
                    mCachedNote = note;
                    mNoteMeta = note.getNoteMeta();
                    float posYPercent = data.getFloatExtra("posY", 0);

                    // The editor returns the scroll position as a fraction of page height. Only a
                    // value above 0 overrides the stored one; 0 keeps the previous position, so
                    // returning from the top of the editor does not reset it.
                    if (posYPercent > 0){
                        mNoteMeta.setPosYPercent(posYPercent);
                    }
                    L.d(this, "Note edit ok. notebook is " + note.getNoteBook());
                    showNote();
                    mLogRecorder.updateNote(mNoteMeta);
                } else {
                    L.d(this, "Note edit cancled.");
                }
                break;
            case ActivityConsts.REQUEST_CODE.EDIT_TODO:
                todoResourceOnActivityResult(requestCode, resultCode, data);
                break;
            case ActivityConsts.REQUEST_CODE.NOTE_BG_SETTING:
                // A blank id is accepted as a change, so clearing the background also goes through
                // the update below; an id equal to the current one does nothing.
                if (resultCode == RESULT_OK && data != null) {
                    final String backgroundId = data.getStringExtra("noteBgId");
                    if (StringUtils.isBlank(backgroundId) || !backgroundId.equals(mNoteMeta.getBackgroundId())) {
                        // The update is posted to handler, so it runs on a later UI-thread turn,
                        // after this result callback has returned.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mNoteMeta.setBackgroundId(backgroundId);
                                mNoteMeta.setMetaDirty(true);
                                mDataSource.insertOrUpdateNoteMeta(mNoteMeta);
                                mYNote.setLastNoteBackgroundId(backgroundId);

                                // Only real backgrounds count toward the usage counters: a blank
                                // id or "d-00" is skipped, and the counter name depends on
                                // isSeniorAccount.
                                if (!StringUtils.isBlank(backgroundId) && !backgroundId.equals("d-00")) {
                                    if (!mYNote.isSeniorAccount()) {
                                        mLogRecorder.addTime("BackgroundTimes");
                                        mLogReporter.addLog(LogType.ACTION, "Background");
                                    } else {
                                        mLogRecorder.addTime("VIPBackgroundTimes");
                                        mLogReporter.addLog(LogType.ACTION, "VIPBackground");
                                    }
                                }

                                // Shown now if there is no stored record or the image is already
                                // on disk. Otherwise a loading dialog appears and the image is
                                // pulled; the onUpdate case that carries a NoteBackground
                                // dismisses the dialog and shows the image if it still matches the
                                // note.
                                NoteBackground background = mDataSource.getNoteBackgroundById(backgroundId);
                                if (background == null || (background.isDownload() && FileUtils.exist(mDataSource.getNoteBackGroundPath(background)))) {
                                    loadBackGround();
                                } else {
                                    YDocDialogUtils.showLoadingDialog(SingleNoteActivity.this);
                                    mTaskManager.pullNoteBackground(background);
                                }

                                // Sends the save-completed broadcast only while note sync is
                                // enabled, after the meta has been written above.
                                if (mYNote.isSyncNoteEnable()) {
                                    Intent intent = new Intent("com.youdao.note.action.ACTION_SAVE_NOTE_COMPLETED");
                                    sendBroadcast(intent);
                                }
                            }
                        });
                    }
                }
                break;
            default:
                super.handleActivityResultIfNeed(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Restores the keyword saved under BUNDLE_KEY_WORD; initContentView then uses the intent's
     * keyword only when this left mKeyword null.
     */
    @Override
    protected void restoreFromSavedInstanceIfNeed(Bundle savedInstanceState) {
        super.restoreFromSavedInstanceIfNeed(savedInstanceState);
        mKeyword = savedInstanceState.getString(BUNDLE_KEY_WORD);
    }

    /**
     * The order of steps matters. mNoteMeta must be set before checkAllowToEdit. mTitleTextView is
     * looked up before updateEditState uses it. mActionView is looked up only after
     * updateEditState, so that call skips it and the edit menu state is applied explicitly at the
     * end.
     */
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity2_single_note);
        mNoteViewLayout = this.findViewById(R.id.note_view_layout);
        mTitleTextView = (TextView) findViewById(R.id.note_title);
        mFooterView = findViewById(R.id.viewer_footer_bar);
        mActionsFooterBar = (ViewGroup) findViewById(R.id.note_detail_footer);

        View edit = mActionsFooterBar.findViewById(R.id.menu_edit);
        if (edit != null) {
            edit.setOnClickListener(this);
        }

        // Registers for attachment upload progress; onDestroyIfNeed unregisters.
        mTaskManager.registerPushResourceListener(this);

        Intent intent = getIntent();
        // A keyword already restored from saved state wins over the intent extra.
        if (mKeyword == null) {
            mKeyword = intent.getStringExtra("keyword");
        }
        mStartId = intent.getStringExtra("start_resid");
        mSearchResourceList = intent
                .getStringArrayListExtra("resourceMetaList");
        // Built even when mKeyword is null; it is only shown when a non-empty keyword matched an
        // attachment in mSearchResourceList.
        mSearchHit = getString(R.string.attachment_contains, mKeyword);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Takes the shorter side, so the value does not change with orientation: a 1080x1920
        // display gives 1080 in both portrait and landscape.
        mDisplayWidth = dm.widthPixels > dm.heightPixels ? dm.heightPixels
                : dm.widthPixels;
        checkAllowToEdit();
        updateEditState();
        updateLabel();
        initNormalView();
        initReaderView();

        mActionView = (SingleNoteViewerActionBar) findViewById(R.id.actions);
        boolean isMyNote = mNoteMeta != null && mNoteMeta.isMyData();
        if (isMyNote) {
            mActionView.showOrHideMoveMenu(true);
        } else {
            mActionView.showOrHideMoveMenu(false);
        }
        mActionView.showOrHideEditMenu(mAllowEdit);
        YNoteFontManager.setTypeface(mActionView);
    }

    /**
     * Own notes are always editable. For others' notes, editing needs collaboration enabled, the
     * bulb editor available, and an editor type equal to 1. All three must hold, so a
     * collaborative note of another editor type stays read-only.
     */
    private void checkAllowToEdit() {
        boolean isMyNote = mNoteMeta != null && mNoteMeta.isMyData();
        if (isMyNote) {
            mAllowEdit = true;
        } else {
            mAllowEdit = mNoteMeta.isCollabEnabled()
                    && (mYNote.isBulbEditorAvailable() && 1 == mNoteMeta
                    .getEditorType());
        }
    }

    /**
     * A ViewStub can be inflated only once, so the null check makes sure the stub is inflated and
     * the listener attached on the first playable attachment only.
     */
    private void initAudioPlayerIfNeed() {
        if (mPlayer == null) {
            ViewStub playerStub = (ViewStub) findViewById(R.id.audio_player_stub);
            playerStub.inflate();
            mPlayer = (AudioPlayerBar) findViewById(R.id.audio_player);
            mPlayer.setAudioPlayListener(this);
        }
    }

    /**
     * The normal view gets the thumbnail object itself. The reader view gets [resourceId,
     * thumbnail path, false] through JS_UPDATE_ATTACHMENT_SRC so it can swap in the local image.
     */
    private void loadThumbnail(Thumbnail thumbnail) {
        if (mNormalView != null) {
            mNormalView.loadThumbnail(thumbnail);
        }

        if (mReaderView != null){
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(thumbnail.getImageMeta().getResourceId());
            jsonArray.put(mDataSource.getThumbnailPath(thumbnail.getImageMeta()));
            jsonArray.put(false);
            mReaderView.loadUrl(EncryptUtils.formatAndEncodeWithBase64(JS_UPDATE_ATTACHMENT_SRC, jsonArray.toString()));
        }
    }

    /**
     * Created on the first pullThumbnail. Until then onResumeIfNeed and onPauseIfNeed do not touch
     * it.
     */
    private PullThumbnailTaskManager mPullThumbnailTaskManager;

    /**
     * Shows a 0-100 horizontal progress dialog for an image download.
     * mPullResourceListener.onProgress feeds it, and onSucceed (when mImgSelected) or onFailed
     * dismisses it. Cancelling it stops every GetResourceTask in mTaskManager, not just this
     * download.
     */
    public void initYNoteProgressDialog(BaseResourceMeta meta) {
        mYNoteProgressDialog = new YNoteProgressDialog(this);
        mYNoteProgressDialog.setMessage(meta.getFileName());
        mYNoteProgressDialog.setIndeterminate(false);
        mYNoteProgressDialog.setMax(100);
        mYNoteProgressDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The cancel listener only stops the task; the pull listener still gets the failure and
        // shows its toast.
        mYNoteProgressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mTaskManager.stopTask(GetResourceTask.class);
                    }
                });
        mYNoteProgressDialog.show();
    }

    /**
     * Initialize WebView used to show normal view
     */
    private void initNormalView() {
        if (mNormalView == null) {
            ViewStub normalViewStub = (ViewStub) findViewById(R.id.mode_normal_stub);
            normalViewStub.inflate();
            mNormalViewLayout = findViewById(R.id.normal_view_layout);
            mNormalView = (YNoteWebView) findViewById(R.id.mode_normal);
            mNormalView.addJavascriptInterface(new MyJavaScriptInteface(), "View");
            mNormalView.addJavascriptInterface(new TodoJsInterface(), "Todo");
            mNormalView.setBackgroundColor(0);
            mNormalView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mNormalView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    highlightKeyword(view);
                    recoverTodos(view);

                    if (!TextUtils.isEmpty(mStartId)) {
                        view.loadUrl("javascript:scrollToElement(\""
                                + mStartId + "\")");
                    } else {
                        mNormalView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mNormalView.scrollTo(0, getPosYFromNoteMeta(mNormalView));
                                Log.d("pos y percent", "" + mNoteMeta.getPosYPercent());
                            }
                        }, WEBVIEW_POSISTION_TIME_DELAY);
                    }
                    updateResourcesButton();
                }

                // Each link tapped in the normal page goes to mYNote.sendUrl, and returning true
                // keeps the WebView itself from navigating away from the note.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    mYNote.sendUrl(SingleNoteActivity.this, url);
                    return true;
                }
            });
        }
    }

    /**
     * Initialize WebView used to show Reader view
     */
    private void initReaderView() {
        // Loads the bundled reader page once. Note content is pushed only after the page calls
        // NativeApis.Ready (see loadContentForReaderView). All navigation is blocked here, and
        // links arrive through OpenLink instead. Touches are routed to touchYNoteWebView so swipes
        // show or hide the footer and the back button.
        if (mReaderView == null) {
            ViewStub readerViewStub = (ViewStub) findViewById(R.id.mode_reader_stub);
            readerViewStub.inflate();
            mReaderView = (YNoteWebView) findViewById(R.id.mode_reader);
            mReaderBackButton = (ImageButton) findViewById(R.id.read_mode_back_button);
            mReaderView.addJavascriptInterface(new NativeReaderApis(), "NativeApis");
            mReaderView.setBackgroundColor(0);
            mReaderView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mReaderView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });
            mReaderView.setOnTouchIntercepter(new YNoteWebView.TouchEventIntercepter() {
                @Override
                public void onTouch(MotionEvent event) {
                    touchYNoteWebView(mReaderView, event, true);
                }
            });
            mReaderView.loadUrl("file:///android_asset/reader/android-readMod.html");

            mReaderBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Toggles the footer and the matching chrome on vertical swipes. dx and dy are start minus
     * end, so dy < 0 means the finger moved down. A swipe counts only if more than 200 ms have
     * passed since the last accepted one and it is mostly vertical (2*|dx| < |dy|). Example: down
     * at y=500, up at y=700 with dx=10 gives dy=-200; 20 < 200, so the hidden footer is shown.
     */
    public void touchYNoteWebView(YNoteWebView webView, MotionEvent event, boolean isReaderMode) {
        if (mFooterView == null) {
            return;
        }
        int action = ScreenUtils.getActionMasked(event);
        if (action == MotionEvent.ACTION_DOWN) {
            mTouchX = event.getRawX();
            mTouchY = event.getRawY();
        } else if (action == MotionEvent.ACTION_UP) {
            float dx = mTouchX - event.getRawX();
            float dy = mTouchY - event.getRawY();

            if ((System.currentTimeMillis() - mLastTouchTime) > EFFECTIVE_TOUCH_INTERVAL
                    && 2 * Math.abs(dx) < Math.abs(dy)) {
                mLastTouchTime = System.currentTimeMillis();
                // Finger moving down reveals the chrome and moving up hides it. The visibility
                // checks make repeated swipes in the same direction do nothing.
                if (dy < 0) {
                    if (mFooterView.getVisibility() == View.GONE) {
                        UIUtilities.makeViewVisiable(mFooterView);
                        // Reader mode has no action bar (changeMode hides it), so its floating
                        // back button is toggled instead.
                        if (isReaderMode) {
                            UIUtilities.makeViewVisiable(mReaderBackButton);
                        } else {
                            ActionBar ab = getActionBar();
                            if (ab != null){
                                ab.show();
                            }
                        }
                        webView.invalidate();
                    }
                } else {
                    if (mFooterView.getVisibility() == View.VISIBLE) {
                        UIUtilities.makeViewGone(mFooterView);
                        if (isReaderMode) {
                            UIUtilities.makeViewGone(mReaderBackButton);
                        } else {
                            ActionBar ab = getActionBar();
                            if (ab != null){
                                ab.hide();
                            }
                        }
                        webView.invalidate();
                    }
                }
            }
        }
    }
    /**
     * The history item's action view is used as a "has changes" badge. It starts hidden through
     * updateHistoryFlagStateInActionBar(false) and appears only when onNoteContentChange finds a
     * new checksum. A tap opens history and counts clicks separately for own and shared notes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_note_menu, menu);
        mMenuHistoryView = (TextView) menu.findItem(R.id.menu_history).getActionView().findViewById(org.xwalk.core.R.id.title);
        mMenuHistoryView.setText(R.string.note_has_change);
        mMenuHistoryView.setBackgroundResource(R.drawable.menu_history_background);
        mMenuHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHistoryMenuClick();
                if (mNoteMeta.isMyData()) {
                    mLogRecorder.addTime("ClickUpdateTimes");
                    mLogReporter.addLog(LogType.ACTION, "ClickUpdate");
                    mLogRecorder.addTime("MyFileHistoryTimes");
                    mLogReporter.addLog(LogType.ACTION, "MyFileHistory");
                } else {
                    mLogRecorder.addTime("MyShareClickUpdateTimes");
                    mLogReporter.addLog(LogType.ACTION, "MyShareClickUpdate");
                    mLogRecorder.addTime("MyShareFileHistoryTimes");
                    mLogReporter.addLog(LogType.ACTION, "MyShareFileHistory");
                }
            }
        });
        updateHistoryFlagStateInActionBar(false);
        return true;
    }


    /**
     * Home goes through onBackPressed, so it follows the same path as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_share:
                onShareMenuClick();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * The two body_fetched actions are the strings that localEdit and handleBackPressed pass as
     * mBodyFetchAction; onBroadcast finishes or starts editing when they arrive.
     */
    @Override
    protected BroadcastConfig onCreateBroadcastConfig() {
        return super.onCreateBroadcastConfig()
                .addConfig("com.youdao.note.action.body_fetched_to_destroy", this)
                .addConfig("com.youdao.note.action.body_fetched_to_edit", this)
                .addConfig("com.youdao.note.action.DIALOG_CANCELED", this);
    }

    private PullResourceTaskManager mPullResourceTaskManager;

    /**
     * Until a note has been shown, each resume schedules refreshFromRemote 50 ms later on
     * mEventHandler. Pull listeners are attached here and detached in onPauseIfNeed, so download
     * callbacks reach this activity only while it is resumed.
     */
    @Override
    public void onResumeIfNeed() {
        super.onResumeIfNeed();
        if (!everLoad){
            mEventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshFromRemote();
                }
            }, 50);
        }

        if (mPullResourceTaskManager == null) {
            mPullResourceTaskManager = PullResourceTaskManager.getInstance(mDataSource);
        }
        mPullResourceTaskManager.addPullListener(mPullResourceListener);

        if (mPullThumbnailTaskManager != null) {
            mPullThumbnailTaskManager.addPullListener(this);
        }
    }

    /**
     * Besides detaching listeners, drops queued pulls registered under this.hashCode(), the group
     * id that pullThumbnail and openResource pass when pulling.
     */
    @Override
    public void onPauseIfNeed() {
        if (mPullResourceTaskManager != null) {
            mPullResourceTaskManager.removePullListener(mPullResourceListener);
            mPullResourceTaskManager.removeGroup(this.hashCode());
        }
        if (mPullThumbnailTaskManager != null) {
            mPullThumbnailTaskManager.removePullListener(this);
            mPullThumbnailTaskManager.removeGroup(this.hashCode());
        }
        super.onPauseIfNeed();
    }

    /**
     * mOnDestroyCalled is set before the helper is released, so conversion and loader callbacks
     * that arrive later skip their view work. The scroll percentage is saved into a meta freshly
     * read from the data source, not into mNoteMeta.
     */
    @Override
    public void onDestroyIfNeed() {
        super.onDestroyIfNeed();

        mOnDestroyCalled = true;
        destroyNoteReaderHelper();

        NoteMeta meta = mDataSource.getNoteMetaById(mNoteId);
        if (meta != null) {
            meta.setPosYPercent(getPosYPercent(getCurrentWebView()));
            mDataSource.insertOrUpdateNoteMeta(meta);
        }

        if (mPlayer != null) {
            mPlayer.stop();
        }

        System.gc();
        mTaskManager.unRegistPushResourceListener(this);
    }

    /**
     * Besides the note id, writes the current scroll percentage into the stored meta, so a
     * recreated activity reopens at the same place.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("noteid", mNoteId);

        YNoteWebView currentWebView = getCurrentWebView();
        if (currentWebView != null) {
            if ((mNoteId != null)) {
                NoteMeta meta = mDataSource.getNoteMetaById(mNoteId);
                if (meta != null) {
                    meta.setPosYPercent(getPosYPercent(currentWebView));
                    mDataSource.insertOrUpdateNoteMeta(meta);
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The argument is not read. Each call counts a read-mode use and toggles the mode through
     * switchMode.
     */
    private void onFullScreenChanged(boolean isFullScreen) {
        mLogRecorder.addTime("ReadModeTimes");
        mLogReporter.addLog(LogType.ACTION, "ReadMode");
        switchMode();
    }

    /**
     * Converts dp to px with rounding: px = dp * density + 0.5. At density 3, a height of 50 gives
     * a bottom margin of 150 px and the fixed 10 dp left margin gives 30 px.
     */
    public void moveUpFullView(int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        float scale = getResources().getDisplayMetrics().density;
        params.setMargins((int) (10 * scale + 0.5f), 0, 0,
                (int) (height * scale + 0.5f));
        findViewById(R.id.fullscreen).setLayoutParams(params);
    }

    public NoteMeta getCurrentNoteMeta() {
        return mNoteMeta;
    }

    /**
     * Popup menu ids, checked in onPopupMenuItemClick after the base class has seen the click.
     */
    private static final int ID_POP_MENU_SWITCH_MODE = 1009;
    private static final int ID_POP_MENU_COUNT_WORDS = 1010;
    private static final int ID_POP_MENU_HISTORY = 1011;
    private static final int ID_POP_MENU_SET_BACKGROUND = 1012;

    /**
     * The inserts are done in order, so their indexes shift each other. For own notes, history
     * goes in at 0, then switch mode at 3 and word count at 6, and the background item inserted
     * last at 0 pushes everything down by one. add(6) needs at least six items at that point, so
     * the base class must supply at least four; the other branch needs at least two.
     */
    @Override
    protected void addNotePopMenuItemsIfNeed(List<StatePopMenuItem> menuList) {
        super.addNotePopMenuItemsIfNeed(menuList);
        menuList.add(0, new StatePopMenuItem(ID_POP_MENU_HISTORY,
                R.string.pop_menu_history, R.drawable.note_history_menu));
        if (mNoteMeta.isMyData()) {
            // Two label and icon pairs, chosen by the StateChecker through isReaderMode, so the
            // same item reads "reading mode" or "normal mode" depending on the current view.
            menuList.add(3, new StatePopMenuItem(ID_POP_MENU_SWITCH_MODE,
                    R.string.pop_menu_viewer_reading_mode,
                    R.drawable.single_note_overflow_read_mode,
                    R.string.pop_menu_viewer_normal_mode,
                    R.drawable.single_note_overflow_read_mode,
                    new StatePopMenuItem.StateChecker() {
                        @Override
                        public boolean getStateOn() {
                            return isReaderMode();
                        }
                    }));
            menuList.add(6, new StatePopMenuItem(ID_POP_MENU_COUNT_WORDS,
                    R.string.pop_menu_viewer_count_words,
                    R.drawable.single_note_overflow_count_words));

            menuList.add(0, new StatePopMenuItem(ID_POP_MENU_SET_BACKGROUND,
                    R.string.pop_menu_viewer_set_background,
                    R.drawable.single_note_overflow_set_background));
        } else {
            menuList.add(3, new StatePopMenuItem(ID_POP_MENU_COUNT_WORDS,
                    R.string.pop_menu_viewer_count_words,
                    R.drawable.single_note_overflow_count_words));
        }
    }

    @Override
    protected void onPopupMenuItemClick(int id) {
        super.onPopupMenuItemClick(id);
        switch (id) {
            case ID_POP_MENU_SWITCH_MODE:
                onFullScreenChanged(true);
                break;
            case ID_POP_MENU_COUNT_WORDS:
                onCountWordMenuClick();
                break;
            case ID_POP_MENU_HISTORY:
                onHistoryMenuClick();
                if (mNoteMeta.isMyData()) {
                    mLogRecorder.addTime("MyFileHistoryTimes");
                    mLogReporter.addLog(LogType.ACTION, "MyFileHistory");
                } else {
                    mLogRecorder.addTime("MyShareFileHistoryTimes");
                    mLogReporter.addLog(LogType.ACTION, "MyShareFileHistory");
                }
                break;
            case ID_POP_MENU_SET_BACKGROUND:
                onSetBackgroundClick();
                break;
        }
    }

    /**
     * A background whose permission state is 1 prompts non-senior accounts before saving. The
     * positive button only starts becoming senior and does not save; the negative button saves
     * anyway. The early return keeps the save from also running right away.
     */
    @Override
    public void onSaveMenuClick() {
        if (!StringUtils.isBlank(mNoteMeta.getBackgroundId())) {
            NoteBackground background = mDataSource.getNoteBackgroundById(mNoteMeta.getBackgroundId());
            if (background != null
                    && background.getPermissionState() == 1
                    && !mYNote.isSeniorAccount()) {
                YNoteDialogBuilder builder = new YNoteDialogBuilder(this);
                builder.setMessage(R.string.be_senior_to_get_share_background);
                builder.setPositiveButton(R.string.be_senior,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountUtils.beSenior(SingleNoteActivity.this);
                    }
                });
                builder.setNegativeButton(R.string.be_senior_not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveToMyNote();
                    }
                });
                builder.create().show();
                return;
            }
        }

        saveToMyNote();
    }

    /**
     * Reaches the base implementation that the override above replaced, so the dialog's negative
     * button can still save.
     */
    private void saveToMyNote() {
        super.onSaveMenuClick();
    }
    /**
     * The badge always stays hidden for a null meta or an own note without collaboration.
     * Otherwise it follows hasNewChange, and every time it is shown an own or shared counter is
     * recorded.
     */
    private void updateHistoryFlagStateInActionBar(boolean hasNewChange) {
        if (mMenuHistoryView != null) {
            if (mNoteMeta == null || (!mNoteMeta.isCollabEnabled() && mNoteMeta.isMyData())) {
                mMenuHistoryView.setVisibility(View.GONE);
            } else {
                mMenuHistoryView.setVisibility(hasNewChange ? View.VISIBLE : View.GONE);
                if (hasNewChange) {
                    if (mNoteMeta.isMyData()) {
                        mLogRecorder.addTime("ShowUpdateTimes");
                        mLogReporter.addLog(LogType.ACTION, "ShowUpdate");
                    } else {
                        mLogRecorder.addTime("MyShareShowUpdateTimes");
                        mLogReporter.addLog(LogType.ACTION, "MyShareShowUpdate");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_edit:
                onEditMenuClick();
                break;
            case R.id.menu_share:
                onShareMenuClick();
                break;
            case R.id.menu_fullscreen:
                onFullScreenChanged(true);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Confirming shows DownloadingDialog and starts downloadNoteResources, which dismisses it and
     * then launches the third-party editor or shows a failure toast.
     */
    private void showDownloadResourceConfirmDialog() {
        YNoteDialogBuilder bd = new YNoteDialogBuilder(this);
        bd.setMessage(getString(R.string.need_to_download_resource))
                .setPositiveButton(R.string.download,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SingleNoteActivity.this
                                        .showDialog(DownloadingDialog.class);
                                downloadNoteResources();
                            }
                        }).setNegativeButton(R.string.cancel, null).create()
                .show();

    }

    private boolean isResourcesAllDownloaded() {
        if (mNoteMeta != null) {
            List<BaseResourceMeta> resources = mDataSource
                    .getResourceMetasByNoteId(mNoteMeta.getNoteId());

            for (BaseResourceMeta meta : resources) {
                // Skip todo resources.
                if (meta.getType() == 6)
                    continue;
                if (!mDataSource.existResource(meta)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs on a new thread because pullResource executes each download synchronously. The final
     * check re-reads what is on disk, so a single failed attachment blocks the launch and shows
     * the failure toast instead.
     */
    private void downloadNoteResources() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mNoteMeta != null) {
                    List<BaseResourceMeta> resources = mDataSource
                            .getResourceMetasByNoteId(mNoteMeta
                                    .getNoteId());

                    for (BaseResourceMeta meta : resources) {
                        // Skip todo resources.
                        if (meta.getType() == 6)
                            continue;
                        if (!mDataSource.existResource(meta)) {
                            pullResource(meta);
                        }
                    }

                    SingleNoteActivity.this.dismissDialog(DownloadingDialog.class);

                    if (isResourcesAllDownloaded()) {
                        editByThirdPartyApp();
                    } else {
                        UIUtilities.showToast(SingleNoteActivity.this,
                                R.string.download_resource_failed);
                    }
                }
            }
        }).start();
    }

    /**
     * Pulls only resources with a version above 0 and only when the network is available.
     * Exceptions are printed and swallowed, so a failed file does not stop the loop in
     * downloadNoteResources.
     */
    private void pullResource(BaseResourceMeta meta) {
        try {
            if (meta.getVersion() > 0 && mYNote.isNetworkAvailable()) {
                GetResourceTask task = new GetResourceTask(mDataSource.getResourcePath(meta), meta, 0, 0);
                task.syncExecute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a thumbnail pull for every resource of type 0 under this activity's hashCode group,
     * so onPauseIfNeed can drop them. Finished pulls reach onSucceed(Thumbnail).
     */
    private void pullThumbnail() {
        if (mNoteMeta != null) {
            if (mPullThumbnailTaskManager == null) {
                mPullThumbnailTaskManager = PullThumbnailTaskManager.getInstance(mDataSource);
            }
            mPullThumbnailTaskManager.addPullListener(this);
            List<BaseResourceMeta> metas = mDataSource.getResourceMetasByNoteIdAndType(
                    mNoteMeta.getNoteId(), 0);
            for (BaseResourceMeta meta : metas) {
                mPullThumbnailTaskManager.pull(meta, null, meta.getResourceId(),
                        SingleNoteActivity.this.hashCode());

            }
        }
    }

    private void localEdit() {
        if (!updateNoteContentIfDirty(
                "com.youdao.note.action.body_fetched_to_edit")) {
            startEdit();
        } else {
            L.i(this, "show saving dialog for edit");
            showSavingDialog();
        }
    }

    /**
     * Delay in milliseconds before a WebView is scrolled to the stored percentage, used both after
     * page load and after a mode switch.
     */
    private static final int WEBVIEW_POSISTION_TIME_DELAY = 100;

    /**
     * Handler for delayed refreshes and for moving reader bridge calls onto the UI thread.
     */
    private Handler mEventHandler = new Handler();

    /**
     * Removing before posting restarts the one-second timer instead of queuing two dialogs: calls
     * at 0 ms and 500 ms show a single dialog at 1500 ms, unless startEdit or the destroy
     * broadcast cancels it first.
     */
    private void showSavingDialog() {
        mHander.removeCallbacks(mShowSavingDialogRunnable);
        mHander.postDelayed(mShowSavingDialogRunnable, 1000);
    }

    /**
     * Drops the reference to a dialog that is no longer showing, then opens a new saving dialog
     * and keeps it so startEdit and onBroadcast can dismiss it.
     */
    private Runnable mShowSavingDialogRunnable = new Runnable() {

        @Override
        public void run() {
            if (mSavingDialog != null && !mSavingDialog.isShowing()) {
                mSavingDialog = null;
            }
            mSavingDialog = YNoteProgressDialog.show(SingleNoteActivity.this, null,
                    getString(R.string.saving));
        }
    };

    /**
     * Cancels any pending or visible saving dialog, then opens the editor with the current scroll
     * fraction. The result comes back as REQUEST_CODE.EDIT in handleActivityResultIfNeed.
     */
    private void startEdit() {
        mHander.removeCallbacks(mShowSavingDialogRunnable);
        if (mSavingDialog != null) {
            mSavingDialog.dismiss();
        }
        Intent intent = new Intent(this, EditNoteActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("noteid", mNoteId);
        intent.putExtra("posY", getPosYPercent(getCurrentWebView()));
        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.EDIT);
    }

    @Override
    protected boolean handleBackPressed() {
        boolean handled = true;
        if (!super.handleBackPressed()) {
            if (updateNoteContentIfDirty(
                    "com.youdao.note.action.body_fetched_to_destroy")) {
                L.i(this, "show saving dialog for back");
                showSavingDialog();
            } else {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Only a cancelled LoadingNoteDialog closes the activity. The two body-fetch actions complete
     * handleBackPressed and localEdit. Sync success re-reads the meta and warns about deletion or
     * lost collaboration. Entry updates refresh the title only when the entry id is this note's
     * id.
     */
    @Override
    public void onBroadcast(Intent intent) {
        String action = intent.getAction();
        if ("com.youdao.note.action.DIALOG_CANCELED".equals(action)) {
            DialogCancelIntent i = new DialogCancelIntent(intent);
            if (i.isDialog(YDocDialogUtils.LoadingNoteDialog.class)) {
                finish();
            }
        } else if ("com.youdao.note.action.body_fetched_to_destroy".equals(action)) {
            mHander.removeCallbacks(mShowSavingDialogRunnable);
            if (mSavingDialog != null) {
                mSavingDialog.dismiss();
            }
            finish();
        } else if ("com.youdao.note.action.body_fetched_to_edit".equals(action)) {
            startEdit();
        } else if ("com.youdao.note.action.SYNC_SUCCEED".equals(action)) {
            // Missing or deleted after sync means the note was removed, so the non-cancelable
            // warning leads to finish.
            NoteMeta meta = mDataSource.getNoteMetaById(mNoteId);
            if (meta == null || meta.isDeleted()){
                showDeletedWarningDialog();
            } else {
                // A shared collaborative note with local unsaved changes cannot be merged once its
                // sharing state is non-zero or collaboration was turned off, so the user is
                // warned.
                if (mNoteMeta != null && !mNoteMeta.isMyData() && mNoteMeta.isCollabEnabled()){
                    if (mNoteMeta.isDirty() && (meta.getSharedState() != 0 || !meta.isCollabEnabled())){
                        showCannotCorpEditDialog();
                    }
                }
            }

            // Re-applies title, edit permission and comment state from the fresh meta even after
            // the warnings, as long as the meta still exists.
            if (meta != null) {
                mNoteMeta = meta;
                updateLabel();
                checkAllowToEdit();
                updateEditState();
                updateCommentEnableState();
            }
        } else if ("com.youdao.note.action.YDOC_ENTRY_UPDATED".equals(action)) {
            if (intent.hasExtra("operate_entry_id")) {
                String operateId = intent.getStringExtra("operate_entry_id");
                if (operateId != null && operateId.equals(mNoteId)){
                    NoteMeta meta = mDataSource.getNoteMetaById(mNoteId);
                    if (meta != null) {
                        mNoteMeta = meta;
                        updateLabel();
                    }
                }
            }
        }
    }


    /**
     * Not cancelable, so the only way out is OK, which closes the activity.
     */
    private void showDeletedWarningDialog() {
        YNoteDialogBuilder builder=new YNoteDialogBuilder(this);
        builder.setMessage(R.string.my_share_doc_deleted);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    private void showCannotCorpEditDialog() {
        YNoteDialogBuilder builder = new YNoteDialogBuilder(this);
        builder.setMessage(R.string.cannot_corp_edit);
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    /**
     * Looks up the package by app key, falling back to the SDK key when the app key is empty.
     * Returns true only when a mapping exists, its package name is non-empty and a component
     * resolves for it on the device.
     */
    private boolean isPackageExist() {
        boolean exists = false;

        AppKeyToPackage.PackageInfo pi;
        if (!TextUtils.isEmpty(mNoteMeta.getAppKey())) {
            pi = AppKeyToPackage.getPackageInfo(mNoteMeta.getAppKey());
        } else {
            pi = AppKeyToPackage.getPackageInfo(mNoteMeta.getSDKKey());
        }

        if (pi != null) {
            String packageName = pi.mPackage;
            if (!TextUtils.isEmpty(packageName)) {
                ComponentName name = LaunchUtils.getAppComponentName(this, packageName);
                if (name != null) {
                    exists = true;
                }
            }
        }

        return exists;
    }

    /**
     * Returns false only when no mapping exists or the package name is empty; in every other case
     * it returns true, even when it offers the app download or the launch throws. A false return
     * makes onEditMenuClick fall back to local editing.
     */
    private boolean editByThirdPartyApp() {
        boolean launched = false;

        AppKeyToPackage.PackageInfo pi;
        if (!TextUtils.isEmpty(mNoteMeta.getAppKey())) {
            pi = AppKeyToPackage.getPackageInfo(mNoteMeta.getAppKey());
        } else {
            pi = AppKeyToPackage.getPackageInfo(mNoteMeta.getSDKKey());
        }

        if (pi == null) {
            L.e(this, "lost app info attached to readonly note : " + mNoteMeta.getTitle());
        } else {
            String packageName = pi.mPackage;
            if (TextUtils.isEmpty(packageName)) {
                UIUtilities.showToast(this, R.string.no_application);
            } else {
                ComponentName name = LaunchUtils.getAppComponentName(this, packageName);
                if (name == null) {
                    String appName = pi.mAppName;
                    String appSrc = pi.mAppSrc;
                    showDownloadAppDialog(appName, appSrc);
                } else {
                    // Targets packageName plus ".ynoteapi.YNoteEntryActivity" and sends an
                    // EditNoteRequest bundle with the note's title, id and content. This activity
                    // then finishes, so editing continues in the other app.
                    Intent intent = new Intent();
                    intent.setClassName(packageName, packageName.concat(".ynoteapi.YNoteEntryActivity"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    try {
                        EditNoteRequest editNoteRequest = new EditNoteRequest();
                        YNoteContent content = new YNoteContent();
                        if (mNoteMeta != null) {
                            Note note = mDataSource.getNote(mNoteMeta);
                            if (note != null) {
                                content.setTitle(note.getTitle());
                                content.setContentId(mNoteMeta.getNoteId());
                                HTMLUtils.extractYNoteContent(note, content, mDataSource);
                            }
                            editNoteRequest.setYNoteContent(content);
                        }
                        Bundle bundle = new Bundle();
                        editNoteRequest.toBundle(bundle);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }catch (Exception e){
                        UIUtilities.showToast(this, "read only!");
                    }
                }
                launched = true;
            }
        }

        return launched;
    }

    private void showDownloadAppDialog(final String appName, final String appSrc) {
        YNoteDialogBuilder bd = new YNoteDialogBuilder(this);
        // The app name fills both placeholders of the message; confirming opens appSrc through
        // downloadApp.
        bd.setMessage(getString(R.string.need_download_app, appName, appName))
                .setPositiveButton(R.string.download,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadApp(appName, appSrc);
                            }
                        }).setNegativeButton(R.string.cancel, null).create()
                .show();
    }

    private void downloadApp(String appName, String appSrc) {
        mYNote.sendUrl(this, appSrc);
    }

    /**
     * Editable notes open the local editor. For read-only notes, when attachments are missing but
     * the owning app is installed, the user is first asked to download them; otherwise the owning
     * app is tried and, if that returns false, the local editor is used.
     */
    private void onEditMenuClick() {
        if (mNoteId != null) {
            if (!mNoteMeta.isReadOnly()){
                localEdit();
            }  else {
                if (!isResourcesAllDownloaded() && isPackageExist()) {
                    showDownloadResourceConfirmDialog();
                } else if (!editByThirdPartyApp()) {
                    localEdit();
                }
            }
        }
    }

    /**
     * Another user's note with a non-zero shared state gets a hint instead of the share flow.
     */
    private void onShareMenuClick() {
        if (!mNoteMeta.isMyData()
                && mNoteMeta.getSharedState() != 0) {
            YDocEntryMeta meta = mDataSource.getYDocEntryById(mNoteId);
            mEntryOperator.showInvalidSharedNoteHint(meta,
                    null);
        } else {
            mEntrySharer.shareNoteMeta(mNoteMeta);
        }
    }

    /**
     * Opening history also hides the change badge, so it reappears only after a later checksum
     * change.
     */
    private void onHistoryMenuClick() {
        Intent it = new Intent(this, NoteDiffActivity.class);
        it.putExtra("bundle_meta", mNoteMeta);
        startActivity(it);
        updateHistoryFlagStateInActionBar(false);
    }

    /**
     * Counts words in the cached body through the hidden helper WebView, so mCachedNote must
     * already be loaded; the count arrives asynchronously and is shown in a dialog.
     */
    private void onCountWordMenuClick() {
        initNoteReaderHelper();
        mNoteReaderHelper.countWords(mCachedNote.getBody(), new NoteReaderHelper.CountWordsCallback() {
            @Override
            public void onCountWords(int count) {
                showCountWordDialog(count);
            }
        });
    }

    /**
     * The chosen id comes back as "noteBgId" under NOTE_BG_SETTING in handleActivityResultIfNeed.
     */
    private void onSetBackgroundClick() {
        Intent intent = new Intent(this, NoteBackGroundSettingActivity.class);
        intent.putExtra("noteBgId", mNoteMeta.getBackgroundId());
        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.NOTE_BG_SETTING);
    }

    private void showCountWordDialog(int count) {
        YNoteDialogBuilder builder = new YNoteDialogBuilder(this);
        builder.setMessage(StringUtils.formatString(R.string.count_wrods_num, count));
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }


    private void updateLabel() {
        if (mNoteMeta != null) {
            mTitleTextView.setText(YdocUtils
                    .getShowingNoteTitleInViewOrEditPage(mNoteMeta.getTitle()));
        }
    }

    /**
     * Converts an XML body through the helper WebView and renders the first string of the result
     * as a new Note built on the current mNoteMeta. The callback does nothing once teardown has
     * begun.
     */
    private void convertXmlToHtmlAndLoad(final Note note) {
        initNoteReaderHelper();
        mNoteReaderHelper.xml2html(note.getBody(), new NoteReaderHelper.XMLConvertorCallback() {
            @Override
            public void onReceive(List<String> xmlList) {
                if (!mOnDestroyCalled) {
                    Note note = new Note(mNoteMeta, xmlList.get(0));
                    updateLabel();
                    mCachedNote = note;
                    dismissRefreshingUI();
                    loadContentForNormalView(note);
                    loadContentForReaderView(note);
                }
            }
        });
    }

    /**
     * Only the first call inflates the hidden helper WebView and installs the converter.
     * destroyNoteReaderHelper uninstalls it and clears the field.
     */
    private void initNoteReaderHelper() {
        if (mNoteReaderHelper == null) {
            mNoteReaderHelper = new NoteReaderHelper((WebView) ((ViewStub) findViewById(R.id.webview_note_reader_helper_stub))
                    .inflate());
            mNoteReaderHelper.installConvertor();
        }
    }

    private void destroyNoteReaderHelper() {
        if (mNoteReaderHelper != null) {
            mNoteReaderHelper.uninstallConvertor();
            mNoteReaderHelper = null;
        }
    }

    private void initWebViewIfNeed() {
    }

    /**
     * Called from JavaScript bridge threads, so the work is posted to the UI thread. Images open
     * in ImageGalleryActivity. Other attachments get a VIEW intent, with the MIME type taken from
     * the decoded file extension, stored in mIntent for sendToViewResource before openResource
     * runs.
     */
    private void viewOrDownloadResource(final String resourceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    L.d(SingleNoteActivity.this, "resourceId is " + resourceId);
                    BaseResourceMeta meta = mDataSource
                            .getResourceMeta(resourceId, mNoteMeta.getNoteId());
                    if (meta instanceof AbstractImageResourceMeta) {
                        if (mNoteMeta != null) {
                            Intent i = new Intent(SingleNoteActivity.this, ImageGalleryActivity.class);
                            i.putExtra("noteid", mNoteMeta.getNoteId());
                            i.putExtra("resourceid", resourceId);
                            startActivity(i);
                        } else {
                            L.e(this, "Notemeta lost");
                        }
                    } else if (meta != null) {
                        Uri uri = Uri.fromFile(new File(mDataSource.getResourcePath(meta)));
                        mIntent = new Intent();
                        mIntent.setAction(android.content.Intent.ACTION_VIEW);
                        String url = URLDecoder.decode(uri.toString(), "utf8");
                        String extension = FileUtils.getFileExtension(url);
                        final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        mIntent.setDataAndType(uri, type);
                        openResource(meta);
                    }

                } catch (Exception e) {
                    L.e(this, "no application.", e);
                }
            }

            // Image paths open at once if present, or show the progress dialog and pull. Other
            // files that exist open directly, except zips, which are extracted instead. Missing
            // files get the spinner icon and fall through to the pull, so only missing files reach
            // it.
            private void openResource(BaseResourceMeta meta) throws IOException {
                if (FileUtils.isImage(meta.genRelativePath())) {
                    mImgSelected = true;
                    if (mDataSource.existResource(meta)) {
                        sendToViewResource();
                        return;
                    } else {
                        initYNoteProgressDialog(meta);
                    }
                } else {
                    mImgSelected = false;
                    if (mDataSource.existResource(meta)) {
                        if (meta.getFileName().endsWith(".zip")) {
                            // The target folder is the cache dir plus "<resourceId>-<name without
                            // .zip>"; for resource "r1" and "report.zip" that is "r1-report".
                            upZipFile(mDataSource.getResourcePath(meta), FileUtils.getResourceCacheStorage() + meta.getResourceId() + "-" + meta.getFileName().substring(0, meta.getFileName().length() - 4));
                            return;
                        }
                        sendToViewResource();
                        updateResourceButtonImage(meta.getResourceId(), "file:///android_asset/arrow.png");
                        updateDownloadProgress(meta.getResourceId(),
                                meta.getLength(), 100, false);
                        mLogRecorder.addTime("ViewAttachTimes");
                        mLogReporter.addLog(LogType.ACTION, "ViewAttach");
                        return;
                    } else {
                        updateResourceButtonImage(meta.getResourceId(), "file:///android_asset/juhua.gif");
                    }
                }

                if (meta.getVersion() > 0 || !mDataSource.existResource(meta)) {
                    mPullResourceTaskManager.pull(meta, null,
                            meta.getResourceId(),
                            SingleNoteActivity.this.hashCode());
                }
            }
        });
    }

    /**
     * Maps resource id to meta for the current note. It is filled lazily from the data source when
     * empty, cleared by showNote so the next fill reads the note's current attachments, and
     * patched by updateResourceMap.
     */
    private Map<String, BaseResourceMeta> mResourcesMap = new HashMap<String, BaseResourceMeta>();

    public void updateResourcesButton() {
        if (mNoteMeta != null) {
            if (mResourcesMap.size() == 0) {
                for (BaseResourceMeta resourceMeta : mDataSource
                        .getResourceMetasByNoteId(mNoteMeta.getNoteId())) {
                    mResourcesMap.put(resourceMeta.getResourceId(), resourceMeta);
                }
            }

            for (BaseResourceMeta meta : mResourcesMap.values()) {
                try {
                    if (!(meta instanceof AbstractImageResourceMeta)) {
                        if (meta instanceof TodoResourceMeta)
                            continue;
                        if (mDataSource.existResource(meta)) {
                            updateResourceButtonImage(meta.getResourceId(), "file:///android_asset/arrow.png");
                        } else {
                            updateResourceButtonImage(meta.getResourceId(), "file:///android_asset/download.png");
                        }
                        updateDownloadProgress(meta.getResourceId(),
                                meta.getLength(), 100, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces only ids already in the map. An unknown id is ignored, which also keeps a download
     * from putting a single entry into an empty map and so skipping the lazy fill in
     * updateResourcesButton.
     */
    private void updateResourceMap(BaseResourceMeta updateMeta) {
        BaseResourceMeta meta = mResourcesMap.get(updateMeta.getResourceId());
        if (meta != null) {
            mResourcesMap.put(updateMeta.getResourceId(), updateMeta);
        }
    }

    /**
     * Receives attachment downloads while resumed and ignores them when the normal view is
     * missing. Success opens the file if the user picked an image and extracts zips automatically.
     * Progress updates both pages for non-images. Failure resets the icon and marks the reader's
     * item with -1.
     */
    private IPullListener<BaseResourceMeta> mPullResourceListener = new IPullListener<BaseResourceMeta>() {
        @Override
        public void onSucceed(BaseResourceMeta data) {
            if (mNormalView != null) {
                mLogRecorder.addGetAttachTimes();
                mLogReporter.addLog(LogType.ACTION, "GetAttach");
                updateResourceMap(data);
                if (mImgSelected) {
                    if (mYNoteProgressDialog != null) {
                        mYNoteProgressDialog.dismiss();
                    }
                    sendToViewResource();
                } else if (!(data instanceof AbstractImageResourceMeta)) {
                    updateResourceButtonImage(data.getResourceId(), "file:///android_asset/arrow.png");
                }

                if (data.getFileName().endsWith(".zip")) {
                    BaseResourceMeta meta = mDataSource.getResourceMeta(data.getResourceId(), mNoteMeta.getNoteId());
                    try {
                        upZipFile(mDataSource.getResourcePath(meta), FileUtils.getResourceCacheStorage() + meta.getResourceId() + "-" + meta.getFileName().substring(0, meta.getFileName().length() - 4));
                    } catch (ZipException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        @Override
        public void onProgress(BaseResourceMeta data, int progress) {
            if (mNormalView != null) {
                if (data instanceof AbstractImageResourceMeta)
                    return;
                updateDownloadProgress(data.getResourceId(), data.getLength(),
                        progress, true);
                updateResourceButtonImage(data.getResourceId(), "file:///android_asset/juhua.gif");
                if (mYNoteProgressDialog != null) {
                    mYNoteProgressDialog.setProgress(progress);
                }
            }
        }

        @Override
        public void onFailed(BaseResourceMeta data, Exception e) {
            if (mNormalView != null) {
                mLogRecorder.addGetAttachTimes();
                mLogReporter.addLog(LogType.ACTION, "GetAttach");
                if (mYNoteProgressDialog != null
                        && mYNoteProgressDialog.isShowing()) {
                    mYNoteProgressDialog.dismiss();
                }
                UIUtilities.showToast(SingleNoteActivity.this,
                        R.string.failed_save_resource);
                updateReaderDownloadStatus(data.getResourceId(), -1);
                updateResourceButtonImage(data.getResourceId(), "file:///android_asset/arrow.png");
            }
        }
    };

    /**
     * Returns whether a body fetch was started. The caller then waits for the mBodyFetchAction
     * broadcast that onBodyFetched sends, instead of acting now.
     */
    public boolean updateNoteContentIfDirty(String msg) {
        if (mNoteContentChanged) {
            mBodyFetchAction = msg;
            mNormalView.loadUrl(JS_GETBODY);
        }
        return mNoteContentChanged;
    }

    private void updateResourceButtonImage(String resourceId, String imageSrc) {
        mNormalView.loadUrl(String.format(JS_UPDATE_RESOURCE_BUTTON,
                resourceId, imageSrc));
    }

    /**
     * The size label comes from UnitUtils.getSize(length, progress), with the highlighted search
     * hit appended for matching attachments. toJsString quotes and escapes it, and the substring
     * drops the outer quotes so it fits inside the template's own: ab"c becomes "ab\"c" and then
     * ab\"c.
     */
    private void updateDownloadProgress(String resourceId, long length,
                                        int progress, boolean updateReader) {
        String subTitle = UnitUtils.getSize(length, progress);
        if (!TextUtils.isEmpty(mKeyword) && mSearchResourceList != null
                && mSearchResourceList.contains(resourceId)) {
            subTitle = String.format(
                    "%s   <span class='ynote-highlight'>%s</span>", subTitle,
                    TextUtils.htmlEncode(mSearchHit));
        }
        String jsSubTitle = toJsString(subTitle);
        mNormalView.loadUrl(String.format(JS_UPDATE_PROGRESS_TEXT, resourceId,
                jsSubTitle.substring(1, jsSubTitle.length() - 1)));

        if (updateReader) {
            updateReaderDownloadStatus(resourceId, progress);
        }
    }

    /**
     * Sends [resourceId, progress, false] to the reader. The false marks a download, as opposed to
     * updateReaderUploadStatus's true, and -1 marks a failure.
     */
    private void updateReaderDownloadStatus(String resourceId, int progress){
        JSONArray jsonArrayt = new JSONArray();
        jsonArrayt.put(resourceId);
        jsonArrayt.put(progress);
        jsonArrayt.put(false);
        String reader_progress = jsonArrayt.toString();
        mReaderView.loadUrl(EncryptUtils.formatAndEncodeWithBase64(JS_SET_ATTACHMENT_STATUS, reader_progress));
    }

    /**
     * Same as the download form but with true as the third element, marking an upload; 100 means
     * done and -1 means failed.
     */
    private void updateReaderUploadStatus(String resourceId, int progress){
        JSONArray jsonArrayt = new JSONArray();
        jsonArrayt.put(resourceId);
        jsonArrayt.put(progress);
        jsonArrayt.put(true);
        String reader_progress = jsonArrayt.toString();
        mReaderView.loadUrl(EncryptUtils.formatAndEncodeWithBase64(JS_SET_ATTACHMENT_STATUS, reader_progress));
    }

    /**
     * Extraction runs in UnzipTask with [zip path, target folder]; the method itself returns
     * before extraction ends.
     */
    private void upZipFile(String zipFile, String folderPath) throws ZipException, IOException {
        UnzipTask task = new UnzipTask(this);
        task.execute(new String[]{zipFile, folderPath});
    }

    /**
     * Needs mIntent set by viewOrDownloadResource. Playable files play in the in-app bar, with the
     * fullscreen button raised 50 dp while the bar shows. If playing throws, the bar is hidden and
     * the file is handed to an external app like any other type.
     */
    private void sendToViewResource() {
        if (checkIntent()) {
            Uri uri = mIntent.getData();
            if (FileUtils.isPlayable(uri.toString())) {
                initAudioPlayerIfNeed();
                mFooterView.setVisibility(View.VISIBLE);
                mPlayer.setVisibility(View.VISIBLE);
                if (findViewById(R.id.fullscreen).getVisibility() == View.VISIBLE) {
                    moveUpFullView(50);
                }
                try {
                    mPlayer.stop();
                    mActionView.setVisibility(View.GONE);
                    mPlayer.play(uri);
                } catch (Exception e) {
                    mPlayer.setVisibility(View.GONE);
                    L.e(this, "Failed to play uri " + uri.toString(), e);
                    startActivity(mIntent);
                }
            } else {
                startActivity(mIntent);
            }
        }
    }

    /**
     * Shows a toast and returns false when no activity resolves mIntent with MATCH_DEFAULT_ONLY,
     * so startActivity is never reached without a handler.
     */
    private boolean checkIntent() {
        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(
                mIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos.isEmpty()) {
            UIUtilities.showToast(SingleNoteActivity.this,
                    R.string.no_application);
            return false;
        }
        return true;
    }

    private void todoResourceOnActivityResult(int requestCode, int resultCode,
                                              final Intent data) {
        if (resultCode == RESULT_CANCELED)
            return;
        if (data == null)
            return;
        final TodoResource tr = (TodoResource) data.getSerializableExtra("resource");
        if (tr == null) {
            return;
        }
        Li("Result code : " + resultCode);
        switch (resultCode) {
            case 1:
                tr.remove(mDataSource);
                dirtyNoteMeta();
                recoverTodos(mNormalView);

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(tr.getResourceId());
                String removeId = jsonArray.toString();
                mReaderView.loadUrl(EncryptUtils.formatAndEncodeWithBase64(JS_REMOVE_TODO, removeId));
                break;
            case 3:
                if (ActivityConsts.REQUEST_CODE.EDIT_TODO == requestCode) {
                    // persist changes to db.
                    tr.persist(mDataSource);
                    dirtyNoteMeta();
                    recoverTodos(mNormalView);
                    setReaderTodoInfo(tr);
                }
                break;
        }
    }

    private void setReaderTodoInfo(TodoResource tr){
        try{
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonArray.put(jsonObject);
            jsonObject.put(JS_TODO_ID, tr.getResourceId());
            jsonObject.put(JS_TODO_CHECKED, tr.isChecked());
            jsonObject.put(JS_TODO_CONTENT, tr.getContentUnescaped());
            long alarm_time = tr.getNextAlarmTime();
            if (alarm_time < 0){
                alarm_time = 0;
            }
            jsonObject.put(JS_TODO_START_TIME, alarm_time);
            mReaderView.loadUrl(EncryptUtils.formatAndEncodeWithBase64(JS_SET_TODO_INFO, jsonArray.toString()));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Marks the note as changed, for the body fetch on exit, and dirty with the current time as
     * its modify time, then writes the meta right away.
     */
    private void dirtyNoteMeta() {
        mNoteContentChanged = true;
        mNoteMeta.setDirty(true);
        mNoteMeta.setModifyTime(System.currentTimeMillis());
        mDataSource.insertOrUpdateNoteMeta(mNoteMeta);
    }

    /**
     * Bridge exposed as "View" to the normal page. Its methods run on a WebView bridge thread, so
     * UI work goes through handler.
     */
    private class MyJavaScriptInteface {
        @JavascriptInterface
        public void log(final String log) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    L.d(this, log);
                }
            });
        }

        /**
         * Stores the page's body into the local note cache. If writing fails, the pending saving
         * dialog is cancelled and no broadcast is sent, so the activity stays open. On success,
         * mBodyFetchAction tells onBroadcast whether to finish or start editing.
         */
        @JavascriptInterface
        public void onBodyFetched(String noteBody) {
            L.d(this, "Note content updated.");
            Note note = loadNoteFromLocalCache();
            note.setBody(noteBody);
            try {
                mDataSource.updateNoteCache(note);
            } catch (IOException e) {
                L.e(this, e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mHander.removeCallbacks(mShowSavingDialogRunnable);
                        if (mSavingDialog != null) {
                            mSavingDialog.dismiss();
                        }
                    }
                });
                return;
            }
            if (!TextUtils.isEmpty(mBodyFetchAction)) {
                Intent intent = new Intent(mBodyFetchAction);
                LocalBroadcastManager.getInstance(SingleNoteActivity.this).sendBroadcast(intent);
            }
        }

        @JavascriptInterface
        public void viewResource(String resourceId) {
            viewOrDownloadResource(resourceId);
        }
    }

    private class TodoJsInterface implements ITodoJsInterface {

        @JavascriptInterface
        public void checkTodo(String gidAndTids, String tid, boolean checked) {
            checkTodoItem(tid, checked);
        }

        @JavascriptInterface
        public void viewTodoGroup(String gidAndTids, String tid) {
            Li("view todogroup : ", gidAndTids, ", with child id : " + tid);
            viewTodoItem(tid);
        }

        @JavascriptInterface
        public void addNewTodo(String gidAndTids) {

        }

        /**
         * Posted to the UI thread because the recovery calls loadUrl on the WebView.
         */
        @JavascriptInterface
        public void recoverTodoGroup(final String gidAndTids) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    innerRecoverTodoGroup(gidAndTids);
                }
            });
        }

        private void innerRecoverTodoGroup(String gidAndTids) {
            Li("recoverTodoGroup : ", gidAndTids);
            if (TextUtils.isEmpty(gidAndTids))
                return;
            String[] parts = gidAndTids.split(":");
            if (parts == null)
                return;
            String gid = parts[0];
            if (parts.length < 2) {
                removeTodoGroup(gid);
                return;
            }
            parts = parts[1].split(";");
            if (parts == null || parts.length < 1) {
                removeTodoGroup(gid);
                return;
            }
            List<TodoResource> todos = new ArrayList<TodoResource>();
            List<String> lostTids = new ArrayList<String>();
            for (String tid : parts) {
                BaseResourceMeta meta = mDataSource.getResourceMeta(tid, mNoteMeta.getNoteId());
                if (meta == null) {
                    lostTids.add(tid);
                    continue;
                }
                TodoResource todo = TodoResource.fromDb((TodoResourceMeta) meta, mDataSource);
                todos.add(todo);
            }
            if (todos.isEmpty()) {
                removeTodoGroup(gid);
                return;
            }

            StringBuilder sb = new StringBuilder("javascript:");
            String format = "updateTodoCheckState(%s,%s,%s,%s);";
            for (TodoResource todo : todos) {
                sb.append(String.format(format, toJsString(todo.getResourceId()), todo.isChecked(), toJsString(todo.getContent()), toJsString(todo.isRemind() ? todo.getNextAlarmTimeStr()
                        : "")));
            }

            format = "removeElementById(%s);";
            for (String tid : lostTids) {
                sb.append(String.format(format, toJsString(tid)));
            }
            String url = sb.toString();
            Li("recover todos : ", url);
            mNormalView.loadUrl(url);
            highlightKeyword(mNormalView);
        }

        private void removeTodoGroup(String gid) {
            mNormalView.loadUrl(String.format(
                    "javascript:removeElementById(%s);", toJsString(gid)));
        }
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    private void updateTodo(TodoResource todo) {
        if (todo == null)
            return;
        StringBuilder sb = new StringBuilder("javascript:");
        sb.append(String.format(
                "updateTodoCheckState(%s,%s,%s,%s);",
                toJsString(todo.getResourceId()), todo.isChecked(), toJsString(todo.getContent()), toJsString(todo
                        .isRemind() ? todo.getNextAlarmTimeStr() : "")));
        String url = sb.toString();
        mNormalView.loadUrl(url);
        highlightKeyword(mNormalView);
    }

    /**
     * Called from bridge threads of both pages. The change is stored and the note marked dirty on
     * that thread, and then both pages are updated on the UI thread. Ids that are missing or not
     * type 6 are rejected.
     */
    private void checkTodoItem(String tid, final boolean checked) {
        Li("check todo : ", tid, " with value ", checked);
        BaseResourceMeta meta = mDataSource.getResourceMeta(tid, mNoteMeta.getNoteId());
        if (meta == null || meta.getType() != 6) {
            L.e(SingleNoteActivity.this, "wrong type : " + tid);
            return;
        }

        final TodoResource todo = TodoResource.fromDb((TodoResourceMeta) meta,
                mDataSource);
        if (todo == null) {
            return;
        }
        todo.setChecked(checked);
        todo.persist(mDataSource);
        dirtyNoteMeta();

        handler.post(new Runnable() {

            @Override
            public void run() {
                updateTodo(todo);
                setReaderTodoInfo(todo);
            }
        });
    }

    private void viewTodoItem(String tid) {
        BaseResourceMeta meta = mDataSource.getResourceMeta(tid, mNoteMeta.getNoteId());
        if (meta == null || meta.getType() != 6) {
            L.e(SingleNoteActivity.this, "todo lost or wrong type");
            return;
        }

        TodoResource todo = TodoResource.fromDb((TodoResourceMeta) meta, mDataSource);
        Intent i = new Intent(SingleNoteActivity.this, TodoEditActivity.class);
        i.putExtra("resource", todo);
        i.putExtra("entry_from", "webview");
        i.putExtra("request_code", 29);
        startActivityForResult(i, ActivityConsts.REQUEST_CODE.EDIT_TODO);
    }

    /**
     * While audio plays the player bar takes the action bar's place.
     */
    @Override
    public void onPlay(MediaPlayer mp) {
        UIUtilities.makeViewGone(mActionView);
        UIUtilities.makeViewVisiable(mPlayer);
    }

    /**
     * Restores the action bar unless the fullscreen button is showing; in that case the button
     * drops back to a 20 dp margin.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        UIUtilities.makeViewGone(mPlayer);
        if (findViewById(R.id.fullscreen).getVisibility() == View.GONE) {
            UIUtilities.makeViewVisiable(mActionView);
        } else {
            moveUpFullView(20);
        }
        mActionsFooterBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returning false leaves the error unhandled for the media player.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mActionsFooterBar.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    /**
     * Same restore steps as onCompletion, run when the user closes the player bar.
     */
    @Override
    public void onClose() {
        UIUtilities.makeViewGone(mPlayer);
        if (findViewById(R.id.fullscreen).getVisibility() == View.GONE) {
            UIUtilities.makeViewVisiable(mActionView);
        } else {
            moveUpFullView(20);
        }
        mActionsFooterBar.setVisibility(View.VISIBLE);
    }

    /**
     * Read-only notes show a lock-style icon on the title with 16 px padding, and editable ones
     * clear it. The edit menu follows only once mActionView exists.
     */
    private void updateEditState() {
        if (mAllowEdit) {
            mTitleTextView.setCompoundDrawablePadding(0);
            mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            mTitleTextView.setCompoundDrawablePadding(16);
            mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.my_shared_readonly, 0, 0, 0);
        }
        if (mActionView != null) {
            mActionView.showOrHideEditMenu(mAllowEdit);
        }
    }

    /**
     * Skips the call while a refresh is running; isRefreshing is cleared by dismissRefreshingUI.
     */
    @Override
    protected void refreshFromRemote() {
        L.d(this, "refreshNote()");
        if (!isRefreshing) {
            refreshNote();
        }
    }

    @Override
    protected void loadDataIfNeed() {
    }

    /**
     * With no cached note it only closes the loading UI. An id mismatch shows an error. Otherwise
     * edit state is recomputed, the resource map cleared, and the body rendered by XML conversion
     * or the link loader. everLoad is set before that rendering finishes.
     */
    private void showNote() {
        if (mCachedNote == null) {
            dismissRefreshingUI();
        } else if (!mCachedNote.getNoteId().equals(mNoteMeta.getNoteId())) {
            L.e(this,
                    "load note failed, !note.getNoteId().equals(mNoteMeta.getNoteId())");
            UIUtilities.showToast(this, R.string.loading_note_error);
        } else {
            checkAllowToEdit();
            updateEditState();

            mResourcesMap.clear();
            if (EditorUtils.isXMLNote(mCachedNote.getBody())) {
                convertXmlToHtmlAndLoad(mCachedNote);
            } else {
                getLoaderManager().restartLoader(LOADER_ID_LOAD_NOTE, null,
                        mLoaderCallbacks);
            }
            everLoad = true;
        }
    }

    /**
     * onCreateLoader captures the cached note when the loader is created, so the result is applied
     * to that note. restartLoader in showNote replaces any earlier load. The finished body holds
     * the HTML from AddLinkToHtmlLoader, and the views are skipped after teardown.
     */
    private LoaderManager.LoaderCallbacks<String> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {

        private Note mNote;

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            mNote = mCachedNote;
            return new AddLinkToHtmlLoader(SingleNoteActivity.this, mNote.getBody());
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            if (!mOnDestroyCalled) {
                mNote.setBody(data);
                updateLabel();
                mCachedNote = mNote;
                dismissRefreshingUI();
                loadContentForNormalView(mNote);
                loadContentForReaderView(mNote);
            }
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {
        }
    };
    /**
     * Loader id used with restartLoader for the link-adding load.
     */
    private static final int LOADER_ID_LOAD_NOTE = 2184;

    /**
     * Sets the flag that blocks refreshFromRemote and shows the cancelable loading dialog;
     * cancelling it finishes the activity through onBroadcast.
     */
    private void showRefreshingUI() {
        isRefreshing = true;
        showDialog(YDocDialogUtils.LoadingNoteDialog.class);
    }

    private void dismissRefreshingUI() {
        isRefreshing = false;
        dismissDialog(YDocDialogUtils.LoadingNoteDialog.class);
    }

    /**
     * Swaps the loading indicator for the edit button once a pull has answered; disableEdit does
     * the reverse while refreshing.
     */
    private void enableEdit() {
        if (mActionView != null) {
            View loading = mActionView.findViewById(R.id.loading);
            View edit = mActionView.findViewById(R.id.menu_edit);
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
            if (edit != null) {
                edit.setVisibility(View.VISIBLE);
            }
        }
    }

    private void disableEdit() {
        if (mActionView != null) {
            View loading = mActionView.findViewById(R.id.loading);
            View edit = mActionView.findViewById(R.id.menu_edit);
            if (loading != null) {
                loading.setVisibility(View.VISIBLE);
            }
            if (edit != null) {
                edit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Always closes the activity. An IOException shows the network toast only when no local copy
     * exists, a missing shared entry gets its own message, and any other error shows the generic
     * load error.
     */
    private void showError(ErrorData errorData) {
        Exception exception = errorData.getException();
        L.e(this, exception);

        if (isRefreshing) {
            dismissRefreshingUI();
        }

        if (exception instanceof IOException) {
            if (loadNoteFromLocalCache() == null) {
                UIUtilities.showToast(this, R.string.network_error);
            }
        } else if (ServerExceptionUtils.isSharedEntryNotExist(exception)) {
            UIUtilities.showToast(this, R.string.note_deleted_on_server);
        } else {
            UIUtilities.showToast(this, R.string.loading_note_error);
        }

        finish();
    }

    /**
     * Reads from the data source only while nothing is cached, so later calls return the same
     * object, including bodies replaced by rendering.
     */
    private Note loadNoteFromLocalCache() {
        if (mCachedNote == null && mNoteMeta != null) {
            mCachedNote = mDataSource.getNote(mNoteMeta);
        }
        return mCachedNote;
    }

    /**
     * Without a local copy the note is pulled, and onUpdate renders it. With one, it is shown at
     * once. A pull is skipped when the local copy is dirty and the server version is not newer, or
     * when the version is 0 or less. Example: version 5 with local content version 5 and dirty
     * keeps local; version 6 pulls.
     */
    public final void refreshNote() {
        L.d(this, "loader.refreshNote()");
        if (mNoteMeta != null) {
            showRefreshingUI();
            disableEdit();

            loadNoteFromLocalCache();
            if (mCachedNote == null) {
                mTaskManager.pullNoteIfNeed(mNoteMeta, true);
            } else{
                showNote();
                if ((mCachedNote.isDirty() && (mNoteMeta.getVersion() <= mDataSource
                        .getNoteContentVersion(mNoteMeta.getNoteId())))
                        || mNoteMeta.getVersion() <= 0) {
                    enableEdit();
                } else {
                    mTaskManager.pullNoteIfNeed(mNoteMeta, true);
                }
                pullThumbnail();
                loadBackGround();
                checkBackgroundUpdate();
            }
        }

    }

    private void checkBackgroundUpdate(){
        mTaskManager.tryToPullNoteBackgroundMetas();
    }

    private void onNoteContentChange() {
        updateHistoryFlagStateInActionBar(true);
    }

    /**
     * Each case is picked by the task id and casts data accordingly. The case carrying a Note
     * renders a pulled note and flags checksum changes. The case carrying a NoteMeta re-reads the
     * note from the data source. The player stop, background reload and background-carrying cases
     * follow. Other ids go to the base class.
     */
    @Override
    public void onUpdate(int id, BaseData data, boolean succeed) {
        boolean isNoteContentChange = false;
        switch (id) {
            case 2:
                enableEdit();
                if (succeed) {
                    Note note = (Note) data;
                    // A result for another note breaks out before the thumbnail and background
                    // steps at the end of this case.
                    if (mNoteMeta != null
                            && !note.getNoteId().equals(mNoteMeta.getNoteId())) {
                        break;
                    }
                    YdocUtils.sendYDocEntryOperateBroadcastIntent("com.youdao.note.action.YDOC_ENTRY_UPDATED", mNoteId, false);
                    NoteMeta newNoteMeta = note.getNoteMeta();
                    // A checksum different from the one shown means someone changed the content,
                    // so the history badge appears.
                    if (!TextUtils.equals(newNoteMeta.getChecksum(), mNoteMeta.getChecksum())) {
                        isNoteContentChange = true;
                    }
                    mNoteMeta = newNoteMeta;
                    if (mNoteMeta.isDeleted()) {
                        onNoteAlreadyDeleted();
                        break;
                    }
                    if (isNoteContentChange) {
                        onNoteContentChange();
                    }
                    mCachedNote = note;
                    showNote();
                    // The reading password is checked now when visible, or deferred to resume
                    // otherwise.
                    if (isVisible()) {
                        verifyReadingPasswordAgainIfNeeded();
                    } else {
                        checkPasswordWhenResume();
                    }
                } else {
                    dismissRefreshingUI();
                    if (!everLoad) {
                        showError((RemoteErrorData) data);
                    }
                }
                // Runs after both success and failure, but not after the other-note or deleted
                // breaks.
                pullThumbnail();
                loadBackGround();
                checkBackgroundUpdate();
                break;
            case 14:
                enableEdit();
                if (succeed) {
                    if (data != null) {
                        NoteMeta noteMeta = (NoteMeta) data;
                        if (mNoteMeta == null || mNoteMeta.getNoteId().equals(noteMeta.getNoteId())) {
                            YdocUtils.sendYDocEntryOperateBroadcastIntent("com.youdao.note.action.YDOC_ENTRY_UPDATED", mNoteId, false);

                            if (noteMeta.isDeleted()) {
                                onNoteAlreadyDeleted();
                            } else {
                                mNoteMeta = noteMeta;
                                mCachedNote = mDataSource.getNote(mNoteMeta);
                                showNote();
                                updateCommentEnableState();
                            }
                        }
                    }
                } else {
                    RemoteErrorData errorData = (RemoteErrorData) data;
                    if (errorData != null) {
                        // For shared notes whose entry no longer exists on the server, the
                        // activity closes with the deleted message; other failures re-show the
                        // cached note and report the error only before the first load.
                        if (!mNoteMeta.isMyData()) {
                            if (ServerExceptionUtils.isSharedEntryNotExist(errorData.getException())) {
                                UIUtilities.showToast(this, R.string.note_deleted_on_server);
                                finish();
                                break;
                            }
                        }
                    }
                    showNote();
                    if (!everLoad) {
                        showError((RemoteErrorData) data);
                    }
                }
                break;
            case 47:
                if (mPlayer != null) {
                    mPlayer.stop();
                }
                break;
            case 121:
                if (succeed) {
                    loadBackGround();
                }
                break;
            case 122:
                YDocDialogUtils.dismissLoadingDialog(this);
                if (succeed && data != null) {
                    NoteBackground background = (NoteBackground) data;
                    // The loading dialog started by the background setting is dismissed either
                    // way, but the image is shown only if it is still the note's current
                    // background.
                    if (background.getId().equals(mNoteMeta.getBackgroundId())) {
                        showBackGround(background);
                    }
                }
                break;
            default:
                super.onUpdate(id, data, succeed);
        }
    }

    /**
     * Uses white for a blank id, "d-00", or another user's note whose owner state is not 1.
     * Otherwise it shows a downloaded image or starts a pull, which later reaches the
     * NoteBackground case in onUpdate. Ids with no stored record change nothing.
     */
    private void loadBackGround() {
        String backgroundId = mNoteMeta.getBackgroundId();
        if (StringUtils.isBlank(backgroundId) || backgroundId.equals("d-00")
                || (!mNoteMeta.isMyData() && mNoteMeta.getOwnerVipState() != 1)) {
            mNoteViewLayout.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            NoteBackground background = mDataSource.getNoteBackgroundById(backgroundId);
            if (background != null) {
                if (background.isDownload() && FileUtils.exist(mDataSource.getNoteBackGroundPath(background))) {
                    showBackGround(background);
                } else {
                    mTaskManager.pullNoteBackground(background);
                }
            }
        }
    }

    /**
     * Tiles the image in both directions behind both pages; if the file cannot be opened, the
     * previous background stays.
     */
    private void showBackGround(NoteBackground background) {
        String noteBackGroundPath = mDataSource.getNoteBackGroundPath(background);
        try {
            Bitmap bitmap = ImageUtils.getBitmapFromUri(noteBackGroundPath, true);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawable.setDither(true);
            mNoteViewLayout.setBackground(drawable);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Own notes, or an unknown meta, get the deleted toast; others' notes close silently.
     */
    private void onNoteAlreadyDeleted() {
        if (mNoteMeta != null) {
            if (mNoteMeta.isMyData()) {
                UIUtilities.showToast(this, R.string.note_deleted_on_server);
            }
        } else {
            UIUtilities.showToast(this, R.string.note_deleted_on_server);
        }
        finish();
    }

    /**
     * The keyword is JSON-quoted, so quotes or backslashes in it cannot break out of the script
     * argument.
     */
    private void highlightKeyword(WebView view) {
        if (!TextUtils.isEmpty(mKeyword) && view != null) {
            view.loadUrl("javascript:highlightKeyword(" + JSONObject.quote(mKeyword) + ")");
        }
    }

    private void recoverTodos(WebView view) {
        view.loadUrl("javascript:recoverTodo();");
        highlightKeyword(view);
    }

    private void recoverTodos(YNoteWebView view) {
        view.loadUrl("javascript:recoverTodo();");
        highlightKeyword(view);
    }

    /**
     * Turns the stored fraction into pixels: contentHeight * scale * fraction. With content height
     * 2000, scale 1.5 and 0.25 the result is 750. Without a meta it is 0.
     */
    private int getPosYFromNoteMeta(WebView view) {
        return mNoteMeta != null ? (int) (view.getContentHeight() * view.getScale() * mNoteMeta.getPosYPercent()) : 0;
    }

    /**
     * Inverse of getPosYFromNoteMeta: 750 / (1.5 * 2000) = 0.25. A null view gives 0, and because
     * the division is in float, a zero content height gives Infinity or NaN rather than an
     * exception.
     */
    public float getPosYPercent(YNoteWebView curView) {
        float percentY = 0.f;
        if (curView != null) {
            percentY = (float)curView.getScrollY() / (curView.getScale() * curView.getContentHeight());
        }
        return percentY;
    }

    public YNoteWebView getCurrentWebView(){
        return mReaderMode ? mReaderView : mNormalView;
    }

    private boolean mReaderMode = false;
    private YNoteWebView mReaderView;

    /**
     * The fraction is taken from the view being left before the flag flips, then the other view is
     * scrolled to the same fraction after the delay, so both modes show the same part of the note.
     */
    public synchronized void switchMode(){
        mNoteMeta.setPosYPercent(getPosYPercent(getCurrentWebView()));
        mReaderMode = !mReaderMode;
        changeMode(mReaderMode);
        scrollToPosYPercent();
        if (mReaderMode) {
            UIUtilities.showToast(this, R.string.switch_to_read_mode);
        } else {
            UIUtilities.showToast(this, R.string.switch_to_normal_mode);
        }
    }

    public boolean isReaderMode() {
        return mReaderMode;
    }

    /**
     * Scrolls whichever view is now active after WEBVIEW_POSISTION_TIME_DELAY, using the fraction
     * that switchMode just stored.
     */
    public void scrollToPosYPercent() {
        if (mReaderMode){
            mReaderView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mReaderView.scrollTo(0, getPosYFromNoteMeta(mReaderView));
                    Log.d("mReaderView pos y percent", ""+ mNoteMeta.getPosYPercent());
                }
            }, WEBVIEW_POSISTION_TIME_DELAY);

        } else {

            mNormalView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mNormalView.scrollTo(0, getPosYFromNoteMeta(mNormalView));
                    Log.d("mNormalView pos y percent", ""+ mNoteMeta.getPosYPercent());
                }
            }, WEBVIEW_POSISTION_TIME_DELAY);
        }
    }

    /**
     * Reader mode hides the action bar and normal layout and shows the reader and its back button;
     * normal mode reverses this. The flag is set here as well, so changeMode alone keeps it in
     * step.
     */
    private void changeMode(boolean readmode) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            if (readmode)
            {
                actionBar.hide();
            }else{
                actionBar.show();
            }
        }

        if (readmode) {
            mNormalViewLayout.setVisibility(View.INVISIBLE);
            mReaderView.setVisibility(View.VISIBLE);
            mReaderBackButton.setVisibility(View.VISIBLE);
        } else {
            mNormalViewLayout.setVisibility(View.VISIBLE);
            mReaderView.setVisibility(View.INVISIBLE);
            mReaderBackButton.setVisibility(View.GONE);
        }

        mReaderMode = readmode;

    }

    private String convertLocalToReader(String body){
        return HTMLUtils.convertLocalToReaderHtml(body, mNoteMeta.getNoteId());
    }

    /**
     * Handshake with the reader page: content requested before the page calls Ready sets
     * mLoadBeforeReady, and Ready then loads mCachedNote.
     */
    private boolean mReaderReady = false;
    private boolean mLoadBeforeReady = false;

    /**
     * Sends [title, body converted for the reader] once the page is ready. Before that, only the
     * pending flag is set, and the later load uses whatever mCachedNote holds then.
     */
    private void loadContentForReaderView(final Note note){
        if (mReaderReady && mReaderView != null) {
            L.d(this, "load content for reader");

            if (note != null) {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(note.getTitle());
                jsonArray.put(convertLocalToReader(note.getBody()));
                String jContent = jsonArray.toString();
                mReaderView.loadUrl(EncryptUtils.formatAndEncodeWithBase64(JS_SET_READER_TITLE_AND_CONTENT, jContent));
            }
        } else {
            mLoadBeforeReady = true;
        }
    }

    private void loadContentForNormalView(Note note){
        L.d(this, "SingleNoteActivity loadContentForNormalView");
        if (mNormalView != null) {
            mNormalView.clearCache(true);
            mNormalView.loadDataWithBaseURL("file:///android_asset/", HTMLUtils
                            .getHtml(note.getBody()), "text/html", "utf-8",
                    null);
            mNormalView.loadUrl("javascript:recover()");
        }
    }

    /**
     * Bridge exposed as "NativeApis" to the reader page. Calls with data expect text that
     * decodeWithBase64 turns into a JSON array; any parse error is printed and ignored. Several
     * methods only log.
     */
    private class NativeReaderApis{
        /**
         * Runs on the bridge thread. The flag is set here, but the device info and any pending
         * content are posted to mEventHandler, so the WebView is touched only on the UI thread.
         */
        @JavascriptInterface
        public void Ready() {
            L.d(this, "reader ready");
            mReaderReady = true;
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(JS_DEVICE_INFO_SCREEN_WIDTH, mDisplayWidth);
                        jsonArray.put(jsonObject);
                        String jContent = jsonArray.toString();
                        mReaderView.loadUrl(EncryptUtils.formatAndEncodeWithBase64(JS_SET_DEVICE_INFO, jContent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (mLoadBeforeReady) {
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadContentForReaderView(mCachedNote);
                    }
                });
            }
        }

        @JavascriptInterface
        public void OpenImage(String info) {
            L.d(this, "reader OpenImage");
            try {
                String msg = EncryptUtils.decodeWithBase64(info);
                JSONArray jsonArray = new JSONArray(msg);
                OpenResource(jsonArray.getString(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void OpenAttachment(String info) {
            L.d(this, "reader OpenAttachment");
            try {
                String msg = EncryptUtils.decodeWithBase64(info);
                JSONArray jsonArray = new JSONArray(msg);
                OpenResource(jsonArray.getString(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Empty ids are ignored; others follow the same path as taps in the normal page.
         */
        private void OpenResource(String resourceId){
            if (!TextUtils.isEmpty(resourceId)){
                viewOrDownloadResource(resourceId);
            }
        }

        @JavascriptInterface
        public void CheckAttachmentState(String info){
            L.d(this, "reader CheckAttachmentState");
        }

        /**
         * Expects [{linkHref, imgId}]. It opens the link and then also the image resource.
         */
        @JavascriptInterface
        public void OpenImageLink(String info) {
            L.d(this, "reader OpenImageLink");
            try {
                String msg = EncryptUtils.decodeWithBase64(info);
                JSONArray jsonArray = new JSONArray(msg);
                JSONObject object = jsonArray.getJSONObject(0);
                if (object != null) {
                    mYNote.sendUrl(SingleNoteActivity.this, object.getString("linkHref"));
                    OpenResource(object.getString("imgId"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void OpenLink(String info){
            L.d(this, "reader OpenLink");
            try {
                String msg = EncryptUtils.decodeWithBase64(info);
                JSONArray jsonArray = new JSONArray(msg);
                mYNote.sendUrl(SingleNoteActivity.this, jsonArray.getString(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void SingleTouch(){
            L.d(this, "reader SingleTouch");
        }

        @JavascriptInterface
        public void RequestReplaceImage(String src){
            L.d(this, "reader RequestReplaceImage");
        }

        @JavascriptInterface
        public void RequestGetTodoInfo(String info){
            L.d(this, "reader RequestGetTodoInfo");
        }

        @JavascriptInterface
        public void RequestLoadHandwritePackages(String info){
            L.d(this, "reader RequestLoadHandwritePackages");
        }

        @JavascriptInterface
        public void SendResult(String info, String apiName){
            L.d(this, "reader SendResult");
        }

        @JavascriptInterface
        public void Log(String info){
            try {
                String msg = EncryptUtils.decodeWithBase64(info);
                JSONArray jsonArray = new JSONArray(msg);
                L.d(this, "Log: (level:"+jsonArray.getString(0) + " msg:"+jsonArray.getString(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void RequestSetTodoInfo(String info){
            try {
                String msg = EncryptUtils.decodeWithBase64(info);
                JSONArray jsonArray = new JSONArray(msg);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                if (jsonObject != null){
                    checkTodoItem(jsonObject.getString(JS_TODO_ID), jsonObject.getBoolean(JS_TODO_CHECKED));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void RequestEditTodo(String info){
            try {
                String msg = EncryptUtils.decodeWithBase64(info);
                JSONArray jsonArray = new JSONArray(msg);
                viewTodoItem(jsonArray.getString(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Upload progress, applied only while visible. Below 100 the size gets the upload_running
     * prefix (40 shows the prefix plus size; 100 shows size only). The spinner is always set here,
     * so the succeed and failed callbacks call this first and then replace it with the arrow.
     */
    @Override
    public void onPushResourceProgressUpdate(final String resourceId, int progress) {
        if (isVisible() && mNoteMeta != null) {
            if (mResourcesMap.size() == 0) {
                for (BaseResourceMeta resourceMeta : mDataSource
                        .getResourceMetasByNoteId(mNoteMeta.getNoteId())) {
                    mResourcesMap.put(resourceMeta.getResourceId(), resourceMeta);
                }
            }

            BaseResourceMeta meta = mResourcesMap.get(resourceId);
            if (meta != null && mNormalView != null) {
                final String s = (progress > 99) ? UnitUtils.getSize(meta.getLength(), progress)
                        : getString(R.string.upload_running)
                        + UnitUtils.getSize(meta.getLength(), progress);
                mNormalView.loadUrl(String.format(JS_UPDATE_PROGRESS_TEXT, resourceId, s));
                updateResourceButtonImage(resourceId, "file:///android_asset/juhua.gif");
                updateReaderUploadStatus(resourceId, progress);
            }
        }
    }

    /**
     * Ends the label at 100, restores the arrow and marks the reader's item with -1 for the failed
     * upload.
     */
    @Override
    public void onPushResourceFailed(String resourceId) {
        if (isVisible()) {
            onPushResourceProgressUpdate(resourceId, 100);
            updateResourceButtonImage(resourceId, "file:///android_asset/arrow.png");
            updateReaderUploadStatus(resourceId, -1);
        }
    }

    /**
     * Same as the failure path but reports 100 to the reader.
     */
    @Override
    public void onPushResourceSucceed(String resourceId) {
        if (isVisible()) {
            onPushResourceProgressUpdate(resourceId, 100);
            updateResourceButtonImage(resourceId, "file:///android_asset/arrow.png");
            updateReaderUploadStatus(resourceId, 100);
        }
    }

    /**
     * Loads only thumbnails that exist on disk into both pages.
     */
    @Override
    public void onSucceed(Thumbnail thb) {
        if (thb != null && thb.exist()) {
            loadThumbnail(thb);
        }
    }

    @Override
    public void onProgress(Thumbnail thb, int progress) {
    }

    @Override
    public void onFailed(Thumbnail thb, Exception e) {

    }

    /**
     * Progress dialog with the "downloading" message, shown by showDownloadResourceConfirmDialog
     * and dismissed by downloadNoteResources.
     */
    public static class DownloadingDialog extends ProgressDialogFragment {
        public DownloadingDialog() {
            super(true);
        }

        @Override
        protected String getMessage() {
            return getString(R.string.downloading);
        }
    }

    /**
     * The base class finds its action bar buttons through these ids.
     */
    @Override
    protected View getActionBarMoveButton() {
        return findViewById(R.id.menu_move);
    }

    @Override
    protected View getActionBarMoreButton() {
        return findViewById(R.id.menu_overflow);
    }

    @Override
    protected View getActionBarFavoriteButton() {
        return findViewById(R.id.menu_favorite);
    }

    @Override
    protected View getActionBarCommentButton() {
        return findViewById(R.id.menu_comment);
    }

    @Override
    protected View getFooterView() {
        return mFooterView;
    }

    /**
     * Draws a share icon the size of the normal view. A senior account with a downloaded
     * non-default background gets the tiled image; otherwise the canvas is white. The page's
     * drawing cache goes on top, and the result is scaled to a square of
     * weibo_share_thumbnail_size, so a 1080x1920 view is squeezed rather than cropped.
     * Intermediate bitmaps are recycled.
     */
    @Override
    protected Bitmap getIconForShare() {
        int width = mNormalView.getWidth();
        int height = mNormalView.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap bgBitmap = null;
        Canvas canvas = new Canvas(bitmap);
        String bgId = mNoteMeta.getBackgroundId();
        if (mYNote.isSeniorAccount() && !StringUtils.isBlank(bgId) && !bgId.equals("d-00")) {
            NoteBackground background = mDataSource.getNoteBackgroundById(bgId);
            if (background != null) {
                String path = mDataSource.getNoteBackGroundPath(background);
                if (path != null && FileUtils.exist(path)) {
                    try {
                        bgBitmap = ImageUtils.getBitmapFromUri(path, true);
                        BitmapShader shader = new BitmapShader(bgBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        Paint paint = new Paint();
                        paint.setShader(shader);
                        canvas.drawRect(0,0, width, height, paint);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    canvas.drawColor(Color.WHITE);
                }
            } else {
                canvas.drawColor(Color.WHITE);
            }
        } else {
            canvas.drawColor(Color.WHITE);
        }
        mNormalView.setDrawingCacheEnabled(true);
        canvas.drawBitmap(mNormalView.getDrawingCache(), 0, 0, new Paint());
        mNormalView.setDrawingCacheEnabled(false);
        int size = (int) getResources().getDimension(R.dimen.weibo_share_thumbnail_size);
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, size, size, true);
        bitmap.recycle();
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
        }
        return resized;
    }

    /**
     * Refreshes only the title when the base class reports changed meta.
     */
    @Override
    protected void updateMeta() {
        updateLabel();
    }

    @Override
    protected void onCreateIfNeed() {

    }

    @Override
    protected void onPasswordVerified() {

    }
}
