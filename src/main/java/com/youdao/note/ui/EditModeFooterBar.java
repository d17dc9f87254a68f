/*
 * Static footer that inflates edit_mode_footer into itself and adds no behavior of its own.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.youdao.note.yz.R;

public class EditModeFooterBar extends LinearLayout {

    public EditModeFooterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.edit_mode_footer,this,true);
    }
}
