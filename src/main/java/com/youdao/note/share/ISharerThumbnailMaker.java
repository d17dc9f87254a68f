package com.youdao.note.share;

import android.graphics.Bitmap;

/**
 * Gives the picture that a shared note's link is shown with.
 */
public interface ISharerThumbnailMaker {
    public Bitmap getThumbnail();
}
