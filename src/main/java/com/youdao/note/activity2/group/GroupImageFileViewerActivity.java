package com.youdao.note.activity2.group;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a group's picture file (extra "BUNDLE_GROUP_FILE_META").
 */
public class GroupImageFileViewerActivity extends GroupFileViewerActivity {

    @Override
    protected void showFile(File file) {
        if (file != null) {
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            mContent.addView(image);
        }
    }
}
