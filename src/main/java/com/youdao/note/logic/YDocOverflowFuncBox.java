/*
 * Shows an anchored, modal list popup built from an array of menu items, and runs the callback of
 * whichever item is tapped. The caller sets the item array first and then calls invokePopupWindow.
 * The inner adapter and the click listener both index into that same array, so its length sets the
 * row count and each item draws its own row. At most one popup is held at a time: opening a new
 * one, tapping an item or calling onDestory dismisses the current one and clears the field. Two
 * row kinds are provided, icon-plus-title rows and title rows with a check mark, plus two
 * ready-made callbacks that open the tag or favorite page and record usage logs.
 */
package com.youdao.note.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.log.LogReporter;
import com.youdao.note.log.LogType;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

public class YDocOverflowFuncBox {
    /**
     * The popup now on screen, or null when none is open.
     */
    private ListPopupWindow mPopupWindow;
    /**
     * List position maps straight to an index in this array, for drawing rows and for handling
     * taps alike.
     */
    private OverflowItem[] mData;
    
    public YDocOverflowFuncBox() {

    }
    
    /**
     * Call this before invokePopupWindow, because the adapter reads the array once the popup
     * shows. A null array gives an empty list.
     */
    public void setOverflowData(OverflowItem[] data) {
        mData = data;
    }
    
    /**
     * Builds a fresh popup each time, taking its context from the anchor. The offsets shift it
     * from the anchor, and the content width is passed as given to ListPopupWindow.
     */
    public void invokePopupWindow(View anchor, int xOffset, int yOffset, int contentWidth) {
        // Dismissing the old popup first keeps only one on screen, so the field never loses track
        // of a visible window.
        cleanLastPopupWindowIfNeed();
        
        Context context = anchor.getContext();
        mPopupWindow = new ListPopupWindow(context);
        
        mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popupwindow2));
        mPopupWindow.setContentWidth(contentWidth);
        mPopupWindow.setAdapter(new OverFlowAdapter());
        // As a modal window, the popup takes touch and key input while it is shown.
        mPopupWindow.setModal(true);
        mPopupWindow.setAnchorView(anchor);
        mPopupWindow.setHorizontalOffset(xOffset);
        mPopupWindow.setVerticalOffset(yOffset);
        // The callback runs before the popup is dismissed. An item with a null callback only
        // closes the popup.
        mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mData[position].mCallback != null) {
                    mData[position].mCallback.excute();
                }
                mPopupWindow.dismiss();
                // Clearing the field means a later onDestory or a new invocation finds nothing
                // left to dismiss.
                mPopupWindow = null;
            }
        });
        mPopupWindow.show();
    }
    
    /**
     * The owner calls this on teardown so that a popup still on screen is dismissed.
     */
    public void onDestory() {
        cleanLastPopupWindowIfNeed();
    }
    
    /**
     * Does nothing when no popup is open, so it can be called repeatedly.
     */
    private void cleanLastPopupWindowIfNeed() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
    
    private class OverFlowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mData[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row drawing is handed to each item, so one list can mix row kinds.
            return mData[position].populateView(position, convertView, parent);
        }
        
    }
    
    /**
     * Base for one menu row. It holds the action run on tap and draws its own row view.
     */
    public static abstract class OverflowItem {
        /**
         * May be null, in which case a tap only closes the popup.
         */
        private OverflowFunctionCallback mCallback;
        
        public OverflowItem(OverflowFunctionCallback callback) {
            this.mCallback = callback;
        }
        
        public abstract View populateView(int position, View convertView, ViewGroup parent);
    }
    
    public static final class IconTitleItem extends OverflowItem {
        /**
         * Drawable resource id shown on the left of the title.
         */
        private int mIconId;
        private int mTitleId;
        
        public IconTitleItem(int iconId, int titleId, OverflowFunctionCallback callback) {
            super(callback);
            this.mIconId = iconId;
            this.mTitleId = titleId;
        }
        
        @Override
        public View populateView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // The row is inflated only when the list has no view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pop_menu_item4, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(org.xwalk.core.R.id.title);
            title.setText(mTitleId);
            // The zeros leave the top, right and bottom sides of the title without a drawable.
            title.setCompoundDrawablesWithIntrinsicBounds(mIconId, 0, 0, 0);
            // The divider is taken out of the layout on the first row and shown on every other
            // row.
            convertView.findViewById(R.id.divider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            
            YNoteFontManager.setTypeface(convertView);
            return convertView;
        }
    }
    
    /**
     * Title row that shows a check mark and a highlight color when it is marked selected.
     */
    public static final class SelectTitleItem extends OverflowItem {
        private int mTitleId;
        private boolean mSelected;
        
        public SelectTitleItem(int titleId, boolean selected, OverflowFunctionCallback callback) {
            super(callback);
            mTitleId = titleId;
            mSelected = selected;
        }
        
        @Override
        public View populateView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pop_menu_item2, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(org.xwalk.core.R.id.title);
            title.setText(mTitleId);
            ImageView checkMark = (ImageView)convertView.findViewById(R.id.checked_mark);
            // When not selected, the mark is set INVISIBLE rather than GONE, so it still takes its
            // space and the row layout stays the same in both states.
            if (mSelected) {
                checkMark.setVisibility(View.VISIBLE);
                title.setTextColor(context.getResources().getColor(R.color.group_file_popup_window_select_blue));
            } else {
                checkMark.setVisibility(View.INVISIBLE);
                // Fully opaque white, written in ARGB.
                title.setTextColor(0xffffffff);
            }
            // Unlike IconTitleItem, the first row's divider keeps its space here, because it is
            // set INVISIBLE instead of GONE.
            convertView.findViewById(R.id.divider).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }
    }
    
    /**
     * Action run when its row is tapped.
     */
    public static interface OverflowFunctionCallback {
        public void excute();
    }
    
    public static class CommonTagFunctionCallback implements OverflowFunctionCallback {
        private YNoteActivity mActivity;
        
        public CommonTagFunctionCallback(YNoteActivity activity) {
            mActivity = activity;
        }
        
        @Override
        public void excute() {
            YdocUtils.intentTag(mActivity, mActivity, null);
            YNoteApplication.getInstance().getLogRecorder().addTime("EnterTagPageTimes");
            LogReporter.getInstance().addLog(LogType.ACTION, "EnterTagPage");
        }
    }
    
    public static class CommonFavoriteFunctionCallback implements OverflowFunctionCallback {
        private YNoteActivity mActivity;
        
        public CommonFavoriteFunctionCallback(YNoteActivity activity) {
            mActivity = activity;
        }
        @Override
        public void excute() {
            YdocUtils.intentFavorite(mActivity, mActivity, null);
            YNoteApplication.getInstance().getLogRecorder().addTime("EnterFavoriteNoteTimes");
            LogReporter.getInstance().addLog(LogType.ACTION, "EnterFavoriteNote");
        }
    }
}
