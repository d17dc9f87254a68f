/*
 * Rounds each sensor reading to the nearest quarter turn. On a change it walks the window's view
 * tree and turns every AutoRotateImageView and AutoRotateTextView by the opposite angle, so their
 * content stays upright. The last rounded degree is kept for callers, who can also convert between
 * degrees and EXIF orientation codes.
 */
package com.youdao.note.camera;

import android.app.Activity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;

/**
 * 拍照界面固定竖屏时跟踪设备的旋转角度（0、90、180、270），
 * 把界面中的 AutoRotateImageView / AutoRotateTextView 转正，并换算照片的 EXIF 方向。
 */
public class CameraOrientationListener extends OrientationEventListener {

    private static final int EXIF_ORIENTATION_NORMAL = 1;
    private static final int EXIF_ORIENTATION_ROTATE_90 = 6;
    private static final int EXIF_ORIENTATION_ROTATE_180 = 3;
    private static final int EXIF_ORIENTATION_ROTATE_270 = 8;

    private Activity mActivity;
    private int mRotateDegree = 0;

    public CameraOrientationListener(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Adding 45 before the integer division rounds to the nearest multiple of 90, and %360
        // folds readings near a full turn back to 0: 44 gives 0, 46 gives 90, and 350 gives 360
        // and then 0.
        int degree = ((orientation + 45) / 90 * 90) % 360;
        if (degree != mRotateDegree) {
            mRotateDegree = degree;
            if (mActivity.getWindow() != null) {
                // Views get the inverse angle: a device turned 90 makes them 270, and the final
                // %360 keeps 0 at 0.
                rotateViews(mActivity.getWindow().getDecorView(), (360 - degree) % 360);
            }
        }
    }

    private void rotateViews(View view, int viewDegree) {
        if (view instanceof AutoRotateImageView) {
            ((AutoRotateImageView) view).setRotateDegree(viewDegree);
        } else if (view instanceof AutoRotateTextView) {
            ((AutoRotateTextView) view).setRotateDegree(viewDegree);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                rotateViews(group.getChildAt(i), viewDegree);
            }
        }
    }

    /**
     * 设备当前顺时针转过的角度。
     */
    public int getRotateOrientationDegree() {
        return mRotateDegree;
    }

    /**
     * 设备当前角度对应的 EXIF 方向。
     */
    public int getRotateOriention() {
        return getOrientationByDegree(mRotateDegree);
    }

    /**
     * Any code that is not one of the three rotated values, including the normal one, maps to 0.
     */
    public int getDegreeByOrientation(int exifOrientation) {
        switch (exifOrientation) {
            case EXIF_ORIENTATION_ROTATE_90:
                return 90;
            case EXIF_ORIENTATION_ROTATE_180:
                return 180;
            case EXIF_ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public int getOrientationByDegree(int degree) {
        // Normalizes first, so -90 and 450 are read as 270 and 90.
        switch ((degree % 360 + 360) % 360) {
            case 90:
                return EXIF_ORIENTATION_ROTATE_90;
            case 180:
                return EXIF_ORIENTATION_ROTATE_180;
            case 270:
                return EXIF_ORIENTATION_ROTATE_270;
            default:
                return EXIF_ORIENTATION_NORMAL;
        }
    }
}
