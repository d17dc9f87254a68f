/*
 * Drives voice notes end to end through the UI against a local server, with the microphone fed a
 * tone. `recordVoiceNote` opens the add menu, serves `ShorthandService`, records two sections,
 * goes back and finds the saved note in its notebook. `openFromList` reopens that note from a
 * newly built main screen. `records` and `sectionFiles` read the note's cached JSON "recordList"
 * and map each `recordID` to its audio file. `speaker` gives media players durations from file
 * sizes and collects the players made after it is called. Each test builds on a freshly recorded
 * note and checks recording, playback and seeking, download of deleted audio, undo/redo with
 * export, appending a section, and undo after a row is bound again.
 */
package com.youdao.note.audio;

import static com.youdao.note.UserSteps.find;
import static com.youdao.note.UserSteps.grantRequestedPermissions;
import static com.youdao.note.UserSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.YDocShorthandActivity;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.service.ShorthandService;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.utils.UnitUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Voice notes: recording, opening and playing, downloading missing audio, editing, export. */
@RunWith(RobolectricTestRunner.class)
public class ShorthandTest {
    /**
     * Started in `setUp` and stopped in `tearDown` for each test.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
        ToneMicrophone.install(0.5);
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    /**
     * Fully qualified because Robolectric's `DataSource` is imported under the same simple name.
     */
    private static com.youdao.note.datasource.DataSource data() {
        return YNoteApplication.getInstance().getDataSource();
    }

    /** Picks "new voice note" from the main screen's add button; returns the intent it sends. */
    static Intent newVoiceNoteIntent(MainActivity main) {
        ViewGroup floater = main.findViewById(R.id.add_note_floater);
        // The floater's first child opens the add popup that the loop below searches.
        floater.getChildAt(0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        String label = main.getString(R.string.ydoc_text_shorthand_note_prefix);
        MenuItem item = null;
        // Titles are compared as CharSequences with the voice-note label. The last matching item
        // is kept.
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (label.contentEquals(popup.getMenu().getItem(i).getTitle())) {
                item = popup.getMenu().getItem(i);
            }
        }
        assertNotNull("the add menu offers a voice note", item);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        // Robolectric only records the start, so callers build the activity from this intent
        // themselves.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(YDocShorthandActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The bound ShorthandService is served by a real instance of it. */
    static ShorthandService serveShorthandService() {
        YNoteApplication app = YNoteApplication.getInstance();
        ShorthandService service = Robolectric.buildService(ShorthandService.class).create().get();
        // Binds to the `ShorthandService` component get this instance's binder. This must be in
        // place before an activity binds, which is why it runs first in `recordVoiceNote` and
        // again before recording in an opened note.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShorthandService.class),
                service.onBind(new Intent(app, ShorthandService.class)));
        return service;
    }

