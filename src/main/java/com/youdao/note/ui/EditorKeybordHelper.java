/*
 * Coordinates the soft keyboard, the footer bar's panels and the rich editor. A global layout
 * listener on the root view measures how much of the window is covered. When that covered height
 * jumps, the footer is resized to match it; when it falls back to zero, the footer panels are
 * hidden unless the lower panel is showing. The tryToStart methods switch from the footer's lower
 * panel to keyboard input. They use adjust-pan for 300 ms and then restore adjust-resize.
 */
package com.youdao.note.ui;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;

import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.ui.richeditor.YNoteRichEditor;
import com.youdao.note.ui.richeditor.bulbeditor.TableCellData;
import com.youdao.note.utils.L;

public class EditorKeybordHelper {

	private YNoteActivity mActivity;

	private YNoteRichEditor mContentView;

	private NewEditFooterBar mEditFooterBar;

	private View mRootView;

	public EditorKeybordHelper(YNoteActivity activity, View rootView,
			NewEditFooterBar footerBar, YNoteRichEditor contentView) {
		mActivity = activity;
		mRootView = rootView;
		mEditFooterBar = footerBar;
		mContentView = contentView;

		addGlobleLayoutListener();
		addKeyboardActionListener();
	}

	private void addKeyboardActionListener() {
		// Forwards footer menu changes to the editor; hiding the footer layout goes back to text
		// editing.
		mEditFooterBar.setKeyboardActionListener(new NewEditFooterBar.KeyboardActionListener() {

			@Override
			public void onTextEditMenuStateChanged(boolean isExpanded) {
				mContentView.onTextEditMenuStateChanged(isExpanded);
			}

			@Override
			public void onImagePickerMenuStateChanged(boolean isExpanded) {
				mContentView.onImagePickerMenuStateChanged(isExpanded);
			}

			@Override
			public void onHiddenLayout() {
				tryToStartEditText();
			}

		});
	}

	/**
	 * 添加根界面的布局改变监听事件
	 */
	private void addGlobleLayoutListener() {
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					// Covered height from the previous layout pass, kept inside the listener so
					// each pass can compare against it.
					private int mOldInvisibleHeight = 0;

					@Override
					public void onGlobalLayout() {
						L.d(this, "The rootview height: "
								+ mRootView.getHeight());

						Rect r = new Rect();

						mRootView.getWindowVisibleDisplayFrame(r);
						// Decor view height minus the visible frame's bottom, which is the height
						// of the window covered by the keyboard.
						int invisibleHeight = mActivity.getWindow().getDecorView().getHeight() - r.bottom;
						// A rise of more than 150 px is taken as the keyboard opening. For
						// example, going from 0 to 800 sizes the footer's layout to 800.
						if ((invisibleHeight - mOldInvisibleHeight) > 150) {
							mEditFooterBar.setLayoutHeight(invisibleHeight- mOldInvisibleHeight);
						}

						// The covered height dropping to zero means the keyboard closed; the
						// panels are hidden after 300 ms unless the lower panel is being shown.
						if (invisibleHeight == 0 && mOldInvisibleHeight > invisibleHeight) {
							if (!mEditFooterBar.getFooterBarState()
									.equals(NewEditFooterBar.FooterBarState.SHOW_LOWER_LAYOUT)) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										mEditFooterBar.hideAllLayout();
									}
								}, 300);
							}

						}

						mOldInvisibleHeight = invisibleHeight;
					}
				});
	}

	/**
	 * 开始编辑表格
	 * @param tableCellData
	 */
	public void tryToStartEditTable(final TableCellData tableCellData) {
		// While the lower panel is visible, the window is switched to pan mode so that hiding the
		// panel does not resize the layout. After 300 ms the table editing starts and resize mode
		// is restored.
		if (mEditFooterBar.getFooterBarState().equals(NewEditFooterBar.FooterBarState.SHOW_LOWER_LAYOUT)) {
			mEditFooterBar.invisibleAllLayout();
			mActivity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
			mEditFooterBar.focusOnTableEditView();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mEditFooterBar.startEditTable(tableCellData);
					mActivity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				}
			}, 300);
		} else {
			mEditFooterBar.focusOnTableEditView();
			mEditFooterBar.startEditTable(tableCellData);
		}
	}
	
	/**
	 * 开始正文编辑
	 */
	public void tryToStartEditText() {

		if (mEditFooterBar.getFooterBarState().equals(NewEditFooterBar.FooterBarState.SHOW_LOWER_LAYOUT)) {
			mEditFooterBar.invisibleAllLayout();
			mActivity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
			// Opens the keyboard while the window is still in pan mode; text editing starts only
			// after the 300 ms delay.
			mContentView.toggleSoftKeyboard();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mEditFooterBar.startEditText();
					mActivity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				}
			}, 300);
		} else {
			mEditFooterBar.startEditText();
		}
	}
	
	/*
	 * 关闭表格
	 */
	public void finishEditTable() {
		mEditFooterBar.finishEditTable();
	}
	
	public boolean completeEditTableData() {
		return mEditFooterBar.completeEditTableData();
	}

	public void leaveTable() {
		tryToStartEditText();
	}

}
