/*
 * Builds the editing screen in code as a vertical stack of header bar, one-line title, rich
 * editor, editor footer bar and resource footer, and listens to all of them. onCreate finds the
 * NoteMeta from the intent. handleActivityCreated wires the listeners, gives the editor a map of
 * the note's resources and loads title and body for existing notes. Resources coming back from
 * other screens go through addResource, which records them for saving and inserts them into the
 * editor. Saving runs as onSaveButtonClick, then the subclass's obtainNote(true), then saveNote,
 * which stores resources and note and ends the activity with a result.
 */
package com.youdao.note.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.youdao.note.activity2.TodoEditActivity;
import com.youdao.note.activity2.resource.ImageNoteActivity;
import com.youdao.note.data.DraftManager;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteBackground;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.resource.AudioResourceMeta;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.ImageResourceMeta;
import com.youdao.note.data.resource.TodoResource;
import com.youdao.note.ui.richeditor.bulbeditor.TableCellData;
import com.youdao.note.ui.EditFooterBar;
import com.youdao.note.ui.EditHeaderBar;
import com.youdao.note.ui.EditorKeybordHelper;
import com.youdao.note.ui.NewEditFooterBar;
import com.youdao.note.ui.richeditor.bulbeditor.BulbEditorActionListener;
import com.youdao.note.ui.richeditor.YNoteRichEditor;
import com.youdao.note.task.local.SaveAsImageResourceMetaLoader;
import com.youdao.note.utils.IdUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.editor.EditorUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.note.ResourceUtils;
import com.youdao.note.yz.R;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the note editing fragments: the header bar (cancel, undo, redo, done), a title, the rich
 * editor, the editor's footer bar (lists, indents, text format, insert image) kept in step with the
 * keyboard, and the footer with its resource buttons. It loads the note named by the intent ("noteid", or the draft when
 * "draft_note" is given), adds photos, files, records and to-dos to it, keeps a draft and saves
 * the note into its notebook.
 */
