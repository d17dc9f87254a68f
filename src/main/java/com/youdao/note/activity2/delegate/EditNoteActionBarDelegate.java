/*
 * Controls the action bar of the note-editing screen. It finds the edit fragment at
 * R.id.note_fragment and passes the save menu item and notebook-move results to it. It listens for
 * draft-save broadcasts and briefly shows saving and saved text in an action-bar custom view,
 * using delayed Handler messages to move between the states. mNoteBookShown and mNeedShowCompleted
 * coordinate the broadcast and the Handler, so a completion that arrives while the saving text is
 * up is shown once the timer fires. Also holds a reminder dialog for unpublished group-note
 * versions and two progress dialogs.
 */
package com.youdao.note.activity2.delegate;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.group.GroupNoteEditActivity;
import com.youdao.note.broadcast.BroadcastConfig;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupNoteMeta;
import com.youdao.note.fragment.IEditNoteFragment;
import com.youdao.note.fragment.dialog.AlertDialogFragment;
import com.youdao.note.fragment.dialog.ProgressDialogFragment;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

public class EditNoteActionBarDelegate extends BaseDelegate implements BroadcastConfig.BroadcastCallback {

    /**
     * Requires non-empty noteId and group arguments; the positive button opens the dirty version
     * of the note for editing.
     */
    public static class HasUnPublishedGroupNoteVersionRemindDialog extends AlertDialogFragment {
        public static final String KEY_NOTE_ID = "noteId";
        public static final String KEY_GROUP = "group";
        private String noteId;
        private Group group;

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getMessage() {
            return getString(R.string.dialog_hint_edit_when_has_unpublished);
        }

        @Override
        protected String getPositiveButtonLabel() {
            return getString(R.string.button_edit_unpublished);
        }

        @Override
        protected String getNegativeButtonLabel() {
            return getString(R.string.cancel);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            if (bundle != null) {
                noteId = bundle.getString(KEY_NOTE_ID);
                group = (Group) bundle.getSerializable(KEY_GROUP);
            }
            // Fails at creation, not on click, when either required argument is missing or empty.
            if (TextUtils.isEmpty(noteId) || group == null) {
                throw new IllegalArgumentException("The dialog need bundle args with keys " + KEY_NOTE_ID + " and " + KEY_GROUP);
            }
        }

        @Override
        protected void onPositiveButtonClick() {
            // When no dirty meta exists for the id, a toast is shown instead of opening the
            // editor; the dialog closes in both cases.
            GroupNoteMeta meta = mDataSource.getGroupDirtyNoteMetaById(noteId);
            if (meta != null) {
                Intent intent = new Intent(getActivity(), GroupNoteEditActivity.class);
                intent.setAction(Intent.ACTION_EDIT);
                intent.putExtra("BUNDLE_GROUP_NOTE_META", meta);
                intent.putExtra("group", group);
                startActivity(intent);
            } else {
                UIUtilities.showToast(mYNote, R.string.groupfile_notexist);
            }
            dismiss();
        }

        @Override
        protected void onNegativeButtonClick() {
            dismiss();
        }
    }

    /**
     * Progress dialog shown while a note is being saved, with no title.
     */
    public static class SavingNoteDialog extends ProgressDialogFragment {

        public SavingNoteDialog() {
            super(false);
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getMessage() {
            return getString(R.string.saving);
        }
    }

    /**
     * Same structure as SavingNoteDialog, with publishing text instead.
     */
    public static class PublishingNoteDialog extends ProgressDialogFragment {

        public PublishingNoteDialog() {
            super(false);
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getMessage() {
            return getString(R.string.group_note_publishing);
        }
    }

    /**
     * The only message code mHandler acts on.
     */
    final private int MESSAGE_SHOW_NOTEBOOK_BAR = 0;
    private IEditNoteFragment noteFragment;
    private static boolean mIsUseWebViewEditor = true;
    private boolean mNoteBookShown = false;//NoteBook是否已显示
    private boolean mNeedShowCompleted = false;// 是否需要显示保存完成

