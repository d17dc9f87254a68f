/*
 * Builds an AddBoardPullToRefreshLayout in code, with a 120-pixel board and a full-size content
 * view, and lays it out at 480x800. Synthetic touch events drag it downward. The test then checks
 * that the board is shown, that the board's bottom and the content's top both sit at 120, and that
 * after HIDE and a fresh layout pass the content returns to 0.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.youdao.note.ui.pulltorefresh.AddBoardPullToRefreshLayout;
import com.youdao.note.yz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The board above a pulled list: a downward drag opens it and pushes the content below; HIDE closes it. */
@RunWith(RobolectricTestRunner.class)
public class AddBoardPullToRefreshLayoutTest {

    @Test
    public void dragOpensBoardAndHideClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AddBoardPullToRefreshLayout layout = new AddBoardPullToRefreshLayout(activity);
        View board = new View(activity);
        // The board carries the id pull_board and is added before the content view.
        board.setId(R.id.pull_board);
        layout.addView(board, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 120));
        View content = new View(activity);
        layout.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        activity.setContentView(layout);
        // Measuring and laying out by hand fixes the bounds at 480x800, so the pixel positions
        // asserted below are exact.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        assertFalse(layout.isBoardShown());

        // Every event shares one timestamp t. The finger goes down at y 200, moves in eight steps
        // of 20 up to 360 and lifts there, for a 160-pixel drag, more than the board's 120.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        for (int y = 220; y <= 360; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 360, 0));
        // Idling the main looper for a second lets any work the release posted run before the
        // checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(layout.isBoardShown());
        assertEquals(120, board.getBottom());
        assertEquals(120, content.getTop());

        // HIDE alone is not checked. The layout is measured and laid out again, and only then does
        // the content's top read 0.
        layout.setBoardState(AddBoardPullToRefreshLayout.BOARD_STATE.HIDE);
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        assertFalse(layout.isBoardShown());
        assertEquals(0, content.getTop());
    }
}
