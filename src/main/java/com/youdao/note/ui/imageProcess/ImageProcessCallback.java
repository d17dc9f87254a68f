package com.youdao.note.ui.imageProcess;

import android.graphics.Bitmap;

/**
 * 图像处理视图读取和替换当前处理中的位图。
 */
public interface ImageProcessCallback {
    Bitmap getCurrentBitmap();

    void setCurrentBitmap(Bitmap bitmap);
}
