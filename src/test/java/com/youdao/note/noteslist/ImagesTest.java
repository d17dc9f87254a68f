/*
 * Exercises picture flows under Robolectric, with Media standing as the device's image store.
 * picture writes a JPEG to external storage and registers its path, and Media answers each query
 * with one row per registered path, all in bucket "1" named "Camera". pickFromAlbum walks
 * AlbumListActivity and AlbumActivity by hand and relays the album's result into the list, whose
 * result each test passes back to its caller. The tests cover sharing several images as entries,
 * adding an album picture to a note through ImageToolActivity, a tool answer pointing at a missing
 * file, and the viewer's save-a-copy menu.
 */
package com.youdao.note.noteslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.youdao.note.StartTest;
import com.youdao.note.UserSteps;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.ActionSendActivity;
import com.youdao.note.activity2.AlbumActivity;
import com.youdao.note.activity2.AlbumListActivity;
import com.youdao.note.activity2.ImageToolActivity;
import com.youdao.note.activity2.ImageViewActivity;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.resource.ImageNoteActivity;
import com.youdao.note.data.resource.ImageResourceMeta;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Pictures: picking from the albums into a note or as files, and the full-screen viewer. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    /** The phone's picture store: one album, "Camera", with the pictures the test puts there. */
    public static class Media extends ContentProvider {
        /**
         * Shared static list: cleared in setUp and appended by picture; its order is the row order
         * the album shows.
         */
        static final List<String> sPaths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, selection and order: each registered path gives one row, with DATA
            // set to the path, BUCKET_ID to "1" and any other requested column to "Camera". The
            // projection must be non-null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : sPaths) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? path
                            : MediaStore.Images.Media.BUCKET_ID.equals(projection[i]) ? "1" : "Camera";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as image/jpeg.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private StubServer mServer;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
        mMain = StartTest.startToMain();
        // Clearing the static paths keeps one test's pictures out of the next test's album.
        Media.sPaths.clear();
        // Registers Media under the authority "media", the authority of the platform's MediaStore
        // URIs, so the app's picture queries reach it.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    static String picture(String name) throws Exception {
        // Draws a 320x240 RGB image, encodes it as JPEG with ImageIO and writes it to external
        // storage; the path is then registered with Media so the album lists it.
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        image.createGraphics().setColor(Color.ORANGE);
        image.createGraphics().fillRect(40, 40, 200, 100);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), out.toByteArray());
        Media.sPaths.add(file.getPath());
        return file.getPath();
    }

    /** Through the album list and the album, ticks the given rows and confirms; returns the album's result. */
    static Intent pickFromAlbum(Activity caller, int... rows) {
        // The caller must already have started the album list; this takes its intent, so callers
        // only peek at it beforehand.
        Intent albums = shadowOf(caller).getNextStartedActivity();
        assertEquals(AlbumListActivity.class.getName(), albums.getComponent().getClassName());
        AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class, albums).setup().get();
        ListView albumRows = UserSteps.find(list.getWindow().getDecorView(), ListView.class);
        // The album row reads "Camera (n)", with n the number of registered pictures, for example
        // "Camera (3)" after three calls to picture.
        assertEquals("Camera (" + Media.sPaths.size() + ")", albumRows.getAdapter().getItem(0));
        // Clicking the first album starts AlbumActivity, which is launched by hand from the
        // recorded intent.
        albumRows.performItemClick(null, 0, 0);
        Intent albumIntent = shadowOf(list).getNextStartedActivity();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
        ListView pictures = UserSteps.find(album.getWindow().getDecorView(), ListView.class);
        // Each given row is clicked once; for example, rows 0 and 2 select the first and third
        // picture.
        for (int row : rows) {
            pictures.performItemClick(null, row, 0);
        }
        shadowOf(album).clickMenuItem(1);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // The album's result is delivered to the list by hand; the list is then expected to finish
        // and pass a result on.
        shadowOf(list).receiveResult(albumIntent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        assertTrue(list.isFinishing());
        return shadowOf(list).getResultIntent();
    }

    @Test
    public void severalPicturesFromTheAlbumAreStoredAsFiles() throws Exception {
        picture("p1.jpg");
        picture("p2.jpg");
        picture("p3.jpg");
        Intent intent = new Intent(mMain, ActionSendActivity.class);
        intent.setAction("com.youdao.note.action.CREATE_MULTI_IMAGE");
        ActionSendActivity send = Robolectric.buildActivity(ActionSendActivity.class, intent).setup().get();
        // Peeks rather than takes the intent, so pickFromAlbum can still take it; the picked
        // result is then delivered back to the send activity against it.
        Intent albums = shadowOf(send).peekNextStartedActivity();
        Intent picked = pickFromAlbum(send, 0, 2);
        shadowOf(send).receiveResult(albums, Activity.RESULT_OK, picked);
        StartTest.waitFor(send::isFinishing);
        // Traced: p1, p2 and p3 are rows 0, 1 and 2, so picking 0 and 2 stores p1 and p3, and p2
        // must be absent.
        assertNotNull(ActionSendTest.find("p1.jpg"));
        assertNotNull(ActionSendTest.find("p3.jpg"));
        assertEquals(null, ActionSendTest.find("p2.jpg"));
    }

    @Test
    public void pictureFromTheAlbumBecomesAnImageOfTheNote() throws Exception {
        picture("shot.jpg");
        // what the editor's "picture" button sends
        Intent intent = new Intent(mMain, ImageNoteActivity.class);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        ImageNoteActivity imageNote = Robolectric.buildActivity(ImageNoteActivity.class, intent).setup().get();
        // The permissions the activity requested are granted, and UserSteps.run(200) then lets it
        // move on to the album.
        UserSteps.grantRequestedPermissions(imageNote);
        UserSteps.run(200);
        Intent albums = shadowOf(imageNote).peekNextStartedActivity();
        Intent picked = pickFromAlbum(imageNote, 0);
        shadowOf(imageNote).receiveResult(albums, Activity.RESULT_OK, picked);
        // After a picture is picked, the note starts ImageToolActivity; the tool's completed
        // button gives RESULT_OK, and that result is relayed back to the note.
        Intent toolIntent = shadowOf(imageNote).getNextStartedActivity();
        assertEquals(ImageToolActivity.class.getName(), toolIntent.getComponent().getClassName());
        ImageToolActivity tool = Robolectric.buildActivity(ImageToolActivity.class, toolIntent).setup().get();
        UserSteps.run(200);
        tool.findViewById(R.id.completed).performClick();
        UserSteps.run(200);
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        shadowOf(imageNote).receiveResult(toolIntent, Activity.RESULT_OK, shadowOf(tool).getResultIntent());
        StartTest.waitFor(imageNote::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(imageNote).getResultCode());
        // The result carries an ImageResourceMeta whose stored resource file must be non-empty,
        // while the picked source picture must still exist.
        ImageResourceMeta meta = (ImageResourceMeta) shadowOf(imageNote).getResultIntent()
                .getSerializableExtra("resourceMeta");
        assertTrue(new File(YNoteApplication.getInstance().getDataSource().getResourcePath(meta)).length() > 0);
        assertTrue("the user's own picture is kept", new File(Media.sPaths.get(0)).exists());
    }

    @Test
    public void toolAnsweringWithAMissingPictureGivesTheNoteNothing() throws Exception {
        picture("gone.jpg");
        Intent intent = new Intent(mMain, ImageNoteActivity.class);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        ImageNoteActivity imageNote = Robolectric.buildActivity(ImageNoteActivity.class, intent).setup().get();
        UserSteps.run(200);
        Intent albums = shadowOf(imageNote).peekNextStartedActivity();
        shadowOf(imageNote).receiveResult(albums, Activity.RESULT_OK, pickFromAlbum(imageNote, 0));
        Intent toolIntent = shadowOf(imageNote).getNextStartedActivity();
        // The tool's answer points at none.jpg, which is never written, so the note is expected to
        // finish with RESULT_CANCELED.
        Intent answer = new Intent().setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "none.jpg")));
        shadowOf(imageNote).receiveResult(toolIntent, Activity.RESULT_OK, answer);
        UserSteps.run(500);
        assertTrue(imageNote.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(imageNote).getResultCode());
    }

    @Test
    public void viewerSavesACopyIntoThePublicFolder() throws Exception {
        String path = picture("view.jpg");
        Intent intent = new Intent(mMain, ImageViewActivity.class);
        intent.putExtra("imgPath", path);
        intent.putExtra("imgName", "view.jpg");
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        UserSteps.run(200);
        // The overflow opens a popup window, read back through the application shadow; its save
        // entry copies the picture.
        shadowOf(viewer).clickMenuItem(R.id.menu_more);
        android.widget.PopupWindow popup = shadowOf(viewer.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.menu_save).performClick();
        File dir = new File(YNoteApplication.getInstance().getPublicDir());
        // Waits until the public folder holds exactly one file; its name must end with
        // "_view.jpg", so the copy is the original name with a prefix, and the viewer stays open.
        StartTest.waitFor(() -> dir.list() != null && dir.list().length == 1);
        assertTrue(dir.list()[0], dir.list()[0].endsWith("_view.jpg"));
        assertFalse(viewer.isFinishing());
    }
}
