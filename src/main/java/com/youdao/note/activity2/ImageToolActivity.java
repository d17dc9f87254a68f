/*
 * Reads the source and destination URIs and the picture form from the intent, and finishes at once
 * if either URI is missing. Otherwise it loads the source bitmap and adds either the preview or
 * the tool fragment. The fragments share state through the public getters and setters: the current
 * bitmap, a temp file beside the destination, and the rectify flag. saveImageAndComplete copies a
 * finished file to the destination, deletes the temp file and answers with the destination URI.
 */
package com.youdao.note.activity2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.youdao.note.fragment.rectification.AbsImageFragment;
import com.youdao.note.fragment.rectification.ImagePreviewFragment;
import com.youdao.note.fragment.rectification.ImageToolFragment;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.IOException;

/**
 * Edits a picture before it goes into a note: preview, rotate and rectify pages work on a temp
 * copy of the picture in extra IMAGE_URI; the result is written to RESULT_IMAGE_URI and handed
 * back as the result's data. PIC_GORM 2 (from the album) starts on the preview page.
 */
public class ImageToolActivity extends LockableActivity {

    /**
     * Read from PIC_GORM with 1 as the default; only the value 2 opens the preview page at start.
     */
    public int mPicForm;

    private Uri mImageSrcUri;
    private Uri mImageDstUri;
    private Uri mImageTmpUri;
    private Bitmap mCurrentBitmap;
    private boolean mIsRectifyImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mImageSrcUri = intent.getParcelableExtra("com.youdao.note.image.IMAGE_URI");
        mImageDstUri = intent.getParcelableExtra("com.youdao.note.image.RESULT_IMAGE_URI");
        mPicForm = intent.getIntExtra("com.youdao.note.image.PIC_GORM", 1);
        if (mImageSrcUri == null || mImageDstUri == null) {
            finish();
            return;
        }
        // For a destination of /x/a.jpg, the temp file is /x/a.jpg.tmp.
        mImageTmpUri = Uri.fromFile(new File(mImageDstUri.getPath() + ".tmp"));
        initImage();
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, mPicForm == 2 ? new ImagePreviewFragment() : new ImageToolFragment())
                    .commit();
        }
    }

    /** Starts over from the original picture. */
    public void initImage() {
        // The temp copy is deleted first, so no earlier edit survives the reset.
        FileUtils.deleteFile(mImageTmpUri.getPath());
        try {
            mCurrentBitmap = ImageUtils.getBitmapFromUri(mImageSrcUri, true);
        } catch (IOException e) {
            L.e(this, e);
            mCurrentBitmap = null;
        } catch (OutOfMemoryError e) {
            UIUtilities.showToast(this, R.string.out_of_memory_tip);
            mCurrentBitmap = null;
        }
    }

    public Uri getImageSrcUri() {
        return mImageSrcUri;
    }

    public Uri getImageDstUri() {
        return mImageDstUri;
    }

    public Uri getImageTmpUri() {
        return mImageTmpUri;
    }

    public Bitmap getCurrentBitmap() {
        return mCurrentBitmap;
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        mCurrentBitmap = bitmap;
    }

    public void setIsRectifyImage() {
        mIsRectifyImage = true;
    }

    /** Writes the edited picture to its destination and answers with it. */
    public void saveImageAndComplete(Uri src, Uri dst) {
        try {
            FileUtils.copyFile(src.getPath(), dst.getPath());
            FileUtils.deleteFile(mImageTmpUri.getPath());
            L.d(this, "image saved, rectified " + mIsRectifyImage);
            Intent data = new Intent();
            data.setData(dst);
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            UIUtilities.showToast(this, R.string.save_failed);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key goes to the page being shown so it can step back within the editor; the
        // default behaviour runs only when the container holds no fragment.
        AbsImageFragment<?> fragment = (AbsImageFragment<?>) getFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.dispatchBackPress();
        } else {
            super.onBackPressed();
        }
    }
}
