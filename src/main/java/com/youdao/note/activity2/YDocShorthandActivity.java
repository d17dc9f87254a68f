/*
 * Shows, plays, records and edits a shorthand note: a list of audio segments, each paired with
 * recognized text and stored as a JSON file plus one audio resource per segment. A new note starts
 * in RECORD mode once the audio permission is granted. An existing note is downloaded when its
 * local file is missing or its version differs, then parsed by a loader into the segment list
 * while any missing audio resources are fetched. During recording, the record bar reports text and
 * finished sections; each section is appended to the JSON file and committed with its resource
 * metadata in one database transaction. Playback runs through the player bar, while a handler
 * timer moves a cursor overlay down the list in step with progress, and a back press after any
 * edit saves through a loader before finishing.
 */
package com.youdao.note.activity2;

import android.Manifest;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.ShorthandMeta;
import com.youdao.note.data.ShorthandViewFileData;
import com.youdao.note.data.StatePopMenuItem;
import com.youdao.note.data.adapter.ShortHandRecyclerAdapter;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.ShorthandResourceMeta;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.loader.YDocShorthandFileCheckLoader;
import com.youdao.note.loader.YDocShorthandSaveFileLoader;
import com.youdao.note.loader.YDocShorthandViewFileLoader;
import com.youdao.note.log.LogType;
import com.youdao.note.systempermission.SystemPermissionChecker;
import com.youdao.note.task.LocalTask;
import com.youdao.note.task.local.DownloadFileTaskManager;
import com.youdao.note.task.network.GetResourceTask;
import com.youdao.note.ui.audio.ShorthandListView;
import com.youdao.note.ui.audio.ShorthandPlayerBar;
import com.youdao.note.ui.audio.ShorthandRecordBar;
import com.youdao.note.ui.audio.VolumeLikeSiriView;
import com.youdao.note.ui.dialog.DownloadProgressDialog;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.IdUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.utils.audio.AudioUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ties the segment list, the record bar, the player bar and the download manager together; the
 * mode field decides which of these views are visible at a time.
 */
