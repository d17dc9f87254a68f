/*
 * Lets a LinearLayout act as a Checkable row. When checked, it fills its bounds with the
 * item_selected color in onDraw, which runs before the children draw, so the tint sits under them.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.youdao.note.yz.R;

public class CheckedLinearLayout  extends LinearLayout implements Checkable{

	private boolean mChecked = false;

	public CheckedLinearLayout(Context context, AttributeSet attr) {
		super(context, attr);
		// Layouts skip onDraw by default; this turns it on so the tint can be drawn.
		setWillNotDraw(false);
	}
	
	public CheckedLinearLayout(Context context){
	    this(context,null);
	}

	@Override
	public void setChecked(boolean checked) {
		// Only the flag changes; the tint shows at the next redraw.
		mChecked = checked;
		
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
	
	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
	    if(mChecked){
	        ColorDrawable fg = new ColorDrawable(getResources().getColor(R.color.item_selected));
	        fg.setBounds(0, 0, getWidth(), getHeight());
	        fg.draw(canvas);
	    }
	}
	

}
