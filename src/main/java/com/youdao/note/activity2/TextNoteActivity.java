package com.youdao.note.activity2;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.youdao.note.activity2.delegate.EditNoteActionBarDelegate;
import com.youdao.note.fragment.TextNoteFragment;
import com.youdao.note.yz.R;

/**
 * Creates a text note: hosts TextNoteFragment, which handles the intent's action (CREATE_TEXT,
 * CREATE_TEXT_IN_NOTIFICATION, CREATE_CREATE_TEXT_FROM_THIRD_PARTY, SEND, the resource actions),
 * with the editor's action bar.
 */
public class TextNoteActivity extends BaseEditNoteActivity {

    private boolean mSavingThirdPartyNote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.note_fragment);
        setContentView(container);
        initActinBar();
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.note_fragment, new TextNoteFragment(), getString(R.string.config_constant_bulbwebeditor))
                    .commit();
            getFragmentManager().executePendingTransactions();
            addDelegate(new EditNoteActionBarDelegate());
        }
    }

    public void initActinBar() {
        if (getActionBar() != null) {
            getActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /** Set while a note handed over by another app is being stored. */
    public void setSavingThirdPartyNote(boolean saving) {
        mSavingThirdPartyNote = saving;
    }

    @Override
    public void onBackPressed() {
        if (mSavingThirdPartyNote) {
            return;
        }
        TextNoteFragment fragment = (TextNoteFragment) getFragmentManager().findFragmentById(R.id.note_fragment);
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