    public EditNoteActionBarDelegate() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up from the activity's fragment manager; this cast assumes the fragment at that
        // id implements IEditNoteFragment.
        noteFragment = (IEditNoteFragment) getYNoteActivity().getFragmentManager()
            .findFragmentById(R.id.note_fragment);
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A notebook chosen in the move screen is passed to the editor; other results go to the
        // superclass.
        if (requestCode == ActivityConsts.REQUEST_CODE.MOVE_NOTE_BOOK && resultCode == Activity.RESULT_OK && data != null) {
            String dstNoteBookId = data.getStringExtra("noteBook");
            noteFragment.onNotebookChanged(dstNoteBookId);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing without an attached activity or action bar. The mask passed to
     * setDisplayOptions is DISPLAY_SHOW_CUSTOM alone, so only that bit is switched on and the
     * other display options keep their values. Passing null text leaves the custom view blank.
     */
    private void showMessageBar(String message, View.OnClickListener onClickListener) {
        Activity activity = getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                View view = LayoutInflater.from(activity).inflate(R.layout.notebook_spinner, null);
                TextView tv = (TextView) view.findViewById(R.id.tv);
                tv.setText(message);
                tv.setOnClickListener(onClickListener);
                YNoteFontManager.setTypeface(view);
                actionBar.setCustomView(view, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                int changedFlags = ActionBar.DISPLAY_SHOW_CUSTOM;
                int flags = actionBar.getDisplayOptions();
                actionBar.setDisplayOptions(flags | changedFlags, changedFlags);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            noteFragment.onSaveButtonClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected BroadcastConfig onCreateBroadcastConfig() {
        return super.onCreateBroadcastConfig()
                    .addConfig("com.youdao.note.action.ACTION_SAVE_NOTE_DRAFT", this)
                    .addConfig("com.youdao.note.action.ACTION_SAVE_NOTE_DRAFT_COMPLETED", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        // Broadcasts are ignored when the delegate is not added, because the handlers below need
        // getString and the activity.
        if (isAdded()) {
            if (intent.getAction().equals("com.youdao.note.action.ACTION_SAVE_NOTE_DRAFT")) {
                showSavingView();
            } else if (intent.getAction().equals("com.youdao.note.action.ACTION_SAVE_NOTE_DRAFT_COMPLETED")) {
                // If the bar is still in the saving state, the completion is deferred to the
                // Handler instead of replacing the saving text early.
                if (mNoteBookShown) {
                    showCompletedView();
                } else {
                    mNeedShowCompleted = true;
                }
            }
        }
    }
    /**
     * Bound to the looper of the thread that constructs the delegate. When completion is pending,
     * the saved text is shown and another one-second message is scheduled. Otherwise the blank bar
     * is installed and marked as shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_SHOW_NOTEBOOK_BAR) {
                if (mNeedShowCompleted) {
                    showCompletedView();
                } else {
                    showMessageBar(null, null);
                    mNoteBookShown = true;
                }
            }
        }
    };

    /**
     * Milliseconds; the saving text lasts 2 * INTERVAL and the saved text lasts INTERVAL.
     */
    private final int INTERVAL = 1000;
    /**
     * Trace: a save broadcast at t=0 shows the saving text and schedules a message for 2000 ms. At
     * 2000 ms the saved text appears and a message is scheduled for 3000 ms, when the blank bar
     * returns. Because the flag is set here, the saved text follows even if no completion
     * broadcast arrives. The method returns early only when the delegate is both invisible and
     * detached.
     */
    private void showSavingView() {
        if (!isVisible() && mDetached) {
            return;
        }
        showMessageBar(getString(R.string.saving), null);
        mNoteBookShown = false;
        mNeedShowCompleted = true;
        mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_NOTEBOOK_BAR, 2 * INTERVAL);
    }

    /**
     * Clears the pending flag first, so the next Handler message installs the blank bar instead of
     * looping back here.
     */
    private void showCompletedView() {
        if (!isVisible() && mDetached) {
            return;
        }
        mNeedShowCompleted = false;
        showMessageBar(getString(R.string.save_succeed), null);
        mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_NOTEBOOK_BAR, INTERVAL);
    }

    /**
     * Only ever set to true, in onDetach; it is part of the early-return checks in the two view
     * methods.
     */
    private boolean mDetached = false;

    @Override
    public void onDetach() {
        super.onDetach();
        mDetached = true;
    }
}
