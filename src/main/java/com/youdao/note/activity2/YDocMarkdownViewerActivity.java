/*
 * Shows a stored markdown file as plain, selectable text in a scroll view, without rendering the
 * markup.
 */
package com.youdao.note.activity2;

import android.widget.ScrollView;
import android.widget.TextView;

import com.youdao.note.utils.L;
import com.youdao.note.utils.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Shows the text of a stored markdown file (extra "noteid").
 */
public class YDocMarkdownViewerActivity extends YDocFileViewerActivity {

    @Override
    protected void showFile(File file) {
        // With no file, nothing is added to the content area.
        if (file == null) {
            return;
        }
        TextView text = new TextView(this);
        text.setTextIsSelectable(true);
        try {
            // If the read fails, the error is logged and the empty TextView is still added, so the
            // screen stays blank instead of closing.
            text.setText(FileUtils.readFromFileAsStr(file.getAbsolutePath()));
        } catch (IOException e) {
            L.e(this, e);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        mContent.addView(scroll);
    }
}
