/*
 * Takes the note meta from the intent, titles the screen with the note's title and shows an empty
 * list. A ListNoteRevisionTask for the note's id fills the list, and only in its onSucceed. The
 * note's current version goes to the adapter.
 */
package com.youdao.note.activity2;

import android.os.Bundle;
import android.widget.ListView;

import com.youdao.note.data.NoteHistoryInfo;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.adapter.NoteHistoryAdapter;
import com.youdao.note.task.network.ListNoteRevisionTask;

import java.util.List;

/**
 * The history of a note (extra "bundle_meta"): its versions as the server lists them, the one kept
 * on this device marked.
 */
public class NoteDiffActivity extends LockableActivity {

    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final NoteMeta meta = (NoteMeta) getIntent().getSerializableExtra("bundle_meta");
        if (meta == null) {
            finish();
            return;
        }
        setYNoteTitle(meta.getTitle());
        mListView = new ListView(this);
        setContentView(mListView);
        new ListNoteRevisionTask(meta.getNoteId()) {
            @Override
            protected void onSucceed(List<NoteHistoryInfo> result) {
                // The meta's version lets the adapter tell which revision is the one held on this
                // device.
                mListView.setAdapter(new NoteHistoryAdapter(result, meta, meta.getVersion()));
            }
        }.execute();
    }
}
