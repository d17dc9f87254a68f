/*
 * A modal ListPopupWindow with a show overload that applies offsets and left or right gravity, a
 * setter for width in dp, and an abstract base adapter holding string items. setAdapter gives a
 * PopupWindowAdapter this window's context, which the adapter needs to reset the font scale. An
 * adapter never passed through setAdapter here keeps a null context, and
 * restoreDefaultConfiguration then does nothing.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 溢出菜单：挂在 anchor 上的列表弹出窗口。
 */
public class YNotePopupWindow extends ListPopupWindow {

    public enum GravityType {
        LEFT, RIGHT
    }

    private Context mContext;

    public YNotePopupWindow(Context context) {
        super(context);
        mContext = context;
        // Modal, so the popup holds focus while it is shown.
        setModal(true);
    }

    public void show(int xOffset, int yOffset, GravityType gravityType) {
        setHorizontalOffset(xOffset);
        setVerticalOffset(yOffset);
        // Any value other than RIGHT, including null, gives left gravity.
        setDropDownGravity(gravityType == GravityType.RIGHT ? Gravity.RIGHT : Gravity.LEFT);
        super.show();
    }

    public void setContentWidthDip(int widthDip) {
        // Adding 0.5f before truncating rounds to the nearest pixel; e.g. 101dp at density 1.5 is
        // 151.5, which becomes 152.
        setContentWidth((int) (widthDip * mContext.getResources().getDisplayMetrics().density + 0.5f));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof PopupWindowAdapter) {
            ((PopupWindowAdapter) adapter).mContext = mContext;
        }
        // The context is handed over before the adapter is attached.
        super.setAdapter(adapter);
    }

    /**
     * 菜单项为文字的适配器，子类给出每项的视图。
     */
    public static abstract class PopupWindowAdapter extends BaseAdapter {

        private Context mContext;
        private List<String> mItems = new ArrayList<String>();

        public void add(String item) {
            mItems.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public String getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable when items change.
            return position;
        }

        /**
         * 菜单文字不随系统字体缩放：恢复默认配置。
         */
        public void restoreDefaultConfiguration() {
            if (mContext == null) {
                return;
            }
            Resources res = mContext.getResources();
            // Copies the current configuration and sets only the font scale. updateConfiguration
            // changes the shared Resources object itself, so later lookups through it also use
            // scale 1.0, not just this menu.
            Configuration config = new Configuration(res.getConfiguration());
            config.fontScale = 1.0f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
