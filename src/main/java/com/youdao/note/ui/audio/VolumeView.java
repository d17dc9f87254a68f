/*
 * Draws ten bars of rising height inside the padding and lights a share of them from the left in
 * proportion to a volume clamped to 0..1; pause() simply sets the volume to 0, so every bar is
 * unlit.
 */
package com.youdao.note.ui.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音音量条：音量（0 到 1）越大，亮起的竖条越多。暂停时全部熄灭。
 */
public class VolumeView extends View {

    private static final int BAR_COUNT = 10;
    private static final int COLOR_ON = 0xFF2BB24C;
    private static final int COLOR_OFF = 0x33000000;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double mVolume = 0;

    public VolumeView(Context context) {
        super(context);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVolume(double volume) {
        mVolume = Math.max(0, Math.min(1, volume));
        invalidate();
    }

    public void pause() {
        setVolume(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing uses only the area inside the padding; if that area is empty, nothing is drawn.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float slot = width / (float) BAR_COUNT;
        // Example: volume 0.36 gives 3.6, which rounds to 4 lit bars; any volume below 0.05 lights
        // none.
        int lit = (int) Math.round(mVolume * BAR_COUNT);
        for (int i = 0; i < BAR_COUNT; i++) {
            mPaint.setColor(i < lit ? COLOR_ON : COLOR_OFF);
            // Each bar is half a slot wide and centred in its slot, with a quarter slot of space
            // on each side.
            float left = getPaddingLeft() + i * slot + slot / 4;
            // Bar i is (i + 1)/10 of the height, and all bars share the same bottom edge, so they
            // rise like steps.
            float barHeight = height * (i + 1) / (float) BAR_COUNT;
            float top = getPaddingTop() + height - barHeight;
            canvas.drawRect(left, top, left + slot / 2, getPaddingTop() + height, mPaint);
        }
    }
}
