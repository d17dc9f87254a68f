/*
 * Row of text color swatches read from the editor_text_colors array, one EditTextColorSelector per
 * color with equal weight. A tap selects that swatch, logs it and sends an inline "color" style
 * command to the bulb editor. updateColorState syncs the selection from the editor's current color
 * string without sending anything, and mSelectColorIndex marks the selected swatch, starting at 0.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.log.LogReporter;
import com.youdao.note.log.LogType;
import com.youdao.note.ui.richeditor.bulbeditor.BulbEditorActionListener;
import com.youdao.note.ui.richeditor.bulbeditor.BulbEditorCommandFactory;
import com.youdao.note.yz.R;

public class EditTextColorSelectLayout extends LinearLayout {

    /**
     * Parallel arrays indexed by swatch position: the views, the packed colors and their "#rrggbb"
     * strings.
     */
    private EditTextColorSelector[] mEditorColorSelectors;
    private int[] mTextColor;
    private String[] mTextColorString;
    private LogRecorder mLogRecorder = YNoteApplication.getInstance().getLogRecorder();
    private LogReporter mLogReporter = LogReporter.getInstance();
    private BulbEditorActionListener mBulbEditorActionListener;
    private int mSelectColorIndex = 0;

    public EditTextColorSelectLayout(Context context) {
        this(context, null);
    }

    public EditTextColorSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColorArray();
        initColorSelectorView();
    }

    public void setBulbEditorActionListener(BulbEditorActionListener listener){
        mBulbEditorActionListener = listener;
    }

    private void initColorArray() {
        mTextColor = getResources().getIntArray(R.array.editor_text_colors);
        mTextColorString = new String[mTextColor.length];
        for(int i = 0;i< mTextColor.length;i++){
            int color = mTextColor[i];
            mTextColorString[i] = getColorStringByInt(color);
        }
    }

    /**
     * Keeps the low six hex digits and drops alpha: 0xFF336699 gives "ff336699", then "#336699".
     * Shorter values are not zero-padded, so 0x0000ff gives "#ff".
     */
    private String getColorStringByInt(int color) {
        String colorString = Integer.toHexString(color);
        if(colorString.length() > 6){
            colorString = colorString.substring(colorString.length() - 6,colorString.length());
        }
        return "#" + colorString;
    }

    /**
     * Needs at least one color, because swatch 0 is marked selected at the end.
     */
    private void initColorSelectorView() {
        mEditorColorSelectors = new EditTextColorSelector[mTextColor.length];
        for(int i =0;i<mTextColor.length;i++){
            final int index = i;
            mEditorColorSelectors[i] = new EditTextColorSelector(getContext());
            mEditorColorSelectors[i].setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1.0f));
            mEditorColorSelectors[i].setColor(mTextColor[i]);
            mEditorColorSelectors[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectColor(index);
                }
            });
            addView(mEditorColorSelectors[i]);
        }
        mEditorColorSelectors[mSelectColorIndex].setSelected(true);
    }

    /**
     * A tap on the current swatch returns early, so it is neither logged nor resent. The bulb
     * editor listener must be set before a different swatch is tapped.
     */
    protected void selectColor(int index) {
        if(index == mSelectColorIndex){
            return;
        }
        mLogRecorder.addChangeColorTimes();
        mLogReporter.addLog(LogType.ACTION, "ChangeColor");
        mEditorColorSelectors[mSelectColorIndex].setSelected(false);
        mEditorColorSelectors[index].setSelected(true);
        mSelectColorIndex = index;
        mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory.createApplyInlineStyleCommand("color",mTextColorString[mSelectColorIndex]));
    }

    /**
     * Compares the editor's string exactly against the lowercase "#rrggbb" strings and selects
     * swatch 0 when nothing matches. If two colors share a string, both end up selected and the
     * index keeps the later one.
     */
    public void updateColorState(String state) {
        boolean isDefault = true;
        for(int i=0;i<mEditorColorSelectors.length;i++){
            if(mTextColorString[i].equals(state)){
                isDefault = false;
                mEditorColorSelectors[i].setSelected(true);
                mSelectColorIndex = i;
            }else{
                mEditorColorSelectors[i].setSelected(false);
            }
        }
        if(isDefault){
            mEditorColorSelectors[0].setSelected(true);
            mSelectColorIndex = 0;
        }
    }
}
