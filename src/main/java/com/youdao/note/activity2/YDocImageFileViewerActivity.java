/*
 * Replaces the parent's open button with the picture, decoded from the stored file at its full
 * size.
 */
package com.youdao.note.activity2;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a stored picture file (extra "noteid").
 */
public class YDocImageFileViewerActivity extends YDocFileViewerActivity {

    @Override
    protected void showFile(File file) {
        if (file == null) {
            return;
        }
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        // decodeFile returns null for data it cannot decode, which leaves the image view empty.
        image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        mContent.addView(image);
    }
}