    /** Records a new voice note with one section cut by hand, stops and goes back; returns the saved note. */
    static NoteMeta recordVoiceNote(MainActivity main) {
        ShorthandService service = serveShorthandService();
        Intent intent = newVoiceNoteIntent(main);
        // The notebook is read from the intent before anything else, so the saved note can be
        // looked up there afterwards.
        String noteBook = intent.getStringExtra("noteBook");
        YDocShorthandActivity activity = Robolectric.buildActivity(YDocShorthandActivity.class, intent).setup().get();
        grantRequestedPermissions(activity);
        ViewGroup recordBar = activity.findViewById(R.id.shorthand_record_bar);
        assertEquals(View.VISIBLE, recordBar.getVisibility());
        // Each 1600 ms span sits inside the 0.5–3 s section length that `recordNewVoiceNote`
        // accepts. Child 1 cuts a section and child 3 stops, giving two sections.
        run(1600);
        recordBar.getChildAt(1).performClick();  // section
        run(1600);
        recordBar.getChildAt(3).performClick();  // stop
        run(1500);
        // Stopping the recording takes the service out of the foreground.
        assertTrue("the recording notification goes at stop", shadowOf(service).isForegroundStopped());
        activity.findViewById(R.id.actionbar_back).performClick();
        run(1000);
        assertTrue("back saves and closes the note", activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is handed to the main screen by hand so it reacts as it would to the closed
        // editor.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        NoteMeta saved = null;
        // Voice-note titles end in ".audio". If the notebook holds several, the last one listed is
        // returned.
        for (NoteMeta meta : data().listNotesAsList(noteBook)) {
            if (meta.getTitle().endsWith(".audio")) {
                saved = meta;
            }
        }
        assertNotNull("the voice note is in its notebook", saved);
        return saved;
    }

    /** Opens the note from the list of a main screen shown anew, as a tap on its row. */
    static YDocShorthandActivity openFromList(MainActivity oldMain, NoteMeta note) {
        // A new main screen built from the old intent loads the list afresh, including the saved
        // note.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, oldMain.getIntent()).setup().get();
        run(1000);
        // The ".audio" suffix is cut off, so the listed text can be matched by prefix.
        String name = note.getTitle().substring(0, note.getTitle().length() - ".audio".length());
        TextView title = findText(main.getWindow().getDecorView(), name);
        assertNotNull("the note is listed", title);
        View row = title;
        // Climbs from the title to the row that is the direct child of a list. The title must lie
        // inside an AdapterView or RecyclerView.
        while (!(row.getParent() instanceof AdapterView) && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // AdapterView rows need `performItemClick` with position and id to reach the item
        // listener. RecyclerView rows handle their own click.
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(YDocShorthandActivity.class.getName(), intent.getComponent().getClassName());
        YDocShorthandActivity activity = Robolectric.buildActivity(YDocShorthandActivity.class, intent).setup().get();
        run(1000);
        return activity;
    }

    /**
     * Depth-first search that returns the first shown TextView whose text starts with `prefix`, or
     * null. Hidden views are skipped, so text in views that are not shown cannot match.
     */
    static TextView findText(View view, String prefix) {
        if (view instanceof TextView && view.isShown()
                && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The speaker: each audio file plays for the length its 32 kbit/s MP3 gives; returns the players made. */
    static List<MediaPlayer> speaker(List<String> paths) {
        for (String path : paths) {
            // Bytes × 8 bits ÷ 32 bits per ms gives the length of a 32 kbit/s file. For example,
            // 6400 bytes → 51200 bits → 1600 ms. The product is a long before the cast.
            int ms = (int) (new File(path).length() * 8 / 32);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        }
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Each call replaces the create listener, so the returned list gains only players created
        // after the latest call, filled in later as the app makes them.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        return players;
    }

    /**
     * Reads the note's cached content from its domain's cache and returns its "recordList". Its
     * entries carry `recordID`, `recordDuration`, `recordSize` and `recordTextContent`.
     */
    static JSONArray records(NoteMeta note) throws Exception {
        String json = FileUtils.readFromFileAsStr(data().getNoteCache(note.getDomain()).getAbsolutePath(note.genRelativePath()));
        return new JSONObject(json).getJSONArray("recordList");
    }

    /** The audio files of the note's sections, in order. */
    static List<String> sectionFiles(NoteMeta note) throws Exception {
        JSONArray records = records(note);
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < records.length(); i++) {
            // Each `recordID` resolves to this note's resource meta and then to the file path,
            // keeping list order.
            paths.add(data().getResourcePath(data().getResourceMeta(records.getJSONObject(i).getString("recordID"), note.getNoteId())));
        }
        return paths;
    }

    /** Taps into a section's text, as a user does to edit it. */
    static EditText editSection(RecyclerView list, int position) {
        // The row must be laid out, since `findViewByPosition` finds only attached rows. The
        // down/up pair at (1, 1) acts as a tap that starts editing.
        EditText text = list.getLayoutManager().findViewByPosition(position).findViewById(R.id.shorthand_edit_text_list_item);
        assertTrue("an own note can be edited", text.isEnabled());
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        return text;
    }

    @Test
    public void recordNewVoiceNote() throws Exception {
        MainActivity main = StartTest.startToMain();
        NoteMeta note = recordVoiceNote(main);
        JSONArray records = records(note);
        assertEquals("two sections, cut by hand", 2, records.length());
        List<BaseResourceMeta> resources = data().getResourceMetasByNoteId(note.getNoteId());
        assertEquals(2, resources.size());
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            double seconds = record.getDouble("recordDuration");
            // Both 1600 ms spans must come out between 0.5 and 3 s.
            assertTrue("section " + i + " lasts " + seconds, seconds > 0.5 && seconds < 3);
            File mp3 = new File(data().getResourcePath(data().getResourceMeta(record.getString("recordID"), note.getNoteId())));
            assertTrue(mp3.length() > 1000);
            // The size recorded in the JSON must equal the file on disk.
            assertEquals(record.getLong("recordSize"), mp3.length());
            assertEquals("the recognizer heard no words", "", record.getString("recordTextContent"));
        }
        // The note is marked dirty after recording.
        assertTrue(note.isDirty());
    }

    @Test
    public void openAndPlayVoiceNote() throws Exception {
        MainActivity main = StartTest.startToMain();
        NoteMeta note = recordVoiceNote(main);
        List<String> files = sectionFiles(note);
        // Set up before opening so that durations are known and players are counted from here on.
        List<MediaPlayer> players = speaker(files);
        YDocShorthandActivity activity = openFromList(main, note);
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(2, list.getAdapter().getItemCount());
        activity.findViewById(R.id.menu_play).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_pause).getVisibility());
        // 4000 ms covers both sections of roughly 1.6 s each, so playback reaches its end.
        run(4000);
        assertEquals("both sections played in turn", 2, players.size());
        assertEquals(DataSource.toDataSource(files.get(0)), shadowOf(players.get(0)).getDataSource());
        assertEquals(DataSource.toDataSource(files.get(1)), shadowOf(players.get(1)).getDataSource());
        assertEquals("the end stops the play", View.VISIBLE, activity.findViewById(R.id.menu_play).getVisibility());

        // a touch half way down the second section's row on the ruler plays it from its middle
        View row = list.getLayoutManager().findViewByPosition(1);
        View scale = activity.findViewById(R.id.shorthand_scale);
        // The touch lands half way down row 1. The ruler maps that to the middle of section 2, for
        // example 800 ms of a 1600 ms file, with a tolerance of one fifth of the length (320 ms).
        float y = row.getTop() + row.getHeight() / 2f;
        scale.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        scale.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
        // The main looper runs the posted touch handling before the new player is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, players.size());
        MediaPlayer player = players.get(2);
        assertEquals(DataSource.toDataSource(files.get(1)), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        int half = player.getDuration() / 2;
        assertTrue("starts near " + half + ", at " + player.getCurrentPosition(),
                Math.abs(player.getCurrentPosition() - half) < player.getDuration() / 5);
    }

    @Test
    public void missingAudioIsDownloadedBeforePlay() throws Exception {
        mServer.addAccount("speaker", "secret-2");
        MainActivity main = StartTest.startToMain();
        com.youdao.note.account.Accounts.signIn(main, "speaker", "secret-2");
        NoteMeta note = recordVoiceNote(main);
        // a sync puts the note and its audio on the server
        main.findViewById(R.id.tab_doc).performClick();
        main.findViewById(R.id.tab_doc).performClick();
        run(500);
        // Waits at most 100 × 100 ms for the sync to end before the files are read.
        for (int i = 0; i < 100 && YNoteApplication.getInstance().getSyncManager().isSyncing(); i++) {
            run(100);
        }
        List<String> files = sectionFiles(note);
        // The bytes are kept before deletion so the downloaded copies can be compared exactly.
        List<byte[]> audio = new ArrayList<byte[]>();
        for (String file : files) {
            audio.add(Files.readAllBytes(new File(file).toPath()));
            assertTrue(new File(file).delete());
        }
        YDocShorthandActivity activity = openFromList(main, note);
        activity.findViewById(R.id.menu_play).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("on a mobile network the download is asked for first", ask);
        // Accepting the prompt starts the download.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits at most 50 × 100 ms for the last section file to appear, then gives 200 ms more to
        // finish writing.
        for (int i = 0; i < 50 && !new File(files.get(1)).exists(); i++) {
            run(100);
        }
        run(200);
        for (int i = 0; i < files.size(); i++) {
            assertTrue("section " + i + " is downloaded",
                    java.util.Arrays.equals(audio.get(i), Files.readAllBytes(new File(files.get(i)).toPath())));
        }
        // Called after the download because durations come from file sizes, which need the files
        // present.
        List<MediaPlayer> players = speaker(files);
        activity.findViewById(R.id.menu_play).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Right after play only the first section has a player.
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(files.get(0)), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void editTextWithUndoRedoThenExport() throws Exception {
        MainActivity main = StartTest.startToMain();
        NoteMeta note = recordVoiceNote(main);
        JSONArray before = records(note);
        YDocShorthandActivity activity = openFromList(main, note);
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        EditText first = editSection(list, 0);
        ViewGroup playerBar = activity.findViewById(R.id.viewer_play_bar);
        assertEquals("editing shows the bar with undo and redo", View.VISIBLE, playerBar.getVisibility());
        first.getText().append("Buy milk");
        // Two separate appends give undo a step to remove, leaving only the first text.
        first.getText().append(" and eggs");
        assertTrue(playerBar.getChildAt(1).isEnabled());
        playerBar.getChildAt(1).performClick();  // undo
        run(200);
        assertEquals("Buy milk", first.getText().toString());
        assertTrue(playerBar.getChildAt(2).isEnabled());
        playerBar.getChildAt(2).performClick();  // redo
        run(200);
        assertEquals("Buy milk and eggs", first.getText().toString());
        editSection(list, 1).getText().append("Call Ann");

        // Finishing the edit comes before export, and the exported body joins the section texts,
        // each followed by "<br />".
        activity.findViewById(R.id.actionbar_complete).performClick();
        activity.findViewById(R.id.menu_export).performClick();
        String title = note.getTitle().substring(0, note.getTitle().length() - ".audio".length());
        NoteMeta exported = null;
        for (NoteMeta meta : data().listNotesAsList(note.getNoteBook())) {
            // A title prefix together with domain 0 identifies the exported note among the
            // notebook's notes.
            if (meta.getDomain() == 0 && meta.getTitle().startsWith(title)) {
                exported = meta;
            }
        }
        assertNotNull("the text is exported as a note in the same notebook", exported);
        assertEquals("Buy milk and eggs<br />Call Ann<br />", data().getNote(exported).getBody());

        activity.findViewById(R.id.actionbar_back).performClick();
        run(1000);
        assertTrue(activity.isFinishing());
        JSONArray after = records(note);
        assertEquals("Buy milk and eggs", after.getJSONObject(0).getString("recordTextContent"));
        assertEquals("Call Ann", after.getJSONObject(1).getString("recordTextContent"));
        // Editing text must not change section lengths, within 0.001 s.
        for (int i = 0; i < 2; i++) {
            assertEquals("section " + i + " keeps its length", before.getJSONObject(i).getDouble("recordDuration"),
                    after.getJSONObject(i).getDouble("recordDuration"), 0.001);
        }
    }

    @Test
    public void addRecordingToExistingNote() throws Exception {
        MainActivity main = StartTest.startToMain();
        NoteMeta note = recordVoiceNote(main);
        JSONArray before = records(note);
        YDocShorthandActivity activity = openFromList(main, note);
        // The opened activity binds the service when recording starts, so the binder is served
        // again first.
        serveShorthandService();
        activity.findViewById(R.id.menu_record).performClick();
        grantRequestedPermissions(activity);
        ViewGroup recordBar = activity.findViewById(R.id.shorthand_record_bar);
        assertEquals(View.VISIBLE, recordBar.getVisibility());
        run(1600);
        // Stopping without cutting a section adds exactly one section.
        recordBar.getChildAt(3).performClick();  // stop
        run(1500);
        activity.findViewById(R.id.actionbar_back).performClick();
        run(1000);
        assertTrue(activity.isFinishing());
        JSONArray after = records(note);
        assertEquals("the new recording is a third section", 3, after.length());
        for (int i = 0; i < 2; i++) {
            assertEquals(before.getJSONObject(i).getString("recordID"), after.getJSONObject(i).getString("recordID"));
        }
        assertEquals(3, data().getResourceMetasByNoteId(note.getNoteId()).size());
        // the list shows where each section starts: the third after the first two
        YDocShorthandActivity again = openFromList(main, note);
        RecyclerView list = find(again.getWindow().getDecorView(), RecyclerView.class);
        // The third section starts at the sum of the first two durations, for example 1.6 s + 1.6
        // s = 3200 ms, formatted as the row shows it.
        long startMs = Math.round((after.getJSONObject(0).getDouble("recordDuration")
                + after.getJSONObject(1).getDouble("recordDuration")) * 1000);
        TextView time = list.getLayoutManager().findViewByPosition(2).findViewById(R.id.shorthand_time_text);
        assertEquals(UnitUtils.getDuration(startMs), time.getText().toString());
    }

    // the user types twice, the row is bound again (as scrolling back does), then undoes: the first text is back
    @Test
    public void undoAfterRebindRestoresTheEarlierText() throws Exception {
        MainActivity main = StartTest.startToMain();
        NoteMeta note = recordVoiceNote(main);
        YDocShorthandActivity activity = openFromList(main, note);
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        EditText first = editSection(list, 0);
        first.getText().append("Buy milk");
        first.getText().append(" and eggs");
        // Binding row 0 again, as scrolling back does, and letting the list lay out may put a
        // different EditText into the row.
        list.getAdapter().notifyItemChanged(0);
        run(500);
        activity.<ViewGroup>findViewById(R.id.viewer_play_bar).getChildAt(1).performClick();  // undo
        run(200);
        // The field is looked up again after the rebind, because the one returned earlier may no
        // longer be displayed.
        EditText shown = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.shorthand_edit_text_list_item);
        assertEquals("Buy milk", shown.getText().toString());
    }
}
