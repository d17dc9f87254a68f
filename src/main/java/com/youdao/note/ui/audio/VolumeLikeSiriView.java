/*
 * Draws a sound-wave animation of three stacked sine curves whose height follows a volume value
 * set through setValue. startAni runs a self-posting frame loop that shifts the curves' phase
 * every 30 ms. stopAni and detaching from the window end that loop.
 */
package com.youdao.note.ui.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 速记录音时的声波动画：几条正弦曲线，振幅随音量（0 到 1）变化，动画开启时相位不断移动。
 */
public class VolumeLikeSiriView extends View {

    private static final int WAVE_COUNT = 3;
    /**
     * Floor on the volume, so the curves never go flat: at value 0 the peak is still 5% of half
     * the height.
     */
    private static final float MIN_AMPLITUDE = 0.05f;
    /**
     * With a 30 ms frame, the phase advances 0.15 rad each frame, about 5 rad per second.
     */
    private static final float PHASE_STEP = 0.15f;
    private static final int FRAME_DELAY_MS = 30;
    private static final int WAVE_COLOR = 0xFF2BB24C;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();
    private float mValue = 0;
    private float mPhase = 0;
    private boolean mIsAnimating = false;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // Once the flag is cleared, the loop ends at its next run because it does not post
            // again.
            if (mIsAnimating) {
                mPhase += PHASE_STEP;
                invalidate();
                postDelayed(this, FRAME_DELAY_MS);
            }
        }
    };

    public VolumeLikeSiriView(Context context) {
        super(context);
        init();
    }

    public VolumeLikeSiriView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        // Converts 2 dp to pixels for the stroke width.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(WAVE_COLOR);
    }

    public void setValue(float value) {
        // Clamped to 0..1; for example, 1.4 becomes 1 and -0.2 becomes 0.
        mValue = Math.max(0, Math.min(1, value));
        invalidate();
    }

    public void startAni() {
        // The guard keeps a second frame loop from starting, which would double the phase speed.
        if (!mIsAnimating) {
            mIsAnimating = true;
            post(mFrame);
        }
    }

    public void stopAni() {
        mIsAnimating = false;
        removeCallbacks(mFrame);
        // Resetting the value makes the idle drawing fall back to the minimum amplitude.
        mValue = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After being reattached, the view stays still until startAni is called again.
        mIsAnimating = false;
        removeCallbacks(mFrame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float mid = height / 2f;
        // Example: height 100 gives mid 50, and value 0.6 gives 30 px; the three curves then get
        // peaks of 30, 20 and 10 px with alpha 255, 170 and 85.
        float amplitude = Math.max(MIN_AMPLITUDE, mValue) * mid;
        for (int w = 0; w < WAVE_COUNT; w++) {
            float waveAmplitude = amplitude * (WAVE_COUNT - w) / WAVE_COUNT;
            mPaint.setAlpha(255 * (WAVE_COUNT - w) / WAVE_COUNT);
            mPath.reset();
            // The curve is sampled every 4 px and joined with straight segments.
            for (int x = 0; x <= width; x += 4) {
                float t = x / (float) width;
                // 两端收拢的包络
                float envelope = (float) Math.sin(Math.PI * t);
                float y = mid + waveAmplitude * envelope
                        * (float) Math.sin(2 * Math.PI * 1.5 * t + mPhase + w);
                if (x == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            canvas.drawPath(mPath, mPaint);
        }
    }
}
