/*
 * Button showing a resource count as text, hiding itself entirely when the count is zero.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.note.yz.R;

public class ResourceButton extends FrameLayout {

    private TextView mResourceCount;

    public ResourceButton(Context context) {
        this(context, null);
    }

    public ResourceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.resource_button, this, true);
        mResourceCount = (TextView) findViewById(R.id.resource_text);
    }

    /**
     * Zero hides the button with GONE; any other value, negatives included, shows it and prints
     * the number, so 3 displays "3".
     */
    public void updateResourceCount(int count) {
        if (count == 0) {
            setVisibility(GONE);
        } else {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            mResourceCount.setText(Integer.toString(count));
        }
    }
}