public class YDocShorthandActivity extends BaseFileViewActivity implements
        DownloadFileTaskManager.DownloadYDocFileListener,
        ShorthandPlayerBar.ShorthandPlayListener {

    /**
     * Suffix appended to the titles of new notes and stripped again from the exported note's
     * title.
     */
    private final static String SHORTHAND_FILE_TYPE = ".audio";
    /**
     * Period in milliseconds of the playback timer tick, and the longest single cursor animation
     * step.
     */
    private final static int SINGLE_ANIMATION_TIME = 100;

    /**
     * Distinct loader ids; each loader destroys itself in onLoadFinished, so the next
     * restartLoader builds a fresh loader.
     */
    private final static int LOADER_ID_VIEW_FILE = 13349;
    private final static int LOADER_ID_SAVE_FILE = 13601;
    private final static int LOADER_ID_CHECK_RESOURCE = 10553;

    /**
     * Message codes handled by mHandler; MESSAGE_PLAY_AUDIO_TIMER re-posts itself while playback
     * runs.
     */
    private final static int MESSAGE_LISTVIEW_CHANGE = 1000;
    private final static int MESSAGE_ENABLE_SECOND_POPUP_WINDOW = 1001;
    private final static int MESSAGE_DISABLE_SECOND_POPUP_WINDOW = 1002;
    private final static int MESSAGE_PLAY_AUDIO_TIMER = 1003;
    private final static int MESSAGE_REFRESH_VIEW = 1004;
    private final static int MESSAGE_UPDATE_CURSOR = 1005;
    /**
     * Only half of this value (50 ms) is used, as the tolerance in the timer's cursor-redraw
     * check.
     */
    private final static int DURATION_INTERVAL_MIN = 100;

    /**
     * VIEW shows the footer menu and the cursor, EDIT shows the player bar with undo/redo and a
     * complete button, and RECORD shows only the Siri view and the record bar.
     */
    private static enum SH_MODE {VIEW, EDIT, RECORD};
    private DownloadFileTaskManager mDownloadFileManager;
    private ShorthandItemActionListener mItemListener;
    private RecordActionListener mRecordActionListener;
    private ProgressDialog mDownloadResourceDialog;
    private DownloadProgressDialog mDownloadingPd = null;
    private YNoteProgressDialog mIsSavingDialog = null;
    private YNoteProgressDialog mLoadingDialog;
    /**
     * Local cache path of the note's JSON file, computed once in onCreateIfNeed and used to decide
     * whether a download is needed.
     */
    private String mFilePath;
    /**
     * These three flags tell the check loader what to do once a file download finishes; each
     * download entry point sets exactly one of them to true.
     */
    private boolean mIsViewOrDownloadFile = false;
    private boolean mIsSaveOrDownloadFile = false;
    private boolean mIsDownloadAndPreviewFileOffline = false;
    /**
     * Destination path for the save-as copy, read only when mIsSaveOrDownloadFile is set.
     */
    private String mDstFilePath = null;

    private ShorthandListView mShorthandListView;
    private List<ShorthandMeta> mShorthandList;

    private VolumeLikeSiriView mSiriView;
    private ShorthandRecordBar mRecordBar;
    private ShortHandRecyclerAdapter mListAdapater;
    private ImageView mCursorView;
    private View mScaleView;
    private View mActionBarView;
    private ImageView mBackView, mShareView;
    private TextView mTitleView, mCompleteView;
    private ShorthandPlayerBar mPlayerBar;
    private View mMenuPlay, mMenuPause, mMenuExport, mMenuRecord;
    /**
     * JSON array of recorded sections; saveLocalFile appends to it and writes it under
     * "recordList" in mShorthandFileObject.
     */
    private JSONArray mShorthandItemList;
    private JSONObject mShorthandFileObject;

    private ViewGroup mFooter;
    private Note mNote;
    private FrameLayout mContainerView;
    private View mFirstSpeakPopWindow;
    private View mSecondSpeakPopWindow;

    /**
     * Sum of recorded durations in milliseconds; it becomes the start time of the next segment and
     * the offset passed to the record bar.
     */
    private long mTotalTimeMs = 0;
    /**
     * Index of the segment the cursor and the player refer to.
     */
    private int mItemPositon = 0;
    private boolean isNewNote = false;
    /**
     * Set once the user edits text or a recording stops; a back press then saves through the save
     * loader instead of leaving directly.
     */
    private boolean isEditEnable = false;
    /**
     * When true, downloadNoteResources shows the progress dialog; it is false for the silent Wi-Fi
     * download after loading.
     */
    private boolean displayDownloadDialog = false;
    /**
     * Polled between resources by the download loop; set by the dialog's cancel actions and by a
     * back press.
     */
    private boolean isCancelDownload = false;
    /**
     * False while a recording is running, so onDestroyIfNeed knows whether the recorder still has
     * to be stopped.
     */
    private boolean isOnStopRecord = false;

    private long mLastTime = 0;
    /**
     * Index of the segment currently being recorded; MESSAGE_LISTVIEW_CHANGE also scrolls to it.
     */
    private int mPosition = 0;

    /**
     * Local paths of the audio resources in segment order, handed to the player bar as its
     * playlist.
     */
    private List<String> mResourcePathList;
    private long mFileSize = 0;
    /**
     * Running total of resource bytes; saveLocalFile adds the JSON file size to it to get the note
     * length.
     */
    private long mResourceSize = 0;

    private SH_MODE mMode = SH_MODE.VIEW;

    /**
     * Wall-clock time of the previous timer tick, used to measure the elapsed time between ticks.
     */
    private long mLastPlayTime;
    /**
     * Playback offset inside the current segment, in the scale of the segment's recorded duration
     * in milliseconds; it drives both the cursor position and where playback resumes.
     */
    private long playOneAudioDurationTimeMs = 0;
    /**
     * Time accumulated since the last cursor animation step began; startNextSingleAnimation resets
     * it to zero.
     */
    private long mAnimationStartTime = 0;

    /**
     * True when every audio resource exists locally; playback is refused and a download is offered
     * while it is false.
     */
    private boolean mIsAllResourceDownload = false;
    /**
     * Guards downloadNoteResources against starting a second download task while one is running.
     */
    private boolean mIsDownloadingResource = false;

    /**
     * Checks the record-audio permission; request code 96 is used from onCreateIfNeed and 97 from
     * the record menu.
     */
    protected SystemPermissionChecker mAudioPermissionChecker = null;

    /**
     * Receives edit, undo/redo and cursor callbacks from the list adapter.
     */
    class ShorthandItemActionListener implements ShortHandRecyclerAdapter.ShorthandListItemActionListener {

        @Override
        public void onEditEnable(int position, boolean fromUndoRedo) {
            mMode = SH_MODE.EDIT;
            switchViewForMode(mMode);
            isEditEnable = true;
            if (!fromUndoRedo && !mPlayerBar.isPlaying()) {
                ShortHandRecyclerAdapter.ViewHolder viewHolder = (ShortHandRecyclerAdapter.ViewHolder)
                        mShorthandListView.findViewHolderForAdapterPosition(position);
                // The holder is null when the tapped row is off screen, in which case nothing is
                // moved.
                if(viewHolder !=null && viewHolder.itemView != null){
                    int top = viewHolder.itemView.getTop();
                    playOneAudioDurationTimeMs = 0;
                    mItemPositon = position;
                    mCursorView.clearAnimation();
                    // Stopping the player here makes the next play start from the tapped segment
                    // at offset zero.
                    mPlayerBar.stop();
                    setViewLocation(mCursorView, top);
                }
            } else {
                updateCursor(mItemPositon);
            }
        }

        @Override
        public void onRedoUndoEnable(boolean isUndoEnable, boolean isRedoEnable) {
            mPlayerBar.onUndoRedoEnable(isUndoEnable, isRedoEnable);
        }

        @Override
        public void onUpdateCursorData(int positon) {
            // The cursor is only restored while hidden; posting through the handler runs
            // updateCursor on a later turn of the main loop rather than inside the adapter's call.
            if (mCursorView.getVisibility() != View.VISIBLE) {
                mHandler.sendMessage(Message.obtain(
                        mHandler, MESSAGE_UPDATE_CURSOR, Integer.valueOf(positon)));
            }
        }
    }

    class RecordActionListener implements ShorthandRecordBar.RecordBarActionListener {

        @Override
        public void onVolumeChange(double v) {
            // Maps the recorder's raw volume onto the animated Siri view.
            mSiriView.setValue((float) AudioUtils.getSiriViewVolume(v));
        }

        @Override
        public void onTextChange(int position, String content) {
            // On the first non-empty text of a first-time user, the first hint is hidden, the flag
            // is cleared, and the second hint is shown one second later and hidden three seconds
            // after that.
            if (content.length() > 0 && mYNote.isFirstTimeShorthandEdit()) {
                mFirstSpeakPopWindow.setVisibility(View.GONE);
                mYNote.setIsFirstTimeShorthandEdit(false);
                //显示第二个PopUpWindow
                mHandler.sendEmptyMessageDelayed(MESSAGE_ENABLE_SECOND_POPUP_WINDOW, 1000);
            }
            // Recognized text arrives in pieces and is appended to the segment at the given
            // position, so "hel" followed by "lo" yields "hello".
            ShorthandMeta meta = mShorthandList.get(position);
            String oldTxt = meta.getRecordTextContent();
            meta.setRecordTextContent(oldTxt + content);
            mShorthandList.set(position , meta);
            // The adapter refresh goes through the handler, so it always runs on the main thread.
            mHandler.sendEmptyMessage(MESSAGE_LISTVIEW_CHANGE);
        }

        @Override
        public void onSection(ShorthandResourceMeta meta , boolean isLastSection) {
            // A finished section advances the timeline; for example, with a total of 5000 ms and a
            // 3000 ms section, mLastTime becomes 5000 and mTotalTimeMs becomes 8000.
            long durationTime = meta.getDurationTimeMs();
            mLastTime = mTotalTimeMs;
            mTotalTimeMs += durationTime;
            //save to local file.
            saveLocalFile(meta , isLastSection);
        }

        @Override
        public void onStopRecord() {
            // Stopping the very first recording of a new note also counts as having seen the
            // first-time hint.
            if(mYNote.isFirstTimeShorthandEdit() && isNewNote){
                mYNote.setIsFirstTimeShorthandEdit(false);
                mFirstSpeakPopWindow.setVisibility(View.GONE);
            }
            // Returning to VIEW and enabling editing makes the rows editable and makes a later
            // back press save the note.
            mMode = SH_MODE.VIEW;
            switchViewForMode(mMode);
            isEditEnable = true;
            isOnStopRecord = true;
            mListAdapater.setEnableEdit(true);
            mHandler.sendEmptyMessage(MESSAGE_LISTVIEW_CHANGE);
            mRecordBar.stopRecord();
            mSiriView.stopAni();
            //store log.
            mLogRecorder.addTime("ASRStopRecordTimes");
            mLogReporter.addLog(LogType.ACTION, "ASRStopRecord");
        }

        @Override
        public void onMaualSection() {
            //store log.
            mLogRecorder.addTime("ASRDetachRecordTimes");
            mLogReporter.addLog(LogType.ACTION, "ASRDetachRecord");
        }

        @Override
        public void onError(int statusCode) {
            // Status 1 ends the recording and shows the permission dialog; because onStopRecord
            // has already set VIEW mode, that dialog's OK button does not finish the activity.
            // Status 2 shows a low-storage toast and pauses the recording. Any other code is
            // ignored.
            if (statusCode == 1) {
                onStopRecord();
                showRequstRecordPermissionDialog();
            } else if (statusCode == 2) {
                UIUtilities.showToast(mYNote, R.string.device_storage_low);
                mRecordBar.pauseRecord();
            }
        }
    }

    /**
     * The handler is created without an explicit looper, so it uses the looper of the thread that
     * builds the activity, and all UI updates posted to it run there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LISTVIEW_CHANGE:
                    mListAdapater.notifyDataSetChanged();
                    // After a data change, the list scrolls to the segment being recorded.
                    mShorthandListView.smoothScrollToPosition(mPosition);
                    break;
                case MESSAGE_ENABLE_SECOND_POPUP_WINDOW:
                    mSecondSpeakPopWindow.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_DISABLE_SECOND_POPUP_WINDOW , 3000);
                    break;
                case MESSAGE_DISABLE_SECOND_POPUP_WINDOW:
                    mSecondSpeakPopWindow.setVisibility(View.GONE);
                    break;
                case MESSAGE_PLAY_AUDIO_TIMER:
                    // The real time elapsed since the last tick is scaled by the segment's
                    // recorded duration over the player's reported duration, so the cursor
                    // advances in recorded-duration units. For example, a segment recorded as
                    // 10000 ms that the player reports as 5000 turns a 100 ms tick into 200 ms.
                    long duration = 0;
                    if (mPlayerBar.getDuration() > 0) {
                        duration = (long) ((System.currentTimeMillis() - mLastPlayTime) *
                                (mShorthandList.get(mItemPositon).getRecordDuration() * 1.0 / mPlayerBar.getDuration()));
                    } else {
                        duration = System.currentTimeMillis() - mLastPlayTime;
                    }
                    mLastPlayTime = System.currentTimeMillis();
                    playOneAudioDurationTimeMs += duration;
                    mAnimationStartTime += duration;
                    // (100 - t) <= 50 holds whenever t >= 50, so the cursor is redrawn once at
                    // least half a step has accumulated; a tick that brings t to 60 redraws, and
                    // one that brings it to 40 does not.
                    if (mAnimationStartTime > SINGLE_ANIMATION_TIME || (SINGLE_ANIMATION_TIME - mAnimationStartTime) <= DURATION_INTERVAL_MIN / 2) {
                        updateCursor(mItemPositon);
                    }
                    // The timer keeps re-posting itself until pause, end of playback or recording
                    // removes the pending message.
                    sendEmptyMessageDelayed(MESSAGE_PLAY_AUDIO_TIMER, SINGLE_ANIMATION_TIME);
                    break;
                case MESSAGE_REFRESH_VIEW:
                    refreshView();
                    break;
                case MESSAGE_UPDATE_CURSOR:
                    // The position arrives boxed as an Integer in msg.obj and is unboxed here.
                    int position = (int) msg.obj;
                    updateCursor(position);
                    break;
            }
        }
    };

    /**
     * Runs after the note file download succeeds. Its Boolean result is ignored, and the follow-up
     * is picked from the three download flags in priority order: open, then save, then show in
     * place.
     */
    private LoaderManager.LoaderCallbacks<Boolean> mCheckResourceMetaLoader = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int i, Bundle bundle) {
            return new YDocShorthandFileCheckLoader(YDocShorthandActivity.this, mNoteMeta);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
            // The loader is destroyed first so the next download can restart it from scratch.
            getLoaderManager().destroyLoader(LOADER_ID_CHECK_RESOURCE);
            if (mIsViewOrDownloadFile) {
                viewOrDownloadFile();
            } else if (mIsSaveOrDownloadFile) {
                saveOrDownloadFile(mDstFilePath);
            } else if (mIsDownloadAndPreviewFileOffline) {
                mHandler.sendEmptyMessage(MESSAGE_REFRESH_VIEW);
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    /**
     * Parses the local file into the segment list, total time, resource size, JSON items and
     * resource paths; the loading dialog opens when the loader is created and closes when it
     * finishes.
     */
    private LoaderManager.LoaderCallbacks<ShorthandViewFileData> mViewFileLoader = new LoaderManager.LoaderCallbacks<ShorthandViewFileData>() {
        @Override
        public Loader<ShorthandViewFileData> onCreateLoader(int id, Bundle args) {
            mLoadingDialog.show();
            return new YDocShorthandViewFileLoader(YDocShorthandActivity.this, mNoteMeta);
        }

        @Override
        public void onLoadFinished(Loader<ShorthandViewFileData> loader, ShorthandViewFileData shorthandViewFileData) {
            mLoadingDialog.dismiss();
            getLoaderManager().destroyLoader(LOADER_ID_VIEW_FILE);

            // On a null result the previous fields are kept, and the adapter is still reset with
            // the current list.
            if (shorthandViewFileData != null) {
                mShorthandList = shorthandViewFileData.getShorthandList();
                mTotalTimeMs = shorthandViewFileData.getmTotalTime();
                mResourceSize = shorthandViewFileData.getResourceSize();
                mShorthandItemList = shorthandViewFileData.getmShorthandListItemJosn();
                mResourcePathList = shorthandViewFileData.getFilePaths();
                mIsAllResourceDownload = shorthandViewFileData.isAllResourceDownlloaded();
            }
            mListAdapater.setData(mShorthandList);
            mListAdapater.notifyDataSetChanged();
            // On Wi-Fi, missing resources are fetched at once without a dialog; on other networks
            // the download waits until play is pressed.
            if (mYNote.isWifiAvailable() && !mIsAllResourceDownload) {
                displayDownloadDialog = false;
                downloadNoteResources();
            }
        }

        @Override
        public void onLoaderReset(Loader<ShorthandViewFileData> loader) {

        }
    };

    /**
     * Writes mShorthandList back through the save loader. On completion it broadcasts the save
     * when sync is enabled, returns RESULT_OK and finishes whatever the Boolean result was.
     */
    private LoaderManager.LoaderCallbacks<Boolean> mSaveFileLoader = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            return new YDocShorthandSaveFileLoader(YDocShorthandActivity.this, mNoteMeta ,mShorthandList);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
            getLoaderManager().destroyLoader(LOADER_ID_SAVE_FILE);
            if (mYNote.isSyncNoteEnable()) {
                Intent intent = new Intent("com.youdao.note.action.ACTION_SAVE_NOTE_COMPLETED");
                sendBroadcast(intent);
            }
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_ydoc_shorthand);
        getActionBar().hide();
        // Keeps the keyboard hidden when the activity opens; it appears only once a row is edited.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews();
    }

    @Override
    protected void getNoteInfo() {
        super.getNoteInfo();
        initNote();
    }

    /**
     * A non-null id opens the stored note in VIEW mode. Otherwise a note is built in memory with a
     * generated title, transaction id and notebook, and the activity starts in RECORD mode.
     */
    private void initNote() {
        if (null != mNoteId) {
            mNote = mDataSource.getNote(mNoteMeta);
            mMode = SH_MODE.VIEW;
            isNewNote = false;
        } else {
            //need new note meta.
            mNote = new Note(false);
            mNoteMeta = mNote.getNoteMeta();
            mNoteMeta.setDomain(1);

            // Without a "noteBook" extra, the new note goes to the default mobile folder.
            String noteBookId = getIntent().getStringExtra("noteBook");
            if (noteBookId == null) {
                mNoteMeta.setNoteBook(mYNote.getMobileDefaultFolderId());
            } else {
                mNoteMeta.setNoteBook(noteBookId);
            }
            // The title is a string-resource prefix, the current time and the ".audio" suffix.
            String fileName = getString(R.string.ydoc_text_shorthand_note_prefix) +
                    StringUtils.getCurrentTimeForEmptyNoteName() + SHORTHAND_FILE_TYPE;

            mNoteMeta.setTransactionId(IdUtils.genTransactionId());
            mNoteMeta.setTitle(fileName);
            mNoteMeta.setEntryType(5);

            // The id of the new note is taken from its generated meta, so later resource rows and
            // JSON items use it.
            mNoteId = mNoteMeta.getNoteId();

            mMode = SH_MODE.RECORD;
            isNewNote = true;

            // A new note has no remote resources, so playback needs no download.
            mIsAllResourceDownload = true;
        }
    }

    /**
     * Looks up every view and wires the click and touch listeners, then applies the current mode.
     */
    private void initViews(){
        //for list view
        mContainerView = findViewById(R.id.shorthand_scroll_child_view);
        mShorthandListView = new ShorthandListView(this);
        // Inserting the list at child index 0 puts it under the container's later children, so the
        // overlays stacked above it draw on top.
        mContainerView.addView(mShorthandListView , 0 , new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT , FrameLayout.LayoutParams.MATCH_PARENT));
        //for siriview
        mSiriView =findViewById(R.id.shorthand_siri_view);

        mRecordBar = findViewById(R.id.shorthand_record_bar);

        // for ActionBar.
        mActionBarView = findViewById(R.id.shorthand_action_bar);

        mBackView = findViewById(R.id.actionbar_back);
        mBackView.setOnClickListener(this);

        mTitleView = findViewById(R.id.actionbar_title);
        // For a new note this shows the title generated in initNote.
        mTitleView.setText(mNoteMeta.getTitle());

        mShareView = findViewById(R.id.actionbar_share);
        mShareView.setOnClickListener(this);

        mCompleteView = findViewById(R.id.actionbar_complete);
        mCompleteView.setOnClickListener(this);

        //for menu.
        mFooter = findViewById(R.id.viewer_footer_bar);
        mPlayerBar = findViewById(R.id.viewer_play_bar);
        mPlayerBar.setShorthandPlayListener(this);

        mFirstSpeakPopWindow = findViewById(R.id.shorthand_frist_speak_popup_window);
        mSecondSpeakPopWindow = findViewById(R.id.shorthand_second_speak_popup_window);

        // The first hint is shown only for a new note, on first use, and only when a network is
        // available.
        if(isNewNote){
            mFirstSpeakPopWindow.setVisibility(mYNote.isFirstTimeShorthandEdit()
                    && NetworkUtils.checkNetwork() ? View.VISIBLE : View.GONE);
        }

        mMenuPlay = findViewById(R.id.menu_play);
        mMenuPlay.setOnClickListener(this);

        mMenuPause = findViewById(R.id.menu_pause);
        mMenuPause.setOnClickListener(this);

        mMenuExport = findViewById(R.id.menu_export);
        mMenuExport.setOnClickListener(this);

        mMenuRecord = findViewById(R.id.menu_record);
        mMenuRecord.setOnClickListener(this);

        // These assign fields declared in the base class.
        mActionBarFavoriteButton = findViewById(R.id.menu_favorite);
        mActionBarMoreButton = findViewById(R.id.menu_more);

        mDownloadingPd = new DownloadProgressDialog(this);
        mDownloadingPd.setIndeterminate(false);
        mDownloadingPd.setMax(100);

        mIsSavingDialog = YDocDialogUtils.makeIsSavingDialog(this);

        mCursorView = findViewById(R.id.shorthand_cursor);
        mScaleView = findViewById(R.id.shorthand_scale);
        // Touching the scale strip drives the cursor. Down stops playback and moves the cursor to
        // the finger, move follows the finger, and up either plays from the touched offset or,
        // when no row is under the finger, resets the cursor to the top of the first segment.
        mScaleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // pointToPosition also sets playOneAudioDurationTimeMs to the touched
                        // offset, and onMenuPlayClick resumes from that offset.
                        int position = pointToPosition(event.getY());
                        if(position == -1){
                            playOneAudioDurationTimeMs = 0;
                            mItemPositon = 0;
                            setViewLocation(mCursorView , 0);
                        } else {
                            mItemPositon = position;
                            onMenuPlayClick();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        onMenuStopClick();
                        setViewLocation(mCursorView, (int) event.getY());
                        //store log.
                        mLogRecorder.addTime("ASRLeftControlTimes");
                        mLogReporter.addLog(LogType.ACTION, "ASRLeftControl");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        setViewLocation(mCursorView , (int) event.getY());
                        break;
                }
                // Every event is consumed so the strip keeps receiving the move and up events of
                // the gesture.
                return true;
            }
        });

        switchViewForMode(mMode);
        initScaleRule();

        // Whenever the list height changes, for example when the keyboard opens or rows are added,
        // any running animation is dropped and the cursor is recomputed. mOldHeight starts at 0,
        // so the first non-empty layout also triggers this.
        mShorthandListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mOldHeight = 0;
            @Override
            public void onGlobalLayout() {
                if (mShorthandListView.getHeight() != mOldHeight) {
                    mCursorView.clearAnimation();
                    updateCursor(mItemPositon);
                    mOldHeight = mShorthandListView.getHeight();
                }
            }
        });
        mLoadingDialog = new YNoteProgressDialog(this);
    }

    /**
     * While the list scrolls, the cursor's top margin is shifted against the scroll so it stays on
     * the same content; scrolling down by 30 px lowers the margin by 30.
     */
    private void initScaleRule(){
        // 监听ListView相应的事件
        mShorthandListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                        mCursorView.getLayoutParams();
                lp.topMargin -= dy;
                mCursorView.setLayoutParams(lp);
            }
        });


    }

    @Override
    protected void loadDataIfNeed() {
        //YDoc 不需要实现
    }

    /**
     * These hooks hand the base class the menu buttons and footer from this layout.
     */
    @Override
    protected View getActionBarMoveButton() {
        return this.findViewById(R.id.menu_move);
    }

    @Override
    protected View getActionBarMoreButton() {
        return this.findViewById(R.id.menu_more);
    }

    @Override
    protected View getActionBarFavoriteButton(){
        return this.findViewById(R.id.menu_favorite);
    }

    @Override
    protected View getActionBarCommentButton(){
        return this.findViewById(R.id.menu_comment);
    }

    @Override
    protected View getFooterView() {
        return mFooter;
    }


    @Override
    protected Bitmap getIconForShare() {
        // The share icon is picked from the title's file type.
        return BitmapFactory.decodeResource(getResources(),
                FileUtils.getYdocTypeResouceId(mNoteMeta.getTitle()));
    }

    @Override
    protected void updateMeta() {
        if (mNoteMeta != null) {
            mHandler.sendEmptyMessage(MESSAGE_REFRESH_VIEW);
        } else {
            finish();
        }
    }

    @Override
    public void onDestroyIfNeed() {
        super.onDestroyIfNeed();
        if (null != mDownloadFileManager) {
            mDownloadFileManager.cancel(mNoteMeta);
            mDownloadFileManager.unRegisterListener(this);
        }
        if (!isOnStopRecord) {
            mRecordBar.stopRecord();
            mSiriView.stopAni();
        }
        if(mPlayerBar != null){
            mPlayerBar.release();
        }
        mShorthandListView.removeAllViews();
        mContainerView.removeView(mShorthandListView);
    }

    @Override
    protected void onCreateIfNeed() {
        mDownloadFileManager = DownloadFileTaskManager.getInstance();
        mDownloadFileManager.registerListener(this);

        mDownloadingPd = new DownloadProgressDialog(this);
        mDownloadingPd.setIndeterminate(false);
        mDownloadingPd.setMax(100);

        initDownloadResourceDialog();

        mShorthandList = new ArrayList<>();
        try {
            mShorthandFileObject = new JSONObject();
            mShorthandFileObject.put("version", "1.0");
            mShorthandItemList = new JSONArray();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        mResourcePathList = new ArrayList<>();
        mFilePath = getFilePath();
        mListAdapater = new ShortHandRecyclerAdapter(mShorthandListView);
        mListAdapater.setData(mShorthandList);
        // A new note starts with editing off; onStopRecord turns it on.
        mListAdapater.setEnableEdit(!isNewNote);
        mShorthandListView.setAdapter(mListAdapater);

        mItemListener = new ShorthandItemActionListener();
        mListAdapater.setShorthandListItemActionListener(mItemListener);

        mRecordActionListener = new RecordActionListener();
        mRecordBar.setShorthandRecordBarActionListener(mRecordActionListener);

        if (!mNoteMeta.isMyData()) {
            mMenuRecord.setVisibility(View.GONE);
            mListAdapater.setEnableEdit(false);
        }

        mAudioPermissionChecker = new SystemPermissionChecker();
        mAudioPermissionChecker.addPermissionToCheck(Manifest.permission.RECORD_AUDIO);
        // When startCheck returns true, recording waits for onRequestPermissionsResult with the
        // same code 96, which then calls startRecord.
        if (mMode == SH_MODE.RECORD) {
            //check permission && start record.
            if (mAudioPermissionChecker == null ||
                    !mAudioPermissionChecker.startCheck(this, 96)) {
                startRecord();
            }
        } else {
            downloadDataIfNeed();
        }
    }

    /**
     * A record state of -1 shows the permission dialog, whose OK button finishes the activity
     * because the mode is still RECORD. Otherwise an empty segment is added and the record bar
     * starts at the current total time and segment index; an IOException from init is only
     * printed.
     */
    private void startRecord() {
        if (AudioUtils.getRecordState() == -1) {
            showRequstRecordPermissionDialog();
        } else {
            mSiriView.startAni();
            addDefaultShorthandMeta();
            try {
                mRecordBar.init(mNoteMeta.getOwnerId(),
                        getFilePath(),
                        mTotalTimeMs,
                        mPosition);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The new empty segment starts at the current total time and becomes the recording target;
     * with two segments in the list, it lands at index 2 and mPosition becomes 2.
     */
    public void addDefaultShorthandMeta() {
        mLastTime = mTotalTimeMs;
        ShorthandMeta meta = new ShorthandMeta();
        meta.setRecordStartTime(mLastTime);
        meta.setRecordTextContent("");
        mShorthandList.add(meta);
        mPosition = mShorthandList.size() - 1;
        mHandler.sendEmptyMessage(MESSAGE_LISTVIEW_CHANGE);
    }

    /**
     * lastPosition is captured before addDefaultShorthandMeta moves mPosition, so the finished
     * section's data goes to the segment just recorded while new text flows into the next one. For
     * example, with mPosition 0 the section fills index 0 and recording continues at index 1; the
     * last section adds no new segment.
     */
    private void saveLocalFile(final ShorthandResourceMeta resourceMeta , final boolean isLastSection) {
        final int lastPosition = mPosition;
        if(!isLastSection){
            addDefaultShorthandMeta();
        }
        LocalTask<Void, Boolean> task = new LocalTask<Void, Boolean>() {
            @Override
            protected Boolean onExecute() {
                long rurationTimeMs = resourceMeta.getDurationTimeMs();
                long resourceLen = resourceMeta.getLength();
                String resourceId = resourceMeta.getResourceId();
                boolean success = false ;

                ShorthandMeta meta = mShorthandList.get(lastPosition);
                meta.setNoteID(mNoteId);
                meta.setRecordDuration(rurationTimeMs);
                meta.setRecordSize(resourceLen);
                meta.setRecordID(resourceId);
                try {
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("noteID", mNoteId);
                    // Duration is written in seconds, so 2500 ms becomes 2.5.
                    itemObject.put("recordDuration", rurationTimeMs * 1.0 / 1000);
                    itemObject.put("recordSize", resourceLen);
                    itemObject.put("recordTextContent", meta.getRecordTextContent());
                    itemObject.put("recordID", resourceId);
                    itemObject.put("recordVersion", meta.getRecordVersion());

                    // Each section is appended to the array and the whole JSON file is rewritten.
                    mShorthandItemList.put(itemObject);
                    mShorthandFileObject.put("recordList", mShorthandItemList);
                    FileUtils.saveToFile(getFilePath(), mShorthandFileObject.toString());
                    success = true;
                } catch (JSONException e){
                    L.e(this, e.getMessage());
                } catch (IOException e) {
                    L.e(this, e.getMessage());
                }

                if(success){
                    // The note length is the resource bytes so far plus the current JSON file
                    // size; for example, 30000 bytes of audio and a 1200-byte file give 31200.
                    mResourceSize += resourceMeta.getLength();
                    mFileSize = FileUtils.getFileSize(getFilePath()) + mResourceSize;
                    mNoteMeta.setLength(mFileSize);
                    mNoteMeta.setDirty(true);

                    long time = System.currentTimeMillis();
                    mNoteMeta.setTransactionTime(time);
                    mNoteMeta.setModifyTime(time);

                    resourceMeta.setDownloaded(true);
                    resourceMeta.setNoteId(mNoteId);

                    // The resource row and the note row are committed together; when either insert
                    // fails, the transaction ends without being marked successful.
                    mDataSource.beginTransaction();
                    try{
                        if(mDataSource.insertOrUpdateResourceMeta(resourceMeta)){
                            try {
                                success = mDataSource.insertOrUpdateNote(mNote);
                            } catch (IOException e) {
                                L.e(this, e.getMessage());
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                        if (success) {
                            mDataSource.setTransactionSuccessful();
                        }
                    } finally {
                        mDataSource.endTransaction();
                    }

                    // A resource path is added only after the commit succeeds, so the playlist
                    // holds only stored resources.
                    if(success){
                        String resourcePath = mDataSource.getResourcePath(resourceMeta);
                        mResourcePathList.add(resourcePath);
                    }
                }

                return success;
            }

            // onFailed and onSucceed are empty; success is reflected only in the database, the
            // JSON file and mResourcePathList.
            @Override
            protected void onFailed(Exception e) {

            }

            @Override
            protected void onSucceed(Boolean result) {

            }
        };
        task.execute();
    }

    /**
     * Sums the lengths of this note's resources that are not yet stored locally, for display in
     * the confirm dialog.
     */
    private long getNeedDownloadResourceSize() {
        long resourceSize = 0;
        if (mNoteMeta != null) {
            List<BaseResourceMeta> resources = mDataSource.getResourceMetasByNoteId(mNoteMeta.getNoteId());
            for (BaseResourceMeta meta : resources) {
                if (!mDataSource.existResource(meta)) {
                    resourceSize += meta.getLength();
                }
            }
        }
        return resourceSize;
    }

    private void showDownloadResourceConfirmDialog() {
        long needDownloadsize = getNeedDownloadResourceSize();
        // The size is formatted into the dialog message, for example "1.2 MB" in place of the
        // format argument.
        String toastMsg = String.format(getString(R.string.need_to_download_audio_resource), StringUtils.formatFileSize(needDownloadsize));
        new YNoteDialogBuilder(this)
                .setTitle(R.string.need_to_download_audio_resource_title)
                .setMessage(toastMsg)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download started from here shows the progress dialog.
                        displayDownloadDialog = true;
                        downloadNoteResources();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Pulls each missing resource in turn in the background and stops early once cancelled.
     * mIsAllResourceDownload becomes true only when no cancel happened and every pull succeeded;
     * otherwise it takes the value of succeeded, which is false. When a download is already
     * running no second task starts, but the dialog is still shown if requested.
     */
    private void downloadNoteResources() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                boolean succeeded = false;
                // The cancel flag is cleared when the task body starts, so only a cancel made
                // during the loop stops it.
                isCancelDownload = false;
                if (mNoteMeta != null) {
                    boolean isSucceed = true;
                    List<BaseResourceMeta> resources = mDataSource.getResourceMetasByNoteId(mNoteMeta.getNoteId());
                    for (BaseResourceMeta meta : resources) {
                        if (isCancelDownload) {
                            break;
                        }
                        if (!mDataSource.existResource(meta)) {
                            isSucceed &= pullResource(meta);
                        }
                    }
                    mIsAllResourceDownload = !isCancelDownload && isSucceed ? true : succeeded;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread; it clears the guard and closes the dialog
                // if it is showing.
                mIsDownloadingResource = false;
                if (mDownloadResourceDialog.isShowing()) {
                    mDownloadResourceDialog.dismiss();
                }
            }
        };

        if (!mIsDownloadingResource) {
            mIsDownloadingResource = true;
            task.execute();
        }

        if (displayDownloadDialog) {
            mDownloadResourceDialog.show();
        }
    }

    /**
     * Fetches one resource synchronously when its version is positive, or when it is -1 and not
     * dirty, and only while a network is available. Any exception, or a skipped fetch, returns
     * false.
     */
    private boolean pullResource(BaseResourceMeta meta) {
        boolean succeeded = false;
        try {
            int version = meta.getVersion();
            // && binds tighter than ||, so this reads as version > 0 || (version == -1 && !dirty).
            if (version > 0 || (-1 == version) && !meta.isDirty()) {
                if (mYNote.isNetworkAvailable()) {
                    GetResourceTask task = new GetResourceTask(mDataSource.getResourcePath(meta), meta, 0, 0);
                    task.syncExecute();
                    succeeded = task.isSucceed();
                }
            }
        } catch (Exception e) {
        }

        return succeeded;
    }

    /**
     * Places the view at y in the parent's coordinates through its top margin; the view must have
     * RelativeLayout parameters.
     */
    private void setViewLocation(final View view, final int rawY) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = rawY;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Animates the cursor over the next step only. The step lasts min(100, remaining) ms and
     * covers the matching share of the remaining distance; for 200 px and 1000 ms left it moves 20
     * px in 100 ms, and for 40 ms left it moves the full 200 px in 40 ms. fillAfter keeps the
     * cursor at the end point until the next clearAnimation.
     */
    private void startNextSingleAnimation(final int distance, final long duration) {
        if (duration > 0) {
            mAnimationStartTime = 0;
            int time = (int) Math.min(SINGLE_ANIMATION_TIME, duration);
            int offsetY = (int) (distance * time / duration);
            TranslateAnimation mAnim = new TranslateAnimation(0, 0, 0, offsetY);
            mAnim.setDuration(time);
            mAnim.setFillAfter(true);
            mCursorView.startAnimation(mAnim);
        }
    }

    /**
     * Does nothing without segments or resource paths; otherwise it starts the timer and plays
     * from the current segment and offset.
     */
    private void playAudio() {
        if (mResourcePathList.size() == 0 || mShorthandList.size() == 0) {
            return;
        }

        mLastPlayTime = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_AUDIO_TIMER, SINGLE_ANIMATION_TIME);
        playAudio(mItemPositon);
    }

    private void playAudio(int itemPosition) {
        mListAdapater.updatePlayingItemPosition(itemPosition);
        // Callers pass mItemPositon, so the index and the start fraction refer to the same
        // segment; 3000 ms into a 12000 ms segment starts at 0.25.
        mPlayerBar.play(
                mItemPositon,
                (float) (playOneAudioDurationTimeMs * 1.0) / mShorthandList.get(itemPosition).getRecordDuration(),
                mResourcePathList);
        updateCursor(itemPosition);
        mMenuPlay.setVisibility(View.GONE);
        mMenuPause.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the cursor at the row's top plus the played fraction of its height and, while playing,
     * animates it toward the row's bottom. For a row at top 400 and 200 px high, a quarter played
     * gives a start at 450 and a remaining distance of 150. The cursor is hidden when the row is
     * off screen.
     */
    private void updateCursor(int itemPosition) {
        ShortHandRecyclerAdapter.ViewHolder viewHolder = (ShortHandRecyclerAdapter.ViewHolder)
                mShorthandListView.findViewHolderForAdapterPosition(itemPosition);
        if(viewHolder != null){
            View view = viewHolder.itemView;
            if (view != null && view.getVisibility() == View.VISIBLE) {
                ShorthandMeta meta = mShorthandList.get(itemPosition);
                int height = view.getHeight();
                float percentage = (float) (playOneAudioDurationTimeMs * 1.0 / meta.getRecordDuration());
                int distance = (int) (height * (1 - percentage));
                int top = view.getTop();
                int start = (int) (top + height * percentage);
                mCursorView.setVisibility(View.VISIBLE);
                setViewLocation(mCursorView, start);
                if (mPlayerBar.isPlaying()) {
                    mCursorView.clearAnimation();
                    startNextSingleAnimation(distance, meta.getRecordDuration() - playOneAudioDurationTimeMs);
                }
            } else {
                mCursorView.clearAnimation();
                mCursorView.setVisibility(View.GONE);
            }
        } else {
            mCursorView.clearAnimation();
            mCursorView.setVisibility(View.GONE);
        }
    }

    /**
     * Measures the view with no height limit and returns the measured height, which can differ
     * from the height it was laid out with.
     */
    private int getViewHeight(View view){
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(wm.getDefaultDisplay().getWidth(), View.MeasureSpec.AT_MOST);
        int w = View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredHeight();
    }

    @Override
    public void onPlayNextAudio() {
        if (mItemPositon >= mShorthandList.size() - 1) {
            mHandler.removeMessages(MESSAGE_PLAY_AUDIO_TIMER);
            onMenuStopClick();
            playOneAudioDurationTimeMs = 0;
            mItemPositon = 0;
            updateCursor(mItemPositon);
        } else {
            mItemPositon++;
            playOneAudioDurationTimeMs = 0;
            mPlayerBar.stop();
            playAudio(mItemPositon);
        }
    }

    @Override
    public void onAudioPlay() {
        onMenuPlayClick();
    }

    @Override
    public void onAudioPause() {
        onMenuPauseClick();
    }

    @Override
    public void onHideKeyboard() {
        //叉叉或者取消 hideInputMethod
        mMode = SH_MODE.VIEW;
        switchViewForMode(mMode);
        UIUtilities.hideInputMethod(this, mShorthandListView);
        this.invalidateOptionsMenu();
    }

    @Override
    public void onUndoOperation() {
        mListAdapater.undoOperation();
    }

    @Override
    public void onRedoOperation() {
        mListAdapater.redoOperation();
    }

    @Override
    public void onClick(View v) {
        // Ids not handled here fall through to the base class.
        switch (v.getId()){
            case R.id.actionbar_back:
                onBackPressed();
                break;
            case R.id.actionbar_complete:
                //hide inputsoft
                mMode = SH_MODE.VIEW;
                switchViewForMode(mMode);
                onHideKeyboard();
                //store log.
                mLogRecorder.addTime("ASREditContentTimes");
                mLogReporter.addLog(LogType.ACTION, "ASREditContent");
                break;
            case R.id.actionbar_share:
                mEntrySharer.shareNoteMeta(mNoteMeta);
                break;
            case R.id.menu_record:
                onMenuRecordClick();
                break;
            case R.id.menu_play:
                onMenuPlayClick();
                break;
            case R.id.menu_pause:
                onMenuPauseClick();
                break;
            case R.id.menu_export:
                onMenuExportClick();
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * With resources missing: offline shows a toast, Wi-Fi downloads with the progress dialog, and
     * other networks ask first with the size. Playback does not start after such a download; play
     * has to be pressed again.
     */
    private void onMenuPlayClick() {
        if (!mIsAllResourceDownload) {
            if (!NetworkUtils.checkNetwork()) {
                UIUtilities.showToast(mYNote, R.string.shorthand_can_not_download_resource);
            } else if (mYNote.isWifiAvailable()) {
                displayDownloadDialog = true;
                downloadNoteResources();
            } else {
                showDownloadResourceConfirmDialog();
            }
        } else {
            playAudio();
            //store log.
            mLogRecorder.addTime("ASRStartPlayTimes");
            mLogReporter.addLog(LogType.ACTION, "ASRStartPlay");
        }
    }

    /**
     * The offset is kept, so a later play resumes where it paused; the timer message is removed so
     * the cursor stops advancing.
     */
    public void onMenuPauseClick(){
        mMenuPlay.setVisibility(View.VISIBLE);
        mMenuPause.setVisibility(View.GONE);
        mPlayerBar.pause();
        mCursorView.clearAnimation();
        updateCursor(mItemPositon);
        mHandler.removeMessages(MESSAGE_PLAY_AUDIO_TIMER);
        //store log.
        mLogRecorder.addTime("ASRStopPlayTimes");
        mLogReporter.addLog(LogType.ACTION, "ASRStopPlay");
    }

    /**
     * Neither the timer message nor the offset is touched here; callers that need that remove the
     * message or reset the offset themselves.
     */
    public void onMenuStopClick(){
        mMenuPlay.setVisibility(View.VISIBLE);
        mMenuPause.setVisibility(View.GONE);
        mPlayerBar.stop();
        mCursorView.clearAnimation();
    }

    /**
     * Joins every segment's text with a newline after each one and saves the result as a new
     * regular note in the same notebook.
     */
    private void onMenuExportClick() {
        String title = getTitleWithoutSuffix();
        StringBuilder content = new StringBuilder();
        for (ShorthandMeta meta : mShorthandList) {
            content.append(meta.getRecordTextContent());
            content.append('\n');
        }
        if (generateNotes(title, content.toString())) {
            sendLocalBroadcast("com.youdao.note.action.NEW_ENTRY_SAVED");
            UIUtilities.showToast(mYNote, R.string.shorthand_note_export_success);
            //store log.
            mLogRecorder.addTime("ASRExportTimes");
            mLogReporter.addLog(LogType.ACTION, "ASRExport");
        } else {
            UIUtilities.showToast(mYNote, R.string.shorthand_note_export_failed);
        }
    }

    /**
     * "memo.audio" becomes "memo"; a title without the suffix is kept, and a null title stays
     * null.
     */
    private String getTitleWithoutSuffix() {
        String title = mNoteMeta.getTitle();
        if (title != null) {
            if (title.endsWith(SHORTHAND_FILE_TYPE)) {
                title = title.substring(0, title.lastIndexOf(SHORTHAND_FILE_TYPE));
            }
        } else {
            title = null;
        }
        return title;
    }

    /**
     * Uses permission request code 97 and returns here after it is granted. Playback is stopped,
     * editing is turned off, and a new segment is appended whose recording continues the timeline
     * from mTotalTimeMs.
     */
    private void onMenuRecordClick(){
        //check permission && start record.
        if (mAudioPermissionChecker == null ||
                !mAudioPermissionChecker.startCheck(this, 97)) {
            if(mPlayerBar.isPlaying()){
                mHandler.removeMessages(MESSAGE_PLAY_AUDIO_TIMER);
                onMenuStopClick();
            }
            //store log.
            mLogRecorder.addTime("ASRAppendRecordTimes");
            mLogReporter.addLog(LogType.ACTION, "ASRAppendRecord");

            if (AudioUtils.getRecordState() == -1) {
                showRequstRecordPermissionDialog();
            } else {
                mMode = SH_MODE.RECORD;
                switchViewForMode(mMode);
                mListAdapater.setEnableEdit(false);
                mHandler.sendEmptyMessage(MESSAGE_LISTVIEW_CHANGE);
                mSiriView.startAni();
                addDefaultShorthandMeta();
                isOnStopRecord = false;
                try {
                    mRecordBar.init(mNoteMeta.getOwnerId(),
                            getFilePath(),
                            mTotalTimeMs,
                            mPosition);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(mMode != SH_MODE.RECORD){
            onMenuStopClick();
            mPlayerBar.stop();
            UIUtilities.hideInputMethod(this, mShorthandListView);
            if (isNewNote) {
                sendLocalBroadcast("com.youdao.note.action.NEW_ENTRY_SAVED");
            }
            isCancelDownload = true;
            if (isEditEnable) {
                saveLocalFile();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Returns the adapter position of the row under y, or -1 when there is none, and sets the
     * playback offset to the touched fraction of that row. For a row at top 300 with a measured
     * height of 200, a touch at 350 on an 8000 ms segment gives 2000 ms.
     */
    private int pointToPosition(float point) {
        View targetView = mShorthandListView.findChildViewUnder(0, point);
        int position = 0 ;
        if(targetView == null){
            position = -1;
        } else {
            int height =  getViewHeight(targetView);
            float distance = point - targetView.getTop();
            position = mShorthandListView.getChildAdapterPosition(targetView);
            if(position < mShorthandList.size()){
                playOneAudioDurationTimeMs = (long) (mShorthandList.get(position).getRecordDuration() *
                        (distance / height));
            }
        }
        return position;
    }

    /**
     * Each mode sets only the views it lists; for example, EDIT leaves the cursor and scale strip
     * in whatever state they were in.
     */
    private void switchViewForMode(SH_MODE mode) {
        if (mode == SH_MODE.EDIT){
            mPlayerBar.setVisibility(View.VISIBLE);
            mActionBarView.setVisibility(View.VISIBLE);
            mFooter.setVisibility(View.GONE);
            mSiriView.setVisibility(View.GONE);
            mRecordBar.setVisibility(View.GONE);
            mShareView.setVisibility(View.GONE);
            mCompleteView.setVisibility(View.VISIBLE);
        }else if (mode == SH_MODE.VIEW){
            mFooter.setVisibility(View.VISIBLE);
            mActionBarView.setVisibility(View.VISIBLE);
            mPlayerBar.setVisibility(View.GONE);
            mSiriView.setVisibility(View.GONE);
            mRecordBar.setVisibility(View.GONE);
            mShareView.setVisibility(View.VISIBLE);
            mCompleteView.setVisibility(View.GONE);
            mCursorView.setVisibility(View.VISIBLE);
            mScaleView.setVisibility(View.VISIBLE);
        }else if (mode == SH_MODE.RECORD){
            mFooter.setVisibility(View.GONE);
            mPlayerBar.setVisibility(View.GONE);
            mActionBarView.setVisibility(View.GONE);
            mCursorView.setVisibility(View.GONE);
            mScaleView.setVisibility(View.GONE);
            mSiriView.setVisibility(View.VISIBLE);
            mRecordBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * restartLoader reruns the view loader even when one with this id exists.
     */
    private synchronized void viewLocalFile() {
        getLoaderManager().restartLoader(LOADER_ID_VIEW_FILE ,null ,mViewFileLoader);
    }

    private void saveLocalFile() {
        getLoaderManager().restartLoader(LOADER_ID_SAVE_FILE ,null , mSaveFileLoader);
    }

    /**
     * Builds the new note in one transaction, keeping the raw text as the summary and a body with
     * each newline turned into "<br />". Its length is the body's byte count in the default
     * charset, and the transaction is marked successful only if the insert succeeds.
     */
    private boolean generateNotes(String title, String content){
        boolean succeed = true ;
        try {
            mDataSource.beginTransaction();
            Note note = new Note(false);

            NoteMeta meta = note.getNoteMeta();
            meta.setDomain(0);
            meta.setTitle(YdocUtils.formatTitle(mYNote, title));
            meta.setNoteBook(mNoteMeta.getNoteBook());
            meta.setServerNoteBook(meta.getNoteBook());
            meta.setDirty(true);

            long time = System.currentTimeMillis();
            meta.setModifyTime(time);
            meta.setTransactionId(IdUtils.genTransactionId());
            meta.setTransactionTime(time);

            meta.setSummary(content);
            meta.setEditorType(1);
            String bodyContent = content.replaceAll("\n", "<br />");
            note.setBody(bodyContent);

            meta.setLength(note.getBody().getBytes().length);

            try{
                succeed &= mDataSource.insertOrUpdateNote(note, note.getNoteBook());
            } catch (IOException e) {
                e.printStackTrace();
                succeed = false;
            }
            if (succeed) {
                mDataSource.setTransactionSuccessful();
            }
        } finally {
            mDataSource.endTransaction();
        }
        return succeed;
    }

    @Override
    public void onDownloadYDocFileProgressUpdate(String fileId, int version, int progress) {
        // Progress events for other files are ignored.
        if (null != mNoteMeta && fileId.equals(mNoteMeta.getNoteId())) {
            if(mDownloadingPd != null){
                mDownloadingPd.setProgress(progress);
            }
        }
    }

    @Override
    public void onDownloadYDocFileFailed(String fileId, int version) {
        if (null != mNoteMeta && fileId.equals(mNoteMeta.getNoteId())) {
            if (mDownloadingPd != null) {
                mDownloadingPd.dismiss();
            }
        }
    }

    @Override
    public void onDownloadYDocFileSucceed(String fileId, int version) {
        // On success the check loader runs, and its flags decide between opening, saving or
        // showing the file.
        if (null != mNoteMeta && fileId.equals(mNoteMeta.getNoteId()) && mDownloadingPd != null) {
            if (mDownloadingPd != null) {
                mDownloadingPd.dismiss();
            }
            getLoaderManager().restartLoader(LOADER_ID_CHECK_RESOURCE,null ,mCheckResourceMetaLoader);
        }
    }

    private void refreshView() {
        // A local file at the current version is parsed in place; anything else is downloaded
        // first.
        if (mDataSource.getNoteContentVersion(mNoteId) == mNoteMeta.getVersion() && FileUtils.exist(mFilePath)) {
            viewLocalFile();
        } else {
            downloadAndPreviewFileOffline();
        }
        setYNoteTitle(mNoteMeta.getTitle());
    }

    /**
     * An existing local file is copied at once; otherwise, with a network, the file is downloaded
     * and the copy happens in the check loader's callback. Without a network nothing happens.
     */
    private void saveOrDownloadFile(String dstFilePath) {
        if (FileUtils.exist(mFilePath)) {
            saveFile(mFilePath, dstFilePath);
        } else if (NetworkUtils.checkNetwork()) {
            showDownloadDialog();
            try {
                mIsViewOrDownloadFile = false;
                mIsSaveOrDownloadFile = true;
                mIsDownloadAndPreviewFileOffline = false;
                mDstFilePath = dstFilePath;
                mDownloadFileManager.download(mNoteMeta);
            } catch (ServerException e) {
                UIUtilities.showToast(this, R.string.dir_not_exist);
            }
        }
    }

    /**
     * Copies the file and asks the media scanner to index the copy. A missing source yields null,
     * which is reported as a failed save, and success names the destination folder.
     */
    private void saveFile(final String srcFilePath, final String dstFilePath) {
        LocalTask<Void, Boolean> task = new LocalTask<Void, Boolean>() {
            @Override
            protected Boolean onExecute() throws Exception {
                File file = new File(srcFilePath);
                Boolean result;
                if (file != null && file.exists()) {
                    FileUtils.copyFile(srcFilePath, dstFilePath);
                    FileUtils.forceScanFile(YDocShorthandActivity.this, dstFilePath);
                    result = true;
                } else {
                    result = null;
                }
                return result;
            }

            @Override
            protected void onFailed(Exception e) {
                mIsSavingDialog.dismiss();
                UIUtilities.showToast(mYNote, R.string.ydocfile_save_failed);
                L.e(this, e);
            }

            @Override
            protected void onSucceed(Boolean result) {
                mIsSavingDialog.dismiss();
                if (result != null && result) {
                    File dstFile = new File(dstFilePath);
                    String text = getString(R.string.ydocfile_save_succeed)
                            + dstFile.getParentFile().getAbsolutePath();
                    UIUtilities.showToast(YDocShorthandActivity.this, text);
                } else {
                    UIUtilities.showToast(mYNote, R.string.ydocfile_save_failed);
                }
            }
        };
        mIsSavingDialog.show();
        task.execute();
    }

    @Override
    public void onDownloadYDocCancel(String fileId, int version) {

    }

    /**
     * Opens the file in an external app. For a package MIME type a file URI is used; otherwise any
     * MediaStore row for the path is deleted and a new one inserted, and the resulting content URI
     * is sent. Without a local file, it downloads first when a network is available.
     */
    private void viewOrDownloadFile() {
        File file = new File(mFilePath);
        if (file != null && file.exists()) {
            try {
                String title = mNoteMeta.getTitle();
                String extension = FileUtils.getFileExtension(title);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Uri uri;
                if ("application/vnd.android.package-archive".equals(mimeType)) {
                    uri = Uri.fromFile(file);
                } else {
                    ContentResolver cr = getContentResolver();
                    Uri baseUri = MediaStore.Files.getContentUri("external");
                    cr.delete(baseUri, MediaStore.MediaColumns.DATA + "=?", new String[]{mFilePath});

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.TITLE, title);
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
                    values.put(MediaStore.MediaColumns.DATA, mFilePath);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                    uri = cr.insert(baseUri, values);
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mimeType);
                boolean success = true;
                try {
                    // 调用系统应用打开文件
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                    success = false;
                    UIUtilities.showToast(this, R.string.no_application);
                }
                if (success) {
                    mLogRecorder.addTime("OpenOnThirdTimes");
                    mLogReporter.addLog(LogType.ACTION, "OpenOnThird");
                }
            } catch (Exception e) {
                L.e(this, e.toString());
            }
        } else if (NetworkUtils.checkNetwork()) {
            showDownloadDialog();
            try {
                mIsViewOrDownloadFile = true;
                mIsSaveOrDownloadFile = false;
                mIsDownloadAndPreviewFileOffline = false;
                mDownloadFileManager.download(mNoteMeta);
            } catch (ServerException e) {
                UIUtilities.showToast(this, R.string.dir_not_exist);
            }
        }
    }

    /**
     * Downloads when the local file is missing or its version differs from the meta; otherwise it
     * refreshes through the handler.
     */
    private void downloadDataIfNeed(){
        if((mDataSource.getNoteContentVersion(mNoteId) != mNoteMeta.getVersion()) ||
                (!FileUtils.exist(mFilePath))){
            downloadAndPreviewFileOffline();
        }else {
            mHandler.sendEmptyMessage(MESSAGE_REFRESH_VIEW);
        }
    }

    /**
     * Without a network the activity finishes, since there is nothing local to show.
     */
    private void downloadAndPreviewFileOffline() {
        if (NetworkUtils.checkNetwork()) {
            showDownloadDialog();
            try {
                mIsViewOrDownloadFile = false;
                mIsSaveOrDownloadFile = false;
                mIsDownloadAndPreviewFileOffline = true;
                mDownloadFileManager.download(mNoteMeta);
            } catch (ServerException e) {
                UIUtilities.showToast(this, R.string.dir_not_exist);
            }
        } else {
            // 无网络
            finish();
        }
    }

    private void showDownloadDialog(){
        initDownloadDialog();
        mDownloadingPd.show();
    }

    /**
     * Cancelling with back or the colored button sets the flag the download loop checks between
     * resources, so the resource currently being fetched still completes.
     */
    private void initDownloadResourceDialog(){
        mDownloadResourceDialog = new ProgressDialog(this);
        mDownloadResourceDialog.setMessage(
                getString(R.string.loading_for_download_note_resource));
        SpannableString tmp = new SpannableString(getString(R.string.cancel_download));
        tmp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sync_progress)), 0,
                tmp.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

        mDownloadResourceDialog.setCancelable(true);
        mDownloadResourceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancelDownload = true;
            }
        });

        mDownloadResourceDialog.setButton(DialogInterface.BUTTON_POSITIVE, tmp, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCancelDownload = true;
            }
        });
    }

    /**
     * Resets the note-file progress dialog and makes both cancel paths cancel this note's
     * download.
     */
    private void initDownloadDialog(){
        mDownloadingPd.setTotalFormatSize(mNoteMeta.getFormatSize());
        mDownloadingPd.resetProgress();
        SpannableString tmp = new SpannableString(getString(R.string.cancel_download));
        tmp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sync_progress)), 0,
                tmp.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        mDownloadingPd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mDownloadFileManager.cancel(mNoteMeta);
            }
        });
        mDownloadingPd.setButton(DialogInterface.BUTTON_POSITIVE, tmp, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDownloadFileManager.cancel(mNoteMeta);
            }
        });
    }

    /**
     * The dialog cannot be dismissed without OK, and OK finishes the activity only while still in
     * RECORD mode.
     */
    private void showRequstRecordPermissionDialog() {
        new YNoteDialogBuilder(this)
                .setMessage(R.string.request_record_premission_failed)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mMode == SH_MODE.RECORD) {
                            finish();
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Resolves the note's JSON path inside the cache for its domain.
     */
    private String getFilePath() {
        return YNoteApplication.getInstance().getDataSource().getNoteCache(mNoteMeta.getDomain())
                .getAbsolutePath(mNoteMeta.genRelativePath());
    }

    @Override
    protected void onPasswordVerified() {
    }

    @Override
    public void onBroadcast(Intent intent) {
        // Broadcasts reach the base class only in VIEW mode for an existing note with no edits; in
        // every other state they are dropped.
        if(mMode != SH_MODE.VIEW || isNewNote || isEditEnable){
            return;
        }
        super.onBroadcast(intent);
    }

    @Override
    public void onPopupMenuItemClick(int id) {
        super.onPopupMenuItemClick(id);
        switch (id) {
            // Item 1007 is the move entry that addNotePopMenuItemsIfNeed adds at the top of the
            // menu for the note owner.
            case 1007:
                onMenuMoveClick();
                break;
        }
    }

    @Override
    protected void addNotePopMenuItemsIfNeed(List<StatePopMenuItem> menuList) {
        super.addNotePopMenuItemsIfNeed(menuList);
        if (mNoteMeta.isMyData()) {
            menuList.add(0, new StatePopMenuItem(1007, R.string.pop_menu_viewer_move ,
                    R.drawable.single_note_overflow_move));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 96 and 97 resume the action that asked for the permission; a denied request does
        // nothing here.
        if (mAudioPermissionChecker.isAllPermissionsRequestGranted(
                this, permissions, grantResults, requestCode, null)) {
            switch (requestCode) {
                case 96:
                    startRecord();
                    break;
                case 97:
                    onMenuRecordClick();
                    break;
            }
        }
    }
}
