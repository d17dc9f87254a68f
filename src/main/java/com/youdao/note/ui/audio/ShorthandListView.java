/*
 * Shows a list with vertical linear layout over a ruler bitmap that is repeated down the visible
 * content and scrolls with the list. dispatchDraw estimates the scroll offset from the first
 * visible item, assuming all items share its height. It wraps that offset by the bitmap height and
 * tiles copies from there to the bottom of the last visible item. The children are drawn last, on
 * top of the ruler.
 */
package com.youdao.note.ui.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.youdao.note.utils.ScreenUtils;
import com.youdao.note.yz.R;

public class ShorthandListView extends RecyclerView  {

    private Bitmap mBgBitmap;
    /**
     * Height of one ruler tile in pixels, taken from the bitmap.
     */
    private int mSingleRuleSize;
    /**
     * Horizontal offset of the ruler in dp, converted to pixels on each draw.
     */
    private float mRightMoveDistance = 55f;
    private LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());

    public ShorthandListView(Context context) {
        super(context);
        setLayoutManager(mLayoutManager);
        mBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_scale);
        mSingleRuleSize = mBgBitmap.getHeight();
    }

    /**
     * 滚动距离
     */
    private int getScrollYDistance() {
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = mLayoutManager.findViewByPosition(firstVisibleItemPosition);
        int itemHeight = 0;
        int deltaY = 0;
        if(firstVisiableChildView != null) {
            itemHeight = firstVisiableChildView.getHeight();
            // For example, if the first visible item is at position 3, items are 100 px tall and
            // its top is at -40, the offset is 300 + 40 = 340.
            deltaY = (firstVisibleItemPosition) * itemHeight - firstVisiableChildView.getTop();
        }
        return deltaY;
    }

    /**
     * 获取背景高度
     */
    private int getBgHeight() {
        int lastItem = mLayoutManager.findLastVisibleItemPosition();
        View lastVisibleChildView = mLayoutManager.findViewByPosition(lastItem);
        if(lastVisibleChildView != null){
            // Clamped to the view height. It stops at the end of the content when the list is
            // shorter than the view; with no visible item it returns 0 and no tile is drawn.
            return (int) Math.min(getHeight(), lastVisibleChildView.getY() + lastVisibleChildView.getHeight());
        }
        return 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        //刻度背景在子视图之前绘制
        int rulerInitPosition = getScrollYDistance() % mSingleRuleSize;
        for (int start = -rulerInitPosition; start < getBgHeight(); start += mSingleRuleSize) {
            canvas.drawBitmap(mBgBitmap, ScreenUtils.dip2px(getContext(), mRightMoveDistance), start, null);
        }
        super.dispatchDraw(canvas);
    }
}
