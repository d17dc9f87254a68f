/*
 * Builds a comment list above a text box and a send button for the note in the intent. The list
 * always shows what the local data source holds for the note's id. It is filled once from that
 * cache, then a pull from the server starts, and each later update event reloads it. Sending
 * builds a FileComment from a small JSON object and hands it to the task manager, which reports
 * back through onUpdate.
 */
package com.youdao.note.activity2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.youdao.note.data.BaseData;
import com.youdao.note.data.FileComment;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments on a shared note (extra "bundle_note_meta"): pulls them from the server, lists
 * them and adds the user's own.
 */
public class NoteCommentActivity extends LockableActivity {

    private NoteMeta mNoteMeta;
    /**
     * Holds the comment contents only; showComments rebuilds it from the data source each time.
     */
    private ArrayAdapter<String> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNoteMeta = (NoteMeta) getIntent().getSerializableExtra("bundle_note_meta");
        if (mNoteMeta == null) {
            finish();
            return;
        }
        setYNoteTitle(getString(R.string.note_comment));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        LinearLayout addBar = new LinearLayout(this);
        final EditText input = new EditText(this);
        Button send = new Button(this);
        send.setText(R.string.menu_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString().trim();
                // Blank or whitespace-only input sends nothing and leaves the box as it is.
                if (!TextUtils.isEmpty(content)) {
                    addComment(content);
                    // Cleared as soon as the request starts, before the server answers.
                    input.setText(null);
                }
            }
        });
        addBar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        addBar.addView(send);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(addBar);
        setContentView(layout);
        // Cached comments appear before the pull finishes, and the pull's result triggers another
        // reload.
        showComments();
        mTaskManager.pullFileComment(mNoteMeta, true);
    }

    private void addComment(String content) {
        try {
            JSONObject json = new JSONObject();
            json.put("fileId", mNoteMeta.getNoteId());
            json.put("content", content);
            // The local clock gives the creation time in milliseconds since the epoch.
            json.put("createTime", System.currentTimeMillis());
            // The last argument is true when the note is not the user's own.
            mTaskManager.addFileComment(this, FileComment.fromJsonObject(json), mNoteMeta.getOwnerId(), null,
                    !mNoteMeta.isMyData());
        } catch (JSONException e) {
            // A JSON error is only logged, so no comment is sent, and the caller has already
            // cleared the input.
            L.e(this, e);
        }
    }

    private void showComments() {
        // Clearing first avoids duplicates, since the data source returns the full set for the
        // note each time.
        mAdapter.clear();
        mAdapter.addAll(mDataSource.getFileCommentContentsByFileId(mNoteMeta.getNoteId()));
    }

    @Override
    public void onUpdate(int dataType, BaseData data, boolean success) {
        switch (dataType) {
            case 118: // comment added
                if (!success) {
                    UIUtilities.showToast(this, R.string.network_error);
                }
                // The result is set and the list reloaded whether or not the add succeeded.
                setResult(RESULT_OK);
                showComments();
                break;
            case 120: // comments pulled
                showComments();
                break;
            default:
                super.onUpdate(dataType, data, success);
        }
    }
}
