/*
 * Robolectric test of the image tool, reached through the external-camera path rather than
 * CameraActivity. The helper sends the text editor the intent the widget's photo button sends; the
 * image note then asks for an image capture, and the test, standing in as the phone's camera app,
 * writes the page JPEG to the requested output and answers RESULT_OK, after which the image note
 * opens ImageToolActivity. The test rotates and saves the photo in the tool, hands the tool's
 * result back to the image note, and checks that the note gets an image resource whose file has
 * content. The image note and the tool intent come back through one-element arrays because the
 * helper returns the tool.
 */
package com.youdao.note.camera;

import static com.youdao.note.UserSteps.grantRequestedPermissions;
import static com.youdao.note.UserSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.ImageToolActivity;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.TextNoteActivity;
import com.youdao.note.activity2.resource.ImageNoteActivity;
import com.youdao.note.data.resource.ImageResourceMeta;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The image tool: a photo from the widget's camera button, rotated and saved into the note. */
@RunWith(RobolectricTestRunner.class)
public class ImageToolTest {
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    /** The widget's photo button, then the phone's camera app (the test) takes a picture; returns the image tool. */
    static ImageToolActivity photoIntoImageTool(MainActivity main, ImageNoteActivity[] imageNote, Intent[] toolIntent)
            throws Exception {
        // The camera feature must be reported present so the image note goes on to ask for a
        // capture.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Intent widget = new Intent(main, TextNoteActivity.class);
        // Extra and action as the widget's photo button sets them; the snapshot action makes the
        // editor open the image note.
        widget.putExtra("entry_from", "WidgetAddTimes");
        widget.setAction("com.youdao.note.action.CREATE_SNAPSHOT");
        TextNoteActivity editor = Robolectric.buildActivity(TextNoteActivity.class, widget).setup().get();
        Intent image = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageNoteActivity.class.getName(), image.getComponent().getClassName());
        imageNote[0] = Robolectric.buildActivity(ImageNoteActivity.class, image).setup().get();
        grantRequestedPermissions(imageNote[0]);
        run(200);
        Intent capture = shadowOf(imageNote[0]).getNextStartedActivity();
        // The capture intent is addressed to another app by action, so it is taken straight from
        // the queue rather than through nextStarted.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the JPEG to the output URI the image note chose, as the camera app would.
        Files.write(new File(output.getPath()).toPath(), CameraTest.page(640, 480));
        // No data intent is returned, since the photo is already at EXTRA_OUTPUT.
        shadowOf(imageNote[0]).receiveResult(capture, Activity.RESULT_OK, null);
        // Kept so the tool's result can later be delivered as the answer to this request.
        toolIntent[0] = shadowOf(imageNote[0]).getNextStartedActivity();
        assertEquals(ImageToolActivity.class.getName(), toolIntent[0].getComponent().getClassName());
        return Robolectric.buildActivity(ImageToolActivity.class, toolIntent[0]).setup().get();
    }

    @Test
    public void rotateAndSavePhotoIntoNote() throws Exception {
        MainActivity main = StartTest.startToMain();
        ImageNoteActivity[] imageNote = new ImageNoteActivity[1];
        Intent[] toolIntent = new Intent[1];
        ImageToolActivity tool = photoIntoImageTool(main, imageNote, toolIntent);
        // a camera photo opens on the preview page: edit, turn it clockwise, done, save
        tool.findViewById(R.id.image_edit).performClick();
        run(100);
        tool.findViewById(R.id.rotate_clockwise).performClick();
        run(100);
        tool.findViewById(R.id.completed).performClick();
        run(100);
        tool.findViewById(R.id.image_ok).performClick();
        run(100);
        assertTrue(tool.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        Uri saved = shadowOf(tool).getResultIntent().getData();
        // One clockwise turn leaves the saved file reporting 90 degrees of orientation.
        assertEquals(90, ImageUtils.getOrientationDegree(saved.getPath()));

        // The tool's result goes back to the image note as the answer to the tool request.
        shadowOf(imageNote[0]).receiveResult(toolIntent[0], Activity.RESULT_OK, shadowOf(tool).getResultIntent());
        // Up to 30 rounds of 100 ms for the image note to store the photo and finish.
        for (int i = 0; i < 30 && !imageNote[0].isFinishing(); i++) {
            run(100);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(imageNote[0]).getResultCode());
        ImageResourceMeta meta = (ImageResourceMeta) shadowOf(imageNote[0]).getResultIntent()
                .getSerializableExtra("resourceMeta");
        assertNotNull("the photo becomes an image resource of the note", meta);
        // The data source maps the resource meta to its file path, and that file must not be
        // empty.
        File file = new File(YNoteApplication.getInstance().getDataSource().getResourcePath(meta));
        assertTrue(file.length() > 0);
    }
}
