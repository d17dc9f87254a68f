package com.youdao.note.activity2.group;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.adapter.GroupFileHistoryAdapter;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.group.GroupNoteMeta;

import java.util.List;

/**
 * The history of a group's note (extra "BUNDLE_GROUP_NOTE_META"): its versions as the server
 * lists them, the one shown marked, as many enabled as the group's plan allows.
 */
public class GroupNoteDiffActivity extends LockableActivity {

    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final GroupNoteMeta meta = (GroupNoteMeta) getIntent().getSerializableExtra("BUNDLE_GROUP_NOTE_META");
        if (meta == null) {
            finish();
            return;
        }
        setYNoteTitle(meta.getTitle());
        mListView = new ListView(this);
        setContentView(mListView);
        final Group group = mDataSource.getGroupById(meta.getGroupId());
        new AsyncTask<Void, Void, List<GroupFileMeta>>() {
            @Override
            protected List<GroupFileMeta> doInBackground(Void... params) {
                mTaskManager.pullGroupFileRevision(meta.getGroupId(), meta.getFileID(), false);
                return mDataSource.getGroupFileVersions(meta.getFileID());
            }

            @Override
            protected void onPostExecute(List<GroupFileMeta> result) {
                mListView.setAdapter(new GroupFileHistoryAdapter(result, meta,
                        group == null ? -1 : group.getNormalHistoryLimit()));
            }
        }.execute();
    }
}
