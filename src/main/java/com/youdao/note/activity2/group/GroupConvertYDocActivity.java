package com.youdao.note.activity2.group;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.activity2.delegate.SyncbarDelegate;
import com.youdao.note.fragment.group.GroupConvertYDocFragment;
import com.youdao.note.yz.R;

/**
 * Picks the user's own notes to import into a group (extra "group"): hosts GroupConvertYDocFragment.
 */
public class GroupConvertYDocActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addDelegate(new SyncbarDelegate());
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        setYNoteTitle(getString(R.string.group_import_ydoc_title));
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new GroupConvertYDocFragment()).commit();
        }
    }
}
