/*
 * Builds a bare FrameLayout with the container id as the whole screen and, on a first start, adds
 * a GroupNoteViewerFragment that gets the launching intent's extras unchanged as its arguments.
 */
package com.youdao.note.activity2.group;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.fragment.group.GroupNoteViewerFragment;
import com.youdao.note.yz.R;

/**
 * Shows a group's note (extra "BUNDLE_GROUP_NOTE_META"; "keyword" from a search): hosts
 * GroupNoteViewerFragment.
 */
public class GroupNoteViewerActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        // Skipped after a restore, because the fragment manager brings the earlier fragment back
        // itself; adding it again would stack a second viewer.
        if (savedInstanceState == null) {
            GroupNoteViewerFragment fragment = new GroupNoteViewerFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
