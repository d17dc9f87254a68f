/*
 * Wraps the first EditText found by a depth-first search of the given search view. It makes the
 * field single-line with a search IME action, forwards each text change and each submitted search
 * to one callback, and adds hint, query, focus and keyboard helpers. If no EditText is found, the
 * constructor returns early and every public method except setSearchCallback does nothing. The
 * callback can be set after construction, because the listeners read mCallback when each event
 * arrives.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 包装搜索框（菜单中的搜索视图里的输入框）：提示、查询文字、焦点和软键盘，
 * 输入变化和按下搜索时回调。
 */
public class YDocSearchViewWrapper {

    public interface SearchCallback {
        void onStartSearch(String query);

        void onQueryChange(String query);
    }

    /**
     * Null when the view holds no EditText; every method that uses it checks for null first.
     */
    private EditText mEditText;
    private SearchCallback mCallback;

    public YDocSearchViewWrapper(View searchView) {
        mEditText = findEditText(searchView);
        if (mEditText == null) {
            return;
        }
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setSingleLine(true);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, including the setText in setQuery, and passes the full new
                // text.
                if (mCallback != null) {
                    mCallback.onQueryChange(s.toString());
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action and a hardware Enter key-down. Any other action
                // returns false, so the editor's default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // The query is trimmed, so a blank entry such as "   " is not reported. True
                    // is still returned so the action counts as handled.
                    String query = v.getText().toString().trim();
                    if (query.length() > 0 && mCallback != null) {
                        mCallback.onStartSearch(query);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Pre-order depth-first search in child order: the view itself if it is an EditText, otherwise
     * the first match found in its children.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setSearchCallback(SearchCallback callback) {
        mCallback = callback;
    }

    public void setSearchHint(String hint) {
        if (mEditText != null) {
            mEditText.setHint(hint);
        }
    }

    public void setQuery(String query) {
        if (mEditText != null) {
            mEditText.setText(query);
            // Moves the caret to the end so further typing appends to the query.
            mEditText.setSelection(mEditText.length());
        }
    }

    /**
     * 输入框取得焦点并弹出软键盘。
     */
    public void requestFocusForInput() {
        // The keyboard is only requested when the field actually took focus.
        if (justRequestFocusForInput()) {
            final InputMethodManager imm = getInputMethodManager();
            if (imm != null) {
                // once the field is on screen: the keyboard opens for a shown view only
                mEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        // SHOW_IMPLICIT asks for the keyboard without forcing it open.
                        imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        }
    }

    /**
     * 输入框只取得焦点，不弹出软键盘。
     */
    public boolean justRequestFocusForInput() {
        return mEditText != null && mEditText.requestFocus();
    }

    /**
     * 输入框失去焦点并收起软键盘。
     */
    public void clearFocusForInput() {
        if (mEditText == null) {
            return;
        }
        mEditText.clearFocus();
        InputMethodManager imm = getInputMethodManager();
        if (imm != null) {
            // Hides any keyboard attached to the field's window.
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
