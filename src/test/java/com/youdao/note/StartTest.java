package com.youdao.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.SplashActivity;
import com.youdao.note.logic.AppUseWarningHelper;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The program's start, as a user meets it: the launcher's splash screen, the use-policy dialog
 * (accepted), the permission request (granted), the countdown, then the main screen with its tabs.
 * Run alone, it prints what shows: mvn -B -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        mServer = startLocalServer();
    }

    @After
    public void stopServer() {
        stop(mServer);
    }

    /** Starts the app from its launcher and follows it into the main screen. */
    public static MainActivity startToMain() {
        // The device's storage is there, as on a phone.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = splash.get();
        DialogFragment policy = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(AppUseWarningHelper.AppUseWarningDialogFragment.class.getSimpleName());
        assertNotNull("the use-policy dialog shows", policy);
        policy.getDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(YNoteApplication.getInstance().isFullLicense());

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            next = shadow.peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadow.getNextStartedActivity();
                next = null;
            }
            sleep(50);
        }
        next = shadow.getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            System.out.println("started " + next);
            next = shadow.getNextStartedActivity();
        }
        assertNotNull("the countdown starts the main screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper (its clock too) and the background work run until the condition holds (30 s at most). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 600; i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("waited in vain for " + what);
    }

    public static void waitFor(Callable<Boolean> condition) {
        waitFor("the condition", condition);
    }

    /** Starts the server's replacement on a free port and points the app's host setting at it. */
    public static StubServer startLocalServer() throws java.io.IOException {
        StubServer server = StubServer.start(0);
        System.setProperty("ynote.host", "127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    /** Another client of the same account, over HTTP: signs in, posts the form to the path, answers the body. */
    public static String callServer(StubServer server, String user, String password, String path, String form)
            throws Exception {
        String base = "http://127.0.0.1:" + server.getPort();
        java.net.HttpURLConnection login = (java.net.HttpURLConnection) new java.net.URL(base
                + "/login/acc/login?username=" + user + "&password=" + password).openConnection();
        String cookie = null;
        for (java.util.Map.Entry<String, List<String>> header : login.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    if (value.startsWith("YNOTE_SESS=")) {
                        cookie = value.substring(0, value.indexOf(';'));
                    }
                }
            }
        }
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(base + path).openConnection();
        connection.setRequestProperty("Cookie", cookie);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        try (java.io.OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Ends a test: a sync that it started ends first, so that none of its replies lands in the next test. */
    public static void stop(StubServer server) {
        YNoteApplication app = YNoteApplication.getInstance();
        if (app != null && app.getSyncManager() != null) {
            waitFor("the sync's end", () -> !app.getSyncManager().isSyncing());
        }
        // replies to requests still in flight (a screen's refresh) land in this test, not in the next one's start
        long settled = System.currentTimeMillis() + 500;
        waitFor("the replies in flight", () -> System.currentTimeMillis() > settled);
        server.stop();
    }

    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void launcherLeadsToMainScreen() {
        Activity main = startToMain();
        List<String> shown = texts(main.getWindow().getDecorView(), new ArrayList<String>());
        System.out.println("Showing " + main.getClass().getName() + ": " + shown);
        assertNotNull(main.findViewById(R.id.tab_doc));
        assertNotNull(main.findViewById(R.id.tab_corp));
        assertNotNull(main.findViewById(R.id.tab_setting));
    }
}