public abstract class BaseEditNoteFragment extends YNoteFragment implements IEditNoteFragment,
        YNoteRichEditor.RichEditCallback, EditFooterBar.EditActionListener, NewEditFooterBar.EditActionListener,
        EditHeaderBar.CompleteActionListener, BulbEditorActionListener {

    /**
     * Request codes tell onActivityResult which screen answered. The attachment and video pickers
     * share REQUEST_ATTACHMENT, so both results become file attachments.
     */
    private static final int REQUEST_TAKE_PHOTO = 101;
    private static final int REQUEST_PICK_PHOTO = 102;
    private static final int REQUEST_SCAN_IMAGE = 103;
    private static final int REQUEST_ATTACHMENT = 104;
    private static final int REQUEST_TODO = 105;

    /** What this edit changes beside the body: the notebook and the added resources. */
    public static class NoteDataUnderEdit {
        /**
         * mNoteBookId is the notebook the note will be saved to and follows onNotebookChanged.
         * oriNoteBookId keeps the notebook an existing note was loaded from and is passed to
         * insertOrUpdateNote.
         */
        public String mNoteBookId;
        public String oriNoteBookId;
        /**
         * Resources added during this edit; saveNote stamps each with the note id and stores it,
         * and onAttachmentRemoved drops it again.
         */
        public List<BaseResourceMeta> mResourceMetaList = new ArrayList<BaseResourceMeta>();
    }

    protected EditorUtils.EditorSelector mEditorSelector = new EditorUtils.EditorSelector();
    protected NoteMeta mNoteMeta;
    protected Note mCachedNote;
    protected NoteDataUnderEdit mNoteDataUnderEdit = new NoteDataUnderEdit();
    protected YNoteRichEditor mContentView;
    protected EditText mTitleView;
    protected EditFooterBar mFooter;
    protected EditHeaderBar mHeaderBar;
    protected NewEditFooterBar mEditFooterBar;
    protected EditorKeybordHelper mKeybordHelper;
    protected boolean mIsNewNote;
    protected boolean mIsDraftReEdit;
    protected int mDraftEditorType;
    protected boolean mContentChanged;
    protected boolean mNoteChanged;
    protected boolean mCancelled;
    protected boolean mIgnoreAutoSaveTipsFirstResume;
    protected boolean mIntentDispatehced;
    protected boolean mIsFromThirdParty;
    protected boolean mContentFromText = true;
    protected AsyncTask<Void, ?, ?> pendingSaveTask;

    /**
     * Stays true until this class's onResume has run, so an override that checks
     * isFristTimeOnResume before calling super sees the first resume.
     */
    private boolean mFirstTimeOnResume = true;
    private boolean mSaveDraftDisabled;
    /**
     * mSaving is set when saving starts and stops onPause from asking the editor for a second copy
     * of the note.
     */
    private boolean mSaving;
    /**
     * Makes getNote read the stored body at most once, even when that read finds nothing.
     */
    private boolean mBodyLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so handleActivityCreated can finish the screen when no note
        // was found.
        initDataIfNeed(savedInstanceState);
    }

    /** Reads the note that the intent names; subclasses make a new one when there is none. */
    protected void initDataIfNeed(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Only the presence of "draft_note" counts, and it wins over "noteid". With no stored
        // draft, mNoteMeta stays null here.
        if (intent.hasExtra("draft_note")) {
            mIsDraftReEdit = true;
            Note draft = DraftManager.getNoteDraft();
            if (draft != null) {
                mNoteMeta = draft.getNoteMeta();
            }
        } else {
            String noteId = intent.getStringExtra("noteid");
            if (noteId != null) {
                mNoteMeta = mDataSource.getNoteMetaById(noteId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setId(R.id.layout);
        layout.setOrientation(LinearLayout.VERTICAL);
        mHeaderBar = new EditHeaderBar(getActivity());
        mHeaderBar.setId(R.id.edit_header_bar);
        layout.addView(mHeaderBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mTitleView = new EditText(getActivity());
        mTitleView.setId(R.id.note_title);
        mTitleView.setSingleLine(true);
        layout.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        YNoteRichEditor editor = new YNoteRichEditor(getActivity());
        // This id is how handleActivityCreated finds the editor again.
        editor.setId(R.id.note_content);
        // Height 0 with weight 1 lets the editor take whatever height the header, title and
        // footers leave.
        layout.addView(editor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mEditFooterBar = new NewEditFooterBar(getActivity());
        mEditFooterBar.setId(R.id.edit_footer_bar);
        layout.addView(mEditFooterBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooter = new EditFooterBar(getActivity());
        mFooter.setActionListener(this);
        layout.addView(mFooter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleActivityCreated(savedInstanceState);
    }

    /**
     * Shows the note in the views. Subclasses go on only when this returns true.
     */
    protected boolean handleActivityCreated(Bundle savedInstanceState) {
        if (mNoteMeta == null) {
            UIUtilities.showToast(getActivity(), R.string.loading_note_error);
            finish();
            return false;
        }
        mContentView = (YNoteRichEditor) findViewById(R.id.note_content);
        mContentView.setEditCallback(this);
        mHeaderBar.setBulbEditorActionListener(this);
        mHeaderBar.setCompleteActionListener(this);
        mEditFooterBar.setBulbEditorActionListener(this);
        mEditFooterBar.setEditActionListener(this);
        // Built once per fragment; later calls of this method keep the first helper.
        if (mKeybordHelper == null) {
            mKeybordHelper = new EditorKeybordHelper(getYNoteActivity(), getView(), mEditFooterBar, mContentView);
        }
        // The resource map goes to the editor before loadNote, so it is in place when the body is
        // shown.
        setEditorDataSource();
        // Existing notes get title, notebook and body here; a re-edited draft only gets its title,
        // and a new note gets none of these.
        if (!mIsNewNote && !mIsDraftReEdit) {
            mTitleView.setText(mNoteMeta.getTitle());
            // Both fields start on the same notebook; only mNoteBookId follows later changes.
            mNoteDataUnderEdit.mNoteBookId = mNoteDataUnderEdit.oriNoteBookId = mNoteMeta.getNoteBook();
            Note note = getNote();
            if (note != null) {
                mContentView.loadNote(note, false, mDraftEditorType);
            }
        } else if (mIsDraftReEdit) {
            mTitleView.setText(mNoteMeta.getTitle());
        }
        // The footer gets the owner id from getOwnerId, which is the user id of mYNote.
        mFooter.setOwnerId(getOwnerId());
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFirstTimeOnResume = false;
    }

    protected boolean isFristTimeOnResume() {
        return mFirstTimeOnResume;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped while a save runs, because that already called obtainNote(true); also skipped
        // after cancel and when the activity is gone or finishing.
        if (!mSaving && !mCancelled && getActivity() != null && !getActivity().isFinishing()) {
            // keeps what was typed as a draft until the note is saved
            obtainNote(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mFooter is null when no view was ever created.
        if (mFooter != null) {
            mFooter.destroy();
        }
    }

    /**
     * Rebuilds the map from scratch on each call: the note's stored resources first, then those
     * added in this edit. Entries are keyed by resource id, so an added one replaces a stored one
     * with the same id.
     */
    protected void setEditorDataSource() {
        YNoteRichEditor.EditorDataSource dataSource = new YNoteRichEditor.EditorDataSource();
        dataSource.setNoteId(mNoteMeta.getNoteId());
        Map<String, BaseResourceMeta> resources = dataSource.getResourceMap();
        List<BaseResourceMeta> metas = mDataSource.getResourceMetasByNoteId(mNoteMeta.getNoteId());
        if (metas != null) {
            for (BaseResourceMeta meta : metas) {
                resources.put(meta.getResourceId(), meta);
            }
        }
        for (BaseResourceMeta meta : mNoteDataUnderEdit.mResourceMetaList) {
            resources.put(meta.getResourceId(), meta);
        }
        mContentView.setEditorDataSource(dataSource);
    }

    /** Hands the resources added so far to the editor again. */
    protected void updateResources() {
        setEditorDataSource();
    }

    /** The note under edit, with its body read from the draft or the note cache at first. */
    protected Note getNote() {
        // Reads storage when there is no cached note, or once when the cached note's body is
        // empty. E.g. a cached draft with an empty body gets the stored body copied in, and later
        // calls return it unchanged.
        if (mCachedNote == null || (!mBodyLoaded && TextUtils.isEmpty(mCachedNote.getBody()))) {
            // Set before the read, so a read that finds nothing is not repeated.
            mBodyLoaded = true;
            Note stored = null;
            if (mIsDraftReEdit) {
                stored = DraftManager.getNoteDraft();
            } else if (mNoteMeta != null && !mIsNewNote) {
                stored = mDataSource.getNote(mNoteMeta);
            }
            if (stored != null) {
                // An existing cached note keeps its identity and only takes the stored body.
                if (mCachedNote == null) {
                    mCachedNote = stored;
                } else {
                    mCachedNote.setBody(stored.getBody());
                }
            }
        }
        return mCachedNote;
    }

    public String getNoteId() {
        return mNoteMeta == null ? null : mNoteMeta.getNoteId();
    }

    public String getNoteBookId() {
        return mNoteDataUnderEdit.mNoteBookId;
    }

    /** Asks the editor for the body; it answers through onNoteContentFetched. */
    protected abstract void obtainNote(boolean save);

    protected boolean needLogin() {
        return false;
    }

    @Override
    public void onNotebookChanged(String noteBookId) {
        mNoteDataUnderEdit.mNoteBookId = noteBookId;
        mNoteMeta.setNoteBook(noteBookId);
        mNoteChanged = true;
    }

    @Override
    public void onSaveButtonClick() {
        // Set before obtainNote, so the onPause caused by finishing does not start another fetch.
        mSaving = true;
        obtainNote(true);
    }

    @Override
    public boolean onBackPressed() {
        // leaving the editor saves the note; the save closes the screen
        onSaveButtonClick();
        return true;
    }

    @Override
    public boolean onHomePressed() {
        // Home acts like back, so it saves too.
        return onBackPressed();
    }

    /** Stores the note, its new resources and notebook, then closes the editor. */
    protected void saveNote() {
        Note note = getNote();
        // the title is set (formatted, from the title view or the text) by onNoteContentFetched
        if (mNoteDataUnderEdit.mNoteBookId != null) {
            // A notebook chosen during the edit is copied into the meta; with none, the meta keeps
            // its own.
            mNoteMeta.setNoteBook(mNoteDataUnderEdit.mNoteBookId);
        }
        // Every save marks the meta dirty and gives it a new transaction id, with the transaction
        // time equal to the modify time just set.
        mNoteMeta.setDirty(true);
        mNoteMeta.setModifyTime(System.currentTimeMillis());
        mNoteMeta.setTransactionId(IdUtils.genTransactionId());
        mNoteMeta.setTransactionTime(mNoteMeta.getModifyTime());
        // Length is the body's byte count in the platform default charset (UTF-8 on Android): "ab"
        // counts 2, and two Chinese characters count 6.
        if (note.getBody() != null) {
            mNoteMeta.setLength(note.getBody().getBytes().length);
        }
        boolean succeed = true;
        try {
            // Resource metas are written before the note; any exception from either one turns into
            // a failed save.
            for (BaseResourceMeta meta : mNoteDataUnderEdit.mResourceMetaList) {
                meta.setNoteId(mNoteMeta.getNoteId());
                mDataSource.insertOrUpdateResourceMeta(meta);
            }
            succeed = mDataSource.insertOrUpdateNote(note, mNoteDataUnderEdit.oriNoteBookId);
        } catch (Exception e) {
            L.e(this, e);
            succeed = false;
        }
        // Only a successful save clears the draft and sends the broadcast; after a failure the
        // draft stays.
        if (succeed) {
            DraftManager.clearNoteDraft();
            sendLocalBroadcast("com.youdao.note.action.ACTION_SAVE_NOTE_COMPLETED");
        }
        finishEdit(succeed);
    }

    protected void finishEdit(boolean saveSucceed) {
        UIUtilities.showToast(getActivity(), saveSucceed ? R.string.save_succeed : R.string.save_failed);
        if (getActivity() != null) {
            // the note viewer that started the edit reads the saved note and its scroll position
            Intent data = new Intent().putExtra("note", saveSucceed ? getNote() : null)
                    .putExtra("posY", getActivity().getIntent().getFloatExtra("posY", 0f));
            // On failure "note" is null and the result is RESULT_CANCELED; "posY" is always copied
            // back from the starting intent, or 0 when absent.
            getActivity().setResult(saveSucceed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            getActivity().finish();
        }
    }

    protected void disableSaveDraft() {
        mSaveDraftDisabled = true;
    }

    protected void saveDraft() {
        // Does nothing after disableSaveDraft or cancel. The title is copied only when it is
        // non-empty, so a cleared title keeps the previous one in the meta.
        if (!mSaveDraftDisabled && !mCancelled) {
            Note note = getNote();
            String title = mTitleView.getText().toString();
            if (!TextUtils.isEmpty(title)) {
                mNoteMeta.setTitle(title);
            }
            DraftManager.saveNoteDraft(note);
        }
    }

    /** Shows the note's background picture behind the editor. */
    protected void showBackGround() {
        NoteBackground background = mDataSource.getNoteBackgroundById(mNoteMeta.getBackgroundId());
        // Nothing happens when no background matches the id or the editor view is not yet bound.
        if (background != null && mContentView != null) {
            mContentView.setBackground(mDataSource.getNoteBackGroundPath(background));
        }
    }

    private void addResource(BaseResourceMeta meta) {
        meta.setNoteId(mNoteMeta.getNoteId());
        mNoteDataUnderEdit.mResourceMetaList.add(meta);
        // The data source is rebuilt before the editor inserts the resource, so the editor can
        // resolve it by id.
        setEditorDataSource();
        mContentView.addResource(meta);
        mContentChanged = true;
    }

    // ---- header and editor footer bar ----

    @Override
    public void onExecCommand(JSONObject cmd) {
        mContentView.execCommand(cmd);
    }

    /** Cancel: leaves without saving what was typed. */
    @Override
    public void onClickNagetiveView() {
        // Set first, so the onPause that follows skips fetching and saveDraft does nothing. The
        // draft is also cleared, so the typed text is lost.
        mCancelled = true;
        DraftManager.clearNoteDraft();
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    @Override
    public void onClickPositiveView() {
        onSaveButtonClick();
    }

    @Override
    public void onOpenTextFormatLayout() {
        mEditFooterBar.showTextFormatLayout();
    }

    @Override
    public void onOpenGetImageLayout() {
        mEditFooterBar.showInsertImageLayout();
    }

    @Override
    public void onScanText() {
        // Scanning text uses the same scan screen and request code as scanning an image.
        onScanImage();
    }

    @Override
    public void onTableValueChanged(TableCellData tableCellData, boolean moveToNext) {
        mContentView.setCellValue(tableCellData, moveToNext);
    }

    // ---- footer actions ----

    @Override
    public void onTakePhoto() {
        // The three picture actions open ImageNoteActivity with different actions and come back
        // through the same branch of onActivityResult.
        Intent intent = new Intent(getActivity(), ImageNoteActivity.class);
        intent.setAction("com.youdao.note.action.CREATE_SNAPSHOT");
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onPickPhoto() {
        Intent intent = new Intent(getActivity(), ImageNoteActivity.class);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    @Override
    public void onScanImage() {
        Intent intent = new Intent(getActivity(), ImageNoteActivity.class);
        intent.setAction("com.youdao.note.action.SCAN_TEXT");
        startActivityForResult(intent, REQUEST_SCAN_IMAGE);
    }

    @Override
    public void onAttachment() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any openable file type may be picked; the returned Uri goes to addAttachment.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_ATTACHMENT);
    }

    @Override
    public void onPickVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_ATTACHMENT);
    }

    public void onRecord() {
        mFooter.startRecord();
    }

    @Override
    public void onRecordFinished(AudioResourceMeta audioResourceMeta) {
        if (audioResourceMeta != null) {
            // A null meta from the footer's recorder adds nothing.
            addResource(audioResourceMeta);
        }
    }

    @Override
    public void onTodo() {
        Intent intent = new Intent(getActivity(), TodoEditActivity.class);
        // The to-do screen is given this note's id.
        intent.putExtra("noteid", mNoteMeta.getNoteId());
        startActivityForResult(intent, REQUEST_TODO);
    }

    @Override
    public void onHandwrite() {
        mFooter.startHandwrite();
    }

    @Override
    public void onHandwritePreCheck() {
        mContentView.hideSoftKeyboard();
    }

    @Override
    public void onDoodle() {
        // drawing needs the handwriting library, which this build does not carry
        UIUtilities.showToast(getActivity(), R.string.error_scanimage);
    }

    @Override
    public void onMore() {
        mContentView.hideSoftKeyboard();
    }

    @Override
    public void onError(int code) {
        // The code is only logged; the user sees one general failure toast.
        L.d(this, "footer error " + code);
        UIUtilities.showToast(getActivity(), R.string.failed_save_resource);
    }

    @Override
    public String getOwnerId() {
        return mYNote.getUserId_2();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TODO && resultCode == TodoEditActivity.RESULT_SAVE && data != null) {
            TodoResource todo = (TodoResource) data.getSerializableExtra("resource");
            todo.persist(mDataSource);
            addResource(todo.getMeta());
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
            case REQUEST_PICK_PHOTO:
            case REQUEST_SCAN_IMAGE: {
                // A single resource meta is preferred; otherwise the result may carry picture
                // paths under the key that AlbumFragment fills.
                BaseResourceMeta meta = (BaseResourceMeta) data.getSerializableExtra("resourceMeta");
                if (meta != null) {
                    addResource(meta);
                } else if (data.getSerializableExtra("com.youdao.note.key.ImageList") != null) {
                    addPictures((List<String>) data.getSerializableExtra("com.youdao.note.key.ImageList"));
                }
                break;
            }
            case REQUEST_ATTACHMENT:
                addAttachment(data.getData());
                break;
            default:
                break;
        }
    }

    /** Several pictures picked at once come back unedited as paths: each is stored as an image resource and added. */
    private void addPictures(final List<String> paths) {
        // Each path is turned into an image resource off the UI thread. Every non-null result is
        // published on its own, so onProgressUpdate adds the results on the UI thread one at a
        // time.
        new AsyncTask<Void, ImageResourceMeta, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (String path : paths) {
                    ImageResourceMeta meta = new SaveAsImageResourceMetaLoader(mYNote, Uri.fromFile(new File(path)), 1,
                            getOwnerId()).loadInBackground();
                    if (meta != null) {
                        publishProgress(meta);
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(ImageResourceMeta... metas) {
                addResource(metas[0]);
            }
        }.execute();
    }

    private void addAttachment(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            // The file is copied to the path the data source gives for the new meta before its
            // length is read; any failure shows a toast and adds nothing.
            BaseResourceMeta meta = ResourceUtils.genEmptyResourceMeta(1, null);
            meta.setFileName(FileUtils.getFileNameFromUri(uri));
            FileUtils.copyFile(uri, mDataSource.getResourcePath(meta));
            meta.setLength(FileUtils.getFileSize(uri));
            meta.setDownloaded(true);
            addResource(meta);
        } catch (Exception e) {
            L.e(this, e);
            UIUtilities.showToast(getActivity(), R.string.failed_save_resource);
        }
    }

    // ---- editor callbacks ----

    @Override
    public void onReady() {
        L.d(this, "editor ready");
    }

    @Override
    public void onAttachmentAdded(BaseResourceMeta meta) {
        mContentChanged = true;
    }

    @Override
    public void onAttachmentRemoved(BaseResourceMeta meta) {
        // Only resources added in this edit are dropped here, so saveNote will not store them.
        mNoteDataUnderEdit.mResourceMetaList.remove(meta);
        mContentChanged = true;
    }

    @Override
    public void onBulbEditorStateChange(Map<String, Object> state) {
        // Each state entry goes to both bars so their buttons match the editor.
        for (Map.Entry<String, Object> entry : state.entrySet()) {
            mHeaderBar.updateBulbEditorState(entry.getKey(), entry.getValue());
            mEditFooterBar.updateBulbEditorState(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Clicks on images, attachments and tables, and plain text clicks, do nothing in this class.
     */
    @Override
    public void onClickImage(List<String> urls, int clickIndex) {
    }

    @Override
    public void onClickAttachment(String resId) {
    }

    @Override
    public void onClickTable(String tableId) {
    }

    @Override
    public void onTextChanged() {
        // Any text change marks the content as changed; addResource and the attachment callbacks
        // set the same flag.
        mContentChanged = true;
    }

    @Override
    public void onTextClick() {
    }

    @Override
    public void onCellSelected(TableCellData data) {
        // Table editing goes through the keyboard helper, which handleActivityCreated creates.
        mKeybordHelper.tryToStartEditTable(data);
    }

    @Override
    public void onLeaveTable() {
        mKeybordHelper.leaveTable();
    }
}
