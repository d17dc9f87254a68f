/*
 * Signs in with a user name and password through the main screen's home icon and the login screen,
 * under Robolectric against a local stub server. A successful sign-in must show as signed-in state
 * on the settings tab and the account screen. A wrong password and an unknown user must each get
 * their own toast. startServer adds the one known account; stopServer lets the main looper run
 * before stopping the server. SyncTest reuses openLogin, settle and waitForProfile.
 */
package com.youdao.note.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.LoginActivity;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.YDocAccountInfoActivity;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Sign-in with user name and password from the main screen, against the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StartTest.startLocalServer();
        // The only account the server knows, so any other user name counts as unknown.
        mServer.addAccount("reader", "secret-1");
    }

    @After
    public void stopServer() throws Exception {
        // requests still under way end against the server, not in the next test
        settle(20);
        StartTest.stop(mServer);
    }

    /** Runs the main looper a while, times 100 ms. */
    static void settle(int times) throws Exception {
        // Each round moves the main looper on 100 ms and sleeps 25 ms of real time so background
        // threads can post their replies; settle(20) covers 2 s of looper time in about half a
        // second of wall time.
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    /** Lets the profile that a sign-in asks for arrive, so that no request outlives the test. */
    static void waitForProfile() throws Exception {
        final YNoteApplication app = YNoteApplication.getInstance();
        // The profile is kept as a group user row under the user id, so its arrival shows as that
        // row existing.
        StartTest.waitFor("the profile", () -> app.getDataSource().getGroupUserMetaById(app.getUserId_2()) != null);
    }

    /** The home icon of the main screen opens the sign-in screen; fills it in and presses sign-in. */
    static LoginActivity openLogin(MainActivity main, String user, String password) {
        shadowOf(main).clickMenuItem(android.R.id.home);
        // Robolectric records the intent instead of starting the screen, so the test checks its
        // target and builds the login screen from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the home icon opens the sign-in screen", intent);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void signInShowsAccountOnMainScreen() throws Exception {
        final MainActivity main = StartTest.startToMain();
        assertFalse(YNoteApplication.getInstance().isLogin());
        final LoginActivity login = openLogin(main, "reader", "secret-1");
        // On success the login screen finishes itself with RESULT_OK.
        StartTest.waitFor("sign-in", () -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Robolectric does not return results by itself, so the test passes the login result to
        // the main screen.
        shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        YNoteApplication app = YNoteApplication.getInstance();
        assertTrue(app.isLogin());
        // The app stores the full user name, not the short one typed in.
        assertEquals("reader@163.com", app.getUserName());
        // Waiting for the profile keeps its request from still being under way when the test ends.
        waitForProfile();

        main.findViewById(R.id.tab_setting).performClick();
        ShadowLooper.idleMainLooper();
        // The logout entry is visible only while signed in, so it shows the sign-in took hold.
        assertEquals(View.VISIBLE, main.findViewById(R.id.logout).getVisibility());
        // the home icon now leads to the account
        shadowOf(main).clickMenuItem(android.R.id.home);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(YDocAccountInfoActivity.class.getName(), intent.getComponent().getClassName());
        Activity account = Robolectric.buildActivity(YDocAccountInfoActivity.class, intent).setup().get();
        assertTrue(SyncTest.shown(account), SyncTest.shown(account).contains("reader@163.com"));
    }

    @Test
    public void wrongPasswordOrUnknownUserShowsMessage() throws Exception {
        MainActivity main = StartTest.startToMain();
        final LoginActivity login = openLogin(main, "reader", "wrong");
        StartTest.waitFor("the reply", () -> ShadowToast.getLatestToast() != null);
        // The login screen stays open and the user stays signed out.
        assertEquals(login.getString(R.string.pssword_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(YNoteApplication.getInstance().isLogin());

        // Cleared so that the wait below sees only the reply to the second attempt.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.account)).setText("nobody");
        ((EditText) login.findViewById(R.id.password)).setText("secret-1");
        login.findViewById(R.id.login).performClick();
        StartTest.waitFor("the reply", () -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.user_not_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(YNoteApplication.getInstance().isLogin());
    }
}
