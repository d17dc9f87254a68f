/*
 * Hosts the text-note editor and turns whatever launched it into note content. onCreate picks an
 * editor mode from the fragment tag, and initDataIfNeed prepares the cached Note.
 * handleActivityCreated then chooses a notebook and routes the launching intent by action: to a
 * capture flow, to shared text or web clipping, or to a third-party create or send request. A
 * third-party send runs an AsyncTask that publishes each content object to the UI thread, where it
 * is appended to HTML body and summary buffers; the task then funnels into onNoteContentFetched,
 * which derives the title and saves. Background downloads and web clipping come back through
 * onUpdate by numeric type.
 */
package com.youdao.note.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.TextNoteActivity;
import com.youdao.note.activity2.delegate.EditNoteActionBarDelegate;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.DataFactory;
import com.youdao.note.data.DraftManager;
import com.youdao.note.data.EmptyInstance;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteBackground;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.WebClippingData;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.datasource.AppKeyToPackage;
import com.youdao.note.datasource.Configs;
import com.youdao.note.fragment.dialog.ProgressDialogFragment;
import com.youdao.note.fragment.dialog.TryNoteBackGroundDialog;
import com.youdao.note.log.LogType;
import com.youdao.note.openapi.YNoteSDKUtils;
import com.youdao.note.sdk.openapi.CreateNoteRequest;
import com.youdao.note.sdk.openapi.SendNoteRequest;
import com.youdao.note.sdk.openapi.YNoteAttachment;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.sdk.openapi.YNoteContentObject;
import com.youdao.note.sdk.openapi.YNoteHtmlTextContent;
import com.youdao.note.sdk.openapi.YNoteImageContent;
import com.youdao.note.sdk.openapi.YNotePlainTextContent;
import com.youdao.note.ui.richeditor.YNoteRichEditor;
import com.youdao.note.utils.AccountUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.LaunchUtils;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.utils.editor.AddDictStyle;
import com.youdao.note.utils.editor.HTMLUtils;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.note.NoteSaver;
import com.youdao.note.utils.note.ResourceUtils;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Shares mNoteMeta, mNoteDataUnderEdit, mContentView and the task manager with
 * BaseEditNoteFragment. Its own state is filled in by dispatchIntent and the third-party paths
 * before a save reads it.
 */
public class TextNoteFragment extends BaseEditNoteFragment {
    /**
     * Values stored in noteType and passed to mLogRecorder.addNote when the note is saved. They
     * only classify the note for logging.
     */
    public static final int CREATE_NOTE_TYPE_TEXT = 0;
    public static final int CREATE_NOTE_TYPE_SNAPSHOT = 1;
    public static final int CREATE_NOTE_TYPE_GALLARY = 2;
    public static final int CREATE_NOTE_TYPE_HANDWRITE = 3;
    public static final int CREATE_NOTE_TYPE_DOODLE = 4;
    public static final int CREATE_NOTE_TYPE_RECORD = 5;
    public static final int CREATE_NOTE_TYPE_TODO = 6;
    public static final int CREATE_NOTE_TYPE_SCAN_TEXT = 7;

    /**
     * Bundle key under which onSaveInstanceState stores the serialized Note. initDataIfNeed reads
     * it back on recreation.
     */
    private static final String BUNDLE_NOTE = "BUNDLE_NOTE";
    /**
     * Written as true on every save of instance state. handleActivityCreated checks only that the
     * key is present, so a recreated fragment does not dispatch the launching intent a second
     * time.
     */
    private static final String RECREATED = "recreated";

    /**
     * Set only by the text-note actions. It stays null for other entries and is passed unchanged
     * to addNote.
     */
    private String typeFrom = null;
    /**
     * Stays -1 when the action is unrecognised or the camera check fails. Each dispatched capture
     * action overwrites it.
     */
    private int noteType = -1;
    /**
     * Read from the "entry_from" extra on the first resume, then overwritten with
     * "SendNoteToAddTimes" for share intents. The value "WidgetAddTimes" adds a WidgetAdd log on
     * save.
     */
    private String entryFrom = null;
    /**
     * Action of the launching intent. onNoteContentFetched uses it to choose a default title for
     * an empty note.
     */
    private String fromAction;
    /**
     * mTitle and mContent carry shared text between handleActionSendIntent, startWebClipping and
     * the type-19 fallback in onUpdate.
     */
    private String mTitle = null;
    private String mContent = null;
    private boolean isBrowseIntent = false;
    /**
     * True while dispatch is deferred because login is needed, and false once an intent has
     * actually been handled.
     */
    private boolean mIsIntentPendingDispatch = false;
    /**
     * Set by the notification create action. finishEdit then opens the all-notes screen.
     */
    private boolean isFromNotification = false;
    private boolean mIsFromQingdan = false;//标记从'清单'而来
    private boolean mIsFromJizhang = false;//标记从'记账'而来
    /**
     * Set only on the third-party send path. onPostExecute compares its package to decide whether
     * to apply dictionary formatting.
     */
    private AppKeyToPackage.PackageInfo mPackageInfo;
    /**
     * A paid background picked by a non-senior user. onActivityResult applies it if the upgrade
     * flow ends with a senior account.
     */
    private NoteBackground mTriedVipBackground;
    /**
     * Label of the calling app, replaced by "" when the label is null. It is reported in
     * sdkSaveCreateNoteTime after a third-party save.
     */
    private String mAppName = null;
    /**
     * Serialises the check-then-create of third-party folders in getThirdPartyFolder, so that two
     * callers cannot both insert the same folder.
     */
    private final Object LOCK_CREATE_THIRD_PARTY_DIR = new Object();
    /**
     * Built up on the UI thread by onProgressUpdate and appendResource. It becomes the note body
     * in onPostExecute.
     */
    private StringBuilder mThirdPartyNoteBody = new StringBuilder();
    /**
     * Collects raw plain text and raw HTML, without resource tags, so that createNote can extract
     * the summary from it.
     */
    private StringBuilder mThirdPartySummaryBuffer = new StringBuilder();
    /**
     * Resources of a re-edited third-party note, keyed by resource id. Reused entries are removed
     * in updateExistResource, and whatever remains is deleted in finishEdit.
     */
    private Map<String, BaseResourceMeta> mThirdPartyNoteResourceMap = new HashMap<String, BaseResourceMeta>();

    /**
     * Anchored with ^, so it matches only a style element at the very start of the string. The
     * lazy .*? stops at the first closing tag, and DOTALL lets the match span newlines. stripStyle
     * and fetchDictNoteContent pass it to HTMLUtils.stripMatcher.
     */
    private static Pattern pattern = Pattern.compile("^<style type=\"text/css\">.*?</style>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Editor choice by tag: the bulb tag enables both editors, and the web-editor tag enables the
     * web editor and disables the bulb editor. Any other non-null tag leaves the selector
     * unchanged, and a null tag disables the web editor. switchEditorIfNeed runs last so it can
     * override the tag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String tag = getTag();
        String tagWebEditorKey = getString(R.string.config_constant_webeditor);
        String tagBulbWebEditorKey = getString(R.string.config_constant_bulbwebeditor);
        if (tag != null) {
            if (tag.equals(tagBulbWebEditorKey)) {
                mEditorSelector.setEnableBulbWebViewEditor(true);
                mEditorSelector.setEnableWebViewEditor(true);
            } else if (tag.equals(tagWebEditorKey)) {
                mEditorSelector.setEnableBulbWebViewEditor(false);
                mEditorSelector.setEnableWebViewEditor(true);
            }
        } else {
            mEditorSelector.setEnableWebViewEditor(false);
        }

        switchEditorIfNeed();

    }

