package com.youdao.note.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.youdao.note.StartTest;
import com.youdao.note.account.Accounts;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.SplashActivity;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Once the use policy is accepted, the splash asks for an ad; none comes and it goes on to the main screen. An ad offers a signed-in user the senior plan. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    /** As on a phone launched from its icon: the splash is the only screen of its task. */
    private static SplashActivity startSplash() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void nextStartAsksForASplashAdAndGoesOn() throws Exception {
        StartTest.startToMain().finish();
        SplashActivity splash = startSplash();
        Field listener = YouDaoSplashAd.class.getDeclaredField("mCheckSplashAdListener");
        listener.setAccessible(true);
        assertSame("the splash waits for the ad", splash, listener.get(null));
        Intent next = null;
        for (int i = 0; i < 10 && next == null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("no ad: the countdown starts the main screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void adShownToASignedInUserOffersTheSeniorPlan() throws Exception {
        mServer.addAccount("splash", "secret");
        MainActivity main = StartTest.startToMain();
        Accounts.signIn(main, "splash", "secret");
        main.finish();
        SplashActivity splash = startSplash();
        // the ad service answers with a picture (its stand-in here never does)
        splash.showAd(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.senior_rm_ad_textview).getVisibility());
    }
}
