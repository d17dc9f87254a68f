/*
 * Robolectric tests for the settings hub. Each test signs in to a stub server, opens the hub's
 * tab, and opens a settings page through open(), which checks the started intent's action. A test
 * changes a switch or goes through a pin or reading-password flow, then opens the page again to
 * check that the stored value is shown. enter() fills screens built from plain views without ids,
 * findText and findPreference search view trees depth-first, and results from child screens are
 * handed back with receiveResult. Values kept on the server are checked through the stub server's
 * notePassword.
 */
package com.youdao.note.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.PinlockActivity;
import com.youdao.note.activity2.SettingActivity;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.ui.preference.YNotePreference;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings hub in the main screen's third tab and the pages it opens: each switch is stored and read back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StubServer mServer;
    private MainActivity mMain;

    /**
     * Each test starts signed in as "setter" with the hub's tab shown.
     */
    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
        mServer.addAccount("setter", "secret");
        mMain = StartTest.startToMain();
        Accounts.signIn(mMain, "setter", "secret");
        mMain.findViewById(R.id.tab_setting).performClick();
        // Runs the main looper, so the work posted by the tab switch is done before a test looks
        // for the hub's rows.
        Accounts.idle();
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    /** Clicks the hub's row and builds the settings page it starts. */
    private Activity open(int row, String action) {
        // The click only records the started intent; the test checks that it targets
        // SettingActivity with the expected action and then builds that activity from it.
        mMain.findViewById(row).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
        return Accounts.start(intent);
    }

    private static boolean checked(View preference) {
        // The switch state is read from the CompoundButton with the id checkable inside the
        // preference's view.
        return ((CompoundButton) preference.findViewById(R.id.checkable)).isChecked();
    }

    private static boolean checked(Activity page, int id) {
        return checked(page.findViewById(id));
    }

    @Test
    public void noteSettingsSwitchesAreStoredAndReadBack() {
        YNoteApplication app = YNoteApplication.getInstance();
        // The starting values are recorded, so the test holds whatever the defaults are.
        boolean autoSync = app.isAutoSyncEnable();
        boolean wifi = app.syncOnlyUnderWifi();
        Activity page = open(R.id.ydoc_setting, "com.youdao.note.setting.note_setting");
        // Auto sync is flipped twice, ending at its starting value, while only-wifi is flipped
        // once; the reopened page must show both stored states.
        page.findViewById(R.id.auto_sync).performClick();
        assertEquals(!autoSync, app.isAutoSyncEnable());
        page.findViewById(R.id.auto_sync).performClick();
        assertEquals(autoSync, app.isAutoSyncEnable());
        page.findViewById(R.id.only_wifi).performClick();
        assertEquals(!wifi, app.syncOnlyUnderWifi());

        Activity again = open(R.id.ydoc_setting, "com.youdao.note.setting.note_setting");
        assertEquals(autoSync, checked(again, R.id.auto_sync));
        assertEquals(!wifi, checked(again, R.id.only_wifi));
    }

    @Test
    public void groupAndMessageCentreSwitchesAreStoredAndReadBack() {
        YNoteApplication app = YNoteApplication.getInstance();
        Activity page = open(R.id.group_corp_setting, "com.youdao.note.setting.group_corp_setting");
        // Group notifications start on. The sound switch is flipped while it is still visible, and
        // then turning notifications off hides its row (GONE).
        assertTrue(checked(page, R.id.group_corp_notification));
        page.findViewById(R.id.group_corp_sound_notification).performClick();
        page.findViewById(R.id.group_corp_notification).performClick();
        assertFalse(app.getGroupCorpNotification());
        assertEquals(View.GONE, page.findViewById(R.id.group_corp_sound_notification).getVisibility());
        Activity again = open(R.id.group_corp_setting, "com.youdao.note.setting.group_corp_setting");
        assertFalse(checked(again, R.id.group_corp_notification));
        // The sound switch on the reopened page must match the stored value, whatever the earlier
        // click left it at.
        assertEquals(app.getGroupCorpSoundNotification(), checked(again, R.id.group_corp_sound_notification));

        Activity centre = open(R.id.msg_center, "com.youdao.note.setting.message_center");
        // A single click turns the message centre off, which the stored flag and the reopened page
        // both reflect.
        centre.findViewById(R.id.msg_center).performClick();
        assertFalse(app.getNotificationCenterArea());
        Activity centreAgain = open(R.id.msg_center, "com.youdao.note.setting.message_center");
        assertFalse(checked(centreAgain, R.id.msg_center));
    }

    /** Types into the first field of a screen built from plain views and presses its button. */
    private static void enter(Activity activity, String text) {
        // The form is the first child of the content view. Only the first EditText gets the text
        // (hence the break), and then every Button in the form is clicked in order.
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child instanceof android.widget.EditText) {
                ((android.widget.EditText) child).setText(text);
                break;
            }
        }
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof android.widget.Button) {
                form.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void pinLockIsSetWithTheSamePinTwiceAndTurnedOffWithIt() {
        Activity page = open(R.id.privacy_safety, "com.youdao.note.setting.privacy_protect");
        // findPreference returns the first YNotePreference in depth-first order, which on this
        // page is the pin lock row.
        YNotePreference pinlock = findPreference(page.getWindow().getDecorView());
        pinlock.performClick();
        Intent setup = shadowOf(page).getNextStartedActivity();
        assertEquals("com.youdao.note.action.SETUP_PINLOCK", setup.getAction());
        Activity pin = Accounts.start(setup);
        // The pin is entered twice: the second entry repeats the first, and the screen finishes
        // only after the two match.
        enter(pin, "1234");
        enter(pin, "1234");
        assertTrue(pin.isFinishing());
        // Forwarding the pin screen's result code to the settings page is what leads to the lock
        // being stored as on.
        shadowOf(page).receiveResult(setup, shadowOf(pin).getResultCode(), null);
        assertTrue(YNoteApplication.getInstance().isPinlockEnable());
        Activity again = open(R.id.privacy_safety, "com.youdao.note.setting.privacy_protect");
        // The reopened page shows the pin lock switch as on.
        YNotePreference readBack = findPreference(again.getWindow().getDecorView());
        assertTrue(checked(readBack));

        // turning it off asks for the pin
        readBack.performClick();
        Intent verify = shadowOf(again).getNextStartedActivity();
        assertEquals(PinlockActivity.class.getName(), verify.getComponent().getClassName());
        Activity check = Accounts.start(verify);
        // A wrong pin leaves the check screen open; the pin that was set finishes it, and the lock
        // is then off.
        enter(check, "9999");
        assertFalse(check.isFinishing());
        enter(check, "1234");
        assertTrue(check.isFinishing());
        shadowOf(again).receiveResult(verify, shadowOf(check).getResultCode(), null);
        assertFalse(YNoteApplication.getInstance().isPinlockEnable());
    }

    @Test
    public void readingPasswordIsSetOnTheServer() {
        Activity page = open(R.id.privacy_safety, "com.youdao.note.setting.privacy_protect");
        // The row is found by its label text, and the click goes to the label's parent view.
        View setRow = findText(page.getWindow().getDecorView(), page.getString(R.string.set_reading_password));
        assertNotNull(setRow);
        ((View) setRow.getParent()).performClick();
        // A guide dialog appears first; only its confirm button starts the set-password screen.
        android.app.Dialog guide = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.confirm_button).performClick();
        Intent set = shadowOf(page).getNextStartedActivity();
        assertEquals("com.youdao.note.action.SET_READING_PASSWORD", set.getAction());
        Activity password = Accounts.start(set);
        enter(password, "open sesame");
        // Setting the password involves the server, so the test waits until the screen finishes.
        StartTest.waitFor(password::isFinishing);
        shadowOf(page).receiveResult(set, shadowOf(password).getResultCode(), null);
        // Once the result is forwarded, the page shows the set_succeed toast and offers
        // change_reading_password.
        assertEquals(page.getString(R.string.set_succeed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the page now offers to change it, and the server holds it for the account's other devices
        assertNotNull(findText(page.getWindow().getDecorView(), page.getString(R.string.change_reading_password)));
        // The server keeps a non-empty reading password for the account.
        assertFalse(mServer.notePassword("setter").isEmpty());
    }

    @Test
    public void forgottenReadingPasswordIsResetOnceTheAccountPasswordIsChecked() throws Exception {
        // the account's other device set a reading password; a sync brings it here
        StartTest.callServer(mServer, "setter", "secret", "/yws/mapi/user?method=setPassword", "oldPassword=&newPassword=x");
        // The document tab is clicked twice, and then the test waits until the sync manager is no
        // longer syncing, so the page opened next sees the server's password.
        mMain.findViewById(R.id.tab_doc).performClick();
        mMain.findViewById(R.id.tab_doc).performClick();
        StartTest.waitFor("the sync", () -> !YNoteApplication.getInstance().getSyncManager().isSyncing());
        mMain.findViewById(R.id.tab_setting).performClick();
        Activity page = open(R.id.privacy_safety, "com.youdao.note.setting.privacy_protect");
        ((View) findText(page.getWindow().getDecorView(), page.getString(R.string.forget_reading_password)).getParent()).performClick();
        // The forgotten-password row starts a screen that checks the account password.
        Intent forget = shadowOf(page).getNextStartedActivity();
        Activity account = Accounts.start(forget);
        // A wrong account password shows the wrong_password toast and keeps the screen open; the
        // right one finishes it.
        enter(account, "guess");
        StartTest.waitFor(() -> page.getString(R.string.wrong_password).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(account.isFinishing());
        enter(account, "secret");
        StartTest.waitFor(account::isFinishing);
        shadowOf(page).receiveResult(forget, shadowOf(account).getResultCode(), null);
        // The account check's result makes the page start the reset screen with the
        // RESET_READING_PASSWORD action.
        Intent reset = shadowOf(page).getNextStartedActivity();
        assertEquals("com.youdao.note.action.RESET_READING_PASSWORD", reset.getAction());
        Activity password = Accounts.start(reset);
        enter(password, "new one");
        StartTest.waitFor(password::isFinishing);
        // After the reset the server no longer holds "x".
        assertFalse(mServer.notePassword("setter").equals("x"));
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly. It returns the
     * first match, or null if no view matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first YNotePreference under the view, or null if there
     * is none.
     */
    private static YNotePreference findPreference(View view) {
        if (view instanceof YNotePreference) {
            return (YNotePreference) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                YNotePreference found = findPreference(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
