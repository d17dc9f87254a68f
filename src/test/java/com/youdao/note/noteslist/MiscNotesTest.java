package com.youdao.note.noteslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.TextView;

import com.youdao.note.StartTest;
import com.youdao.note.UserSteps;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.TodoAlarmActivity;
import com.youdao.note.data.Note;
import com.youdao.note.data.Tag;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.data.resource.TodoResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.service.TodoService;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.v4.ttnotepad.TTImportActivity;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.List;

/** Default notes on first run, todo reminders, importing the notepad app's notes. */
@RunWith(RobolectricTestRunner.class)
public class MiscNotesTest {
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
    public void firstRunMakesTheWelcomeNote() {
        StartTest.startToMain();
        YNoteApplication app = YNoteApplication.getInstance();
        String title = YdocUtils.formatTitle(app, app.getString(R.string.preload_note_collect_title));
        // Exactly one note may carry the welcome title, formatted by YdocUtils.formatTitle the way
        // the app formats it.
        assertEquals(1, ActionSendTest.count(app.getDataSource(), title));
        // marked, so that the next start makes none again
        assertTrue(app.isDefaultNotesGenAlready());
    }

    @Test
    public void todoReminderShowsAndClosesItsNotification() throws Exception {
        YNoteApplication app = YNoteApplication.getInstance();
        DataSource data = app.getDataSource();
        Note note = new Note(false);
        note.getNoteMeta().setTitle("chores.note");
        note.getNoteMeta().setNoteBook(YdocUtils.getRootDirID());
        note.setBody("<p>chores</p>");
        assertTrue(data.insertOrUpdateNote(note));
        TodoResourceMeta meta = new TodoResourceMeta();
        meta.setResourceId("todo1");
        meta.setNoteId(note.getNoteId());
        // The alarm is set one minute ahead so it is still in the future when it is armed. The
        // same value is later compared exactly with the scheduled trigger time.
        long at = System.currentTimeMillis() + 60000;
        FileUtils.saveToFile(data.getResourcePath(meta),
                ("{\"content\":\"buy milk\",\"checked\":false,\"alarmTime\":" + at + "}").getBytes("UTF-8"));
        assertTrue(data.insertOrUpdateResourceMeta(meta));

        MainActivity main = StartTest.startToMain();
        // the main screen asks the todo service to arm the reminders
        Intent service;
        // Skips recorded service starts until it reaches the one carrying ACTION_INIT_ALARMS. If
        // none matches, the loop stops on null and the assertion below fails.
        while ((service = shadowOf(main.getApplication()).getNextStartedService()) != null
                && !TodoService.ACTION_INIT_ALARMS.equals(service.getAction())) {
        }
        assertNotNull(service);
        // The started service is not run on its own here. It is built from the captured intent and
        // onStart is called by hand with start id 1.
        TodoService todoService = Robolectric.buildIntentService(TodoService.class, service).create().get();
        todoService.onStart(service, 1);
        UserSteps.run(300);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent fired = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (TodoAlarmActivity.class.getName().equals(intent.getComponent().getClassName())) {
                assertEquals(at, alarm.getTriggerAtMs());
                fired = intent;
            }
        }
        assertNotNull("the reminder is armed", fired);
        // Launching the activity with the captured intent plays the alarm going off. It must show
        // "buy milk" and post one notification, and the close button must remove that notification
        // while finishing.
        TodoAlarmActivity activity = Robolectric.buildActivity(TodoAlarmActivity.class, fired).setup().get();
        assertEquals("buy milk", ((TextView) activity.findViewById(R.id.content)).getText().toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void notepadNotesAreImportedWithFolderAndLabel() throws Exception {
        MainActivity main = StartTest.startToMain();
        // The importer reads this fixed path under external storage. The parent directories are
        // made first because openOrCreateDatabase does not create missing directories.
        File db = new File(android.os.Environment.getExternalStorageDirectory(), ".notepad/source/.notepad.db");
        db.getParentFile().mkdirs();
        SQLiteDatabase notepad = SQLiteDatabase.openOrCreateDatabase(db, null);
        // These four tables mimic the source app's schema. A note points to its folder through
        // folder_id, and its labels column holds label ids as text, here '7' for food.
        notepad.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY, name TEXT)");
        notepad.execSQL("CREATE TABLE labels (_id INTEGER PRIMARY KEY, name TEXT)");
        notepad.execSQL("CREATE TABLE items (note_id INTEGER, content TEXT, checked INTEGER, position INTEGER)");
        notepad.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY, title TEXT, content TEXT, type INTEGER,"
                + " folder_id INTEGER, labels TEXT, res_count INTEGER, create_time INTEGER, modify_time INTEGER)");
        notepad.execSQL("INSERT INTO folders VALUES (1, 'Kitchen')");
        notepad.execSQL("INSERT INTO labels VALUES (7, 'food')");
        // Note 1, Recipe, is in folder 1 (Kitchen) with label 7. Note 2 has an empty title, so the
        // importer must take "call mum", the first line of its content.
        notepad.execSQL("INSERT INTO notes VALUES (1, 'Recipe', 'flour\neggs', 0, 1, '7', 0, 1000, 2000)");
        notepad.execSQL("INSERT INTO notes VALUES (2, '', 'call mum\ntonight', 0, 1, '', 0, 1000, 2000)");
        notepad.close();

        TTImportActivity importer = Robolectric.buildActivity(TTImportActivity.class).setup().get();
        // The only button found on the import screen starts the import, and the activity finishing
        // marks the import as done.
        UserSteps.find(importer.getWindow().getDecorView(), Button.class).performClick();
        StartTest.waitFor(importer::isFinishing);

        // Imported titles get a ".note" suffix. Recipe's parent entry must be named Kitchen, and
        // the note must carry exactly the one tag, food.
        YDocEntryMeta recipe = ActionSendTest.find("Recipe.note");
        assertNotNull(recipe);
        assertEquals("Kitchen", YNoteApplication.getInstance().getDataSource().getYDocEntryById(recipe.getParentId())
                .getName());
        assertNotNull("a note without title takes its first line", ActionSendTest.find("call mum.note"));
        List<Tag> tags = YNoteApplication.getInstance().getDataSource().getTagAccessor()
                .getTagsByNoteId(recipe.getEntryId());
        assertEquals(1, tags.size());
        assertEquals("food", tags.get(0).getName());
    }
}
