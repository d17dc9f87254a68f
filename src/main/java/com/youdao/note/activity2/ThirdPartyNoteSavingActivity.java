/*
 * Reuses the text note activity to save a note with no visible screen: a translucent theme, a
 * hidden action bar and content view, no action bar setup, an ignored back key, and a note
 * fragment told to go invisible on every resume.
 */
package com.youdao.note.activity2;

import android.os.Bundle;
import android.view.View;

import com.youdao.note.fragment.TextNoteFragment;
import com.youdao.note.yz.R;

public class ThirdPartyNoteSavingActivity extends TextNoteActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate builds the window, or it would not apply.
        super.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        try {
            // hide the action bar and the content view
            if (getActionBar() != null) {
                getActionBar().hide();
            }
            View v = findViewById(android.R.id.content);
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initActinBar() {
        //do nothing
    }
    
    /**
     * Back presses are dropped here without calling the superclass.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        TextNoteFragment fragment = (TextNoteFragment) getFragmentManager().findFragmentById(R.id.note_fragment);
        fragment.setFragmentInvisible();
    }
}
