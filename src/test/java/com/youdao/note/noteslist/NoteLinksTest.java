package com.youdao.note.noteslist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.youdao.note.StartTest;
import com.youdao.note.UserSteps;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.SingleNoteActivity;
import com.youdao.note.data.Note;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Web addresses in a note's text become links when the note is shown. */
@RunWith(RobolectricTestRunner.class)
public class NoteLinksTest {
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
    public void addressesInTheTextAreLinkedOnce() throws Exception {
        StartTest.startToMain();
        Note note = new Note(false);
        note.getNoteMeta().setTitle("links.note");
        note.getNoteMeta().setNoteBook(YdocUtils.getRootDirID());
        note.setBody("<p>see www.example.org and <a href=\"http://a.example\">http://a.example</a></p>");
        assertTrue(YNoteApplication.getInstance().getDataSource().insertOrUpdateNote(note));

        Intent intent = new Intent(YNoteApplication.getInstance(), SingleNoteActivity.class);
        intent.putExtra("noteid", note.getNoteId());
        SingleNoteActivity activity = Robolectric.buildActivity(SingleNoteActivity.class, intent).setup().get();
        // Gives the note time to load before the shadow's last loadDataWithBaseURL call is read.
        UserSteps.run(1000);
        WebView web = (WebView) activity.findViewById(R.id.mode_normal);
        String shown = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("<a href=\"http://www.example.org\">www.example.org</a>"));
        // Matching the whole tail up to </p> proves that no second anchor was added around the
        // link text that was already linked.
        assertTrue("the anchor is kept as it was: " + shown,
                shown.contains("and <a href=\"http://a.example\">http://a.example</a></p>"));
    }
}
