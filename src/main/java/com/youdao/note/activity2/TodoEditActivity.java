/*
 * Edits a single to-do resource and returns it to the caller in the result intent; nothing is
 * stored here. Without a "resource" extra it starts a new to-do whose meta gets the current user
 * and the note id from "noteid". Only an existing to-do gets a delete button. Save copies the text
 * box and checkbox into the to-do, and finishWith then puts it into the result.
 */
package com.youdao.note.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.youdao.note.data.resource.TodoResource;
import com.youdao.note.data.resource.TodoResourceMeta;
import com.youdao.note.utils.note.ResourceUtils;
import com.youdao.note.yz.R;

/**
 * Edits one to-do: its text and whether it is done. It edits the to-do in extra "resource", or a
 * new one of the note in extra "noteid". It answers RESULT_SAVE or RESULT_DELETE with the to-do
 * in extra "resource".
 */
public class TodoEditActivity extends LockableActivity {

    /**
     * Both codes differ from RESULT_OK (-1) and RESULT_CANCELED (0), so a caller can tell save and
     * delete from backing out, which returns RESULT_CANCELED with no data.
     */
    public static final int RESULT_DELETE = 1;
    public static final int RESULT_SAVE = 3;

    private TodoResource mTodo;
    private EditText mContent;
    private CheckBox mChecked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTodo = (TodoResource) getIntent().getSerializableExtra("resource");
        boolean isNew = mTodo == null;
        if (isNew) {
            TodoResourceMeta meta = (TodoResourceMeta) ResourceUtils.genEmptyResourceMeta(6, mYNote.getUserId_2());
            meta.setNoteId(getIntent().getStringExtra("noteid"));
            mTodo = new TodoResource(meta);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mChecked = new CheckBox(this);
        mChecked.setChecked(mTodo.isChecked());
        mContent = new EditText(this);
        // The box shows the unescaped content, while save writes the typed text back through
        // setContent.
        mContent.setText(mTodo.getContentUnescaped());
        Button save = new Button(this);
        save.setText(R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are copied only on save; delete returns the to-do as it arrived.
                mTodo.setContent(mContent.getText().toString());
                mTodo.setChecked(mChecked.isChecked());
                finishWith(RESULT_SAVE);
            }
        });
        layout.addView(mChecked);
        layout.addView(mContent);
        layout.addView(save);
        if (!isNew) {
            Button delete = new Button(this);
            delete.setText(R.string.delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(RESULT_DELETE);
                }
            });
            layout.addView(delete);
        }
        setContentView(layout);
    }

    private void finishWith(int resultCode) {
        Intent data = new Intent();
        data.putExtra("resource", mTodo);
        setResult(resultCode, data);
        finish();
    }
}
