/*
 * Gives a LinearLayout whose children are the edit footer buttons, inflated into it when it is
 * built.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.youdao.note.yz.R;

public class EditActionBar extends LinearLayout {

    public EditActionBar(Context context) {
        this(context, null);
    }
    
    public EditActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.edit_footer_buttons, this, true);
    }

}