    @Override
    protected void initDataIfNeed(Bundle savedInstanceState) {
        // The super call runs first, so mNoteMeta may already have been supplied to it before the
        // branch below.
        super.initDataIfNeed(savedInstanceState);
        Note note = null;
        // With no meta there is nothing to edit, so a fresh Note is created, its meta is adopted
        // and the note is marked new.
        if (mNoteMeta == null) {
            note = new Note(false);
            mNoteMeta = note.getNoteMeta();
            mIsNewNote = true;
        } else {
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(BUNDLE_NOTE)) {
                    note = (Note) savedInstanceState.getSerializable(BUNDLE_NOTE);
                } else {
                    note = null;
                }
            }
            // Either no state was saved or it held no note, so an empty Note is used as a shell
            // for the existing meta.
            if (note == null) {
                note = new Note(false);
            }
            // The current mNoteMeta always replaces the meta inside a restored note, so the live
            // meta wins over the serialized one.
            note.setNoteMeta(mNoteMeta);
        }
        mCachedNote = note;
    }

    /**
     * Handwriting and recording intents switch the bulb editor off whatever the tag chose, because
     * this runs after onCreate applies the tag.
     */
    private void switchEditorIfNeed() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if ("com.youdao.note.action.CREATE_HANDWRITE".equals(action) || "com.youdao.note.action.CREATE_RECORD".equals(action)) {
            mEditorSelector.setEnableBulbWebViewEditor(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getNote is serialized here so initDataIfNeed can restore the body after recreation.
        outState.putSerializable(BUNDLE_NOTE, getNote());
        outState.putBoolean(RECREATED, true);
    }

    @Override
    protected boolean handleActivityCreated(Bundle savedInstanceState) {
        // Returns false without doing anything when the base class declines to initialise.
        if (super.handleActivityCreated(savedInstanceState)) {
            // The notebook is chosen before dispatchIntent, so the third-party paths can still
            // override it through initThirdPartyNote.
            setNoteBook();

            Intent intent = getIntent();
            if (isFristTimeOnResume() && intent != null) {
                entryFrom = intent.getStringExtra("entry_from");
            }
            mContentView = (YNoteRichEditor) findViewById(R.id.note_content);
            mContentView.setEditCallback(this);
            if (intent != null) {
                fromAction = intent.getAction();
            }
            // Dispatches only on a fresh start. After recreation the RECREATED key suppresses
            // repeating capture or save actions.
            if (savedInstanceState == null || !savedInstanceState.containsKey(RECREATED))
                dispatchIntent(intent);

            // Reloads a stored draft into the editor and points both notebook ids at the meta's
            // notebook.
            if (mIsDraftReEdit) {
                setEditorDataSource();
                mNoteDataUnderEdit.mNoteBookId = mNoteDataUnderEdit.oriNoteBookId = mNoteMeta.getNoteBook();
                Note note = getNote();
                // A draft whose note isn't available locally can't be edited, so the user is told
                // and the screen closes.
                if (note == null) {
                    UIUtilities.showToast(getActivity(), R.string.cannot_edit_unbuffered_note);
                    finish();
                } else {
                    try {
                        mContentView.loadNote(note, mIsDraftReEdit, mDraftEditorType);
                        updateResources();
                    } catch (Exception e) {
                        DraftManager.clearNoteDraft();
                    }
                }
                // Marks the restored draft as changed, which also keeps checkEmptyContent from
                // treating it as untouched in web-editor mode.
                mContentChanged = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Notebook priority: first the "noteBook" extra, then the remembered "last_note_book" if it
     * still exists, and finally the mobile default folder. Only the fallback is written back to
     * Configs here.
     */
    public void setNoteBook() {
        String id = getIntent().getStringExtra("noteBook");
        if (id != null) {
            mNoteMeta.setNoteBook(id);
        } else {
            id = Configs.getInstance().getString("last_note_book", null);
            // A remembered id whose notebook no longer exists is dropped, so the note never points
            // at a deleted folder.
            if (!TextUtils.isEmpty(id) && !mDataSource.exsitNoteBook(id)) {
                id = null;
            }

            if (TextUtils.isEmpty(id)) {
                id = mYNote.getMobileDefaultFolderId();
                Configs.getInstance().set("last_note_book", id);
            }
            L.i(this, "use note book id : " + id);
            mNoteMeta.setNoteBook(id);
        }
        // The current and original notebook ids are set to the same value.
        mNoteDataUnderEdit.mNoteBookId = mNoteDataUnderEdit.oriNoteBookId = mNoteMeta.getNoteBook();
    }

    /**
     * Returns idx when it is a real match before len, and len otherwise, so chained calls keep the
     * earliest delimiter. Example with "Hi! there" (len 9): the space gives 3, then "!" at 2 gives
     * 2, and the title becomes "Hi".
     */
    private int checkIdx(int idx, int len) {
        return (idx >= len || idx == -1) ? len : idx;
    }

    @Override
    protected void obtainNote(boolean save) {
        // Any running recording is stopped before the editor is asked for its content for a save.
        if (save && mFooter != null)
            mFooter.stopRecord();
        mContentView.getNoteContent(save, false);
    }

    @Override
    protected boolean needLogin() {
        // True only for a user who has logged in before and is now logged out. A user who has
        // never logged in is not blocked.
        return mYNote.isEverLogin() && !mYNote.isLogin();
    }

    public boolean isIntentPendingDispatch() {
        return mIsIntentPendingDispatch;
    }

    public void dispatchIntent(Intent intent) {
        // The intent is not handled while login is needed. The pending flag stays true so that a
        // later call can dispatch it, and the first-resume autosave tip is suppressed.
        if (needLogin()) {
            mIgnoreAutoSaveTipsFirstResume = true;
            mIsIntentPendingDispatch = true;
        } else {
            mIsIntentPendingDispatch = false;
            String action = intent.getAction();
            if ("com.youdao.note.action.CREATE_TEXT".equals(action)) {
                typeFrom = "TextNoteTimes";
                noteType = CREATE_NOTE_TYPE_TEXT;
                showKeyboardIfNeeded();
            } else if ("com.youdao.note.action.CREATE_TEXT_IN_NOTIFICATION".equals(action)) {
                typeFrom = "TextNoteTimes";
                noteType = CREATE_NOTE_TYPE_TEXT;
                isFromNotification = true;
                showKeyboardIfNeeded();
            } else if ("com.youdao.note.action.CREATE_CREATE_TEXT_FROM_THIRD_PARTY".equals(action)) {
                handleThirdPartyCreateNoteAction(intent);
            } else if ("com.youdao.note.action.CREATE_SNAPSHOT".equals(action)) {
                PackageManager pm = getActivity().getPackageManager();
                // Needs either a rear or a front camera. Without one the user gets a toast,
                // noteType stays -1 and no capture starts.
                if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                        && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                    UIUtilities.showToast(getYNoteActivity(), R.string.camera_not_found);
                } else {
                    mIntentDispatehced = true;
                    mIgnoreAutoSaveTipsFirstResume = true;
                    onTakePhoto();
                    noteType = CREATE_NOTE_TYPE_SNAPSHOT;
                }
            } else if ("com.youdao.note.action.CREATE_GALLARY".equals(action)) {
                mIgnoreAutoSaveTipsFirstResume = true;
                mIntentDispatehced = true;
                onPickPhoto();
                noteType = CREATE_NOTE_TYPE_GALLARY;
            } else if (Intent.ACTION_SEND.equals(action)) {
                entryFrom = "SendNoteToAddTimes";
                // The "IS_BROWSE_INTENT" extra only affects logging: on save it adds a web-clip
                // count.
                isBrowseIntent = intent.getBooleanExtra("IS_BROWSE_INTENT", false);
                handleActionSendIntent(intent);
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                entryFrom = "SendNoteToAddTimes";
                isBrowseIntent = intent.getBooleanExtra("IS_BROWSE_INTENT", false);
                handleActionSendIntent(intent);
            } else if ("com.youdao.note.action.CREATE_RECORD".equals(action)) {
                mIntentDispatehced = true;
                // Posts a type-39 result through the task manager. Type 39 is the onUpdate case
                // that stops the footer's recording.
                mTaskManager.updateResult(39, null, true);
                onRecord();
                noteType = CREATE_NOTE_TYPE_RECORD;
                mContentView.requestFocus();
            } else if ("com.youdao.note.action.CREATE_HANDWRITE".equals(action)) {
                onHandwrite();
                noteType = CREATE_NOTE_TYPE_HANDWRITE;
            } else if ("com.youdao.note.action.CREATE_DOODLE".equals(action)) {
                mIntentDispatehced = true;
                mIgnoreAutoSaveTipsFirstResume = true;
                onDoodle();
                noteType = CREATE_NOTE_TYPE_DOODLE;
            } else if ("com.youdao.note.action.CREATE_TODO".equals(action)) {
                mIntentDispatehced = true;
                mIgnoreAutoSaveTipsFirstResume = true;
                noteType = CREATE_NOTE_TYPE_TODO;
                onTodo();
            } else if ("com.youdao.note.action.CREATE_SCAN_TEXT".equals(action)) {
                mIntentDispatehced = true;
                noteType = CREATE_NOTE_TYPE_SCAN_TEXT;
                onScanImage();
            } else if ("com.youdao.note.openapi.THIRD_PARTY_SEND_NOTE".equals(action)) {
                handleThirdPartySendNoteAction(intent);
            } else {
                showKeyboardIfNeeded();
            }
            // Runs after every dispatched action, including the camera-not-found case, so new
            // notes get the default background handling.
            tryToSetNoteBackground();
        }
    }

    /**
     * The first use with a network connection fetches the background list, and its result (type
     * 121 in onUpdate) offers the try dialog. Otherwise the last background is reapplied, but only
     * if it is free (permission state 0) or the account is senior.
     */
    private void tryToSetNoteBackground() {
        if (!mYNote.hasFirstSetNoteBg() && mYNote.isNetworkAvailable()) {
            mTaskManager.tryToPullNoteBackgroundMetas();
        } else {
            String lastBgId = mYNote.getLastNoteBackgroundId();
            if (!StringUtils.isBlank(lastBgId)) {
                NoteBackground nbg = mDataSource.getNoteBackgroundById(lastBgId);
                if (nbg != null) {
                    if (nbg.getPermissionState() == 0 || mYNote.isSeniorAccount()) {
                        loadBackGround(nbg);
                    }
                }
            }
        }
    }

    /**
     * The picker callback either applies a background or, for a paid background and a non-senior
     * account, starts the upgrade flow.
     */
    private void showTryNoteBackgroundDialog() {
        TryNoteBackGroundDialog dialog = new TryNoteBackGroundDialog(new TryNoteBackGroundDialog.TryNoteBackGroundCallback() {
            @Override
            public void onSelectedBackground(final NoteBackground nbg) {
                boolean isSeniorAccount = mYNote.isSeniorAccount();
                // The chosen background is kept in mTriedVipBackground so that onActivityResult
                // can apply it if the upgrade succeeds.
                if (!isSeniorAccount && nbg.getPermissionState() != 0) {
                    mTriedVipBackground = nbg;
                    AccountUtils.beSenior(TextNoteFragment.this, 93);
                } else {
                    if (!isSeniorAccount) {
                        mLogRecorder.addTime("BackgroundTimes");
                        mLogReporter.addLog(LogType.ACTION, "Background");
                    } else {
                        mLogRecorder.addTime("VIPBackgroundTimes");
                        mLogReporter.addLog(LogType.ACTION, "VIPBackground");
                    }
                    // Remembered as the last background, so tryToSetNoteBackground reapplies it to
                    // later new notes.
                    mYNote.setLastNoteBackgroundId(nbg.getId());
                    loadBackGround(nbg);
                }
            }
        });
        dialog.show(getFragmentManager(), TryNoteBackGroundDialog.class.getSimpleName());
        // Marked as set as soon as the dialog is shown, whether or not anything is picked, so the
        // dialog is offered only once.
        mYNote.setHaveSetNoteBg();
    }

    /**
     * The background id is written to the meta and marked dirty before any download, so the choice
     * is saved even if the file arrives later. A missing file starts a download, and onUpdate type
     * 122 shows it when it arrives.
     */
    private void loadBackGround(NoteBackground nbg) {
        mNoteMeta.setBackgroundId(nbg.getId());
        mNoteMeta.setMetaDirty(true);
        if (nbg.isDownload() || FileUtils.exist(mDataSource.getNoteBackGroundPath(nbg))) {
            showBackGround();
        } else {
            YDocDialogUtils.showLoadingDialog(getYNoteActivity());
            mTaskManager.pullNoteBackground(nbg);
        }
    }

    private void showKeyboardIfNeeded() {
        mContentView.showKeyboardIfNeeded();
    }

    private void handleActionSendIntent(Intent intent) {
        // Cleared first so that text from an earlier share cannot leak into this one.
        mTitle = null;
        mContent = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            try {
                // EXTRA_TITLE wins over EXTRA_SUBJECT, and empty strings count as missing.
                String tmpTitle = bundle.getString(Intent.EXTRA_TITLE);
                if (!TextUtils.isEmpty(tmpTitle)) {
                    mTitle = tmpTitle;
                } else {
                    tmpTitle = bundle.getString(Intent.EXTRA_SUBJECT);
                    if (!TextUtils.isEmpty(tmpTitle)) {
                        mTitle = tmpTitle;
                    }
                }

                String tmpContent = bundle.getString(Intent.EXTRA_TEXT);
                if (!TextUtils.isEmpty(tmpContent)) {
                    mContent = tmpContent;
                }

                // When NoteSaver recognises the shared text as a browse intent, the text is
                // clipped on the server instead of being loaded locally.
                if (NoteSaver.isBrowseIntent(mContent)) {
                    startWebClipping();
                } else {
                    if (mTitle != null) {
                        mTitleView.setText(mTitle);
                    }
                    if (mContent != null) {
                        // Links are added to the text before it is loaded. If loading with the
                        // true flag throws, the text is loaded again with false.
                        mContent = HTMLUtils.addLink(mContent);
                        try {
                            mContentView.loadNote(mContent, true);
                        } catch (Exception e) {
                            mContentView.loadNote(mContent, false);
                        }
                        mContentChanged = true;
                    }
                }
            } finally {
                L.d(this, "Finish extract text notes.");
            }
        }
    }

    private void startWebClipping() {
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = "";
            if (!TextUtils.isEmpty(mContent) && mContent.contains("http")) {
                mTitle = mContent.substring(0, mContent.indexOf("http"));
            }
        }
        if (TextUtils.isEmpty(mContent)) {
            mContent = "";
        }

        // The loading dialog stays up until onUpdate type 19 dismisses it, on both success and
        // failure.
        showDialog(LoadingDialog.class);
        mTaskManager.webClippig(mTitle.trim(), mContent.trim());
    }

    @Override
    public void onUpdate(int type, BaseData data, boolean succeed) {
        switch (type) {
            case 19:
                // Success needs both the succeed flag and a data type equal to "true". The clip is
                // then kept on the server and this screen closes without saving a local note.
                if (succeed && ((WebClippingData) data).getType().equals("true")) {
                    L.d(this, "Webclipping in server succeed.");
                    dismissDialog(LoadingDialog.class);
                    UIUtilities.showToast(getActivity(), R.string.webclipping_save_succeed);
                    finish();
                } else {
                    L.d(this, "Webclipping in server failed.");
                    // On failure the shared text is loaded into the editor as an ordinary note, so
                    // nothing the user sent is lost.
                    try {
                        if (mTitle != null && mTitleView != null) {
                            mTitleView.setText(mTitle);
                        }
                        if (mContent != null && mContent != null) {
                            mContentView.loadNote(mContent, false);
                        }
                        mContentChanged = true;
                    } finally {
                        L.d(this, "Finish extract text notes.");
                        dismissDialog(LoadingDialog.class);
                    }
                }
                break;
            case 39:
                mFooter.stopRecord();
                break;
            case 121:
                // Shown only if the background still hasn't been set and the fragment is still
                // attached, because the dialog needs its fragment manager.
                if (!mYNote.hasFirstSetNoteBg() && succeed) {
                    if (isAdded()) {
                        showTryNoteBackgroundDialog();
                    }
                }
                break;
            case 122:
                // The loading dialog opened by loadBackGround is dismissed whatever the outcome.
                YDocDialogUtils.dismissLoadingDialog(getYNoteActivity());
                if (succeed && data != null) {
                    NoteBackground nbg = (NoteBackground) data;
                    // Shown only if the note's background id still matches the downloaded one,
                    // since the user may have chosen another background during the download.
                    if (TextUtils.equals(nbg.getId(), mNoteMeta.getBackgroundId())) {
                        showBackGround();
                    }
                }
                break;
        }
    }

    /**
     * Turns an SDK create request into a blank text note that goes into the calling app's folder.
     * The request's notebook name is only used to pick that folder.
     */
    private void handleThirdPartyCreateNoteAction(Intent intent) {
        typeFrom = "TextNoteTimes";
        noteType = CREATE_NOTE_TYPE_TEXT;
        String packageName = intent.getStringExtra("ynote_openapi_userPackageName");

        CreateNoteRequest request = new CreateNoteRequest();
        Bundle bundle = intent.getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            // The extras are parsed only when present, so an empty bundle leaves the request at
            // its defaults.
            request.fromBundle(intent.getExtras());
        }

        String appName;
        try {
            if (packageName.equals("com.youdao.billing")) {
                mIsFromJizhang = true;
            } else if (packageName.equals("com.youdao.checklist")) {
                mIsFromQingdan = true;
            }
            // getApplicationInfo throws for an unknown package. The catch then returns before the
            // note is marked third-party and before any SDK key is stored.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
            appName = (String) getPackageManager().getApplicationLabel(applicationInfo);
            mAppName = appName;
            L.d(this, "handleThirdPartyCreateNoteAction, appName = " + appName);
            if (mAppName == null) {
                mAppName = "";
            }
            if (appName != null) {
                // Picks, and if needed creates, the folder for this app. When no folder can be
                // resolved, initThirdPartyNote finishes the screen.
                initThirdPartyNote(appName, request.getNoteBook());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mIsFromThirdParty = true;
        // Entry type 0 marks the note as editable in this app.
        mNoteMeta.setEntryType(0);
        AppKeyToPackage.PackageInfo packageInfo = new AppKeyToPackage.PackageInfo();
        packageInfo.mSDKKey = bundle.getString("ynote_openapi_userCode");
        packageInfo.mAppName = appName;
        packageInfo.mPackage = packageName;
        mNoteMeta.setSDKKey(packageInfo.mSDKKey);
        // Records the caller's SDK key, app name and package in AppKeyToPackage.
        AppKeyToPackage.updatePackageInfo(packageInfo);
    }

    /**
     * Builds and saves a note from an SDK send request, all without user editing. The saving
     * dialog and the activity flag stay set until the save finishes or the background task fails.
     */
    private void handleThirdPartySendNoteAction(Intent intent) {
        showDialogAllowingStateLoss(EditNoteActionBarDelegate.SavingNoteDialog.class);
        ((TextNoteActivity) getActivity()).setSavingThirdPartyNote(true);
        boolean isReEdit = false;
        Bundle bundle = intent.getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            mIsFromThirdParty = true;

            YNoteContent ynoteContent = new YNoteContent();
            SendNoteRequest request = new SendNoteRequest();
            // The content object is attached before fromBundle, so parsing the request fills
            // ynoteContent.
            request.setYNoteContent(ynoteContent);
            request.fromBundle(bundle);

            String packageName = intent.getStringExtra("ynote_openapi_userPackageName");
            String appName;
            try {
                if (packageName.equals("com.youdao.billing")) {
                    mIsFromJizhang = true;
                } else if (packageName.equals("com.youdao.checklist")) {
                    mIsFromQingdan = true;
                }

                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
                appName = (String) getPackageManager().getApplicationLabel(applicationInfo);
                mAppName = appName;
                L.d(this, "handleThirdPartyCreateNoteAction, appName = " + appName);
                if (mAppName == null) {
                    mAppName = "";
                }

                if (appName != null) {
                    String nbname = ynoteContent.getNoteBook();
                    initThirdPartyNote(appName, nbname);
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissDialog(EditNoteActionBarDelegate.SavingNoteDialog.class);
                return;
            }
            // A content id that matches an existing local note switches to re-editing it. The meta
            // is replaced, and the cached note and notebook ids follow it.
            String noteId = ynoteContent.getContentId();
            if (!TextUtils.isEmpty(noteId)) {
                NoteMeta nm = mDataSource.getNoteMetaById(noteId);
                if (nm != null) {
                    isReEdit = true;
                    mNoteMeta = nm;
                    mNoteDataUnderEdit.mNoteBookId = mNoteDataUnderEdit.oriNoteBookId = mNoteMeta.getNoteBook();
                    Note note = getNote();
                    if (note != null) {
                        note.setNoteMeta(mNoteMeta);
                    }
                }
            }

            // 判断当前笔记是否可以在有道云笔记内编辑
            mNoteMeta.setEntryType(ynoteContent.isYNoteEditable() ? 0 : 3);

            AppKeyToPackage.PackageInfo packageInfo = new AppKeyToPackage.PackageInfo();
            packageInfo.mSDKKey = bundle.getString("ynote_openapi_userCode");
            packageInfo.mAppName = appName;
            packageInfo.mPackage = packageName;
            mNoteMeta.setSDKKey(packageInfo.mSDKKey);
            // Kept so that onPostExecute can recognise the caller's package.
            mPackageInfo = packageInfo;
            AppKeyToPackage.updatePackageInfo(packageInfo);

            // Cleared on every send so that resources from an earlier request are never reused or
            // deleted by mistake.
            mThirdPartyNoteResourceMap.clear();
            if (isReEdit) {
                // 再编辑的话，把之前的资源放到临时的map中
                List<BaseResourceMeta> resources = mDataSource.getResourceMetasByNoteId(noteId);
                for (BaseResourceMeta meta : resources) {
                    // Resources of type 6 are kept out of the map, so they are neither reused nor
                    // deleted by finishEdit.
                    if (meta.getType() != 6) {
                        mThirdPartyNoteResourceMap.put(meta.getResourceId(), meta);
                    }
                }
            }

            // The task is only created by saveThirdPartyNoteTask and started here, with no
            // arguments.
            saveThirdPartyNoteTask(ynoteContent, isReEdit).execute(EmptyInstance.EMPTY_VOIDS);
        }
    }

    /**
     * Finds a child folder of parentFolderId by title and creates it when missing. A null parent
     * gives null.
     */
    private NoteBook getThirdPartyFolder(String parentFolderId, String groupName) {
        NoteBook noteBook;
        if (parentFolderId == null) {
            noteBook = null;
        } else {
            noteBook = mDataSource.getNoteBookByTitle(parentFolderId, groupName);
            // The first lookup runs without the lock, and the check is repeated inside it by entry
            // title, so concurrent callers create the folder only once.
            if (noteBook == null) { // 不存在该子目录
                // 创建该目录
                synchronized (LOCK_CREATE_THIRD_PARTY_DIR) {
                    YDocEntryMeta entry = mDataSource.getYDocEntryByTitle(parentFolderId, groupName);
                    // A deleted entry with the same title does not block creating a new folder.
                    if (entry == null || entry.isDeleted()) {
                        noteBook = DataFactory.newNotebookMeta(parentFolderId, groupName);
                        mDataSource.insertOrUpdateNoteBookMeta(noteBook);
                    } else if (entry.isDirectory()){// 已经存在了目录
                        noteBook = mDataSource.getNoteBookByTitle(parentFolderId, groupName);
                    }
                }
            }
        }
        return noteBook;
    }

    private void initThirdPartyNote(String appName, String thirdPartyFolderName) {
        // 网易有道词典确保文件夹名称一致
        if (getString(R.string.netease_youdao_dict).equals(appName)) {
            appName = getString(R.string.youdao_dict);
        }
        // 获取第三方程序放置笔记的父目录名称
        String parentFolderName = YNoteSDKUtils.getThirdPartyGroupName(getActivity(), appName);

        // 获取外部程序笔记的目录ID
        String externalFolderId = mYNote.getExternalFolderId();

        // 第三方程序放置到的新建目录
        NoteBook newCreateFolder = null;

        // Without a requested folder name the note goes into the app's group folder. With one, it
        // goes into a child of that group, so the requested name is one level deeper.
        if (TextUtils.isEmpty(thirdPartyFolderName)) {
            newCreateFolder = getThirdPartyFolder(externalFolderId, parentFolderName);
        } else {
            NoteBook parentFolder = getThirdPartyFolder(externalFolderId, parentFolderName);
            if (parentFolder != null) {
                newCreateFolder = getThirdPartyFolder(parentFolder.getNoteBookId(), thirdPartyFolderName);
            }
        }

        if (newCreateFolder != null) {
            mNoteDataUnderEdit.mNoteBookId = mNoteDataUnderEdit.oriNoteBookId = newCreateFolder.getNoteBookId();
            mNoteMeta.setNoteBook(mNoteDataUnderEdit.mNoteBookId);
        } else {
            // When no folder could be resolved, the screen closes and no note is created.
            finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // An untouched note is discarded: the draft is cleared and false is returned without the
        // base handling. Otherwise the base class decides.
        return checkEmptyContent() ? false : super.onBackPressed();
    }

    @Override
    public boolean onHomePressed() {
        return checkEmptyContent() ? false : super.onHomePressed();
    }

    /**
     * The note counts as empty only when the title is empty, there are no resources and nothing is
     * recording. In addition, the native editor must be empty, or the web editor must show no
     * content or note changes (&& binds before ||). A true result also sets mCancelled and clears
     * the draft.
     */
    private boolean checkEmptyContent() {
        if (mContentView != null){
            mContentView.hideSoftKeyboard();
        }

        if (TextUtils.isEmpty(mTitleView.getText().toString())
                && mNoteDataUnderEdit.mResourceMetaList.size() == 0 && (mFooter == null || !mFooter.isRecording())
                && (mContentView.isModeNativieEditor() && mContentView.isEmpty() || !mContentView.isModeNativieEditor() && !mContentChanged && !mNoteChanged)) {
            mCancelled = true;
            DraftManager.clearNoteDraft();
            return true;
        }
        return false;
    }

    @Override
    public void onNoteContentFetched(String content, String summary, boolean isSave) {
        String title = mTitleView.getText().toString();
        L.d(this, "content is " + content);
        // Without a title, one is derived from the summary, or else from the launching action.
        if (TextUtils.isEmpty(title)) {
            L.d(this, "title is empty");
            if (!TextUtils.isEmpty(summary)) {
                L.d(this, "content is not empty");
                // Cuts the summary at the earliest line break, space, or full stop, exclamation or
                // question mark (including full-width ones). With none present, the whole summary
                // is used. Invalid title characters are then replaced.
                int e = summary.length();
                e = checkIdx(summary.indexOf("\n"), e);
                e = checkIdx(summary.indexOf("。"), e);
                e = checkIdx(summary.indexOf(" "), e);
                e = checkIdx(summary.indexOf("！"), e);
                e = checkIdx(summary.indexOf("!"), e);
                e = checkIdx(summary.indexOf("?"), e);
                e = checkIdx(summary.indexOf("？"), e);
                title = StringUtils.replaceInvalidTitleChar(summary.substring(0, e));
            } else {
                Resources resources = mYNote.getResources();
                if ("com.youdao.note.action.CREATE_RECORD".equals(fromAction)) {
                    title = resources.getString(R.string.empty_record_note);
                } else if ("com.youdao.note.action.CREATE_DOODLE".equals(fromAction)) {
                    title = resources.getString(R.string.empty_doodle_note);
                } else if ("com.youdao.note.action.CREATE_GALLARY".equals(fromAction)) {
                    title = resources.getString(R.string.empty_gallary_note);
                } else if ("com.youdao.note.action.CREATE_HANDWRITE".equals(fromAction)) {
                    // Only the handwriting default gets the current time added, so several empty
                    // handwriting notes get different names.
                    title = resources.getString(R.string.empty_handwrite_note) + StringUtils.getCurrentTimeForEmptyNoteName();
                } else if ("com.youdao.note.action.CREATE_SNAPSHOT".equals(fromAction)) {
                    title = resources.getString(R.string.empty_camera_note);
                } else if ("com.youdao.note.action.CREATE_TODO".equals(fromAction)) {
                    title = resources.getString(R.string.empty_todo_note);
                } else {
                    // Other actions leave a null title for YdocUtils.formatTitle to handle.
                    title = null;
                }
            }
        }
        mNoteMeta.setTitle(YdocUtils.formatTitle(
                getApplicationContext(), title));
        // The body and summary are written into the cached note and meta before either saving or
        // drafting.
        Note note = getNote();
        note.setBody(content);
        mNoteMeta.setSummary(summary);

        // isSave is true for an explicit save, including the third-party createNote path. False
        // means an autosave, which goes to the draft or to the pending save task.
        if (isSave) {
            mLogRecorder.addNote(mNoteMeta, noteType, typeFrom, entryFrom);
            if (isBrowseIntent) {
                mLogRecorder.addWebClipNoteTimes();
                mLogReporter.addLog(LogType.ACTION, "WebClipNote");
            }

            // Logging uses the current intent's action rather than fromAction, and share and SDK
            // sends count as send-to-add.
            String action = getIntent().getAction();
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)
                    || "com.youdao.note.openapi.THIRD_PARTY_SEND_NOTE".equals(action)) {
                mLogRecorder.addTime("SendNoteToAddTimes");
                mLogRecorder.addTime("SendToAddTimes");
                mLogReporter.addLog(LogType.ACTION, "SendNoteToAdd");
                mLogReporter.addLog(LogType.ACTION, "SendToAdd");
            } else {
                mLogReporter.addLog(LogType.ACTION, "AppAdd");
            }
            if ("com.youdao.note.action.CREATE_TEXT".equals(action)
                    || "com.youdao.note.action.CREATE_TEXT_IN_NOTIFICATION".equals(action)
                    || "com.youdao.note.action.CREATE_CREATE_TEXT_FROM_THIRD_PARTY".equals(action)) {
                mLogReporter.addLog(LogType.ACTION, "TextNote");
            }
            if ("WidgetAddTimes".equals(entryFrom)) {
                mLogReporter.addLog(LogType.ACTION, "WidgetAdd");
            }
            mLogReporter.addLog(LogType.ACTION, "AddFile");
            mLogReporter.addLog(LogType.ACTION, "AddNote");
            // saveNote also runs the override below, which may remember the notebook as the last
            // one used.
            saveNote();
        } else {
            // The web editor's queued save task runs once and is then cleared. Otherwise only a
            // draft is written.
            if ((mEditorSelector.isEnableWebViewEditor() && pendingSaveTask != null)) {
                L.d(this, "DG onNoteContentFetched pendingSaveTask execute");
                pendingSaveTask.execute(EmptyInstance.EMPTY_VOIDS);
                pendingSaveTask = null;
            } else {
                saveDraft();
            }
        }
    }

    /**
     * Returns a new task that has not been started. Files are copied in doInBackground, while
     * every change to the views and buffers goes through publishProgress to onProgressUpdate on
     * the UI thread, in the order of the content objects.
     */
    private AsyncTask<Void, UpdateNoteObject, Boolean> saveThirdPartyNoteTask(final YNoteContent ynoteContent, final boolean isReEdit) {
        return new AsyncTask<Void, UpdateNoteObject, Boolean>() {
            @SuppressWarnings("rawtypes")
            @Override
            protected Boolean doInBackground(Void... params) {
                // Drafts are switched off so that an autosave cannot capture a half-built note
                // while the content is assembled.
                disableSaveDraft();
                try {
                    String title = ynoteContent.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        UpdateNoteObject updateTitleObject = new UpdateNoteObject(
                                UpdateNoteObject.CONTENT_TYPE_TITLE, title);
                        publishProgress(updateTitleObject);
                    }
                    List<YNoteContentObject> list = ynoteContent.getObjects();
                    // Object types: 1 is plain text, 2 is HTML, 3 is an image and 4 is an
                    // attachment. Other types are skipped without error.
                    for (YNoteContentObject obj : list) {
                        switch (obj.getType()) {
                            case 1: {
                                YNotePlainTextContent plainTextObj = (YNotePlainTextContent) obj;
                                UpdateNoteObject updateTextObject = new UpdateNoteObject(
                                        UpdateNoteObject.CONTENT_TYPE_PLAIN_TEXT, plainTextObj.getPlainText());
                                publishProgress(updateTextObject);
                                break;
                            }
                            case 2: {
                                YNoteHtmlTextContent htmlTextObj = (YNoteHtmlTextContent) obj;
                                UpdateNoteObject updateHtmlObject = new UpdateNoteObject(
                                        UpdateNoteObject.CONTENT_TYPE_HTML_TEXT, htmlTextObj.getHtmlText());
                                publishProgress(updateHtmlObject);
                                break;
                            }
                            case 3: {
                                YNoteImageContent imgContent = (YNoteImageContent) obj;
                                addImageContent(imgContent.getUri(), imgContent.getPath());
                                break;
                            }
                            case 4: {
                                YNoteAttachment attachment = (YNoteAttachment) obj;
                                Uri attachmentUri = attachment.getUri();
                                // An attachment whose path or URI is an image file is stored as an
                                // image, which gives it an inline img tag instead of an attachment
                                // block.
                                if ((attachment.getPath() != null && FileUtils.isImage(attachment.getPath()))
                                        || (attachmentUri != null && FileUtils.isImage(attachmentUri))) {
                                    addImageContent(attachmentUri, attachment.getPath());
                                } else {
                                    addAttachment(attachmentUri, attachment.getPath(), attachment.getName());
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            /** 判断是否是再编辑已经存在了的附件或图片 */
            private boolean updateExistResource(String path, int resourceType) {
                // Reuses a resource only when re-editing and the path lies inside the cache
                // directory for that resource type. The id is the file name up to the first "-".
                // For example, dir "/c/" and path "/c/ab-1.jpg" give the id "ab".
                boolean success = false;
                if (path != null && isReEdit) {
                    final String ynoteResDir = mDataSource.getResourceCache(resourceType).getDataPath();
                    // 判断文件所在路径，是否已经存在于有道缓存中
                    if (path.startsWith(ynoteResDir)) {
                        String resName = path.substring(ynoteResDir.length(), path.length());
                        if (!TextUtils.isEmpty(resName)) {
                            String resId = resName.split("-")[0];
                            if (mThirdPartyNoteResourceMap.containsKey(resId)) {// 包含了再编辑的笔记中
                                BaseResourceMeta resourceMeta = mThirdPartyNoteResourceMap.get(resId);
                                // A reused resource is marked dirty and downloaded, saved, and
                                // removed from the map so that finishEdit does not delete it.
                                resourceMeta.setDirty(true);
                                resourceMeta.setDownloaded(true);
                                UpdateNoteObject updateImageObject = new UpdateNoteObject(
                                        UpdateNoteObject.CONTENT_TYPE_ATTACHMENT, resourceMeta);
                                publishProgress(updateImageObject);
                                mDataSource.insertOrUpdateResourceMeta(resourceMeta); // 将资源修改成dirty后保存
                                mThirdPartyNoteResourceMap.remove(resId);
                                success = true;
                            }
                        }
                    }
                }
                return success;
            }

            private void addAttachment(Uri uri, String path, String fileName) {
                // With neither a URI nor a path there is nothing to read, so the attachment is
                // skipped.
                if (uri == null && path == null) {
                    return;
                }
                if (updateExistResource(path, 1)) { // 存在资源，就不再保存了
                    return;
                }
                Uri attachmentUri = uri;
                // A path without a URI is turned into a file URI, so size checks and copying need
                // only one form.
                if (attachmentUri == null && path != null) {
                    File file = new File(path);
                    attachmentUri = Uri.fromFile(file);
                }

                long fileSize = FileUtils.getFileSize(attachmentUri);
                if (TextUtils.isEmpty(fileName)) {
                    fileName = FileUtils.getFileNameFromUri(attachmentUri);
                }

                // Allowed only if the file is within getMaxResourceSize and, for non-senior
                // accounts, also within getSeniorMaxResourceSize. Oversized files are skipped with
                // a toast and the note still saves.
                if (fileSize <= mYNote.getMaxResourceSize()
                        && (mYNote.isSeniorAccount() || fileSize <= mYNote.getSeniorMaxResourceSize())) {
                    try {
                        // A new type-1 resource meta is made and the file is copied to the path
                        // the data source gives for it.
                        BaseResourceMeta resourceMeta = ResourceUtils.genEmptyResourceMeta(
                                1, null);
                        resourceMeta.setFileName(fileName);
                        String ynotePath = mDataSource.getResourcePath(resourceMeta);
                        FileUtils.copyFile(attachmentUri, ynotePath);

                        resourceMeta.setLength(fileSize);
                        resourceMeta.setDownloaded(true);
                        UpdateNoteObject updateImageObject = new UpdateNoteObject(
                                UpdateNoteObject.CONTENT_TYPE_ATTACHMENT, resourceMeta);
                        publishProgress(updateImageObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rethrown so that the catch in doInBackground ends the task with false,
                        // instead of saving a note with a resource whose file was never copied.
                        throw new RuntimeException(e);
                    }
                } else {
                    String toastText = fileName + " " + getResources().getString(R.string.resource_too_large);
                    UIUtilities.showToast(getActivity(), toastText, true);
                }
            }

            private void addImageContent(Uri uri, String path) {
                // The same rules as addAttachment: skip when both inputs are null, reuse when
                // re-editing, and enforce the same size limits.
                if (uri == null && path == null) {
                    return;
                }
                if (updateExistResource(path, 0)) { // 存在资源，就不再保存了
                    return;
                }
                Uri imgUri = uri;
                if (imgUri == null && path != null) {
                    File file = new File(path);
                    imgUri = Uri.fromFile(file);
                }
                long fileSize = FileUtils.getFileSize(imgUri);
                if (fileSize <= mYNote.getMaxResourceSize()
                        && (mYNote.isSeniorAccount() || fileSize <= mYNote.getSeniorMaxResourceSize())) {
                    try {
                        // ImageUtils.saveImage stores the image at the user's image quality
                        // setting and returns its resource meta.
                        BaseResourceMeta resourceMeta = ImageUtils.saveImage(imgUri, null,
                                mYNote.getImageQuality(),
                                1, true);
                        resourceMeta.setDownloaded(true);
                        UpdateNoteObject updateImageObject = new UpdateNoteObject(
                                UpdateNoteObject.CONTENT_TYPE_IMAGE, resourceMeta);
                        publishProgress(updateImageObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                } else {
                    String fileName = FileUtils.getFileNameFromUri(imgUri);
                    String toastText = fileName + " " + getResources().getString(R.string.resource_too_large);
                    UIUtilities.showToast(getActivity(), toastText, true);
                }
            }

            @SuppressWarnings("rawtypes")
            @Override
            protected void onProgressUpdate(UpdateNoteObject... obj) {
                // Only the first published object is used, and a null one is ignored.
                if (obj[0] == null) {
                    return;
                }
                switch (obj[0].getContentType()) {
                    case UpdateNoteObject.CONTENT_TYPE_TITLE: {
                        String title = (String) obj[0].getContentObj();
                        mTitleView.setText(title);
                        break;
                    }
                    case UpdateNoteObject.CONTENT_TYPE_PLAIN_TEXT: {
                        String txtContent = (String) obj[0].getContentObj();
                        // Plain text is escaped and wrapped in a div. HTML text below is appended
                        // as it is, and both are also added to the summary buffer.
                        mThirdPartyNoteBody.append("<div class=\"tpynoteplaintext\" >" + HTMLUtils.escAndEncodeHTMLForPlaneText(txtContent) + "</div>");
                        mThirdPartySummaryBuffer.append(txtContent);
                        break;
                    }
                    case UpdateNoteObject.CONTENT_TYPE_HTML_TEXT: {
                        String htmlContent = (String) obj[0].getContentObj();
                        mThirdPartyNoteBody.append("<div class=\"tpynotehtmltext\" >" + htmlContent + "</div>");
                        mThirdPartySummaryBuffer.append(htmlContent);
                        break;
                    }
                    case UpdateNoteObject.CONTENT_TYPE_IMAGE: {
                        BaseResourceMeta imgMeta = (BaseResourceMeta) obj[0].getContentObj();
                        appendResource(imgMeta);
                        break;
                    }
                    case UpdateNoteObject.CONTENT_TYPE_ATTACHMENT: {
                        BaseResourceMeta attachmentMeta = (BaseResourceMeta) obj[0].getContentObj();
                        appendResource(attachmentMeta);
                        break;
                    }
                    default:
                        break;
                }
            }

            // Links the resource to the current note and adds it to the list that saving and
            // checkEmptyContent read. It then appends the matching HTML: an img tag with thumbnail
            // path, length and id for types 0, 2 and 3, or serialized markup for types 1 and 4.
            private void appendResource(BaseResourceMeta resourceMeta) { // 生成能解析html标签
                Note note = getNote();
                resourceMeta.setNoteId(note.getNoteId());
                mNoteDataUnderEdit.mResourceMetaList.add(resourceMeta);
                String attachTag = "";
                switch (resourceMeta.getType()) {
                    case 0:
                    case 2:
                    case 3:
                        attachTag = String
                                .format("<img border=\"0\" src=\"%s\" filelength=\"%d\" id=\"%s\"  class=\"android-resource-img\" onclick=\"window.View.viewResource('%s')\" /></br><span>&nbsp;</br></span>",
                                        mDataSource.getThumbnailPath(resourceMeta), resourceMeta.getLength(),
                                        resourceMeta.getResourceId(), resourceMeta.getResourceId());
                        attachTag = "<div class=\"tpynoteimage\"+> " + attachTag + "</div>";
                        break;
                    case 1:
                    case 4:
                        try {
                            attachTag = HTMLUtils.serilizeHtml(resourceMeta, null, null);
                            attachTag = "<div class=\"tpynoteattachment\"+> " + attachTag + "</div>";
                            // Only attachment types flag the meta as having an attachment.
                            note.getNoteMeta().setHasAttachment();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                mThirdPartyNoteBody.append(attachTag);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // On success the body becomes the note. Only a send from the dictionary package
                // with a note id gets notebook-specific handling; the other callers' bodies have a
                // leading style block stripped first.
                if (result) {
                    if (mPackageInfo != null && getNoteId() != null && TextUtils.equals("com.youdao.dict", mPackageInfo.mPackage)) {
                        final NoteBook nb = mDataSource.getNoteBookById(mNoteDataUnderEdit.mNoteBookId);
                        String type = "article";
                        // The notebook title chooses the style type: "word" for the word-net
                        // notebook and "article" for the rest.
                        if (nb != null && TextUtils.equals(getString(R.string.word_net_dict), nb.getTitle())) {
                            type = "word";
                        }

                        // Daily-sentence notes are saved with the body unchanged. Other dictionary
                        // notes are restyled through fetchDictNoteContent.
                        if (nb != null && TextUtils.equals(getString(R.string.daily_sentence), nb.getTitle())) {
                            createNote(mThirdPartyNoteBody.toString());
                        } else {
                            fetchDictNoteContent(mThirdPartyNoteBody.toString(), type);
                        }
                    } else {
                        createNote(stripStyle(mThirdPartyNoteBody.toString()));
                    }
                } else {
                    // A failed task leaves no note, so only the saving dialog is dismissed.
                    dismissDialog(EditNoteActionBarDelegate.SavingNoteDialog.class);
                }
            }

            private void fetchDictNoteContent(String body, String type) {
                // Strips a leading style block, then asks AddDictStyle to style the HTML. The note
                // is saved only when its callback delivers the styled content.
                final String html = HTMLUtils.stripMatcher(pattern, body);
                AddDictStyle.getInstance().addStyle(new AddDictStyle.AddDictStyleCallback() {
                    @Override
                    public void onAddStyle(String content, String type) {
                        createNote(content);
                    }

                    @Override
                    public String getType() {
                        return type;
                    }

                    @Override
                    public String getHtml() {
                        return html;
                    }
                });
            }

            private void createNote(String body) {
                // The summary comes from the style-stripped summary buffer with a limit of 100,
                // and never from the resource tags.
                final String summary = HTMLUtils.extractSummary(stripStyle(mThirdPartySummaryBuffer.toString()), 100);
                mContentFromText = false;
                // Passing true sends the third-party body down the full save path of
                // onNoteContentFetched.
                onNoteContentFetched(body, summary, true);
            }
        };
    }

    private String stripStyle(String html) {
        return HTMLUtils.stripMatcher(pattern, html);
    }

    @Override
    protected void finishEdit(boolean saveSucceed) {
        super.finishEdit(saveSucceed);
        // Resources of the earlier version that no new content reused are still in the map, so
        // they are removed from the data source.
        if (!mThirdPartyNoteResourceMap.isEmpty()) { // 将未用到的资源删除掉
            for (BaseResourceMeta meta : mThirdPartyNoteResourceMap.values()) {
                meta.remove(mDataSource);
            }
        }

        if (mIsFromThirdParty) {
            // Third-party saves are announced with a local broadcast and logged against mAppName.
            sendLocalBroadcast("com.youdao.note.action.THIRD_PARTY_SAVE_NOTE_SUCCESS");
            mLogRecorder.addTime("SdkNoteTimes");
            mLogRecorder.sdkSaveCreateNoteTime(mAppName);
            L.d(this, "sdkSaveCreateNoteTime : " + mAppName);
        }
        // A note started from the notification opens the all-notes screen afterwards, unless a pin
        // lock is on or the fragment is detached.
        if (isFromNotification && !mYNote.isPinlockEnable() && isAdded()) {
            LaunchUtils.startMainActivityViewAllNote(getActivity(), true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The background tried before the upgrade flow is applied only if the account is now
            // senior.
            case ActivityConsts.REQUEST_CODE.BE_SENIOR:
                if (mYNote.isSeniorAccount() && mTriedVipBackground != null) {
                    mLogRecorder.addTime("VIPBackgroundTimes");
                    mLogReporter.addLog(LogType.ACTION, "VIPBackground");
                    mYNote.setLastNoteBackgroundId(mTriedVipBackground.getId());
                    loadBackGround(mTriedVipBackground);
                }
                break;
            case ActivityConsts.REQUEST_CODE.YDOC_MOVE:
                // -1 is the platform's RESULT_OK. A folder change is logged only when the result
                // carries data.
                if (resultCode == -1) {
                    if (data != null) {
                        mLogRecorder.addTime("ChangeFolderTimes");
                        mLogReporter.addLog(LogType.ACTION, "ChangeFolder");
                    }
                }
                break;
        }
    }

    public void setFragmentInvisible() {
        // Hides the root layout and gives it a transparent background drawable.
        View layout = findViewById(R.id.layout);
        layout.setVisibility(View.GONE);
        layout.setBackgroundResource(R.drawable.transparent_selector);
    }

    @Override
    protected void saveNote() {
        super.saveNote();
        // Only notes without an SDK key update "last_note_book", so an SDK note's folder never
        // becomes the default for the next new note.
        if (mNoteMeta == null || TextUtils.isEmpty(mNoteMeta.getSDKKey())) {
            Configs.getInstance().set("last_note_book", getNoteBookId());
            L.i(this, "set last note book : " + getNoteBookId());
        }
    }

    @Override
    public void viewTodoGroup(String gidAndTids, String tid) {}

    /**
     * Carries one item from doInBackground to onProgressUpdate. Title, plain text and HTML carry a
     * String, and images and attachments carry a BaseResourceMeta.
     */
    private class UpdateNoteObject {
        static final int CONTENT_TYPE_TITLE = -1;
        static final int CONTENT_TYPE_PLAIN_TEXT = 1;
        static final int CONTENT_TYPE_HTML_TEXT = 2;
        static final int CONTENT_TYPE_IMAGE = 3;
        static final int CONTENT_TYPE_ATTACHMENT = 4;

        private int mContentType;
        /**
         * Cast by onProgressUpdate according to mContentType, so the type and the object must
         * always match.
         */
        Object mContentObject;

        public UpdateNoteObject(int contentType, Object contentObj) {
            mContentType = contentType;
            mContentObject = contentObj;
        }

        public int getContentType() {
            return mContentType;
        }

        public Object getContentObj() {
            return mContentObject;
        }
    }

    /**
     * Progress dialog shown while a shared link is clipped on the server. The type-19 case in
     * onUpdate dismisses it.
     */
    public static class LoadingDialog extends ProgressDialogFragment {
        public LoadingDialog() {
            super(true);
        }

        @Override
        protected String getMessage() {
            return getString(R.string.saving_note_running);
        }
    }
}
