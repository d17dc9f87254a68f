/*
 * Builds a titled layout with one container and adds FeedbackFragment into it.
 */
package com.youdao.note.activity2;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.youdao.note.fragment.FeedbackFragment;
import com.youdao.note.yz.R;

/**
 * The suggestion screen (extra "score" from the satisfaction survey): hosts FeedbackFragment.
 */
public class FeedbackActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setYNoteTitle(getString(R.string.suggestion_setting));
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the one already in the container, and adding again would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new FeedbackFragment()).commit();
        }
    }
}
