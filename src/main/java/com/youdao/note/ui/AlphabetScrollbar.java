/*
 * Shows a strip of 27 letter views, A to Z then #, and turns a touch on it into a letter. Down and
 * move events map the finger's screen y to a letter and tell the listener when the letter changes.
 * Up, cancel or outside resets the choice and restores the idle look. The strip's screen top is
 * read on the first draw and used for every later touch.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.note.yz.R;

public class AlphabetScrollbar extends LinearLayout {
    private OnAlphabetListener listener;
    private Context context;
    private boolean firstDraw = true;
    /**
     * Screen y of the strip's top, read once in the first onDraw and never updated after; until
     * then it is 0.
     */
    private int scrollbarTop;
    private static final String[] alphabet = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	/**
	 * Last letter index sent to the listener, or -1 when no gesture is active.
	 */
	private int lastIndex=-1;
	
    public AlphabetScrollbar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AlphabetScrollbar(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        init();
    }

    public AlphabetScrollbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(firstDraw){
            int[] location = new int[2];
            getLocationOnScreen(location);
            scrollbarTop = location[1];
            firstDraw = false;
        }
    }

    private void init() {
        for (String s : alphabet) {
            AlphabetView atoz = new AlphabetView(s);
            addView(atoz);
        }

        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    lastIndex = -1;
                    hide();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                	show();
                    // Raw y is in screen coordinates, hence the subtraction of the screen top
                    // recorded on first draw.
                    float y = event.getRawY();
                    float offset = y - scrollbarTop;

                    float height = getHeight();
                    // Each letter is taken to fill an equal share of the height. With a height of
                    // 540 each gets 20, so a touch 105 pixels below the top gives index 5, which
                    // is F. Touches past the last slot clamp to 26 (#), and touches above the top
                    // clamp to 0 (A).
                    float itemHeight = height / ((float)alphabet.length);
                    int index = (int) (offset / itemHeight);
                    if(index > 26){
                    	index = 26;
                    }
					if(index<=0){
						index = 0;
					}
					// The listener fires only when the letter changes. lastIndex is reset when the
					// gesture ends, so a new touch on the same letter fires again.
					if(index!=lastIndex){
						lastIndex = index;
						if (listener != null) {
							String key = alphabet[index];
							listener.onAlphabetSelected(key);
						}
					}
                }
                // Returning true keeps move and up events coming to this listener.
                return true;
            }
        });
    }

    public void setOnAlphabetListener(OnAlphabetListener listener) {
        this.listener = listener;
    }

    /**
     * Each child carries its letter as both text and tag; zero height with weight 1 lets the
     * children share the space equally.
     */
    private class AlphabetView extends TextView {
        public AlphabetView(String alphabet) {
            super(context);
            setTag(alphabet);
            setText(alphabet);
            setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            setTextColor(context.getResources().getColor(android.R.color.black));
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            setGravity(Gravity.CENTER);
            LayoutParams layouParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0,1);
            setLayoutParams(layouParams);
        }
    }

    /**
     * Idle look: a transparent strip with black letters.
     */
    public void hide(){
        setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        setTextColor(context.getResources().getColor(android.R.color.black));
        postInvalidate();
    }
    
    /**
     * Touch look: a drawable background with white letters.
     */
    public void show(){
        setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.alphabet_bg));
        setTextColor(Color.parseColor("#FFFFFF"));
        postInvalidate();
    }
    
    /**
     * Colors every letter child and leaves any other child alone.
     */
    public void setTextColor(int color){
    	int size = getChildCount();
    	View view ;
    	for(int i=0;i<size;i++){
    		view = getChildAt(i);
    		if(view instanceof AlphabetView){
    			AlphabetView tv = (AlphabetView)view;
    			tv.setTextColor(color);
    		}
    	}
    }
    
    public interface OnAlphabetListener {
        public void onAlphabetSelected(String alphabet);
    }
}
