/*
 * Animates its rotation over 200 ms to the requested degree, turning the shorter way round.
 */
package com.youdao.note.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 拍照界面中随设备方向转正的 ImageView，角度由 CameraOrientationListener 设置。
 */
public class AutoRotateImageView extends ImageView {

    private static final int ROTATE_DURATION_MS = 200;

    public AutoRotateImageView(Context context) {
        super(context);
    }

    public AutoRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotateDegree(int degree) {
        // 取最近的转向，避免 270 到 0 时转一整圈
        float current = getRotation() % 360;
        // Example: at 270 and asked for 0, ((0-270)%360+540)%360-180 = 90, so the view turns +90
        // to 360 rather than -270.
        float diff = ((degree - current) % 360 + 540) % 360 - 180;
        animate().rotation(getRotation() + diff).setDuration(ROTATE_DURATION_MS).start();
    }
}
