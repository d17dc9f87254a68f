/*
 * Carries out one entry operation at a time for a host screen, keeping the entry, operation and
 * callback in pending fields across activity round trips. performOperation picks the first step: a
 * password check, a folder picker, a delete confirmation or running at once. Answers come back
 * through onModuleResult or the task manager's onUpdate, which lead on to run or move. Successful
 * run and move calls end in finish, which rereads the entry, broadcasts the update and passes the
 * entry to the callback. All changes are written locally and marked dirty for sync.
 */
package com.youdao.note.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.NotesListActivity;
import com.youdao.note.activity2.ReadingPasswordActivity;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.task.TaskManager;
import com.youdao.note.utils.IdUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

/**
 * Runs the operations on a note or folder entry that the lists and viewers offer: open (asking
 * for the reading password when the entry or a parent is encrypted), delete, encrypt or decrypt,
 * move to another folder and save a copy among the user's own notes.
 */
public class YDocEntryOperator extends AbsLogicModule implements TaskManager.DataUpdateListener {

    /**
     * Operation codes for performOperation. OPEN and SAVE fall to the default branch, which
     * verifies a locked entry or runs it directly.
     */
    public static final int OPERATION_OPEN = 1;
    public static final int OPERATION_DELETE = 2;
    public static final int OPERATION_READING_PASSWORD = 3;
    public static final int OPERATION_MOVE = 5;
    public static final int OPERATION_SAVE = 6;

    /**
     * Request codes this module starts activities with. The base class forwards every result to
     * onModuleResult, so codes other than these are ignored there.
     */
    private static final int REQUEST_VERIFY = 8301;
    private static final int REQUEST_SET_PASSWORD = 8302;
    private static final int REQUEST_SELECT_FOLDER = 8303;

    public interface OperateCallback {
        public void operateEntry(YDocEntryMeta meta);
    }

    private final DataSource mDataSource = YNoteApplication.getInstance().getDataSource();
    private final TaskManager mTaskManager = YNoteApplication.getInstance().getTaskManager();
    /**
     * Pending operation state. A new performOperation call replaces it, and finish clears the
     * entry and callback so late results are dropped.
     */
    private YDocEntryMeta mPendingEntry;
    private int mPendingOperation;
    private OperateCallback mPendingCallback;

    public YDocEntryOperator(YNoteActivity activity) {
        super(activity);
    }

    public YDocEntryOperator(YNoteFragment fragment) {
        super(fragment);
    }

    public void performOperation(String parentId, YDocEntryMeta meta, int operation, OperateCallback callback) {
        mPendingEntry = meta;
        mPendingOperation = operation;
        mPendingCallback = callback;
        // An entry counts as locked when it or any parent up to the root is encrypted. MOVE and
        // READING_PASSWORD do not use this flag.
        boolean locked = meta.isEncrypted() || YdocUtils.checkHasEncryptParentToRoot(mDataSource, meta);
        switch (operation) {
            case OPERATION_READING_PASSWORD:
                // With no user meta stored, the user goes straight to setting a reading password.
                // Otherwise the task manager's answer arrives later in onUpdate.
                if (mDataSource.getUserMeta() == null) {
                    askNewPassword();
                } else {
                    // one set on another device counts too: the task asks the server when none is held here (43)
                    mTaskManager.registDataListener(this);
                    mTaskManager.hasNotePassword();
                }
                break;
            case OPERATION_MOVE:
                Intent select = new Intent(getContext(), NotesListActivity.class);
                select.setAction(NotesListActivity.ACTION_MOVE_ENTRIES);
                select.putExtra(NotesListActivity.EXTRA_SELECT, true);
                // The chosen folder id comes back in the result's noteBook extra and is passed on
                // to move.
                startActivityForResult(select, REQUEST_SELECT_FOLDER);
                break;
            case OPERATION_DELETE:
                if (locked) {
                    verify(meta);
                } else {
                    confirmDelete(meta);
                }
                break;
            default:
                if (locked) {
                    verify(meta);
                } else {
                    run(meta);
                }
                break;
        }
    }

