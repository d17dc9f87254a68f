/*
 * Looks up the note meta for "noteid" and closes with a toast when there is none. Otherwise it
 * shows the title and the raw byte length, then passes getFile's result to showFile, which
 * subclasses override to show the content in their own way. mContent is the shared vertical layout
 * they add views to. A file with no content on the device shows only its name and size.
 */
package com.youdao.note.activity2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.io.File;
import java.util.List;

/**
 * Shows a stored file (extra "noteid"): its name and size, and opens it in an app that can when
 * its content is on the device; with the action NOTE_COMMENT its comments open too.
 */
public class YDocFileViewerActivity extends LockableActivity {

    protected NoteMeta mNoteMeta;
    protected LinearLayout mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNoteMeta = mDataSource.getNoteMetaById(getIntent().getStringExtra("noteid"));
        if (mNoteMeta == null) {
            UIUtilities.showToast(this, R.string.groupfile_notexist);
            finish();
            return;
        }
        setYNoteTitle(mNoteMeta.getTitle());
        mContent = new LinearLayout(this);
        mContent.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText(mNoteMeta.getTitle() + "\n" + mNoteMeta.getLength() + " B");
        mContent.addView(info);
        setContentView(mContent);
        // Runs after mNoteMeta and mContent are set, which the overrides of showFile rely on.
        showFile(getFile());
        // a comment notice opens the file with its comments, as BaseFileViewActivity does for notes
        if ("com.youdao.note.action.NOTE_COMMENT".equals(getIntent().getAction())) {
            startActivity(new Intent(this, NoteCommentActivity.class).putExtra("bundle_note_meta", mNoteMeta));
        }
    }

    /** The file's content on the device, or null when it is not downloaded. */
    protected File getFile() {
        List<BaseResourceMeta> resources = mDataSource.getResourceMetasByNoteId(mNoteMeta.getNoteId());
        if (resources == null || resources.isEmpty()) {
            return null;
        }
        // Only the first resource meta in the list is used.
        File file = new File(mDataSource.getResourcePath(resources.get(0)));
        return file.exists() ? file : null;
    }

    protected void showFile(final File file) {
        if (file == null) {
            return;
        }
        Button open = new Button(this);
        open.setText(R.string.open);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWithOtherApp(file);
            }
        });
        mContent.addView(open);
    }

    protected void openWithOtherApp(File file) {
        String name = file.getName();
        // Example: "Report.PDF" gives "PDF", which is lower-cased to "pdf" for the type lookup; a
        // name with no dot gives an empty extension.
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UIUtilities.showToast(this, R.string.no_application);
        }
    }
}
