package com.youdao.note.fragment.rectification;

import android.graphics.Bitmap;

import com.youdao.note.activity2.ImageToolActivity;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.ui.imageProcess.ImageActivityView;
import com.youdao.note.ui.imageProcess.ImageProcessCallback;

/**
 * A page of the image tool. The picture being worked on is kept by the ImageToolActivity, so it
 * survives the change from one page to the next.
 */
public abstract class AbsImageFragment<T extends ImageActivityView> extends YNoteFragment
        implements ImageProcessCallback {

    protected T imageView;

    public ImageToolActivity getImageToolActivity() {
        return (ImageToolActivity) getActivity();
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return getImageToolActivity().getCurrentBitmap();
    }

    @Override
    public void setCurrentBitmap(Bitmap bitmap) {
        getImageToolActivity().setCurrentBitmap(bitmap);
    }

    /** What the back key does on this page. */
    public abstract void dispatchBackPress();
}
