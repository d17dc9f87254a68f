package com.youdao.note.ui.imageProcess;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * 图像处理页面中显示当前位图的视图，位图由 callback 提供。
 * SCREEN_WIDTH / SCREEN_HEIGHT 为可用的显示区域，默认是屏幕大小，子类按视图大小更新。
 */
public class ImageActivityView extends ImageView {

    protected ImageProcessCallback callback;

    protected int SCREEN_WIDTH;

    protected int SCREEN_HEIGHT;

    public ImageActivityView(Context context) {
        super(context);
        init(context);
    }

    public ImageActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageActivityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
    }

    public void setCallback(ImageProcessCallback callback) {
        this.callback = callback;
    }
}
