package com.youdao.note.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

/**
 * 以字符串数组资源为选项、挂在 anchor 上的单选弹出菜单。
 */
public class SingleChoicePopupWindow extends ListPopupWindow {

    public SingleChoicePopupWindow(Context context, int itemsResId) {
        super(context);
        setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1,
                context.getResources().getTextArray(itemsResId)));
        setModal(true);
    }

    public void show(View anchor) {
        setAnchorView(anchor);
        show();
    }
}
