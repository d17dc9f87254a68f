/*
 * Lists a "none" row followed by every background from the local data source, keeping two parallel
 * lists: ids for the answer and rows for the labels, both offset by that first row. The current id
 * from the intent selects its row, or the first row when it is unknown. A tap returns the row's id
 * with RESULT_OK. A background whose permission state is not 0 is refused with a toast unless the
 * account is senior.
 */
package com.youdao.note.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.youdao.note.data.NoteBackground;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a note's background (extra "noteBgId" is the current one) and answers with the one
 * picked in extra "noteBgId". Backgrounds for senior accounts need one.
 */
public class NoteBackGroundSettingActivity extends LockableActivity {

    /**
     * Id returned for the "none" row, which always sits at index 0 of ids.
     */
    private static final String DEFAULT_BACKGROUND_ID = "d-00";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String current = getIntent().getStringExtra("noteBgId");
        final List<NoteBackground> backgrounds = mDataSource.getAllNoteBackgrounds();
        final List<String> ids = new ArrayList<String>();
        List<String> rows = new ArrayList<String>();
        ids.add(DEFAULT_BACKGROUND_ID);
        rows.add(getString(R.string.none_background));
        for (NoteBackground background : backgrounds) {
            ids.add(background.getId());
            // A nonzero permission state marks a background that needs a senior account, and its
            // label gets the hint in brackets.
            rows.add(background.getId() + (background.getPermissionState() == 0 ? ""
                    : " (" + getString(R.string.be_senior) + ")"));
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, rows));
        // A null or unknown current id gives -1, which falls back to the "none" row.
        int checked = ids.indexOf(current);
        list.setItemChecked(checked < 0 ? 0 : checked, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are one past the backgrounds list because of the "none" row, so
                // row 3 reads backgrounds.get(2); row 0 never needs the check.
                if (position > 0 && backgrounds.get(position - 1).getPermissionState() != 0
                        && !mYNote.isSeniorAccount()) {
                    UIUtilities.showToast(NoteBackGroundSettingActivity.this, R.string.be_senior_to_get_share_background);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("noteBgId", ids.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(list);
    }
}
