package com.youdao.note.activity2.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.DraftManager;
import com.youdao.note.data.group.GroupNote;
import com.youdao.note.data.group.GroupNoteMeta;
import com.youdao.note.task.group.GroupNoteSyncManager;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

/**
 * Edits a group's note (extras "BUNDLE_GROUP_NOTE_META", "group", or the group draft with extra
 * "draft_note"): its name and text. The change is stored, marked and handed to the upload; the result
 * is RESULT_OK with the edited note in "note". Left unsaved in the background, it is kept as the group draft.
 */
public class GroupNoteEditActivity extends LockableActivity {

    private GroupNoteMeta mNoteMeta;
    private EditText mTitle;
    private EditText mBody;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupNote draft = getIntent().hasExtra("draft_note") ? DraftManager.getGroupNoteDraft() : null;
        mNoteMeta = draft != null ? draft.getNoteMeta()
                : (GroupNoteMeta) getIntent().getSerializableExtra("BUNDLE_GROUP_NOTE_META");
        if (mNoteMeta == null) {
            UIUtilities.showToast(this, R.string.group_draft_is_not_supported);
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mTitle = new EditText(this);
        mTitle.setSingleLine(true);
        mTitle.setText(mNoteMeta.getFileName());
        mBody = new EditText(this);
        mBody.setMinLines(8);
        GroupNote note = draft != null ? draft : mDataSource.getGroupNote(mNoteMeta);
        if (note != null) {
            mBody.setText(note.getBody());
        }
        Button save = new Button(this);
        save.setText(R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(mTitle);
        layout.addView(mBody);
        layout.addView(save);
        setContentView(layout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // saved or cancelled, the editor is finishing: its draft goes; otherwise what was typed is kept
        if (isFinishing()) {
            DraftManager.clearGroupNoteDraft();
        } else {
            setName();
            DraftManager.saveGroupNoteDraft(new GroupNote(mNoteMeta, mBody.getText().toString()));
        }
    }

    /** A note's name is its title too: the viewer shows the title. */
    private void setName() {
        mNoteMeta.setFileName(mTitle.getText().toString().trim());
        mNoteMeta.setTitle(mNoteMeta.getFileName());
    }

    private void save() {
        setName();
        mNoteMeta.setDirty(true);
        GroupNote note = new GroupNote(mNoteMeta, mBody.getText().toString());
        boolean saved = mDataSource.insertOrUpdateGroupNote(note) && mDataSource.insertOrUpdateGroupFileMeta(mNoteMeta);
        UIUtilities.showToast(this, saved ? R.string.save_succeed : R.string.save_failed);
        if (saved) {
            GroupNoteSyncManager.getInstance().uploadGroupNote(mNoteMeta.getNoteId());
            Intent data = new Intent();
            data.putExtra("note", note);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
