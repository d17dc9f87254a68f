/*
 * Draws an animated overlay on an image in two phases. While scanning, a light strip tiled across
 * the width bounces between top and bottom. Once completed, a tinted mask's top edge moves down
 * until the whole view is uncovered. onDraw drives the animation itself: it advances the position
 * and invalidates the region to repaint, so each frame schedules the next. Callers switch phases
 * through setScanMode; COMPLETED ends in NONE, and NONE sets the view GONE.
 */
package com.youdao.note.scantext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.youdao.note.utils.ScreenUtils;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.yz.R;

public class BinaryScanView extends View {
    public static final int SCAN_DOWN = 0;
    public static final int SCAN_UP = 1;
    public static final int COMPLETED = 2;
    public static final int NONE = 3;
    private static final int DELAY_TIME = 10;
    private int mScanMode = SCAN_DOWN;
    private int mScanPosition = 0;
    private int mMaskPosition = 0;
    /**
     * These are per-frame steps in pixels: the strip moves 6dp and the mask edge 20dp each time
     * onDraw runs.
     */
    private int SCAN_SPEED = ScreenUtils.dip2px(getContext(), 6);
    private int MASK_DOWN_SPEED = ScreenUtils.dip2px(getContext(), 20);
	
	public BinaryScanView(Context context) {
        super(context);
    }

    public void setScanMode(int mode) {
        this.mScanMode = mode;
        // Restarting the mask at 0 makes it cover the full height on its first COMPLETED frame.
        if(mode == COMPLETED) {
            mMaskPosition = 0;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (mScanMode == NONE) {
            setVisibility(View.GONE);
            return;
        } else if(mScanMode == COMPLETED) {
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.mask_scan));
            canvas.drawRect(getLeft(), mMaskPosition, getRight(), getBottom(), paint);
            // When the next step would reach the bottom, the phase ends. The last invalidate
            // repaints the remaining strip, and the following onDraw sees NONE and hides the view.
            if(mMaskPosition + MASK_DOWN_SPEED >= getBottom()) {
                mScanMode = NONE;
                // 强制重绘一次 防止最后有残留
                invalidate(getLeft(), mMaskPosition, getRight(), getBottom());
            } else {
                mMaskPosition += MASK_DOWN_SPEED;
                // After the first step the whole view had held the mask, so all of it is
                // repainted. Later steps repaint only the band just uncovered; for example, with a
                // 20px step at mask 60 the band is 40 to 60.
                if(mMaskPosition == MASK_DOWN_SPEED) {
                    invalidate();
                } else {
                    invalidate(getLeft(), mMaskPosition - MASK_DOWN_SPEED, getRight(), mMaskPosition);
                }
            }

        } else {
            Paint paint = new Paint();
            Bitmap bitmap;
            int lightBitmapHeight;
            if (mScanMode == SCAN_DOWN) {
                bitmap = ImageUtils.getBitmapFromRes(R.drawable.scan_down);
                lightBitmapHeight = bitmap.getHeight();
                mScanPosition += SCAN_SPEED;
                // Clamp so the strip's bottom stops at the view bottom, then reverse direction.
                if (mScanPosition >= getBottom() - lightBitmapHeight) {
                    mScanPosition = getBottom() - lightBitmapHeight;
                    mScanMode = SCAN_UP;
                }
            } else {
                bitmap = ImageUtils.getBitmapFromRes(R.drawable.scan_up);
                lightBitmapHeight = bitmap.getHeight();
                mScanPosition -= SCAN_SPEED;
                if (mScanPosition <= getTop()) {
                    mScanPosition = getTop();
                    mScanMode = SCAN_DOWN;
                }
            }

            // Ceiling division makes the tiles cover the full width: width 1080 with a 100px tile
            // gives (1080+99)/100 = 11.
            int lightBitmapCount = (getWidth() + bitmap.getWidth() - 1) / bitmap.getWidth();
            for(int i = 0 ; i < lightBitmapCount ; i++) {
                canvas.drawBitmap(bitmap, getLeft() + bitmap.getWidth() * i, mScanPosition, paint);
            }
            invalidate(getLeft(), mScanPosition - lightBitmapHeight, getRight(), mScanPosition + lightBitmapHeight);
        }

    }
}
