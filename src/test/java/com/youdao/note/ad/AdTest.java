/*
 * Checks that each ad entry point of the app comes back empty against the local server that every
 * test starts and stops. The first test hooks listeners on the splash, banner and info ads into
 * one shared list, lets the main looper run, and expects no entry in it. The second test expects a
 * sign-in video request to fail once, a play attempt to show the failure toast, and the video
 * screen to finish at once and broadcast its close action. The third test starts the app download
 * service with an empty intent.
 */
package com.youdao.note.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.ui.config.Consts;
import com.youdao.sdk.common.YouDaoAppService;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.video.VideoAd;
import com.youdao.sdk.video.YouDaoVideo;
import com.youdao.sdk.video.YouDaoVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Every ad request answers "no ad": nothing shows and the screens go on. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * Set in setUp and read in tearDown, so each test stops the same server it started.
     */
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
    public void splashBannerAndInfoAdsShowNothing() {
        // Every ad callback adds a tag here. An empty list at the end proves that none fired, and
        // its toString in the failure message names any that did.
        final List<String> shown = new ArrayList<String>();
        MainActivity main = StartTest.startToMain();

        ImageView splash = new ImageView(main);
        YouDaoSplashAd.setCheckSplashAdListener(new YouDaoSplashAd.CheckSplashAdListener() {
            @Override
            public void showAd(Bitmap bitmap) {
                shown.add("splash");
            }

            @Override
            public void onViewClick(String url) {
                shown.add("splash click");
            }
        });
        YouDaoSplashAd.showSplashAd(main, splash);
        ImageView banner = new ImageView(main);
        YouDaoBannerAd.setCheckBannerAdListener(image -> shown.add("banner"));
        // The banner is due to show, so an empty list later means its request returned nothing
        // rather than being skipped.
        assertTrue(YouDaoBannerAd.shouldAdNeedShow(YouDaoBannerAd.YDOC_BANNER_AD));
        YouDaoBannerAd.showBannerAd(main, banner, YouDaoBannerAd.YDOC_BANNER_AD, true);
        YNoteAd.CheckAdListener info = (response, image) -> shown.add("info");
        YNoteAd.registCheckAdListener(info);
        YNoteAd.requestAd(main, "info", Consts.AD_TYPE.HEADLINE_INFO, false);
        // One second of main-looper time lets posted responses and delayed callbacks run before
        // the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The info listener is removed only after the looper ran, so it could have heard the
        // response, and it is not called for later requests.
        YNoteAd.unregistCheckAdListener(info);

        assertTrue(shown.toString(), shown.isEmpty());
        assertFalse(splash.hasOnClickListeners());
        assertFalse(main.isFinishing());
    }

    @Test
    public void signInVideoFailsAndItsScreenCloses() {
        final List<NativeErrorCode> failed = new ArrayList<NativeErrorCode>();
        YouDaoVideo video = new YouDaoVideo("unit", "user", YNoteApplication.getInstance(),
                new YouDaoVideo.YouDaoVideoListener() {
                    @Override
                    public void onSuccess(VideoAd videoAd) {
                        // Any ad arriving fails the test at once instead of being counted.
                        throw new AssertionError("an ad");
                    }

                    @Override
                    public void onFail(NativeErrorCode errorCode) {
                        failed.add(errorCode);
                    }
                });
        AdUtils.requestSignInVideoAd(video, new RequestParameters());
        // Draining the looper delivers the failure callback. Exactly one is expected.
        ShadowLooper.idleMainLooper();
        assertEquals(1, failed.size());
        assertFalse(video.isReady());
        // Playing a video that is not ready shows the load-failure toast checked next.
        video.play();
        assertEquals("广告加载失败", ShadowToast.getTextOfLatestToast());

        // The video screen is opened directly with a URL on the loopback address, and it finishes
        // during setup.
        Intent open = new Intent(YNoteApplication.getInstance(), YouDaoVideoActivity.class);
        open.putExtra("videourl", "http://127.0.0.1/none.mp4");
        Activity screen = Robolectric.buildActivity(YouDaoVideoActivity.class, open).setup().get();
        assertTrue(screen.isFinishing());
        boolean closed = false;
        // Every broadcast the app sent is scanned, and the `|=` lets a close action anywhere in
        // the list count.
        for (Intent sent : shadowOf(YNoteApplication.getInstance()).getBroadcastIntents()) {
            closed |= "com.youdao.action.video.close".equals(sent.getAction());
        }
        assertTrue(closed);
        video.destroy();
    }

    @Test
    public void appServiceWithoutUrlDownloadsNothing() {
        // The intent carries no extras, so the service gets a start command with flags 0 and start
        // id 1 and nothing to fetch.
        YouDaoAppService service = Robolectric.buildService(YouDaoAppService.class, new Intent()).create()
                .startCommand(0, 1).get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(service);
        // A second instance goes through create and destroy so that the shutdown path also runs.
        Robolectric.buildService(YouDaoAppService.class).create().destroy();
    }
}
