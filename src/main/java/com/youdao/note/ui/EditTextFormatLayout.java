/*
 * A formatting toolbar for the rich editor. Each tap flips the button's selected state, records a
 * usage count and a log entry, and sends an inline or block style command through the
 * BulbEditorActionListener. The update methods go the other way: they set button states from the
 * editor's current formatting without sending any command. The font size is kept as an index into
 * a fixed table of sizes, so the label and the commands only ever use values from that table.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.note.LogRecorder;
import com.youdao.note.YNoteApplication;
import com.youdao.note.log.LogReporter;
import com.youdao.note.log.LogType;
import com.youdao.note.ui.richeditor.bulbeditor.BulbEditorActionListener;
import com.youdao.note.ui.richeditor.bulbeditor.BulbEditorCommandFactory;
import com.youdao.note.utils.L;
import com.youdao.note.yz.R;

public class EditTextFormatLayout extends LinearLayout implements
		View.OnClickListener {
	/**
	 * These string values are passed as style values in the editor commands built in onClick.
	 */
	private static final String BACKGROUND_YELLOW = "#FFFF00";
	private static final String LEFT = "left";
	private static final String CENTER = "center";
	private static final String RIGHT = "right";
	private static final String JUSTIFY = "justify";
	private static final String TRANSPARENT_COLOR = "transparent";

	private ImageView mBoldView;
	private ImageView mItalicsView;
	private ImageView mUnderlineView;
	private ImageView mStrikeoutView;
	private ImageView mHightLightView;

	private ImageView mLeftJustifyingView;
	private ImageView mCenterView;
	private ImageView mRightJustifyingView;

	private EditTextColorSelectLayout mTextColorSelectLayout;

	private View mTextBiggerView;
	private TextView mTextSizeView;
	private View mTextSmallerView;
	
	private BulbEditorActionListener mBulbEditorActionListener;
	
	private LogRecorder mLogRecorder = YNoteApplication.getInstance().getLogRecorder();
	private LogReporter mLogReporter = LogReporter.getInstance();

	/**
	 * Index into mTextSize; the starting value 2 selects 14 for the label set in initview.
	 */
	private int mTextSizeIndex = 2;
	private int[] mTextSize = { 9, 12, 14, 16, 18, 22, 26, 30, 36, 42 };

	public EditTextFormatLayout(Context context) {
		this(context, null);
	}

	public EditTextFormatLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.edit_text_format_layout, this);
		initview();
	}

	private void initview() {
		mBoldView = (ImageView) findViewById(R.id.bold);
		mBoldView.setOnClickListener(this);
		mItalicsView = (ImageView) findViewById(R.id.italics);
		mItalicsView.setOnClickListener(this);
		mUnderlineView = (ImageView) findViewById(R.id.underline);
		mUnderlineView.setOnClickListener(this);
		mStrikeoutView = (ImageView) findViewById(R.id.strikeout);
		mStrikeoutView.setOnClickListener(this);
		mHightLightView = (ImageView) findViewById(R.id.hight_light);
		mHightLightView.setOnClickListener(this);

		mLeftJustifyingView = (ImageView) findViewById(R.id.left_justifying);
		mLeftJustifyingView.setOnClickListener(this);
		mLeftJustifyingView.setSelected(true);	// 默认高亮
		mCenterView = (ImageView) findViewById(R.id.center);
		mCenterView.setOnClickListener(this);
		mRightJustifyingView = (ImageView) findViewById(R.id.right_justifying);
		mRightJustifyingView.setOnClickListener(this);

		mTextBiggerView = findViewById(R.id.text_bigger);
		mTextBiggerView.setOnClickListener(this);
		mTextSmallerView = findViewById(R.id.text_smaller);
		mTextSmallerView.setOnClickListener(this);
		mTextSizeView = (TextView) findViewById(R.id.text_size);
		mTextSizeView.setText(mTextSize[mTextSizeIndex] + "");

		mTextColorSelectLayout = (EditTextColorSelectLayout) findViewById(R.id.color_select_layout);
	}

	/**
	 * Must be called before the user taps a button, because every onClick branch that sends a
	 * command calls this listener directly. The color picker gets the same listener.
	 */
	public void setBulbEditorActionListener(BulbEditorActionListener listener) {
		this.mBulbEditorActionListener = listener;
		mTextColorSelectLayout.setBulbEditorActionListener(listener);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bold:
			// The new state is the inverse of the current selection. Usage is counted only when
			// the style is turned on, but the command is sent either way with the new boolean.
			boolean isBold = !mBoldView.isSelected();
			mBoldView.setSelected(isBold);
			if (isBold) {
				mLogRecorder.addBoldTimes();
				mLogReporter.addLog(LogType.ACTION, "Bold");
			}
			mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory
					.createApplyInlineStyleCommand("bold", isBold));
			break;
		case R.id.italics:
			boolean isItalics = !mItalicsView.isSelected();
			mItalicsView.setSelected(isItalics);
			if (isItalics) {
				mLogRecorder.addItalicsTimes();
				mLogReporter.addLog(LogType.ACTION, "Italics");
			}
			mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory
					.createApplyInlineStyleCommand("italic", isItalics));
			break;
		case R.id.underline:
			boolean isUnderline = !mUnderlineView.isSelected();
			mUnderlineView.setSelected(isUnderline);
			if (isUnderline) {
				mLogRecorder.addUnderlineTimes();
				mLogReporter.addLog(LogType.ACTION, "Underline");
			}
			mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory
					.createApplyInlineStyleCommand("underline", isUnderline));
			break;
		case R.id.strikeout:
			boolean isStrikeout = !mStrikeoutView.isSelected();
			mStrikeoutView.setSelected(isStrikeout);
			if (isStrikeout) {
				mLogRecorder.addStrikeoutTimes();
				mLogReporter.addLog(LogType.ACTION, "Strikeout");
			}
			mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory
					.createApplyInlineStyleCommand("strike", isStrikeout));
			break;
		case R.id.hight_light:
			boolean isHightLight = !mHightLightView.isSelected();
			mHightLightView.setSelected(isHightLight);
			if (isHightLight) {
				mLogRecorder.addHightLightTimes();
				mLogReporter.addLog(LogType.ACTION, "HightLight");
				// Turning highlight on applies the yellow background; turning it off sends
				// "transparent" rather than a boolean.
				mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory
						.createApplyInlineStyleCommand("back-color", BACKGROUND_YELLOW));
			} else {
				mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory
						.createApplyInlineStyleCommand("back-color", TRANSPARENT_COLOR));
			}
			break;
		case R.id.left_justifying:
			// Tapping left alignment when it is already selected deselects it but still sends
			// "align left". The other two buttons are cleared only when left turns on; within this
			// branch the flag is true, so both become unselected.
			boolean isLeftJustifying = !mLeftJustifyingView.isSelected();
			mLeftJustifyingView.setSelected(isLeftJustifying);
			if (isLeftJustifying) {
				mLogRecorder.addLeftAlignedTimes();
				mLogReporter.addLog(LogType.ACTION, "LeftAligned");
				mCenterView.setSelected(!isLeftJustifying);
				mRightJustifyingView.setSelected(isLeftJustifying ? false: true);
			}
			mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory
					.createApplyBlockStyleCommand("align", LEFT));
			break;
		case R.id.center:
			// Same toggle-and-clear rule as left alignment, with center as the active button.
			boolean isCenterJustifying = !mCenterView.isSelected();
			mCenterView.setSelected(isCenterJustifying);
			if (isCenterJustifying) {
				mLogRecorder.addCenterAlignedTimes();
				mLogReporter.addLog(LogType.ACTION, "CenterAligned");
				mLeftJustifyingView.setSelected(!isCenterJustifying);
				mRightJustifyingView.setSelected(isCenterJustifying ? false: true);
			}
			mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory
					.createApplyBlockStyleCommand("align", CENTER));
			break;
		case R.id.right_justifying:
			// Same toggle-and-clear rule, with right as the active button.
			boolean isRightJustifying = !mRightJustifyingView.isSelected();
			mRightJustifyingView.setSelected(isRightJustifying);
			if (isRightJustifying) {
				mLogRecorder.addRightAlignedTimes();
				mLogReporter.addLog(LogType.ACTION, "RightAligned");
				mLeftJustifyingView.setSelected(!isRightJustifying);
				mCenterView.setSelected(isRightJustifying ? false: true);
			}
			mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory
					.createApplyBlockStyleCommand("align", RIGHT));
			break;
		case R.id.text_bigger:
			// The index stays within 0 to 9. For example, at index 2 a tap moves to 3 and sends
			// "16"; at index 9 (42) the tap does nothing and sends no command.
			if (mTextSizeIndex < mTextSize.length - 1) {
				mLogRecorder.addChangeSizeTimes();
				mLogReporter.addLog(LogType.ACTION, "ChangeSize");
				mTextSizeIndex++;
				mTextSizeView.setText(mTextSize[mTextSizeIndex] + "");
				mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory
						.createApplyInlineStyleCommand("font-size", mTextSize[mTextSizeIndex] + ""));
			}
			break;
		case R.id.text_smaller:
			// Mirror of text_bigger; at index 0 (9) the tap does nothing.
			if (mTextSizeIndex > 0) {
				mLogRecorder.addChangeSizeTimes();
				mLogReporter.addLog(LogType.ACTION, "ChangeSize");
				mTextSizeIndex--;
				mTextSizeView.setText(mTextSize[mTextSizeIndex] + "");
				mBulbEditorActionListener.onExecCommand(BulbEditorCommandFactory
						.createApplyInlineStyleCommand("font-size", mTextSize[mTextSizeIndex] + ""));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the button from the editor's reported state without sending a command.
	 */
	public void updateBoldState(Boolean isBold) {
		mBoldView.setSelected(isBold);
	}

	public void updateItalicState(Boolean isItalic) {
		mItalicsView.setSelected(isItalic);
	}

	public void updateUnderlineState(Boolean isUnderline) {
		mUnderlineView.setSelected(isUnderline);
	}

	public void updateStrikeState(Boolean isStrike) {
		mStrikeoutView.setSelected(isStrike);
	}

	public void updateColorState(String color) {
		mTextColorSelectLayout.updateColorState(color);
	}

	public void updateBackgroundColorState(String bgColor) {
		// Any value other than "transparent", such as "#FFFF00", marks highlight as on.
		if (bgColor.equals(TRANSPARENT_COLOR)) {
			mHightLightView.setSelected(false);
		} else {
			mHightLightView.setSelected(true);
		}
	}

	// 更新字号状态
	public void updateFontSizeState(Integer newSize) {
		// Looks the size up in the table. For example, 18 sets the index to 4 and the label to
		// "18"; a size that is not in the table, such as 20, leaves both unchanged.
		for (int i = 0; i < mTextSize.length; i++) {
			if (newSize == mTextSize[i]) {
				mTextSizeIndex = i;
				mTextSizeView.setText(mTextSize[mTextSizeIndex] + "");
			}
		}
	}

	/**
	 * Any value other than left, center or right, including "justify", leaves all three alignment
	 * buttons unselected.
	 */
	public void updateAlignState(String align) {
		L.d(this, "updateAlignState: " + align);
		if (align.equals(LEFT)) {
			mLeftJustifyingView.setSelected(true);
			mCenterView.setSelected(false);
			mRightJustifyingView.setSelected(false);
		} else if (align.equals(CENTER)) {
			mLeftJustifyingView.setSelected(false);
			mCenterView.setSelected(true);
			mRightJustifyingView.setSelected(false);
		} else if (align.equals(RIGHT)) {
			mLeftJustifyingView.setSelected(false);
			mCenterView.setSelected(false);
			mRightJustifyingView.setSelected(true);
		} else {
			mLeftJustifyingView.setSelected(false);
			mCenterView.setSelected(false);
			mRightJustifyingView.setSelected(false);
		}
	}
}
