/*
 * Robolectric tests that drive the app's entry points from outside its screens: a home-screen
 * widget made through the widget shadow and its buttons clicked, the install broadcast sent twice,
 * an account-removed broadcast sent while no one is signed in, recent search queries saved and
 * read back through the suggestions provider, and the main screen started against a local stub
 * server. After acting, each test idles the main looper so that queued receivers, posted runnables
 * and pending-intent launches have run before anything is asserted. All state is reached through
 * the application singleton and its shadow.
 */
package com.youdao.note.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.view.View;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.TextNoteActivity;
import com.youdao.note.activity2.YDocSearchActivity;
import com.youdao.note.logic.CheckZTELoginHelper;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;
import com.youdao.note.yz.provider.SearchSuggestProvider;
import com.youdao.note.yz.provider.YNoteWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The home-screen widget, the install broadcast's shortcuts, the other receivers, search suggestions, the ZTE check. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private static YNoteApplication app() {
        return YNoteApplication.getInstance();
    }

    /**
     * Clicks the view with the given id inside the widget's inflated layout, idles the main looper
     * so the view's pending intent is fired, then takes the next started activity from the
     * application shadow; that call consumes the intent, so consecutive clicks each see their own
     * launch, and it returns null when nothing was started.
     */
    private static Intent click(View widget, int id) {
        widget.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf((Application) app()).getNextStartedActivity();
    }

    @Test
    public void widgetButtonsOpenTheirScreens() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // The widget shadow builds the widget through YNoteWidgetProvider with the app_widget
        // layout and returns its id; getViewFor gives the resulting view tree whose buttons
        // click() presses.
        int id = widgets.createWidget(YNoteWidgetProvider.class, R.layout.app_widget);
        View widget = widgets.getViewFor(id);

        Intent search = click(widget, R.id.button_search);
        assertEquals(YDocSearchActivity.class.getName(), search.getComponent().getClassName());
        // Only the presence of the directory extra is checked, not its value.
        assertNotNull(search.getStringExtra("directory"));
        // The three note buttons share one Intent that changes only its action; Robolectric keeps
        // that Intent itself rather than a copy, so the actions are not told apart here.
        for (int button : new int[] {R.id.button_new, R.id.button_photo, R.id.button_record}) {
            Intent note = click(widget, button);
            assertEquals(TextNoteActivity.class.getName(), note.getComponent().getClassName());
            assertEquals("WidgetAddTimes", note.getStringExtra("entry_from"));
        }
        assertEquals(MainActivity.class.getName(), click(widget, R.id.MainActivity).getComponent().getClassName());
    }

    @Test
    public void installBroadcastPinsEachShortcutOnce() {
        ShortcutManager shortcuts = app().getSystemService(ShortcutManager.class);
        // An implicit broadcast with the app's install action; it reaches only receivers
        // registered for this exact action string.
        Intent installed = new Intent("com.youdao.note.Intent.ACTION_YNOTE_INSTALLED");
        app().sendBroadcast(installed);
        ShadowLooper.idleMainLooper();
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertTrue(app().isYNoteAppShortcutInstalled());
        // The expected count follows the feature flag: 2 pinned shortcuts when the cooperation
        // shortcut is configured, otherwise 1, the app shortcut alone.
        assertEquals(app().mFeatureConfig.mAddCooperationShortcut ? 2 : 1, pinned.size());
        List<String> labels = new ArrayList<String>();
        for (ShortcutInfo info : pinned) {
            labels.add(info.getShortLabel().toString());
        }
        assertTrue(labels.contains(app().getString(R.string.app_name)));

        // The same broadcast again; the pinned count must not grow, so a repeated install does not
        // pin duplicates.
        app().sendBroadcast(installed);
        ShadowLooper.idleMainLooper();
        assertEquals(pinned.size(), shortcuts.getPinnedShortcuts().size());
    }

    @Test
    public void accountRemovedWhileSignedOutAsksNothing() {
        app().sendBroadcast(new Intent("zte_account_removed"));
        ShadowLooper.idleMainLooper();
        // Every broadcast sent so far is scanned, including the account-removed one itself, whose
        // action differs; none may ask for offline mode.
        for (Intent sent : shadowOf((Application) app()).getBroadcastIntents()) {
            assertFalse(BroadcastIntent.ACTION_REQUEST_OFFLINE.equals(sent.getAction()));
        }
    }

    @Test
    public void searchSuggestionsComeBackNewestFirst() throws Exception {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(app(), SearchSuggestProvider.AUTHORITY,
                SearchSuggestProvider.MODE);
        // each query is written on its own thread
        for (String query : new String[] {"apple pie", "pineapple", "pear"}) {
            // The date stored with each query is taken when it is saved, so the 100 ms sleep keeps
            // the dates apart and the DESC ordering below is unambiguous.
            suggestions.saveRecentQuery(query, null);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        Cursor c = app().getContentResolver().query(
                Uri.parse("content://" + SearchSuggestProvider.AUTHORITY + "/suggestions"),
                new String[] {"query"}, "query like '%apple%' escape '!'", null, "date DESC");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("pineapple", c.getString(0));
        c.close();
    }

    /** The main screen asks the ZTE account service; it is not installed, so no sign-in is offered. */
    @Test
    public void zteCheckOnTheMainScreenOffersNothingWithoutTheService() throws Exception {
        // The app's network calls go to this local stub server; the finally block stops it even
        // when an assertion fails.
        StubServer server = StartTest.startLocalServer();
        try {
            MainActivity main = StartTest.startToMain();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(app().hasTryToLoginZTE());
            // The confirm dialog is looked up by its simple class name as the fragment tag; null
            // means it was never shown.
            assertNull(main.getFragmentManager().findFragmentByTag(
                    CheckZTELoginHelper.TryToLoginZteAccountConfirmDialog.class.getSimpleName()));
        } finally {
            server.stop();
        }
    }
}
