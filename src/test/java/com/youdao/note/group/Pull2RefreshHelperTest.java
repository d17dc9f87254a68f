/*
 * Tests the pull header helper on a plain ListView with two rows. The helper is built and
 * initialised through reflection, then fed synthetic touch events, and the list is laid out again
 * at 480 by 800 after every move. A pull that lasts 1000 ms between down and release must call the
 * refresh listener and show the refreshing label; the same path with no time between them must not
 * call it.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.ui.pull2refresh.Pull2RefreshHelper;
import com.youdao.note.yz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/** A list's pull header: a long, slow pull then a release refreshes; a quick flick does not. */
@RunWith(RobolectricTestRunner.class)
public class Pull2RefreshHelperTest {
    /**
     * Set by the refresh listener and read by the assertions; JUnit makes a new test instance for
     * each test, so it starts false each time.
     */
    private final boolean[] mRefreshed = new boolean[1];
    /**
     * Set by helper() and used by layout() and by the header lookups.
     */
    private ListView mList;

    private Pull2RefreshHelper helper() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new ListView(activity);
        // the helper is made and set up by the list that owns it (package-private)
        Constructor<Pull2RefreshHelper> c = Pull2RefreshHelper.class.getDeclaredConstructor(Context.class,
                ListView.class);
        c.setAccessible(true);
        Pull2RefreshHelper helper = c.newInstance(activity, mList);
        Method init = Pull2RefreshHelper.class.getDeclaredMethod("init");
        init.setAccessible(true);
        init.invoke(helper);
        mList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b"}));
        activity.setContentView(mList);
        helper.setOnRefreshListener(() -> mRefreshed[0] = true);
        // The last-update provider answers 0 for the time of the last update.
        helper.setOnGetLastUpdateProvider(() -> 0L);
        layout();
        return helper;
    }

    private void layout() {
        // Measures and lays out the list at a fixed 480 by 800, as no real window does it here.
        mList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 480, 800);
    }

    private void pull(Pull2RefreshHelper helper, long heldFor) {
        long t = SystemClock.uptimeMillis();
        // Moving the down time back by heldFor makes every later event heldFor ms after the press,
        // with no real waiting.
        long down = t - heldFor;
        helper.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Twenty moves from y 30 to 410 in steps of 20, after a press at y 10: a pull of 400
        // pixels, the same in both tests.
        for (int y = 30; y <= 410; y += 20) {
            helper.onTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, 10, y, 0));
            layout();
        }
        helper.onTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, 10, 410, 0));
    }

    @Test
    public void slowLongPullRefreshesThenCollapses() throws Exception {
        Pull2RefreshHelper helper = helper();
        // Held for 1000 ms, the slow case; quickFlickDoesNotRefresh passes 0 over the same path.
        pull(helper, 1000);
        assertTrue(mRefreshed[0]);
        TextView text = (TextView) mList.findViewById(R.id.pull_to_refresh_text);
        assertEquals(mList.getContext().getString(R.string.pull_to_refresh_refreshing_label), text.getText().toString());
        helper.onRefreshComplete();
        // The header is the grandparent of the label; a negative top padding after
        // onRefreshComplete means it has been pulled back out of sight.
        View header = (View) text.getParent().getParent();
        assertTrue(header.getPaddingTop() < 0);
    }

    @Test
    public void quickFlickDoesNotRefresh() throws Exception {
        Pull2RefreshHelper helper = helper();
        pull(helper, 0);
        assertFalse(mRefreshed[0]);
    }
}
