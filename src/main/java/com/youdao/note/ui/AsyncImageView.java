/*
 * ImageView subclass with no added behaviour: both constructors only call ImageView's.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示文件图标的 ImageView，图标由调用者解码后设置。
 */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
