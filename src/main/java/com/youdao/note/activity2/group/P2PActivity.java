package com.youdao.note.activity2.group;

import android.os.Bundle;
import android.widget.TextView;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.group.GroupUserMeta;

/**
 * The one-to-one conversation with a user (extra "param"), showing who it is with.
 */
public class P2PActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupUserMeta user = (GroupUserMeta) getIntent().getSerializableExtra("param");
        if (user == null) {
            finish();
            return;
        }
        setYNoteTitle(user.getName());
        TextView text = new TextView(this);
        text.setText(user.getName() + " (" + user.getUserID() + ")");
        setContentView(text);
    }
}
