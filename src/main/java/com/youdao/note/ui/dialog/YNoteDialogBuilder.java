package com.youdao.note.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 构造 YNoteDialog：标题、消息、按钮、单选列表和自定义视图。
 */
public class YNoteDialogBuilder {

    protected Context mContext;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private CharSequence mPositiveText;
    private DialogInterface.OnClickListener mPositiveListener;
    private CharSequence mNegativeText;
    private DialogInterface.OnClickListener mNegativeListener;
    private boolean mCancelable = true;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private DialogInterface.OnKeyListener mOnKeyListener;
    private View mView;
    private CharSequence[] mItems;
    private int mCheckedItem = -1;
    private boolean mSingleChoice;
    private DialogInterface.OnClickListener mItemListener;

    public YNoteDialogBuilder(Context context) {
        mContext = context;
    }

    public YNoteDialogBuilder setTitle(int titleId) {
        return setTitle(mContext.getText(titleId));
    }

    public YNoteDialogBuilder setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public YNoteDialogBuilder setMessage(int messageId) {
        return setMessage(mContext.getText(messageId));
    }

    public YNoteDialogBuilder setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    public YNoteDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getText(textId), listener);
    }

    public YNoteDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public YNoteDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getText(textId), listener);
    }

    public YNoteDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return this;
    }

    public YNoteDialogBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public YNoteDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
        return this;
    }

    public YNoteDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mOnKeyListener = listener;
        return this;
    }

    public YNoteDialogBuilder setView(View view) {
        mView = view;
        return this;
    }

    public YNoteDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem,
            DialogInterface.OnClickListener listener) {
        mItems = items;
        mCheckedItem = checkedItem;
        mSingleChoice = true;
        mItemListener = listener;
        return this;
    }

    /**
     * 普通列表项：点击后通知 listener 并关闭对话框。
     */
    public YNoteDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        mItems = items;
        mCheckedItem = -1;
        mSingleChoice = false;
        mItemListener = listener;
        return this;
    }

    public YNoteDialog create() {
        final YNoteDialog dialog = new YNoteDialog(mContext, 0);
        if (mTitle != null) {
            dialog.setTitle(mTitle);
        }
        if (mMessage != null) {
            dialog.setMessage(mMessage);
        }
        if (mPositiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveText, mPositiveListener);
        }
        if (mNegativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
        }
        if (mItems != null) {
            ListView listView = new ListView(mContext);
            int layout = mSingleChoice ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1;
            listView.setAdapter(new ArrayAdapter<CharSequence>(mContext, layout, mItems));
            if (mSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (mCheckedItem >= 0 && mCheckedItem < mItems.length) {
                    listView.setItemChecked(mCheckedItem, true);
                }
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mItemListener != null) {
                        mItemListener.onClick(dialog, position);
                    }
                    if (!mSingleChoice) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setView(listView);
        } else if (mView != null) {
            dialog.setView(mView);
        }
        dialog.setCancelable(mCancelable);
        dialog.setOnCancelListener(mOnCancelListener);
        dialog.setOnKeyListener(mOnKeyListener);
        return dialog;
    }

    public YNoteDialog show() {
        YNoteDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
