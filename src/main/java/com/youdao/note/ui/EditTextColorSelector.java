/*
 * Draws a filled circle in the current text color, 35 dp across and centered in the view, and then
 * draws a state-aware drawable at its intrinsic size on top of it. setColor stores a new color and
 * invalidates the view, so the next onDraw repaints the circle in that color.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.note.utils.ScreenUtils;
import com.youdao.note.yz.R;

public class EditTextColorSelector extends View {

	/**
	 * Static, so every instance shares it; each constructor overwrites it with the same
	 * dp-to-pixel conversion for its own context.
	 */
	private static int mColorDiameter = 0;

	private int mColor = getResources().getColor(R.color.black);

	private Drawable mDrawable;

	public EditTextColorSelector(Context context) {
		this(context, null);
	}

	public EditTextColorSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColorDiameter = ScreenUtils.dip2px(context, 35);
		mDrawable = this.getResources().getDrawable(
				R.drawable.text_color_selector);
	}

	public void setColor(int color) {
		this.mColor = color;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ShapeDrawable colorCircle = new ShapeDrawable(new ArcShape(0, 360));
		colorCircle.getPaint().setColor(mColor);
		// Centers the circle. For a 100 px wide view and a 70 px diameter, left = (100 - 70) / 2 =
		// 15 and right = (100 + 70) / 2 = 85; left and top are clamped at 0.
		colorCircle.setBounds(
				Math.max(this.getWidth() - mColorDiameter, 0) / 2,
				Math.max(this.getHeight() - mColorDiameter, 0) / 2,
				(this.getWidth() + mColorDiameter) / 2,
				(this.getHeight() + mColorDiameter) / 2);
		colorCircle.draw(canvas);

		// Copies the view's pressed or selected state onto the drawable before drawing, so the
		// matching state variant is shown.
		mDrawable.setState(this.getDrawableState());
		mDrawable.setBounds(Math.max(this.getWidth()
				- mDrawable.getIntrinsicWidth(), 0) / 2, Math.max(this
				.getHeight() - mDrawable.getIntrinsicHeight(), 0) / 2, (this
				.getWidth() + mDrawable.getIntrinsicWidth()) / 2, (this
				.getHeight() + mDrawable.getIntrinsicHeight()) / 2);
		mDrawable.draw(canvas);
		super.onDraw(canvas);
	}
}
