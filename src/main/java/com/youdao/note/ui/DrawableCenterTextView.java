/*
 * TextView that shifts its drawing so the left compound drawable and the text appear centred
 * together as one block.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 左侧图标和文字一起水平居中的 TextView。
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            // Content width is text width plus icon width plus the gap between them. For example,
            // a 200px view with no padding and 100px of content gets dx 50.
            float contentWidth = getPaint().measureText(getText().toString())
                    + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            float dx = (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2;
            // When the content is at least as wide as the space, dx is zero or below, and the
            // normal left-aligned drawing is kept.
            if (dx > 0) {
                canvas.translate(dx, 0);
            }
        }
        super.onDraw(canvas);
    }
}
