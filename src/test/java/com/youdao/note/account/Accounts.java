package com.youdao.note.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.LoginActivity;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.yz.R;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Shared steps of this area's tests: signing in through the app's own sign-in screen. */
public final class Accounts {
    private Accounts() {
    }

    /** From the main screen's home icon to the sign-in screen, typed in, back with RESULT_OK. */
    public static void signIn(MainActivity main, String user, String password) {
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.account)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        StartTest.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(YNoteApplication.getInstance().isLogin());
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        // the sign-in starts a sync, whose first step stores the account's meta
        StartTest.waitFor(() -> YNoteApplication.getInstance().getDataSource().getUserMeta() != null);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
    }

    /** Clicks the view showing the text, or the nearest of its parents that takes clicks. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Builds and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
