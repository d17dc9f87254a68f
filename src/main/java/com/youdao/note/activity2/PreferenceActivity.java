/*
 * Chooses one of three pages from the intent's action. The account action shows nothing itself:
 * when the extra asks for it, it starts LearnSenior for a result, and onActivityResult passes that
 * result and data straight back and finishes. The offline action lists the root folders from the
 * data source as check boxes that write their state back at once. Any other action, including
 * none, shows the name of the font in use, or the system font when none is set.
 */
package com.youdao.note.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youdao.note.data.NoteBook;
import com.youdao.note.utils.AccountUtils;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import java.util.List;

/**
 * One settings page picked by the action: "com.youdao.note.setting.offline_notebook" ticks the
 * folders kept on the device, "com.youdao.note.setting.font_setting" shows the font in use, and
 * "com.youdao.note.setting.account" with extra "be_senior_user" leads to the senior account
 * purchase and answers with its result.
 */
public class PreferenceActivity extends LockableActivity {

    /**
     * Request code that ties LearnSenior's answer to this screen.
     */
    private static final int REQUEST_BE_SENIOR = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        if ("com.youdao.note.setting.account".equals(action)) {
            // The null saved-state check keeps a recreated activity, for example after rotation,
            // from starting the purchase screen a second time.
            if (getIntent().getBooleanExtra(AccountUtils.BE_SINIOE_USER, false) && savedInstanceState == null) {
                startActivityForResult(new Intent(this, LearnSenior.class), REQUEST_BE_SENIOR);
            }
        } else if ("com.youdao.note.setting.offline_notebook".equals(action)) {
            setYNoteTitle(getString(R.string.offline_notebook));
            showOfflineNoteBooks();
        } else {
            setYNoteTitle(getString(R.string.font_setting));
            TextView font = new TextView(this);
            String used = mYNote.getUsedFontName();
            // A null or empty font name means the system font.
            font.setText(used == null || used.length() == 0 ? getString(R.string.system_font) : used);
            setContentView(font);
        }
    }

    private void showOfflineNoteBooks() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Only direct children of the root folder are listed, not nested folders.
        List<NoteBook> noteBooks = mDataSource.getNoteBooksByParentID(YdocUtils.getRootDirID());
        for (final NoteBook noteBook : noteBooks) {
            CheckBox box = new CheckBox(this);
            box.setText(noteBook.getTitle());
            box.setChecked(noteBook.isOffline());
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each change is written at once; there is no save button and no batching.
                    noteBook.setOffline(isChecked);
                    mDataSource.insertOrUpdateNoteBookMeta(noteBook);
                }
            });
            layout.addView(box);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_BE_SENIOR) {
            // The purchase screen's result code and data are forwarded unchanged.
            setResult(resultCode, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
