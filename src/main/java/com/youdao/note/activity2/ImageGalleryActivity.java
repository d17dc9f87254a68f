/*
 * Collects the file paths of a note's image resources in the order the data source lists them and
 * remembers the index of the starting resource. It shows one picture at a time and moves to the
 * next on each tap, wrapping at the end.
 */
package com.youdao.note.activity2;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.youdao.note.data.resource.AbstractImageResourceMeta;
import com.youdao.note.data.resource.BaseResourceMeta;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pictures of a note (extra "noteid"), starting at the one in extra "resourceid"; a
 * tap shows the next one.
 */
public class ImageGalleryActivity extends LockableActivity {

    private final List<String> mPaths = new ArrayList<String>();
    private int mIndex;
    private ImageView mImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String noteId = getIntent().getStringExtra("noteid");
        String startId = getIntent().getStringExtra("resourceid");
        List<BaseResourceMeta> metas = mDataSource.getResourceMetasByNoteId(noteId);
        if (metas != null) {
            for (BaseResourceMeta meta : metas) {
                if (meta instanceof AbstractImageResourceMeta) {
                    // If no image matches the start id, mIndex stays 0 and the first picture is
                    // shown.
                    if (meta.getResourceId().equals(startId)) {
                        mIndex = mPaths.size();
                    }
                    mPaths.add(mDataSource.getResourcePath(meta));
                }
            }
        }
        mImage = new ImageView(this);
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPaths.isEmpty()) {
                    // The index wraps around: with 3 pictures, index 2 advances to (2 + 1) % 3 =
                    // 0.
                    mIndex = (mIndex + 1) % mPaths.size();
                    show();
                }
            }
        });
        setContentView(mImage);
        show();
    }

    private void show() {
        // Drawing is skipped when the list is empty or the file is not on disk, which leaves the
        // current picture in place.
        if (mIndex < mPaths.size() && new File(mPaths.get(mIndex)).exists()) {
            mImage.setImageBitmap(BitmapFactory.decodeFile(mPaths.get(mIndex)));
        }
    }
}
