/*
 * Shows short save-status text in the action bar's custom view while a note is edited, and passes
 * save clicks and notebook-move results to the note fragment held in R.id.note_fragment. Two
 * draft-save broadcasts drive a small state machine. The saving broadcast shows the saving text
 * and schedules a handler message; the handler then either shows the success text or clears the
 * bar. The broadcast callback and the handler share the mNoteBookShown and mNeedShowCompleted
 * flags. The fragment reference is set in onActivityCreated, so the menu and result callbacks
 * depend on that having run first.
 */
package com.youdao.note.activity2.delegate;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.broadcast.BroadcastConfig;
import com.youdao.note.fragment.IEditNoteFragment;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.yz.R;

public class EditNoteActionBarLinearDelegate extends BaseDelegate implements
        BroadcastConfig.BroadcastCallback {

    /**
     * Only message code posted to mHandler; both delayed posts use it.
     */
    private final int MESSAGE_SHOW_NOTEBOOK_BAR = 0;

    private IEditNoteFragment noteFragment;

    /**
     * True once the handler has cleared the bar back to empty text, so a completed broadcast
     * arriving then shows the success text at once instead of waiting for a tick.
     */
    private boolean mNoteBookShown = false;

    /**
     * Tells the next handler tick to show the success text rather than clear the bar.
     */
    private boolean mNeedShowCompleted = false;
    /**
     * Set in onDetach; the show methods still run while the delegate is visible or not yet
     * detached.
     */
    private boolean mDetached = false;
    private final int INTERVAL = 1000; // 1s

    public EditNoteActionBarLinearDelegate() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the fragment in R.id.note_fragment does not
        // implement IEditNoteFragment.
        noteFragment = (IEditNoteFragment) getYNoteActivity().getFragmentManager().findFragmentById(R.id.note_fragment);
        final ActionBar actionBar = getActionBar();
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
        // Only a successful notebook move that returns an intent is handled here; every other
        // result goes to the base class.
        if (requestCode == ActivityConsts.REQUEST_CODE.MOVE_NOTE_BOOK && resultCode == Activity.RESULT_OK &&
                data != null) {
            String dstNoteBookId = data.getStringExtra("noteBook");
            noteFragment.onNotebookChanged(dstNoteBookId);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showMessageBar(String msg, View.OnClickListener listener) {
        ActionBar ab = getActionBar();
        Activity activity = getActivity();
        if (ab == null || activity == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View noteBookView = inflater.inflate(R.layout.notebook_spinner, null);
        TextView tv = (TextView) noteBookView.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setOnClickListener(listener);
        //XXX load font
        YNoteFontManager.setTypeface(noteBookView);
        // Width wraps the text and height fills the bar.
        ab.setCustomView(noteBookView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        int flags = ActionBar.DISPLAY_SHOW_CUSTOM;
        // The mask limits the change to DISPLAY_SHOW_CUSTOM, so other display options keep their
        // current values.
        ab.setDisplayOptions(ab.getDisplayOptions() | flags, flags);
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.menu_save) {
            noteFragment.onSaveButtonClick();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected BroadcastConfig onCreateBroadcastConfig() {
        return super.onCreateBroadcastConfig()
                .addConfig("com.youdao.note.action.ACTION_SAVE_NOTE_DRAFT", this)
                .addConfig("com.youdao.note.action.ACTION_SAVE_NOTE_DRAFT_COMPLETED", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        // Broadcasts are ignored unless isAdded() holds.
        if (isAdded()) {
            if (intent.getAction().equals("com.youdao.note.action.ACTION_SAVE_NOTE_DRAFT")) {
                showSavingView();
            } else if (intent.getAction().equals("com.youdao.note.action.ACTION_SAVE_NOTE_DRAFT_COMPLETED")) {
                // While the saving text is still on screen, the flag defers the success text to
                // the pending handler tick.
                if (mNoteBookShown) {
                    showCompletedView();
                } else {
                    mNeedShowCompleted = true;
                }
            }
        }
    }

    private void showSavingView() {
        if (isVisible() || !mDetached) {
            showMessageBar(getString(R.string.saving), null);
            mNoteBookShown = false;
            mNeedShowCompleted = true;
            // Trace: saving shows at 0 ms; mNeedShowCompleted was just set true, so the tick at
            // 2000 ms shows the success text and posts again; the tick at 3000 ms finds the flag
            // false, clears the text and sets mNoteBookShown.
            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_NOTEBOOK_BAR, INTERVAL * 2);
        }
    }

    private void showCompletedView() {
        if (isVisible() || !mDetached) {
            // Cleared first so the follow-up tick after INTERVAL clears the bar instead of coming
            // back here.
            mNeedShowCompleted = false;
            showMessageBar(getString(R.string.save_succeed), null);
            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_NOTEBOOK_BAR, INTERVAL);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_SHOW_NOTEBOOK_BAR) {
                if (mNeedShowCompleted) {
                    showCompletedView();
                } else {
                    // A null message leaves the inflated text view empty.
                    showMessageBar(null, null);
                    mNoteBookShown = true;
                }
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        mDetached = true;
    }
}
