/*
 * Robolectric tests of the camera screens, with DeviceCamera standing in for the hardware: each
 * walk starts at the main screen's add button and builds every next activity from the intent the
 * previous one started, through the text editor and the image note to CameraActivity and on to the
 * scan screens. The static helpers chain: openScanCamera records the image note in sImageNote, and
 * scanActivity later delivers the camera's result to it, so openScanCamera must run first in a
 * test. setUp registers a back camera and sets the JPEG every shot returns; the tests cover the
 * saved photo, the trial path, flash on the front camera and rotating before an image loads.
 * ImageToolTest reuses page.
 */
package com.youdao.note.camera;

import static com.youdao.note.UserSteps.grantRequestedPermissions;
import static com.youdao.note.UserSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.youdao.note.StartTest;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.TextNoteActivity;
import com.youdao.note.activity2.resource.ImageNoteActivity;
import com.youdao.note.scantext.ImageProcessService;
import com.youdao.note.scantext.ScanTextExperienceActivity;
import com.youdao.note.scantext.ScanTextNoteActivity;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.tool.img.RealTimeDetector;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The camera: from a new scan note of the main screen into CameraActivity, a shot taken and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class CameraTest {
    /**
     * Started fresh in setUp for each test and stopped in tearDown.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
        // Camera id 0 is registered as the back camera, mounted at 90 degrees.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Every shot DeviceCamera takes returns this 640x480 page.
        DeviceCamera.sPicture = page(640, 480);
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    /** A photo of a white page with dark lines of "text" on a grey desk, as JPEG. */
    static byte[] page(int width, int height) throws Exception {
        // For 640x480: grey fills the frame, the white page spans x 80 to 560 and y 60 to 420, and
        // black bars 384 wide and 12 high start at x 128, at y 120, 150 and so on up to 330, eight
        // bars in all.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect(width / 8, height / 8, width * 3 / 4, height * 3 / 4);
        g.setColor(Color.BLACK);
        for (int y = height / 4; y < height * 3 / 4; y += height / 16) {
            g.fillRect(width / 5, y, width * 3 / 5, height / 40);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes through ImageIO, so the returned bytes are a complete JPEG file.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The image note activity that opened the camera last. */
    static ImageNoteActivity sImageNote;

    /** From the main screen's add button, "scan text": the editor opens the image note, which opens the camera. */
    static Intent openScanCamera(MainActivity main) {
        // The camera feature must be reported present before the add flow reaches the camera.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ViewGroup floater = main.findViewById(R.id.add_note_floater);
        // The floater's first child opens the popup menu read on the next line.
        floater.getChildAt(0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem scan = null;
        for (int i = 0; i < popup.getMenu().size(); i++) {
            // Items are matched by title against the scan-text string; if several match the last
            // one wins, and if none does scan stays null and the assertion below fails.
            if (main.getString(R.string.widgets_new_scan_text).contentEquals(popup.getMenu().getItem(i).getTitle())) {
                scan = popup.getMenu().getItem(i);
            }
        }
        assertNotNull(scan);
        // The shadow's listener is called directly with the item, as a tap on that entry would do.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(scan);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TextNoteActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the editor through create, start and resume, during which it starts the
        // image note.
        TextNoteActivity editor = Robolectric.buildActivity(TextNoteActivity.class, intent).setup().get();
        Intent image = nextStarted(editor);
        assertEquals(ImageNoteActivity.class.getName(), image.getComponent().getClassName());
        ImageNoteActivity imageNote = Robolectric.buildActivity(ImageNoteActivity.class, image).setup().get();
        sImageNote = imageNote;
        // Permissions the image note requested are granted, and run(200) lets it go on to start
        // the camera.
        grantRequestedPermissions(imageNote);
        run(200);
        Intent camera = nextStarted(imageNote);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        return camera;
    }

    /** The device makes the preview surface. */
    static void surfaceReady(CameraActivity activity) {
        CameraSurfaceView surface = activity.findViewById(R.id.camera_preview);
        // Each callback registered on the fake holder is told that the surface was created and
        // then sized 480 wide by 640 high.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, 480, 640);
        }
    }

    /** Opens the camera for a scan and takes a photo; returns the camera. */
    static CameraActivity takePhoto(Intent intent) {
        // Builds and resumes the camera screen, readies its surface, waits 300 ms, then presses
        // the shutter.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity camera = controller.get();
        surfaceReady(camera);
        run(300);
        camera.findViewById(R.id.take_photo).performClick();
        // Up to 40 rounds of 100 ms, about 4 s, for the screen to finish after the shot; the loop
        // stops early once it finishes.
        for (int i = 0; i < 40 && !camera.isFinishing(); i++) {
            run(100);
        }
        if (camera.isFinishing()) {
            // A finished screen is taken through pause, stop and destroy; one that never finished
            // is returned as is, for the caller's assertions to catch.
            controller.pause().stop().destroy();
        }
        return camera;
    }

    /** The next activity started by name (intents to other apps are passed over). */
    static Intent nextStarted(Activity activity) {
        // Intents without an explicit component, such as ones to other apps, are skipped; the
        // result is null once the queue runs out.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** The image note hands the camera's photo to the scan screens; returns the scan activity and its service intent. */
    static Activity scanActivity(Intent cameraIntent, CameraActivity camera, Intent[] service) {
        // The camera's result intent is handed to the image note as the answer to the request that
        // started the camera.
        shadowOf(sImageNote).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        Intent trial = nextStarted(sImageNote);
        assertEquals(ScanTextExperienceActivity.class.getName(), trial.getComponent().getClassName());
        Activity experience = Robolectric.buildActivity(ScanTextExperienceActivity.class, trial).setup().get();
        // Only when the trial flag is set must the start button be pressed before the experience
        // screen starts the scan screen.
        if (trial.getBooleanExtra(CameraActivity.IS_EXPERIENCE_SCAN_TEXT, false)) {
            experience.findViewById(R.id.start_experience).performClick();
        }
        Intent scan = nextStarted(experience);
        assertEquals(ScanTextNoteActivity.class.getName(), scan.getComponent().getClassName());
        Activity scanNote = Robolectric.buildActivity(ScanTextNoteActivity.class, scan).setup().get();
        // Started services are taken in order until ImageProcessService turns up; the array
        // carries it out to the caller because the method returns the activity.
        service[0] = shadowOf(scanNote).getNextStartedService();
        while (service[0] != null && (service[0].getComponent() == null
                || !ImageProcessService.class.getName().equals(service[0].getComponent().getClassName()))) {
            service[0] = shadowOf(scanNote).getNextStartedService();
        }
        assertNotNull("the scan starts the image processing service", service[0]);
        return scanNote;
    }

    @Test
    public void scanDocumentWithoutImageLibrary() throws Exception {
        MainActivity main = StartTest.startToMain();
        Intent cameraIntent = openScanCamera(main);
        // Kept so it can be compared with the service's source URI below.
        Uri photo = cameraIntent.getParcelableExtra(CameraActivity.IMAGE_URL);
        CameraActivity camera = takePhoto(cameraIntent);
        Intent[] service = new Intent[1];
        Activity scanNote = scanActivity(cameraIntent, camera, service);
        ImageView preview = scanNote.findViewById(R.id.image_preview);
        assertNotNull("the photo shows while it is processed", preview.getDrawable());
        assertEquals(photo, service[0].getParcelableExtra(ImageProcessService.IMAGE_SOURCE_URI));
        ShadowLog.clear();
        // The service is created and given its start command by hand, with flags 0 and start id 1,
        // and run(1000) gives it time to work.
        Robolectric.buildService(ImageProcessService.class, service[0]).create().startCommand(0, 1);
        run(1000);
        if (service[0].getParcelableExtra(ImageProcessService.KEY_PENDING_RESULT) == null) {
            // this host makes no pending result for the activity: with no one to answer to, the
            // service does not start on the image
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.msg, item.msg.contains("Image Process starting"));
            }
        }
        // the image library is absent here: the service's own check makes the processing fail,
        // so there is no scanned image to save
        assertFalse(RealTimeDetector.isLoadImageLibSuccess());
        // With no scanned image, the confirm button stays disabled.
        assertFalse(scanNote.findViewById(R.id.ok).isEnabled());
        // No result file exists at the service's result URI.
        assertFalse(new File(((Uri) service[0].getParcelableExtra(ImageProcessService.IMAGE_RESULT_URI)).getPath()).exists());
        scanNote.onBackPressed();
        assertTrue(scanNote.isFinishing());
    }

    @Test
    public void scanTextTrialUsesSampleImage() throws Exception {
        MainActivity main = StartTest.startToMain();
        Intent cameraIntent = openScanCamera(main);
        Uri photo = cameraIntent.getParcelableExtra(CameraActivity.IMAGE_URL);
        // Unlike takePhoto, no shot is taken: the test waits for the first-scan guide instead.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup();
        CameraActivity camera = controller.get();
        surfaceReady(camera);
        run(800);
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the first scan shows the guide", guide);
        assertTrue(guide.isShowing());
        // Starting the trial from the guide finishes the camera at once with RESULT_OK and the
        // trial flag in its result.
        guide.getContentView().findViewById(R.id.start_experience).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(shadowOf(camera).getResultIntent().getBooleanExtra(CameraActivity.IS_EXPERIENCE_SCAN_TEXT, false));
        // Torn down as takePhoto does before the result is handed on.
        controller.pause().stop().destroy();
        Intent[] service = new Intent[1];
        scanActivity(cameraIntent, camera, service);
        // The trial writes its sample page to the file the camera would have written.
        assertTrue("the sample page is written where the photo would be", new File(photo.getPath()).length() > 0);
        assertEquals(photo, service[0].getParcelableExtra(ImageProcessService.IMAGE_SOURCE_URI));
    }

    @Test
    public void takePhotoWritesJpegToGivenUri() throws Exception {
        MainActivity main = StartTest.startToMain();
        Intent intent = openScanCamera(main);
        Uri target = intent.getParcelableExtra(CameraActivity.IMAGE_URL);
        CameraActivity camera = takePhoto(intent);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(1, result.getIntExtra(CameraActivity.CAMERA_MODE, -1));
        // The default passed is true, so this passes only if the result carries the flag
        // explicitly as false.
        assertEquals(false, result.getBooleanExtra(CameraActivity.IS_EXPERIENCE_SCAN_TEXT, true));
        byte[] saved = Files.readAllBytes(new File(target.getPath()).toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the saved file is a JPEG.
        assertEquals(0xff, saved[0] & 0xff);
        assertEquals(0xd8, saved[1] & 0xff);
        ExifInterface exif = new ExifInterface(target.getPath());
        // Only the presence of an orientation tag is checked, not its value.
        assertNotNull("the orientation is written into the photo", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
    }

    @Test
    public void flashLeavesTheFrontCameraAlone() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera is added as id 1 beside setUp's back camera at id 0.
        ShadowCamera.addCameraInfo(1, front);
        MainActivity main = StartTest.startToMain();
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Intent intent = openScanCamera(main);
        // the same screen in its common mode (mode 0), which has the flash and the facing switch
        intent.removeExtra(CameraActivity.CAMERA_MODE);
        // Removing this extra as well leaves the screen without the scan-note setting.
        intent.removeExtra(CameraActivity.GEN_SCAN_NOTE);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        surfaceReady(camera);
        run(300);
        camera.findViewById(R.id.camera_direction).performClick();
        run(300);
        // The facing switch must have reopened the camera with id 1, the front one.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        camera.findViewById(R.id.flashlamp_icon).performClick();
        // The flash icon opens a popup window; its "on" entry is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.flashlamp_open).performClick();
        // The open Camera is read through reflection from CameraInstance's private mCamera field;
        // its parameters must not show flash mode ON.
        java.lang.reflect.Field field = CameraInstance.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera opened = (Camera) field.get(CameraInstance.getInstance());
        assertFalse(Camera.Parameters.FLASH_MODE_ON.equals(opened.getParameters().getFlashMode()));
    }

    // the scanned photo is opened for editing and the user taps rotate before the image has loaded: nothing breaks
    @Test
    public void rotateBeforeTheRectifyImageLoads() throws Exception {
        MainActivity main = StartTest.startToMain();
        Intent cameraIntent = openScanCamera(main);
        CameraActivity camera = takePhoto(cameraIntent);
        ScanTextNoteActivity scanNote = (ScanTextNoteActivity) scanActivity(cameraIntent, camera, new Intent[1]);
        scanNote.gotoOcrImageRectifyFragment();  // as the edit button does
        // Runs the queued fragment transaction now, so the rectify fragment's rotate button exists
        // when it is looked up.
        scanNote.getFragmentManager().executePendingTransactions();
        scanNote.findViewById(R.id.rotate_clockwise).performClick();
        run(500);
        // The screen must still be open after the tap and 500 ms of running.
        assertFalse(scanNote.isFinishing());
    }
}
