/*
 * Tests the group list's own pull-to-refresh view with two rows, laid out at 480 by 800. pull
 * sends a press at y 10, moves every 20 pixels down to 10 plus the distance, and a release there,
 * all with the same timestamp. A 600-pixel pull must call the refresh listener and show the
 * refreshing label, which onRefreshComplete then clears; a 20-pixel pull must not call it.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.youdao.note.ui.pulltorefresh.group.PullToRefreshListView;
import com.youdao.note.yz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The group list's pull-to-refresh: a long pull then a release asks for a refresh, a short one does not. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    /**
     * Set by the refresh listener, read by the assertions, and false again in each new test
     * instance.
     */
    private final boolean[] mRefreshed = new boolean[1];

    private PullToRefreshListView list() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView list = new PullToRefreshListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        activity.setContentView(list);
        list.setOnRefreshListener(() -> mRefreshed[0] = true);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void pull(PullToRefreshListView list, int distance) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // For distance 600 this sends 31 moves, at y 10, 30 and so on up to 610; for distance 20,
        // two moves, at 10 and 30.
        for (int y = 10; y <= 10 + distance; y += 20) {
            list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }

    @Test
    public void longPullRefreshes() {
        PullToRefreshListView list = list();
        pull(list, 600);
        assertTrue(mRefreshed[0]);
        TextView text = (TextView) list.findViewById(R.id.group_pull_to_refresh_text);
        assertEquals(list.getContext().getString(R.string.group_refreshing), text.getText().toString());
        list.onRefreshComplete();
        // Once the refresh is complete, the progress view is gone.
        assertEquals(View.GONE, list.findViewById(R.id.refresh_progress).getVisibility());
    }

    @Test
    public void shortPullDoesNot() {
        PullToRefreshListView list = list();
        pull(list, 20);
        assertFalse(mRefreshed[0]);
    }
}
