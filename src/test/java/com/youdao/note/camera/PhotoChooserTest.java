/*
 * Drives the account screen's head-photo chooser end to end under Robolectric, against a local
 * stub server. setUp starts the server and adds one account before each test, and tearDown stops
 * it. chooseHeadPhoto signs that account in, opens the account screen from the main screen, taps
 * the photo and picks an entry of the choice dialog. Each test then plays the camera, album or
 * cropper by answering the intents the screen starts, and checks what the screen does next.
 */
package com.youdao.note.camera;

import static com.youdao.note.UserSteps.find;
import static com.youdao.note.UserSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.youdao.note.StartTest;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.YDocAccountInfoActivity;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Choosing a head photo in the account screen: PhotoChooser takes a photo and has it cropped. */
@RunWith(RobolectricTestRunner.class)
public class PhotoChooserTest {
    /**
     * Set anew in setUp for every test and stopped in tearDown.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
        // chooseHeadPhoto signs in with exactly this name and password, so the two places must
        // change together.
        mServer.addAccount("painter", "secret-3");
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    /** Signed in, from the main screen's home icon to the account screen, its photo tapped, "take" picked. */
    static YDocAccountInfoActivity takeHeadPhoto() {
        return chooseHeadPhoto(0);
    }

    /** As takeHeadPhoto, with the item of the choice dialog given (0 take, 1 select). */
    static YDocAccountInfoActivity chooseHeadPhoto(int item) {
        MainActivity main = StartTest.startToMain();
        com.youdao.note.account.Accounts.signIn(main, "painter", "secret-3");
        // The shadowed package manager reports a camera and the application holds the camera
        // permission before the account screen is reached.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric records started activities rather than launching them, so the account screen
        // is built below from the intent the home press recorded.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent intent = CameraTest.nextStarted(main);
        assertEquals(YDocAccountInfoActivity.class.getName(), intent.getComponent().getClassName());
        YDocAccountInfoActivity account = Robolectric.buildActivity(YDocAccountInfoActivity.class, intent).setup().get();
        find(account.getWindow().getDecorView(), com.youdao.note.ui.group.UserPhotoImageView.class).performClick();
        // Tapping the user photo opens the choice dialog, which is picked up as the latest
        // AlertDialog.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = find(choice.getWindow().getDecorView(), ListView.class);
        // The same index is passed as the child, the position and the id, so item 0 chooses take
        // and item 1 chooses select.
        items.performItemClick(items.getChildAt(item), item, item);
        return account;
    }

    @Test
    public void takeAndCropHeadPhoto() throws Exception {
        YDocAccountInfoActivity account = takeHeadPhoto();
        Intent capture = shadowOf(account).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent names its output file in EXTRA_OUTPUT. The test writes a 640x480
        // image there itself and answers RESULT_OK with no data, as a camera does when it writes
        // to the given output.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(photo.getPath()).toPath(), CameraTest.page(640, 480));
        shadowOf(account).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadowOf(account).getNextStartedActivity();
        // The crop request must point at the same photo URI that was captured and ask for an
        // aspectX of 1.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The 120x120 image written to the crop output is what the screen uploads.
        Files.write(new File(cropped.getPath()).toPath(), CameraTest.page(120, 120));
        shadowOf(account).receiveResult(crop, Activity.RESULT_OK, null);
        String done = account.getString(R.string.upload_head_image_succeed);
        // The upload finishes later, so the latest toast is polled for at most 50 rounds of
        // run(100) before the assertion.
        for (int i = 0; i < 50 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            run(100);
        }
        assertEquals("the cropped photo goes up as the head image", done, ShadowToast.getTextOfLatestToast());
        // After the upload succeeds, the cropped output file must no longer exist.
        assertTrue("the chooser's files are cleared", !new File(cropped.getPath()).exists());
    }

    @Test
    public void selectedPhotoIsCropped() throws Exception {
        YDocAccountInfoActivity account = chooseHeadPhoto(1);
        // Item 1 of the dialog starts AlbumListActivity rather than the camera.
        Intent album = CameraTest.nextStarted(account);
        assertEquals(com.youdao.note.activity2.AlbumListActivity.class.getName(), album.getComponent().getClassName());
        File picked = new File(account.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), CameraTest.page(320, 240));
        Intent answer = new Intent();
        // The album answers with an ArrayList of paths under com.youdao.note.key.ImageList. Here
        // the list holds one path, and that file is what goes to the cropper.
        answer.putExtra("com.youdao.note.key.ImageList", new java.util.ArrayList<String>(
                java.util.Collections.singletonList(picked.getPath())));
        shadowOf(account).receiveResult(album, Activity.RESULT_OK, answer);
        Intent crop = shadowOf(account).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A selected photo is cropped from a file URI of the picked path, with no copy made first.
        assertEquals(Uri.fromFile(picked), crop.getData());
    }

    @Test
    public void failedTakeIsReportedAsTakeFailure() throws Exception {
        YDocAccountInfoActivity account = takeHeadPhoto();
        Intent capture = shadowOf(account).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // RESULT_FIRST_USER is neither OK nor canceled, and the screen reports it with the
        // take_photo_failed toast.
        shadowOf(account).receiveResult(capture, Activity.RESULT_FIRST_USER, null);
        assertEquals(account.getString(R.string.take_photo_failed), ShadowToast.getTextOfLatestToast());
    }
}
