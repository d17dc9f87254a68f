/*
 * Tests the shared link-and-image dialog for a plain URL and a bare image, without publishing
 * anything. Each share is started through the sharer, and the dialog is then found under its class
 * name after the main looper has been idled. The link share is checked through the clipboard and
 * through the send intent handed to other apps. The image share is checked through the toast shown
 * when the QQ or Yixin action cannot complete.
 */
package com.youdao.note.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.youdao.note.StartTest;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A plain link and a bare image shared through the same dialog, with no publish. */
@RunWith(RobolectricTestRunner.class)
public class LinkAndImageShareTest {
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    /**
     * Runs the posted work that shows the dialog, then looks it up under its class's full name.
     */
    private static ThirdPartyShareDialogFragment dialog(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ThirdPartyShareDialogFragment) main.getFragmentManager()
                .findFragmentByTag(ThirdPartyShareDialogFragment.class.getName());
    }

    @Test
    public void linkIsCopiedOrHandedToOtherApps() {
        MainActivity main = StartTest.startToMain();
        // Collects each share's completion code; two shares are expected to give two codes.
        final List<Integer> done = new ArrayList<Integer>();
        YDocUrlSharer sharer = new YDocUrlSharer(main, new YDocUrlSharer.IYDocLinkSharerListener() {
            @Override
            public Bitmap getThumbnail(int width, int height) {
                // Returns a blank bitmap of the requested size for the shared link's thumbnail.
                return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            @Override
            public void onShareDone(int code) {
                done.add(code);
            }
        });
        String link = "http://127.0.0.1:" + mServer.getPort() + "/invite/1";
        sharer.shareUrl(link, "Join us", "a group");
        // The copy action puts the bare link on the clipboard.
        dialog(main).getDialog().findViewById(R.id.share_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clip.getText().toString());

        // Shared again so the dialog shows anew for the second action.
        sharer.shareUrl(link, "Join us", "a group");
        dialog(main).getDialog().findViewById(R.id.share_more).performClick();
        Intent send = shadowOf(main).getNextStartedActivity();
        // Skips started activities until the send intent, which must carry the link as text and
        // the title as subject.
        while (send != null && !Intent.ACTION_SEND.equals(send.getAction())) {
            send = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Join us", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(2, done.size());
    }

    @Test
    public void imageToQqAndYixinAnswersNotInstalled() {
        MainActivity main = StartTest.startToMain();
        YDocImageSharer sharer = new YDocImageSharer(main);
        Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // No QQ client is installed under the test, so the dialog reports that.
        sharer.shareImageUrl("http://127.0.0.1/image.png", image);
        dialog(main).getDialog().findViewById(R.id.share_cqq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.not_install_qq_client), ShadowToast.getTextOfLatestToast());
        sharer.shareImageUrl("http://127.0.0.1/image.png", image);
        dialog(main).getDialog().findViewById(R.id.share_yx).performClick();
        // The Yixin action reports the share as failed.
        assertEquals(main.getString(R.string.yx_share_failed), ShadowToast.getTextOfLatestToast());
    }
}
