package com.youdao.note.activity2.group;

import android.os.Bundle;
import android.widget.TextView;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.group.GroupNoteMeta;

/**
 * The history of a group's note (extra "BUNDLE_GROUP_NOTE_META"): the version kept on this
 * device and who changed it last.
 */
public class GroupNoteDiffActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupNoteMeta meta = (GroupNoteMeta) getIntent().getSerializableExtra("BUNDLE_GROUP_NOTE_META");
        if (meta == null) {
            finish();
            return;
        }
        setYNoteTitle(meta.getTitle());
        TextView text = new TextView(this);
        text.setText("v" + meta.getVersion() + (meta.getModifier() == null ? "" : "  " + meta.getModifier().getName()));
        setContentView(text);
    }
}
