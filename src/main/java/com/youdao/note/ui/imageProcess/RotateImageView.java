package com.youdao.note.ui.imageProcess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

/**
 * 可按 90 度旋转显示位图的视图：消息 1 顺时针、2 逆时针。图片按旋转后的大小居中缩放显示；
 * getImageMatrix 返回尚未写入位图的旋转（只有旋转，不含显示缩放），设置新位图后归零。
 */
public class RotateImageView extends ImageActivityView {

    private static final int MSG_ROTATE_CLOCKWISE = 1;
    private static final int MSG_ROTATE_ANTICLOCKWISE = 2;

    private int mDegrees = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ROTATE_CLOCKWISE) {
                mDegrees = (mDegrees + 90) % 360;
            } else if (msg.what == MSG_ROTATE_ANTICLOCKWISE) {
                mDegrees = (mDegrees + 270) % 360;
            } else {
                return;
            }
            updateDrawMatrix();
        }
    };

    public RotateImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void sendMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mDegrees = 0;
        super.setImageBitmap(bm);
        updateDrawMatrix();
    }

    @Override
    public Matrix getImageMatrix() {
        Matrix matrix = new Matrix();
        matrix.setRotate(mDegrees);
        return matrix;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDrawMatrix();
    }

    private void updateDrawMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        boolean swapped = mDegrees % 180 != 0;
        float rotatedWidth = swapped ? height : width;
        float rotatedHeight = swapped ? width : height;
        float scale = Math.min(viewWidth / rotatedWidth, viewHeight / rotatedHeight);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-width / 2f, -height / 2f);
        matrix.postRotate(mDegrees);
        matrix.postScale(scale, scale);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
        setImageMatrix(matrix);
    }
}
