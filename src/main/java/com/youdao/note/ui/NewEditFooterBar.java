/*
 * Bottom toolbar for a rich-text note editor that switches between a main formatting bar, a
 * table-cell editing bar, and two lower panels (text formatting and image insertion) whose height
 * is set once after the first layout pass. Button clicks become editor commands sent to a
 * BulbEditorActionListener, or requests sent to an EditActionListener, while a
 * KeyboardActionListener is told when a lower panel opens or closes. Two fields drive the
 * behaviour: mCurrentDisplayMode decides which bar and top-bar highlight apply, and
 * mFooterBarState records whether the panel area is shown, reserved but empty, or collapsed. Hosts
 * set the listeners after construction, then call startEditText, startEditTable or the show and
 * hide methods to move between modes.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.log.LogReporter;
import com.youdao.note.log.LogType;
import com.youdao.note.ui.richeditor.bulbeditor.BulbEditorActionListener;
import com.youdao.note.ui.richeditor.bulbeditor.BulbEditorCommandFactory;
import com.youdao.note.ui.richeditor.bulbeditor.TableCellData;
import com.youdao.note.utils.L;
import com.youdao.note.utils.ScreenUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

public class NewEditFooterBar extends FrameLayout implements View.OnClickListener {

    private View mTopBarLayout;
    private ImageView mUnorderedListView;
    private ImageView mOrderedListView;
    private View mIndentationView;
    private View mOutdentationView;
    private ImageView mInsertImageView;
    private ImageView mTextFormatView;

    private LogRecorder mLogRecorder;
    private LogReporter mLogReporter;

    private View mMainEditBarLayout;
    private View mTableEditBarLayout;
    /**
     * Panel height in pixels, also used as the top bar's bottom margin so the bar sits just above
     * an open panel; it stays -1 until the first global layout calls setLayoutHeight.
     */
    private int mLayoutHeight = -1;
    private EditTextFormatLayout mEditTextFormatLayout;

    /**
     * Starts collapsed; only the show, invisible and hide methods change it, and hosts read it
     * through getFooterBarState.
     */
    private FooterBarState mFooterBarState = FooterBarState.HIDE_ALL;
    /**
     * Decides which bar is visible, which top-bar button is highlighted, and whether an
     * insert_image or text_format click opens or closes a panel.
     */
    private DisplayMode mCurrentDisplayMode = DisplayMode.MAIN_EDIT_MODE;

    private EditText mTableCellEditView;
    private View mTableCellEditFinishView;

    private EditGetImageLayout mEditInsertImageLayout;

    private BulbEditorActionListener mBulbEditorActionListener;
    private EditActionListener mEditActionListener;
    private KeyboardActionListener mKeyboardActionListener;

    public NewEditFooterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLogRecorder = YNoteApplication.getInstance().getLogRecorder();
        mLogReporter = LogReporter.getInstance();
        LayoutInflater.from(context).inflate(R.layout.new_edit_footer_bar, this);
        initview();
        initListener();
    }

    public NewEditFooterBar(Context context) {
        this(context, null);
    }

    public void setBulbEditorActionListener(BulbEditorActionListener bulbEditorActionListener) {
        mBulbEditorActionListener = bulbEditorActionListener;
        // Also handed to the text format panel so its own buttons send commands to the same
        // editor.
        mEditTextFormatLayout.setBulbEditorActionListener(bulbEditorActionListener);
    }

    public void setEditActionListener(EditActionListener actionListener) {
        mEditActionListener = actionListener;
    }

    public void setKeyboardActionListener(KeyboardActionListener actionListener) {
        mKeyboardActionListener = actionListener;
    }

    private void initview() {
        setBackgroundColor(0xFFFFFFFF);
        mTopBarLayout = findViewById(R.id.top_bar_layout);
        mMainEditBarLayout = findViewById(R.id.main_edit_footer_bar);
        mTableEditBarLayout = findViewById(R.id.table_edit_footer_bar);
        mUnorderedListView = (ImageView) findViewById(R.id.unordered_list);
        mUnorderedListView.setOnClickListener(this);
        mOrderedListView = (ImageView) findViewById(R.id.ordered_list);
        mOrderedListView.setOnClickListener(this);
        mIndentationView = findViewById(R.id.indentation);
        mIndentationView.setOnClickListener(this);
        mOutdentationView = findViewById(R.id.outdentation);
        mOutdentationView.setOnClickListener(this);
        mInsertImageView = (ImageView) findViewById(R.id.insert_image);
        mInsertImageView.setOnClickListener(this);
        mTextFormatView = (ImageView) findViewById(R.id.text_format);
        mTextFormatView.setOnClickListener(this);

        mEditTextFormatLayout = (EditTextFormatLayout) findViewById(R.id.text_format_layout);
        mEditTextFormatLayout.setVisibility(View.GONE);

        mEditInsertImageLayout = (EditGetImageLayout) findViewById(R.id.get_image_layout);
        mEditInsertImageLayout.setVisibility(View.GONE);
        /*
            table data edit view
        */
        mTableCellEditView = (EditText) findViewById(R.id.table_cell_edit);
        // Enter commits the cell value; the key is consumed on both down and up so the cell never
        // gets a newline, but only the down event commits, giving one commit per press. A null
        // event falls through to the default editor-action handling.
        mTableCellEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null) {
                    int keyCode = event.getKeyCode();
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                // Passing true asks to move to the next cell; setTableData turns
                                // this into false on the last row.
                                setTableData(true);
                            }
                            return true;
                    }
                }
                return false;
            }
        });
        mTableCellEditFinishView = findViewById(R.id.table_edit_finish);
        mTableCellEditFinishView.setOnClickListener(this);


        // Panel height can be applied only once the view is attached and laid out; the listener
        // removes itself so later layouts do not run it again.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 240 dp converted to pixels by ScreenUtils; setLayoutHeight does nothing if the
                // value is unchanged.
                setLayoutHeight(ScreenUtils.dip2px(getContext(), 240.0f));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    // removeOnGlobalLayoutListener is only available from API 16
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void initListener() {
        // Field initializers run before the constructor body, so mInsertImageListener is already
        // assigned when initview and this method run.
        mEditInsertImageLayout.setInsertImageListener(mInsertImageListener);
    }

    /**
     * Forwards each of the image panel's three choices to mEditActionListener, dropping them while
     * no listener is set.
     */
    private EditGetImageLayout.InsertImageListener mInsertImageListener
            = new EditGetImageLayout.InsertImageListener() {
        @Override
        public void onPickPhoto() {
            if (mEditActionListener != null) {
                mEditActionListener.onPickPhoto();
            }
        }

        @Override
        public void onTakePhoto() {
            if (mEditActionListener != null) {
                mEditActionListener.onTakePhoto();
            }
        }

        @Override
        public void onScanText() {
            if (mEditActionListener != null) {
                mEditActionListener.onScanText();
            }
        }
    };

    @Override
    public void onClick(View v) {

        // List and indent cases use mBulbEditorActionListener without a check, so
        // setBulbEditorActionListener must be called before the user can click these buttons.
        switch (v.getId()) {
            case R.id.unordered_list:
                // Clicking flips the button's selection; enabling one list type clears the other's
                // highlight so at most one is selected, while disabling leaves the other alone.
                // The same insert command is sent in both cases.
                boolean enableUn = !mUnorderedListView.isSelected();
                updateUnorderedState(enableUn);
                if (enableUn) {
                    mLogRecorder.addDisOrderListTimes();
                    mLogReporter.addLog(LogType.ACTION, "DisOrderList");
                    updateOrderedState(false);
                }
                mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory.createInsertUnorderedListCommand());
                break;
            case R.id.ordered_list:
                boolean enableOr = !mOrderedListView.isSelected();
                updateOrderedState(enableOr);
                if (enableOr) {
                    mLogRecorder.addOrderListTimes();
                    mLogReporter.addLog(LogType.ACTION, "OrderList");
                    updateUnorderedState(false);
                }
                mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory.createInsertOrderedListCommand());
                break;
            case R.id.outdentation:
                // Indent buttons keep no selected state; the click is only logged and forwarded as
                // a command.
                mLogRecorder.addRightIndentTimes();
                mLogReporter.addLog(LogType.ACTION, "RightIndent");
                mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory.createOutdentComamnd());
                break;
            case R.id.indentation:
                mLogRecorder.addLeftIndentTimes();
                mLogReporter.addLog(LogType.ACTION, "LeftIndent");
                mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory.createIndentComamnd());
                break;
            case R.id.insert_image:
                // A second click on the button of the panel already open asks the host to close it
                // instead of reopening it.
                if (mCurrentDisplayMode.equals(DisplayMode.SHOW_INSERT_IMAGE_MODE)) {
                    //嵌套插入时，从插入图片布局中返回
                    if (mKeyboardActionListener != null) {
                        mKeyboardActionListener.onHiddenLayout();
                    }
                    return;
                }
                // The panel is not shown here; it appears only when the host calls
                // showInsertImageLayout.
                if (mEditActionListener != null) {
                    mEditActionListener.onOpenGetImageLayout();
                }
                break;
            case R.id.text_format:
                if (mCurrentDisplayMode.equals(DisplayMode.SHOW_TEXT_FORMAT_MODE)) {
                    //嵌套插入时，从文字布局中返回
                    if (mKeyboardActionListener != null) {
                        mKeyboardActionListener.onHiddenLayout();
                    }
                    return;
                }
                if (mEditActionListener != null) {
                    mEditActionListener.onOpenTextFormatLayout();
                }
                break;
            case R.id.table_edit_finish:
                // The finish button commits without moving to another cell.
                setTableData(false);
                break;
        }
    }


    /**
     * Reads the cell stored as the edit view's tag by startEditTable; with no tag nothing is
     * committed. Example: Enter in the last row gives moveToNext true and isLastRow true, so the
     * host receives false and stays on that cell. mEditActionListener must be set whenever a tag
     * is present.
     */
    private void setTableData(boolean moveToNext) {
        Editable data = mTableCellEditView.getEditableText();
        String value = data.toString();
        TableCellData tableCellData = (TableCellData) mTableCellEditView.getTag();
        if (tableCellData != null) {
            tableCellData.setValue(value);
            mEditActionListener.onTableValueChanged(tableCellData, moveToNext && !tableCellData.isLastRow());
        }
    }

    /**
     * 返回值为true表示 正在编辑表格
     */
    public boolean completeEditTableData() {
        // Commits the pending cell text but stays in table mode; the return value tells the caller
        // a table edit was active.
        if (mCurrentDisplayMode == DisplayMode.EDIT_TABLE_MODE) {
            setTableData(false);
            return true;
        }
        return false;
    }

    /**
     * Hides the keyboard and panels, then sets mode NONE and hides both bars; the top-bar
     * highlights are not refreshed here.
     */
    public void finishEditTable() {
        UIUtilities.hideInputMethod(getContext(), mTableCellEditView);
        hideAllLayout();
        mCurrentDisplayMode = DisplayMode.NONE;
        mTableEditBarLayout.setVisibility(View.GONE);
        mMainEditBarLayout.setVisibility(View.GONE);
    }

    /**
     * The listener hears about the panel only when the mode actually changes, so repeated calls
     * while it is open do not notify again.
     */
    public void showTextFormatLayout() {
        mFooterBarState = FooterBarState.SHOW_LOWER_LAYOUT;
        mEditInsertImageLayout.setVisibility(View.GONE);
        mEditTextFormatLayout.setVisibility(View.VISIBLE);
        // A bottom margin equal to the panel height lifts the top bar above the visible panel.
        LayoutParams layoutParams = (LayoutParams) mTopBarLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, mLayoutHeight);
        mTopBarLayout.setLayoutParams(layoutParams);
        this.mFooterBarState = FooterBarState.SHOW_LOWER_LAYOUT;

        if (!mCurrentDisplayMode.equals(DisplayMode.SHOW_TEXT_FORMAT_MODE)) {
            if (mKeyboardActionListener != null) {
                mKeyboardActionListener.onTextEditMenuStateChanged(true);
            }
            mCurrentDisplayMode = DisplayMode.SHOW_TEXT_FORMAT_MODE;
        }

        updateTopBar();
    }

    /**
     * Same sequence as showTextFormatLayout, for the image panel and its own listener callback.
     */
    public void showInsertImageLayout() {
        mEditTextFormatLayout.setVisibility(View.GONE);
        mEditInsertImageLayout.setVisibility(View.VISIBLE);
        LayoutParams layoutParams = (LayoutParams) mTopBarLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, mLayoutHeight);
        mTopBarLayout.setLayoutParams(layoutParams);
        this.mFooterBarState = FooterBarState.SHOW_LOWER_LAYOUT;
        if (!mCurrentDisplayMode.equals(DisplayMode.SHOW_INSERT_IMAGE_MODE)) {
            if (mKeyboardActionListener != null) {
                mKeyboardActionListener.onImagePickerMenuStateChanged(true);
            }
            mCurrentDisplayMode = DisplayMode.SHOW_INSERT_IMAGE_MODE;
        }

        updateTopBar();
    }

    /**
     * Both panels are hidden but the bottom margin is kept, so the panel space stays reserved;
     * mode and listeners are left untouched.
     */
    public void invisibleAllLayout() {
        mEditTextFormatLayout.setVisibility(View.GONE);
        mEditInsertImageLayout.setVisibility(View.GONE);
        LayoutParams layoutParams = (LayoutParams) mTopBarLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, mLayoutHeight);
        mTopBarLayout.setLayoutParams(layoutParams);
        this.mFooterBarState = FooterBarState.INVISIBLE_LOWER_LAYOUT;
    }

    /**
     * Collapses the panel area and tells the listener that the panel of the current mode closed.
     * The mode itself is not changed, which is why startEditTable and startEditText call this
     * before assigning a new mode: the notification must see the old one.
     */
    public void hideAllLayout() {
        mEditTextFormatLayout.setVisibility(View.GONE);
        mEditInsertImageLayout.setVisibility(View.GONE);
        LayoutParams layoutParams = (LayoutParams) mTopBarLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        mTopBarLayout.setLayoutParams(layoutParams);
        if (mKeyboardActionListener != null) {
            if (mCurrentDisplayMode.equals(DisplayMode.SHOW_INSERT_IMAGE_MODE)) {
                mKeyboardActionListener.onImagePickerMenuStateChanged(false);
            } else if (mCurrentDisplayMode.equals(DisplayMode.SHOW_TEXT_FORMAT_MODE)) {
                mKeyboardActionListener.onTextEditMenuStateChanged(false);
            }
        }
        mFooterBarState = FooterBarState.HIDE_ALL;
    }

    /**
     * Focus comes first so the soft keyboard attaches to the cell editor.
     */
    public void focusOnTableEditView() {
        mTableCellEditView.requestFocus();
        UIUtilities.showSoftKeyboard(getContext(), mTableCellEditView);
    }

    /**
     * data must be non-null; it is kept as the edit view's tag so setTableData can find the cell
     * when the edit is committed.
     */
    public void startEditTable(TableCellData data) {
        hideAllLayout();
        mCurrentDisplayMode = DisplayMode.EDIT_TABLE_MODE;
        mTableEditBarLayout.setVisibility(View.VISIBLE);
        mMainEditBarLayout.setVisibility(View.GONE);
        mTableCellEditView.setTag(data);
        mTableCellEditView.setText(data.getValue());
        // 表格编辑时始终将光标放到结尾
        mTableCellEditView.setSelection(mTableCellEditView.length());
        updateTopBar();
    }


    /**
     * Returns to the main formatting bar after table editing or panel use, collapsing any open
     * panel first.
     */
    public void startEditText() {
        hideAllLayout();
        mCurrentDisplayMode = DisplayMode.MAIN_EDIT_MODE;
        mTableEditBarLayout.setVisibility(View.GONE);
        mMainEditBarLayout.setVisibility(View.VISIBLE);
        updateTopBar();
    }

    /**
     * Both panels always get the same height, so switching between them does not move the top bar;
     * unchanged values skip the relayout.
     */
    public void setLayoutHeight(int layoutHeight) {
        if (layoutHeight != mLayoutHeight) {
            ViewGroup.LayoutParams p = mEditTextFormatLayout.getLayoutParams();
            p.height = layoutHeight;
            mEditTextFormatLayout.setLayoutParams(p);

            p = mEditInsertImageLayout.getLayoutParams();
            p.height = layoutHeight;
            mEditInsertImageLayout.setLayoutParams(p);
            this.mLayoutHeight = layoutHeight;
        }
    }

    /**
     * Dispatches on both command name and value type: "font-size" with Integer 16 reaches
     * updateFontSizeState, while "bold" with a String or an unknown name only logs a warning.
     * Ordered and unordered states set here do not clear each other, unlike clicks.
     */
    public void updateBulbEditorState(String command, Object value) {
        if ("bold".equals(command) && value instanceof Boolean) {
            mEditTextFormatLayout.updateBoldState((Boolean) value);
        } else if ("italic".equals(command) && value instanceof Boolean) {
            mEditTextFormatLayout.updateItalicState((Boolean) value);
        } else if ("underline".equals(command) && value instanceof Boolean) {
            mEditTextFormatLayout.updateUnderlineState((Boolean) value);
        } else if ("strike".equals(command) && value instanceof Boolean) {
            mEditTextFormatLayout.updateStrikeState((Boolean) value);
        } else if ("color".equals(command) && value instanceof String) {
            mEditTextFormatLayout.updateColorState((String) value);
        } else if ("back-color".equals(command) && value instanceof String) {
            mEditTextFormatLayout.updateBackgroundColorState((String) value);
        } else if ("font-size".equals(command) && value instanceof Integer) {
            mEditTextFormatLayout.updateFontSizeState((Integer) value);
        } else if ("align".equals(command) && value instanceof String) {
            mEditTextFormatLayout.updateAlignState((String) value);
        } else if ("ordered".equals(command) && value instanceof Boolean) {
            updateOrderedState((Boolean) value);
        } else if ("unordered".equals(command) && value instanceof Boolean) {
            updateUnorderedState((Boolean) value);
        } else {
            L.w(this, "未知状态类型：" + command);
        }
    }

    private void updateUnorderedState(Boolean value) {
        mUnorderedListView.setSelected(value);
    }

    private void updateOrderedState(Boolean value) {
        mOrderedListView.setSelected(value);
    }

    /**
     * Only the two panel modes highlight a button; every other mode clears both.
     */
    private void updateTopBar() {
        if (mCurrentDisplayMode.equals(DisplayMode.SHOW_INSERT_IMAGE_MODE)) {
            mInsertImageView.setSelected(true);
            mTextFormatView.setSelected(false);
        } else if (mCurrentDisplayMode.equals(DisplayMode.SHOW_TEXT_FORMAT_MODE)) {
            mInsertImageView.setSelected(false);
            mTextFormatView.setSelected(true);
        } else {
            mInsertImageView.setSelected(false);
            mTextFormatView.setSelected(false);
        }
    }

    public FooterBarState getFooterBarState() {
        return mFooterBarState;
    }

    /**
     * HIDE_ALL means panels gone and margin 0, INVISIBLE_LOWER_LAYOUT means panels gone with the
     * margin kept, SHOW_LOWER_LAYOUT means one panel visible above the margin.
     */
    public enum FooterBarState {
        HIDE_ALL,
        INVISIBLE_LOWER_LAYOUT,
        SHOW_LOWER_LAYOUT
    }

    /**
     * NONE is set only by finishEditTable.
     */
    private enum DisplayMode {
        MAIN_EDIT_MODE,
        EDIT_TABLE_MODE,
        SHOW_TEXT_FORMAT_MODE,
        SHOW_INSERT_IMAGE_MODE,
        NONE
    }

    /**
     * The open methods are requests to the host; onTableValueChanged carries the committed cell
     * and whether to move to the next one.
     */
    public interface EditActionListener {

        void onOpenTextFormatLayout();

        void onOpenGetImageLayout();

        void onPickPhoto();

        void onTakePhoto();

        void onScanText();

        void onTableValueChanged(TableCellData tableCellData, boolean moveToNext);
    }

    /**
     * showed is true on entering a panel mode and false from hideAllLayout; onHiddenLayout fires
     * when the open panel's button is clicked again.
     */
    public interface KeyboardActionListener {
        void onTextEditMenuStateChanged(boolean showed);

        void onImagePickerMenuStateChanged(boolean showed);

        void onHiddenLayout();
    }
}
