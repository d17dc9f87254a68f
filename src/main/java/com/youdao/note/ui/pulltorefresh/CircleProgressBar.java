/*
 * Draws a circular stroke inside a FrameLayout. When idle, it shows an arc proportional to the
 * clamped progress, starting from the top. While running, it draws two opposite 140° arcs that
 * turn once per second, and draw keeps calling invalidate until stopRunning.
 */
package com.youdao.note.ui.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.youdao.note.yz.R;

public class CircleProgressBar extends FrameLayout {

    private static final int ANIMATION_DURATION_MS = 1000;
    private final int mStrokeColor;
    private RectF mOval;
    private Paint mPaint;

    private long mStartTime;
    private boolean mIsRunning = false;
    private float mProgess = 0.0f;

    private int mStrokeWidth = 3;

    public CircleProgressBar(final Context context) {
        this(context, null);
    }

    public CircleProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips drawing by default; without this call, draw would not paint the arcs.
        setWillNotDraw(false);
        mOval = new RectF();
        mPaint = new Paint();
        mStrokeColor = getResources().getColor(R.color.group_pull_to_refresh_text);
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        // The circle fits the smaller side minus the stroke on both edges. Example: 40x50 with
        // stroke 3 gives (40-6)/2=17.
        int radius = Math.min(getWidth(), getHeight());
        radius = (radius - mStrokeWidth * 2) / 2;
        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;

        mOval.left = centerX - radius;
        mOval.right = centerX + radius;
        mOval.top = centerY - radius;
        mOval.bottom = centerY + radius;

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mStrokeColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);

        if (mIsRunning) {
            final long now = AnimationUtils.currentAnimationTimeMillis();
            // Elapsed time taken modulo the period becomes a fraction of a turn. Example: 2250 ms
            // gives 250, then 0.25, so the start angle is 0°.
            float animationEnplased = (now - mStartTime) % ANIMATION_DURATION_MS;
            animationEnplased = animationEnplased / ANIMATION_DURATION_MS;
            final float initialStartDegr = -90.0f + 360 * animationEnplased;
            canvas.drawArc(mOval, initialStartDegr, 140, false, mPaint);
            canvas.drawArc(mOval, initialStartDegr + 180, 140, false, mPaint);
            // Schedules the next frame so the spin continues while running.
            invalidate();
        } else {
            // -90° is the top of the circle; progress 0.5 sweeps 180° clockwise.
            canvas.drawArc(mOval, -90, mProgess * 360, false, mPaint);
        }
    }

    /**
     * Values outside 0 to 1 are clamped rather than rejected.
     */
    public void setProgress(float progress) {
        if (progress > 1.0f) {
            progress = 1.0f;
        } else if (progress < 0) {
            progress = 0;
        }

        mProgess = progress;
        invalidate();
    }

    public void startRunning() {
        if (!mIsRunning) {
            mIsRunning = true;
            // The start time is set only when the spinner starts, so repeated calls do not restart
            // the rotation.
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            invalidate();
        }
    }

    public void stopRunning() {
        if (mIsRunning) {
            mIsRunning = false;
            invalidate();
        }
    }

}
