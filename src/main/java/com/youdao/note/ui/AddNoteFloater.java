/*
 * Shows a single add button in a frame. Each tap builds a popup menu from the YDocNoteType values
 * that have an action, labels each item from string resources, and passes the picked type to the
 * registered callback. A menu item's id is the type's index in values(), and that index is how a
 * click is mapped back to its type. If no callback is set, a pick only closes the menu.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.youdao.note.data.YDocEntrySchema;
import com.youdao.note.yz.R;

/**
 * 新建笔记的浮动按钮：点开后列出可新建的笔记类型（有新建动作的类型），选中后交给回调。
 */
public class AddNoteFloater extends FrameLayout {

    public interface AddNoteFloaterCallBack {
        void onAddNote(YDocEntrySchema.YDocNoteType type);
    }

    /**
     * May stay null, in which case menu picks do nothing.
     */
    private AddNoteFloaterCallBack mCallBack;
    private ImageButton mAddButton;

    public AddNoteFloater(Context context) {
        this(context, null);
    }

    public AddNoteFloater(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The button is created in code, so the view needs no layout resource.
        mAddButton = new ImageButton(context);
        mAddButton.setImageResource(android.R.drawable.ic_input_add);
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeMenu();
            }
        });
        addView(mAddButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAddNoteFloaterCallBack(AddNoteFloaterCallBack callBack) {
        mCallBack = callBack;
    }

    private void showTypeMenu() {
        PopupMenu popupMenu = new PopupMenu(getContext(), mAddButton);
        // The listener captures this same array, so every item id indexes the array it was built
        // from.
        final YDocEntrySchema.YDocNoteType[] types = YDocEntrySchema.YDocNoteType.values();
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < types.length; i++) {
            // Types without an action are skipped, but the others keep their original index as id.
            // For example, if index 1 has no action, the menu holds ids 0 and 2, and picking id 2
            // yields types[2].
            if (types[i].getAction() != null) {
                // Using i as both id and order keeps the menu in enum order.
                menu.add(Menu.NONE, i, i, getLabel(types[i]));
            }
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (mCallBack != null) {
                    mCallBack.onAddNote(types[item.getItemId()]);
                }
                // The click is reported as handled even when no callback is set.
                return true;
            }
        });
        popupMenu.show();
    }

    private CharSequence getLabel(YDocEntrySchema.YDocNoteType type) {
        switch (type) {
            case TEXT:
                return getContext().getText(R.string.widgets_new_text);
            case SHORTHAND_FILE:
                return getContext().getText(R.string.ydoc_text_shorthand_note_prefix);
            case SCAN_TEXT:
                return getContext().getText(R.string.widgets_new_scan_text);
            case HANDWRITE:
                return getContext().getText(R.string.empty_handwrite_note);
            case RECORD:
                return getContext().getText(R.string.empty_record_note);
            case MARKDOWN_FILE:
                return getContext().getText(R.string.widgets_new_markdown);
            default:
                // A type without a mapped string shows its enum constant name.
                return type.name();
        }
    }
}
