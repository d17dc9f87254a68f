/*
 * Header bar of the note editor with the nagetive and positive text buttons plus undo and redo.
 * Undo and redo send commands built by BulbEditorCommandFactory to the BulbEditorActionListener,
 * while the two text buttons go to CompleteActionListener. The editor reports whether undo and
 * redo are available back through updateBulbEditorState, which enables or disables those buttons.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.note.ui.richeditor.bulbeditor.BulbEditorActionListener;
import com.youdao.note.ui.richeditor.bulbeditor.BulbEditorCommandFactory;
import com.youdao.note.yz.R;

/**
 * 页面功能：编辑笔记时的头部操作栏
 */
public class EditHeaderBar extends LinearLayout implements View.OnClickListener {

    private BulbEditorActionListener mBulbEditorActionListener;
    private CompleteActionListener mCompleteActionListener;

    private TextView mNagetiveView;
    private TextView mUndoView;
    private TextView mRedoView;
    private TextView mPositiveView;

    public EditHeaderBar(Context context) {
        this(context, null);
    }

    public EditHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.edit_header_bar, this);
        initview();
    }

    /**
     * Undo and redo start disabled and stay that way until updateBulbEditorState enables them.
     */
    private void initview() {
        mNagetiveView = (TextView) findViewById(R.id.nagetive);
        mNagetiveView.setOnClickListener(this);

        mUndoView = (TextView) findViewById(R.id.undo);
        mUndoView.setOnClickListener(this);
        mUndoView.setEnabled(false);

        mRedoView = (TextView) findViewById(R.id.redo);
        mRedoView.setOnClickListener(this);
        mRedoView.setEnabled(false);

        mPositiveView = (TextView) findViewById(R.id.positive);
        mPositiveView.setOnClickListener(this);
    }

    public void setBulbEditorActionListener(BulbEditorActionListener listener) {
        mBulbEditorActionListener = listener;
    }

    public void setCompleteActionListener(CompleteActionListener listener) {
        mCompleteActionListener = listener;
    }

    /**
     * The resource-id overloads resolve the string and delegate to the String setters.
     */
    public void setPositiveText(int strId) {
        setPositiveText(getResources().getString(strId));
    }

    public void setNagetiveText(int strId) {
        setNagetiveText(getResources().getString(strId));
    }

    public void setPositiveText(String title) {
        mPositiveView.setText(title);
    }

    public void setNagetiveText(String title) {
        mNagetiveView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Undo and redo call the bulb editor listener without a null check, so that listener must
        // be set before either button is enabled. The text buttons are ignored while no complete
        // listener is set.
        switch(v.getId()){
            case R.id.undo:
                mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory.createUndoCommand());
                break;
            case R.id.redo:
                mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory.createRedoCommand());
                break;
            case R.id.nagetive:
                if(null != mCompleteActionListener){
                    mCompleteActionListener.onClickNagetiveView();
                }
                break;
            case R.id.positive:
                if(null != mCompleteActionListener){
                    mCompleteActionListener.onClickPositiveView();
                }
                break;
        }
    }

    public interface CompleteActionListener{
        public void onClickNagetiveView();
        public void onClickPositiveView();
    }

    /**
     * Acts only on the states "undo" and "redo" with a Boolean value; for example ("undo", true)
     * enables the undo button. Any other state or value type is ignored.
     */
    public void updateBulbEditorState(String state, Object value){
        if("undo".equals(state) && value instanceof Boolean){
            updateUndoState((Boolean)value);
        }else if("redo".equals(state) && value instanceof Boolean){
            updateRedoState((Boolean)value);
        }
    }

    private void updateRedoState(Boolean redoState) {
        mRedoView.setEnabled(redoState);
    }

    private void updateUndoState(Boolean undoState) {
        mUndoView.setEnabled(undoState);
    }
}
