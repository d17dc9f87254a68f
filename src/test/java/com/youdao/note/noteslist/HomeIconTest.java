/*
 * Starts the main screen against a stub server, refreshes its options menu, and checks the
 * toolbar's navigation icon. The icon must be a bitmap whose width equals the left padding plus
 * the head width, so the padding is drawn into the bitmap itself.
 */
package com.youdao.note.noteslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toolbar;

import com.youdao.note.StartTest;
import com.youdao.note.UserSteps;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's home button shows the user's head: the default one, with the padding before it. */
@RunWith(RobolectricTestRunner.class)
public class HomeIconTest {
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    @Test
    public void homeButtonShowsTheHead() {
        MainActivity main = StartTest.startToMain();
        // Invalidating the menu and running UserSteps.run(200) lets the toolbar rebuild its icon
        // before it is read.
        main.invalidateOptionsMenu();
        UserSteps.run(200);
        Toolbar bar = UserSteps.find(main.getWindow().getDecorView(), Toolbar.class);
        Drawable icon = bar.getNavigationIcon();
        assertTrue(String.valueOf(icon), icon instanceof BitmapDrawable);
        Resources res = main.getResources();
        // For example, a padding of 8px and a head width of 32px would require a 40px-wide bitmap.
        assertEquals(res.getDimensionPixelOffset(R.dimen.home_head_icon_left_padding)
                + res.getDimensionPixelOffset(R.dimen.home_head_icon_width),
                ((BitmapDrawable) icon).getBitmap().getWidth());
    }
}