    /**
     * Once the new password is set, a RESULT_OK in onModuleResult continues the pending operation.
     */
    private void askNewPassword() {
        Intent set = new Intent(getContext(), ReadingPasswordActivity.class);
        set.setAction("com.youdao.note.action.SET_READING_PASSWORD");
        startActivityForResult(set, REQUEST_SET_PASSWORD);
    }

    @Override
    public void onUpdate(int dataType, BaseData data, boolean succeed) {
        // Only updates of type 43 are handled. A success leads to password verification, and a
        // failure leads to setting a new password.
        if (dataType != 43) {
            return;
        }
        // the listeners are being walked now: leave them after the walk
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mTaskManager.unregistDataListener(YDocEntryOperator.this);
            }
        });
        // With no pending entry the operation has already finished, so the answer is dropped.
        if (mPendingEntry != null) {
            if (succeed) {
                verify(mPendingEntry);
            } else {
                askNewPassword();
            }
        }
    }

    private void verify(YDocEntryMeta meta) {
        Intent intent = new Intent(getContext(), ReadingPasswordActivity.class);
        intent.setAction("com.youdao.note.action.VERIFY_READING_PASSWORD");
        intent.putExtra(ReadingPasswordActivity.sReadPasswordTitleName, meta.getName());
        startActivityForResult(intent, REQUEST_VERIFY);
    }

    /**
     * Both password screens lead to the same step: a delete still asks for confirmation, and any
     * other operation runs. A result other than RESULT_OK leaves the pending state in place.
     */
    @Override
    protected void onModuleResult(int requestCode, int resultCode, Intent data) {
        if (mPendingEntry == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SET_PASSWORD:
            case REQUEST_VERIFY:
                if (resultCode == Activity.RESULT_OK) {
                    if (mPendingOperation == OPERATION_DELETE) {
                        confirmDelete(mPendingEntry);
                    } else {
                        run(mPendingEntry);
                    }
                }
                break;
            case REQUEST_SELECT_FOLDER:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    move(mPendingEntry, data.getStringExtra("noteBook"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog shows the entry name. Only the OK button runs the delete, and cancel leaves the
     * pending state untouched.
     */
    private void confirmDelete(final YDocEntryMeta meta) {
        new AlertDialog.Builder(getYNoteActivity())
                .setMessage(meta.getName())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        run(meta);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Applies mPendingOperation to the given entry. OPEN falls to the default case and only
     * reaches finish, so the actual opening is left to the callback.
     */
    private void run(YDocEntryMeta meta) {
        switch (mPendingOperation) {
            case OPERATION_DELETE:
                // A delete only sets the deleted and dirty flags on the stored folder or note
                // meta; no rows are removed.
                if (meta.isDirectory()) {
                    NoteBook noteBook = mDataSource.getNoteBookById(meta.getEntryId());
                    noteBook.setDeleted(true);
                    noteBook.setDirty(true);
                    mDataSource.insertOrUpdateNoteBookMeta(noteBook);
                } else {
                    NoteMeta noteMeta = mDataSource.getNoteMetaById(meta.getEntryId());
                    noteMeta.setDeleted(true);
                    noteMeta.setMetaDirty(true);
                    mDataSource.insertOrUpdateNoteMeta(noteMeta);
                }
                break;
            case OPERATION_READING_PASSWORD:
                // The flag is flipped from the list entry's value, so an encrypted entry is
                // decrypted and an unencrypted one is encrypted.
                boolean encrypted = !meta.isEncrypted();
                if (meta.isDirectory()) {
                    NoteBook noteBook = mDataSource.getNoteBookById(meta.getEntryId());
                    noteBook.setEncrypted(encrypted);
                    noteBook.setDirty(true);
                    mDataSource.insertOrUpdateNoteBookMeta(noteBook);
                } else {
                    NoteMeta noteMeta = mDataSource.getNoteMetaById(meta.getEntryId());
                    noteMeta.setEncrypted(encrypted);
                    noteMeta.setMetaDirty(true);
                    mDataSource.insertOrUpdateNoteMeta(noteMeta);
                }
                break;
            case OPERATION_SAVE:
                // On a failed save a toast is shown and finish is skipped, so the callback is not
                // called and the pending state stays.
                if (!saveCopy(meta)) {
                    UIUtilities.showToast(getContext(), R.string.save_failed);
                    return;
                }
                UIUtilities.showToast(getContext(), R.string.save_succeed);
                break;
            default:
                break;
        }
        finish(meta.getEntryId(), meta);
    }

    private void move(YDocEntryMeta meta, String folderId) {
        // With no folder chosen, or an entry chosen as its own target folder, nothing changes and
        // finish is not called.
        if (folderId == null || folderId.equals(meta.getEntryId())) {
            return;
        }
        if (meta.isDirectory()) {
            NoteBook noteBook = mDataSource.getNoteBookById(meta.getEntryId());
            noteBook.setParentID(folderId);
            noteBook.setDirty(true);
            mDataSource.insertOrUpdateNoteBookMeta(noteBook);
        } else {
            NoteMeta noteMeta = mDataSource.getNoteMetaById(meta.getEntryId());
            noteMeta.setNoteBook(folderId);
            noteMeta.setMetaDirty(true);
            mDataSource.insertOrUpdateNoteMeta(noteMeta);
        }
        finish(meta.getEntryId(), meta);
    }

    /** Copies a note shared by someone else into the user's root folder. */
    private boolean saveCopy(YDocEntryMeta meta) {
        // Returns false when the source meta or its note body cannot be loaded.
        NoteMeta source = mDataSource.getNoteMetaById(meta.getEntryId());
        Note sourceNote = source == null ? null : mDataSource.getNote(source);
        if (sourceNote == null) {
            return false;
        }
        // The copy is a new note with its own transaction id, placed in the root folder and marked
        // dirty. Its transaction time equals its modify time.
        Note copy = new Note(false);
        NoteMeta copyMeta = copy.getNoteMeta();
        copy.setTitle(source.getTitle());
        copy.setBody(sourceNote.getBody());
        copyMeta.setSummary(source.getSummary());
        copyMeta.setNoteBook(YdocUtils.getRootDirID());
        copyMeta.setDirty(true);
        copyMeta.setModifyTime(System.currentTimeMillis());
        copyMeta.setTransactionId(IdUtils.genTransactionId());
        copyMeta.setTransactionTime(copyMeta.getModifyTime());
        try {
            // Any exception from the insert is logged and counted as a failed save.
            return mDataSource.insertOrUpdateNote(copy);
        } catch (Exception e) {
            L.e(this, e);
            return false;
        }
    }

    private void finish(String entryId, YDocEntryMeta old) {
        // The entry is read again so the callback sees the stored state. If the lookup returns
        // null, the entry passed in is used instead.
        YDocEntryMeta updated = mDataSource.getYDocEntryById(entryId);
        // Sent on every finish, whatever the operation was.
        YNoteApplication.getInstance().sendLocalBroadcast("com.youdao.note.action.YDOC_ENTRY_UPDATED");
        OperateCallback callback = mPendingCallback;
        // Pending entry and callback are cleared before calling back, so the callback may start a
        // new operation.
        mPendingEntry = null;
        mPendingCallback = null;
        if (callback != null) {
            callback.operateEntry(updated != null ? updated : old);
        }
    }

    /** Tells the user that a note shared with them is no longer shared. */
    public void showInvalidSharedNoteHint(YDocEntryMeta meta, final OperateCallback callback) {
        // The callback is called right after the dialog is shown, without waiting for the OK
        // button.
        new AlertDialog.Builder(getYNoteActivity())
                .setMessage(R.string.ydoc_share_dirty_notice)
                .setPositiveButton(R.string.ok, null)
                .show();
        if (callback != null) {
            callback.operateEntry(meta);
        }
    }
}
