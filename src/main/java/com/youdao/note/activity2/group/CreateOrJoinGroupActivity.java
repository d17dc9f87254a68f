/*
 * Opens either the create-group or the join-group screen as a fragment, chosen by the intent's
 * action. The fragment sits in a full-screen FrameLayout built in code. An action that is missing
 * or matches neither constant finishes the activity at once.
 */
package com.youdao.note.activity2.group;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.fragment.group.CreateGroupFragment;
import com.youdao.note.fragment.group.JoinGroupFragment;
import com.youdao.note.yz.R;

public class CreateOrJoinGroupActivity extends LockableActivity {

    public static final String ACTION_CREATE_GROUP = "action_create_group";
    public static final String ACTION_JOIN_GROUP = "action_join_group";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // The container needs this id so the fragment transaction can add the fragment into it.
        root.setId(R.id.container);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root, lp);

        FragmentManager fm = getFragmentManager();
        YNoteFragment fragment = null;
        String tag = null;
        String action = getIntent().getAction();
        if (action != null) {
            if (ACTION_CREATE_GROUP.equals(action)) {
                fragment = new CreateGroupFragment();
                tag = CreateGroupFragment.class.getSimpleName();
            } else if (ACTION_JOIN_GROUP.equals(action)) {
                fragment = new JoinGroupFragment();
                tag = JoinGroupFragment.class.getSimpleName();
            }
        }

        if (fragment == null) {
            finish();
        } else if (fm.findFragmentByTag(tag) == null) {
            fm.beginTransaction().add(R.id.container, fragment, tag).commit();
        }
    }

}
