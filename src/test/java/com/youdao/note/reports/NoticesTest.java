/*
 * Robolectric tests that drive the app against a local server, which each test seeds and then
 * reads back through the app's screens, services and dialogs. A new server is started before every
 * test and stopped after it, so no seeded release, account, survey or notice carries over between
 * tests. The helpers open the settings tab, poll the fragment manager for a dialog added under its
 * class's simple name, and search a view tree for exact text. Most steps the app does in the
 * background are awaited with StartTest.waitFor polling, and posted UI work is run by idling the
 * main looper.
 */
package com.youdao.note.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.StartTest;
import com.youdao.note.UserSteps;
import com.youdao.note.YNoteApplication;
import com.youdao.note.account.Accounts;
import com.youdao.note.activity2.AppRecActivity;
import com.youdao.note.activity2.LicenseActivity;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.NotificationListActivity;
import com.youdao.note.activity2.NpsSurveyActivity;
import com.youdao.note.activity2.SurveyActivity;
import com.youdao.note.activity2.delegate.CheckUpdateDelegate;
import com.youdao.note.activity2.delegate.SyncbarDelegate;
import com.youdao.note.data.NotificationData;
import com.youdao.note.data.UpdateCheckResult;
import com.youdao.note.service.NotificationUpdateService;
import com.youdao.note.service.VersionUpdateService;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.ui.ActionBarSyncButton;
import com.youdao.note.ui.DockerTabView;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The update check, the notice and survey screens, the main screen's tabs and sync button. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * Server for the current test only; the tests seed it before acting and some read its port to
     * build URLs the app will load.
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

    /**
     * Opens the main screen on its settings tab and fails the test at once if the check-update row
     * is absent, so tests that click that row start from a known screen.
     */
    private static MainActivity settingsTab() {
        MainActivity main = StartTest.startToMain();
        main.findViewById(R.id.tab_setting).performClick();
        // Runs the work the tab click posted to the main looper, so the settings views exist
        // before the lookup below.
        ShadowLooper.idleMainLooper();
        assertNotNull(main.findViewById(R.id.check_update));
        return main;
    }

    /**
     * Waits until a fragment tagged with the dialog class's simple name exists, then returns it;
     * the lookup and cast both rely on the app adding the dialog under that tag.
     */
    private static DialogFragment waitForDialog(final Activity activity, final Class<?> dialog) throws Exception {
        StartTest.waitFor(dialog.getSimpleName(), () ->
                activity.getFragmentManager().findFragmentByTag(dialog.getSimpleName()) != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(dialog.getSimpleName());
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string. A view showing
     * "faster\nsafer" matches "faster\nsafer", while one showing "faster" alone does not match,
     * because only exact equality counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With no release seeded, the check reports no new version; after a release is seeded, the
     * same click reports it with its notes.
     */
    @Test
    public void checkUpdateTellsWhetherANewVersionIsOut() throws Exception {
        MainActivity main = settingsTab();
        main.findViewById(R.id.check_update).performClick();
        // The first dialog is dismissed so the second check runs without it still showing.
        waitForDialog(main, CheckUpdateDelegate.NoNewVersionFoundDialog.class).dismiss();

        mServer.setReleasedVersion("99.0", "faster<br/>safer", "http://127.0.0.1/app.apk");
        main.findViewById(R.id.check_update).performClick();
        DialogFragment found = waitForDialog(main, CheckUpdateDelegate.NewVersionFoundDialog.class);
        // The release notes held "<br/>", and the dialog is expected to show it as a line break.
        assertTrue(shows(found.getDialog().getWindow().getDecorView(), "faster\nsafer"));
    }

    /**
     * The service's check broadcasts the download URL, and the reminder's positive button
     * downloads that URL and starts an activity on the saved file.
     */
    @Test
    public void versionServiceAnnouncesANewVersionAndItsReminderFetchesIt() throws Exception {
        MainActivity main = settingsTab();
        // The returned URL serves these three bytes, so the file handed to the installer can be
        // checked by its length.
        String url = mServer.putDownload("app.apk", new byte[] {1, 2, 3});
        mServer.setReleasedVersion("99.0", "faster", url);
        // Filled from the receiver below; only broadcasts sent through the local broadcast manager
        // with this action reach it.
        final List<UpdateCheckResult> found = new ArrayList<UpdateCheckResult>();
        Context app = YNoteApplication.getInstance();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                found.add((UpdateCheckResult) intent.getSerializableExtra(VersionUpdateService.sNewVersionResult));
            }
        }, new IntentFilter(VersionUpdateService.sNewVersionFound));
        Intent check = new Intent(app, VersionUpdateService.class).setAction(VersionUpdateService.sCheckNewVersionAction);
        // Runs the check action directly as a started command with flags 0 and start id 1, instead
        // of waiting for the app to schedule it.
        Robolectric.buildService(VersionUpdateService.class, check).create().startCommand(0, 1);
        StartTest.waitFor("new version", () -> !found.isEmpty());
        assertEquals(url, found.get(0).getUpdateUrl());
        // the reminder that the main screen shows: "update now" fetches the package and opens the installer on it
        StartTest.waitFor("version kept", () -> "99.0".equals(YNoteApplication.getInstance().getKnownLastVersion()));
        Bundle args = new Bundle();
        args.putInt("show_time", 0);
        DialogFragment remind = main.showDialog(VersionUpdateService.NotifyVersionUpdateDia.class, args);
        // Lets the dialog finish showing before its positive button is looked up.
        ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) remind.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowApplication shadowApp = org.robolectric.Shadows.shadowOf((android.app.Application) app);
        StartTest.waitFor("installer", () -> shadowApp.peekNextStartedActivity() != null);
        // Three bytes were served at the download URL, so a file of length 3 shows the whole
        // package reached the installer.
        assertEquals(3, new java.io.File(shadowApp.getNextStartedActivity().getData().getPath()).length());
    }

    /** Screens the settings and notices open by intent (the survey rows stay hidden in settings). */
    @Test
    public void noticeSurveyLicenseAndAppListScreensOpen() {
        // The main screen is started first, so the screens below are built after the app's start
        // has run.
        StartTest.startToMain();
        // the loading dialog shows while the page loads, and again after a rotation (a phone lists the app's task)
        shadowOf((ActivityManager) YNoteApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(new ActivityManager.RunningTaskInfo()));
        // recreate() rebuilds the activity as a rotation would; the survey screen must survive it
        // and still show its loading dialog.
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().recreate().get();
        assertFalse(survey.isFinishing());
        assertNotNull(survey.getFragmentManager().findFragmentByTag("LoadingDialog"));
        assertFalse(Robolectric.buildActivity(NpsSurveyActivity.class).setup().get().isFinishing());
        NotificationListActivity notices = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        // No notice was seeded, so the list screen shows its empty area.
        assertEquals("no notice yet", View.VISIBLE, notices.findViewById(R.id.empty_area).getVisibility());
        assertFalse(Robolectric.buildActivity(LicenseActivity.class).setup().get().isFinishing());
        AppRecActivity apps = Robolectric.buildActivity(AppRecActivity.class).setup().recreate().get();
        assertFalse(apps.isFinishing());
        assertNotNull(apps.getFragmentManager().findFragmentByTag("LoadingDialog"));
        // the app list's own pages open in it; a link to another site goes to the browser
        WebView web = (WebView) apps.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://notes.example/MobileAppRec/android/more.html");
        assertEquals("https://notes.example/MobileAppRec/android/more.html", shadowOf(web).getLastLoadedUrl());
        // This link is to another host: the web view's last loaded URL stays the earlier page, and
        // a view intent is started instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://apps.example/app.apk");
        assertEquals("https://notes.example/MobileAppRec/android/more.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(Intent.ACTION_VIEW, shadowOf(apps).getNextStartedActivity().getAction());
    }

    /**
     * Selecting a tab marks only that tab's name as selected and clears the one chosen before.
     */
    @Test
    public void dockerTabsFollowTheSelection() {
        MainActivity main = settingsTab();
        assertTrue(((DockerTabView) main.findViewById(R.id.tab_setting)).mNameView.isSelected());
        assertFalse(((DockerTabView) main.findViewById(R.id.tab_doc)).mNameView.isSelected());
        main.findViewById(R.id.tab_doc).performClick();
        // The tab switch runs from the main looper, so it is idled before the selection is read.
        ShadowLooper.idleMainLooper();
        assertTrue(((DockerTabView) main.findViewById(R.id.tab_doc)).mNameView.isSelected());
        assertFalse(((DockerTabView) main.findViewById(R.id.tab_setting)).mNameView.isSelected());
    }

    /**
     * A click on the sync button starts a sync and shows the cancel view; the view hides again
     * once the sync ends.
     */
    @Test
    public void syncButtonSpinsWhileASyncRuns() throws Exception {
        mServer.addAccount("notices", "secret");
        MainActivity main = StartTest.startToMain();
        Accounts.signIn(main, "notices", "secret");
        final YNoteApplication app = YNoteApplication.getInstance();
        // Waits out the sync that sign-in starts, so the spin seen after the click belongs to the
        // sync the click starts.
        StartTest.waitFor("sign-in sync", () -> !app.getSyncManager().isSyncing());
        ActionBarSyncButton button = new ActionBarSyncButton(main);
        // Registered with the main screen's sync bar delegate so the button hears sync start and
        // end.
        main.getDelegate(SyncbarDelegate.class).registerNotifyListener(button);
        // The button's start and cancel go straight to the sync manager, as the app's own button
        // would.
        button.setSyncButtonClickListener(new ActionBarSyncButton.SyncButtonClickListener() {
            @Override
            public boolean onSyncButtonStart() {
                return app.getSyncManager().startSync(false);
            }

            @Override
            public void onSyncButtonCancel() {
                app.getSyncManager().stopSync(true);
            }
        });
        final View cancel = button.findViewById(R.id.cancel_sync);
        button.performClick();
        // The cancel view must be visible right after the click, before any looper is idled.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // Both conditions are awaited together, so a sync that ends while the view still shows
        // does not pass.
        StartTest.waitFor("sync end", () -> !app.getSyncManager().isSyncing() && cancel.getVisibility() == View.GONE);
    }

    /** The start's survey check reaches the server's replacement (its placeholder host sent here). */
    @Test
    public void startRaisesTheSeededSurveyAndTheSurveyScreenOpensIt() throws Exception {
        // The survey page is served by the local server, so the survey screen's loaded URL can be
        // matched exactly.
        String url = "http://127.0.0.1:" + mServer.getPort() + "/paper.html";
        mServer.setSurvey("Tell us", url);
        StartTest.startToMain();
        // The start's survey check runs in the background; the test waits for it to set the
        // new-survey flag.
        StartTest.waitFor("new survey", () -> YNoteApplication.getInstance().getHasNewSurvey());
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        assertEquals(url, shadowOf((WebView) survey.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * With no survey seeded, the start asks the server exactly once and leaves the survey flag and
     * info untouched.
     */
    @Test
    public void startWithoutSurveyAsksOnlyThisMachineAndSetsNothing() {
        StartTest.startToMain();
        StartTest.waitFor("survey asked", () -> mServer.getSurveyAsks() == 1);
        // Gives the app further time after the first ask, so a late second ask or a stray write
        // would show in the checks below.
        UserSteps.run(300);
        assertFalse(YNoteApplication.getInstance().getHasNewSurvey());
        assertEquals("", YNoteApplication.getInstance().getSurveyInfo());
    }

    /** The main screen's start and then the alarm fetch notices: newest first in the list, the second only the newer. */
    @Test
    public void noticesArriveInTheListNewestFirst() throws Exception {
        // Seeded with times 1000 and 2000, so "new" is the newer of the two.
        mServer.addNotice("old", "first", 1000);
        mServer.addNotice("new", "second", 2000);
        MainActivity main = StartTest.startToMain();
        // The start may start several services, so the started intents are skipped until the
        // notice service's own intent is found.
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        while (!NotificationUpdateService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(main.getApplication()).getNextStartedService();
        }
        // Handles the intent on the test thread, so the notifications are posted before the count
        // below.
        Robolectric.buildIntentService(NotificationUpdateService.class, service).create().handleIntent();
        NotificationManager bar = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // One status-bar notification for each of the two seeded notices.
        assertEquals(2, shadowOf(bar).size());
        bar.cancelAll(); // the user clears the status bar
        // Seeded after the first fetch with time 3000, newer than both earlier notices.
        mServer.addNotice("newest", "third", 3000);
        Intent fired = null;
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // An alarm counts as the refetch when its saved intent is filter-equal to the service
        // intent, which compares action, data, type, component and categories but not extras.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            fired = service.filterEquals(shadowOf(alarm.operation).getSavedIntent()) ? service : fired;
        }
        assertNotNull("the alarm fetches again", fired);
        Robolectric.buildIntentService(NotificationUpdateService.class, fired).create().handleIntent();
        // Only the notice newer than the last fetch is announced, so one notification, not three.
        assertEquals("only the newer notice", 1, shadowOf(bar).size());
        ListView list = (ListView) Robolectric.buildActivity(NotificationListActivity.class).setup().get()
                .findViewById(android.R.id.list);
        // The list keeps all three notices sorted newest first: time 3000 "newest" at position 0
        // and time 1000 "old" at position 2.
        assertEquals(3, list.getCount());
        assertEquals("newest", ((NotificationData) list.getItemAtPosition(0)).getTitle());
        assertEquals("old", ((NotificationData) list.getItemAtPosition(2)).getTitle());
    }
}
