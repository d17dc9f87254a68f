/*
 * Gives image-handling activities shared intent keys, two progress dialogs created by id, and a
 * last step that copies the processed image to its destination and returns it as the result.
 * Screen locking is turned off for all of them in onCreate.
 */
package com.youdao.note.activity2;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import java.io.IOException;

/**
 * 需要用到图片的笔记的activity应该继承这个activity
 *
 */
public class BaseImageResoueceNoteActivity extends LockableActivity {
    /**
     * note private image form
     */
    public static final String KEY_IMAGE_PIC_FORM = "com.youdao.note.image.PIC_GORM";
    /**
     * uri for original image
     */
    public static final String KEY_IMAGE_URI = "com.youdao.note.image.IMAGE_URI";

    /**
     * whether need to delete original image
     */
    public static final String KEY_NEED_TO_DELETE = "com.youdao.note.image.IS_DELETE";
    
    /**
     * key to get the result image
     */
    public final static String KEY_RESULT_IMAGE_URI = "com.youdao.note.image.RESULT_IMAGE_URI";
    
    /**
     * original image pic form
     */
    public int mPicForm;

    /**
     * auto detect dialog id
     */
    public static final int DIALOG_ID_AUTO_DETECT = 100;

    /**
     * 处理中 dialog
     */
    public static final int DIALOG_ID_COMPLETE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared after super.onCreate, so every activity extending this one runs with the lock
        // turned off.
        mNeedLock = false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        YNoteProgressDialog dialog = null;
        // Any id other than the two below returns null.
        switch (id) {
        case DIALOG_ID_AUTO_DETECT:
            dialog = new YNoteProgressDialog(this);
            dialog.setMessage(getString(R.string.detecting));
            dialog.setIndeterminate(true);
            // Detection cannot be dismissed by the user, whereas the processing dialog below can.
            dialog.setCancelable(false);
            break;
        case DIALOG_ID_COMPLETE:
            dialog = new YNoteProgressDialog(this);
            dialog.setMessage(getString(R.string.processing));
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            break;
        }
        return dialog;
    }

    public void saveImageAndComplete(Uri tmpUri, Uri dstUri) {
        // With a null destination nothing is copied and the result carries null data.
        if (dstUri != null) {
            try {
                // The copy works on file paths, so both URIs are expected to be file URIs, and
                // tmpUri must be non-null whenever dstUri is.
                FileUtils.copyFile(tmpUri.getPath(), dstUri.getPath());
            } catch (final IOException e) {
                e.printStackTrace();
                finish();
            }
        }

        // Callers get the destination back through getData() on the result intent.
        Intent intent = new Intent();
        intent.setData(dstUri);
        setResult(RESULT_OK, intent);
        finish();
    }
    
}
