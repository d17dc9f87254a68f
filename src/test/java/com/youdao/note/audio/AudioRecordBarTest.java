/*
 * Records an audio note through the note editor's record bar and checks both the MP3 it writes and
 * its playback. The test picks the record entry from the main screen's add menu and builds the
 * editor from the intent that choice sends. It grants the requested permissions, lets the recorder
 * run for 1.5 s and stops it, then searches internal and external storage for the file. `setUp`
 * starts the local server, feeds the microphone a tone and makes every media source report a fixed
 * length. `findMp3` is the recursive file search the check relies on.
 */
package com.youdao.note.audio;

import static com.youdao.note.UserSteps.find;
import static com.youdao.note.UserSteps.grantRequestedPermissions;
import static com.youdao.note.UserSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.TextNoteActivity;
import com.youdao.note.service.RecordService;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.ui.audio.AudioPlayerBar;
import com.youdao.note.ui.audio.AudioRecordBar;
import com.youdao.note.yz.R;

import cn.zalsara.ynote.helper.media.audio.SpeechEnhancement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The audio recorder bar of the note editor: records into the note's audio file, then plays it. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordBarTest {
    /**
     * Started in `setUp` and stopped in `tearDown` for each test.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
        ToneMicrophone.install(0.5);
        // Every data source reports 1500 ms with zero preparation delay, so the recorded file
        // prepares at once whatever its size.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1500, 0);
            }
        });
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    /**
     * A depth-first walk appends every file ending in ".mp3" under `dir` to `out`. `listFiles`
     * gives null for a missing or unreadable directory, and that branch is skipped.
     */
    private static void findMp3(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    findMp3(file, out);
                } else if (file.getName().endsWith(".mp3")) {
                    out.add(file);
                }
            }
        }
    }

    @Test
    public void recordBarRecordsMp3AndPlaysIt() throws Exception {
        MainActivity main = StartTest.startToMain();
        YNoteApplication app = YNoteApplication.getInstance();
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        // Binds to the `RecordService` component get this instance's binder, so the record bar
        // talks to the service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class),
                service.onBind(new Intent(app, RecordService.class)));

        ViewGroup floater = main.findViewById(R.id.add_note_floater);
        floater.getChildAt(0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem record = null;
        // Menu titles are compared to the string resource with `contentEquals` because they are
        // CharSequences. The last matching item wins.
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (main.getString(R.string.empty_record_note).contentEquals(popup.getMenu().getItem(i).getTitle())) {
                record = popup.getMenu().getItem(i);
            }
        }
        assertNotNull("the add menu offers an audio note", record);
        // The popup's click listener is called directly, as a tap on the item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(record);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TextNoteActivity.class.getName(), intent.getComponent().getClassName());
        TextNoteActivity editor = Robolectric.buildActivity(TextNoteActivity.class, intent).setup().get();
        // The editor asks for permissions on start, and recording proceeds only once they are
        // granted.
        grantRequestedPermissions(editor);

        AudioRecordBar recordBar = find(editor.getWindow().getDecorView(), AudioRecordBar.class);
        assertNotNull(recordBar);
        assertEquals("the new audio note starts recording", View.VISIBLE, recordBar.getVisibility());
        assertFalse("no speech-enhancement library here: audio goes to the encoder as it is",
                SpeechEnhancement.NOISE_SUPPORT);
        // The 1500 here matches the 1.5 s that the length check below assumes.
        run(1500);
        recordBar.findViewById(R.id.audio_stop).performClick();
        run(300);

        assertEquals(View.GONE, recordBar.getVisibility());
        List<File> mp3s = new ArrayList<File>();
        // Both storage roots are searched because the test does not fix where the note's audio is
        // written. Exactly one file must turn up across them.
        findMp3(app.getDataDir(), mp3s);
        findMp3(android.os.Environment.getExternalStorageDirectory(), mp3s);
        assertEquals("one audio file: " + mp3s, 1, mp3s.size());
        byte[] audio = Files.readAllBytes(mp3s.get(0).toPath());
        // 1.5 s at 32 kbit/s, in MPEG audio frames (each starts with 11 set bits)
        assertTrue("length " + audio.length, audio.length > 4000 && audio.length < 9000);
        // The first byte must be all ones and the top three bits of the second byte set, which
        // together make the 11 sync bits.
        assertEquals(0xff, audio[0] & 0xff);
        assertEquals(0xe0, audio[1] & 0xe0);

        AudioPlayerBar playerBar = find(editor.getWindow().getDecorView(), AudioPlayerBar.class);
        assertEquals("the recording shows in the player", View.VISIBLE, playerBar.getVisibility());
        playerBar.findViewById(R.id.audio_play).performClick();
        run(100);
        // Pause replacing play shows the player actually started on the recorded file.
        assertEquals(View.VISIBLE, playerBar.findViewById(R.id.audio_pause).getVisibility());
    }
}
