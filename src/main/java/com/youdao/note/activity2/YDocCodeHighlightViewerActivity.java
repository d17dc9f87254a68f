/*
 * Replaces the parent's open button with the file's text in a fixed-width, selectable view. If
 * reading fails, the error is logged and the view below the name and size stays empty.
 */
package com.youdao.note.activity2;

import android.graphics.Typeface;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youdao.note.utils.L;
import com.youdao.note.utils.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Shows a stored source code file (extra "noteid") in a fixed-width font.
 */
public class YDocCodeHighlightViewerActivity extends YDocFileViewerActivity {

    @Override
    protected void showFile(File file) {
        if (file == null) {
            return;
        }
        TextView text = new TextView(this);
        text.setTypeface(Typeface.MONOSPACE);
        text.setTextIsSelectable(true);
        try {
            text.setText(FileUtils.readFromFileAsStr(file.getAbsolutePath()));
        } catch (IOException e) {
            L.e(this, e);
        }
        // Inside a HorizontalScrollView the text is not held to the screen width, so long lines
        // scroll sideways instead of wrapping, and the outer ScrollView scrolls down.
        HorizontalScrollView wide = new HorizontalScrollView(this);
        wide.addView(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(wide);
        mContent.addView(scroll);
    }
}
