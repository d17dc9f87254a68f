/*
 * Edits the tags of one note through the tag accessor and a TagAdapter list that shows every tag,
 * with the note's tags ticked. The add bar finds a tag by name, or creates and saves one, links it
 * to the note and reloads the whole list. Ticking a tag links it through the accessor. Unticking
 * rewrites the note's own tag id list, marks its meta dirty and stores it. After either change the
 * ticked set is read again from the accessor.
 */
package com.youdao.note.activity2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.Tag;
import com.youdao.note.data.adapter.TagAdapter;
import com.youdao.note.data.adapter.TagOnclickListener;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Tags a note (extra "noteid"): ticks the user's tags on or off for it and adds new tags. The
 * note's tags are stored, to be pushed, as they change.
 */
public class TagActivity extends LockableActivity implements TagOnclickListener {

    private String mNoteId;
    private Tag.TagAccessor mTagAccessor;
    private TagAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNoteId = getIntent().getStringExtra("noteid");
        mTagAccessor = mDataSource.getTagAccessor();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout addBar = new LinearLayout(this);
        final EditText name = new EditText(this);
        name.setSingleLine(true);
        Button add = new Button(this);
        add.setText(R.string.ok);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTag(name.getText().toString().trim());
                // Cleared even when the name was empty and nothing was added.
                name.setText(null);
            }
        });
        addBar.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        addBar.addView(add);
        ListView list = new ListView(this);
        mAdapter = new TagAdapter(this, getLayoutInflater());
        mAdapter.setShowEmpty(true);
        mAdapter.setTagListener(this);
        list.setAdapter(mAdapter);
        layout.addView(addBar);
        layout.addView(list);
        setContentView(layout);
        refresh();
    }

    private void refresh() {
        // Both the full tag list and the note's ticked tags are read fresh from the accessor on
        // each call.
        mAdapter.setTags(mTagAccessor.getTags(), true);
        mAdapter.setSelectedTags(mTagAccessor.getTagsByNoteId(mNoteId));
        mAdapter.notifyDataSetChanged();
    }

    private void addTag(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // A name that already exists is reused, so typing an existing tag only links it to the
        // note and no duplicate tag is made.
        Tag tag = mTagAccessor.getTagByName(name);
        if (tag == null) {
            tag = Tag.createNewTag(name, null);
            mTagAccessor.saveTag(tag);
        }
        mTagAccessor.AddTagToNote(tag.getId(), mNoteId);
        refresh();
    }

    @Override
    public void onTagCheckboxClicked(Tag tag, boolean isChecked) {
        if (isChecked) {
            mTagAccessor.AddTagToNote(tag.getId(), mNoteId);
        } else {
            // Unticking goes through the note meta rather than the accessor: the tag id list is
            // copied without this tag, and the meta is marked dirty so the change is pushed.
            NoteMeta meta = mDataSource.getNoteMetaById(mNoteId);
            if (meta == null) {
                UIUtilities.showToast(this, R.string.groupfile_notexist);
                return;
            }
            // A LinkedHashSet keeps the remaining ids in order and drops repeats; for example, ids
            // [a, b, a, c] with b unticked become [a, c].
            Set<String> ids = new LinkedHashSet<String>();
            for (String id : meta.getTags()) {
                if (!id.equals(tag.getId())) {
                    ids.add(id);
                }
            }
            meta.setTags(ids.toArray(new String[ids.size()]));
            meta.setMetaDirty(true);
            mDataSource.insertOrUpdateNoteMeta(meta);
        }
        // The selection is read back from the accessor rather than applied locally, so the ticks
        // show what is actually stored.
        List<Tag> selected = new ArrayList<Tag>(mTagAccessor.getTagsByNoteId(mNoteId));
        mAdapter.setSelectedTags(selected);
    }

    @Override
    public void onSmartTagClicked(Tag tag, boolean isChecked) {
        // A smart tag click is handled exactly like a checkbox tick.
        onTagCheckboxClicked(tag, isChecked);
    }
}
