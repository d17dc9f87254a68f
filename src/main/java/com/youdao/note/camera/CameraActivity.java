/*
 * Runs a portrait camera screen that previews the camera, focuses where the user taps, and
 * switches between a common photo mode (0) and a scan-text mode (1) on a horizontal swipe or a
 * label click. It then writes the captured image bytes to the file Uri supplied by the caller. The
 * CameraInstance singleton drives the hardware and reports back through the CameraListener
 * callbacks in this class. Mode, flash and facing are kept in the CameraControlState singleton,
 * which is stored on pause and before each mode change and restored when a mode is set up.
 * onResume attaches to the camera instance and onPause detaches and destroys it. Exits go through
 * onExitCamera, which sets the result and finishes.
 */
package com.youdao.note.camera;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.youdao.note.ui.PopUpWindow;
import com.youdao.note.utils.L;
import com.youdao.note.utils.ScreenUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
        CameraInstance.CameraListener {
    /**
     * Int extra read in onCreate to pick the starting mode, and written back into every result
     * intent with the mode active at exit.
     */
    public static final String CAMERA_MODE = "camera-mode";
    /**
     * Required Uri extra naming the output file; it is written on capture and deleted on any
     * cancelled exit.
     */
    public static final String IMAGE_URL = "image-url";
    /**
     * Result extra, only added on RESULT_OK; it is true only when the user leaves via the guide's
     * start_experience button.
     */
    public static final String IS_EXPERIENCE_SCAN_TEXT = "is_experience_scan_text";
    /**
     * Result extra carrying CameraInstance's detected points, added only after a photo has been
     * saved successfully.
     */
    public static final String REALTIME_DETECT_POINTS = "realtime_detect_points";
    /**
     * Input flag; when true both switchTo methods return without doing anything, so the starting
     * mode cannot be changed.
     */
    public static final String GEN_SCAN_NOTE = "gen-scan-note";
    /**
     * Id passed to showDialog/dismissDialog around the background save and built in
     * onCreateDialog.
     */
    public static final int DIALOG_ID_SAVE_IMAGE = 100;

    private CameraInstance mCameraInstance;
    private FrameLayout mCameraPreviewLayout;
    private CameraSurfaceView mCameraSurfaceView;
    private ImageView mCameraFocusRectView;
    private CameraHeadLayout mCameraHeadLayout;
    private AutoRotateImageView mFillLightIcon;
    private Uri mImageUri;
    private View mPutScanTextNotifyTipsView;
    private ImageView mTakePhoto;
    private CameraControlState mCameraState;
    private RealTimeDetectedBorderView mRealTimeDetectedBorderView;
    /**
     * Gates the real-time border overlay; cleared while the scan-text guide shows and after a
     * capture, set again when the guide is dismissed.
     */
    private boolean mIsShowRealTimeDetectedBorderView = true;
    private ScanTextGuidePopupWindow mScanTextGuidePopupWindow;
    /**
     * Kept in a field so onDestroy can cancel a save that is still running.
     */
    private AsyncTask<byte[], Void, Boolean> mSaveImageTask;
    private boolean mGenScanNote; // whether called by gen-scan-note
    private AutoRotateImageView mBackIcon;
    private CameraOrientationListener mCameraOrientationListener;
    /**
     * Assigned in onResume, so the guide and click handlers that read it depend on resume having
     * run first.
     */
    private CameraSharedPreferences mCameraSharedPreferences;;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // The screen orientation is locked, so device rotation is tracked by the orientation
        // listener instead and later used for the photo's EXIF orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        mCameraOrientationListener = new CameraOrientationListener(this);
        if(mCameraOrientationListener.canDetectOrientation()) {
            mCameraOrientationListener.enable();
        }
        Intent intent = getIntent();
        // finish() only schedules the close, so without the Uri extra the rest of onCreate still
        // runs and the views are still initialised.
        if (intent.getParcelableExtra(CameraActivity.IMAGE_URL) != null) {
            mImageUri = intent.getParcelableExtra(CameraActivity.IMAGE_URL);
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.not_set_camera_uri), Toast.LENGTH_SHORT).show();
            finish();
        }
        mCameraState = CameraControlState.getInstance();
        // A missing extra defaults to mode 0, the common camera.
        mCameraState.setCameraMode(intent.getIntExtra(CameraActivity.CAMERA_MODE, 0));
        mGenScanNote = intent.getBooleanExtra(GEN_SCAN_NOTE, false);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d(this, "CameraActivity onResume");
        // The preferences and camera singletons are fetched again on every resume because onPause
        // destroys the camera instance.
        mCameraSharedPreferences = CameraSharedPreferences.getInstance();
        mCameraSharedPreferences.setSharedPreferences(this);
        mCameraInstance = CameraInstance.getInstance();
        mCameraInstance.addCameraListener(this);
        mCameraSurfaceView.setVisibility(View.VISIBLE);
        // The preview is sized before the mode is applied, so initCameraState also sets the guide
        // popup's centre before any guide can be shown.
        initCameraState();
        initPosition();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ID_SAVE_IMAGE:
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage(getString(R.string.processing));
            ((ProgressDialog) dialog).setIndeterminate(true);
            ((ProgressDialog) dialog).setCancelable(false);
            break;
        default:
            break;
        }
        return dialog;
    }

    /**
     * Last touch phase seen on the preview; an UP that directly follows a DOWN with no MOVE counts
     * as a tap.
     */
    private int mMotionEventAction;
    /**
     * Raw screen coordinates of the ACTION_DOWN, compared with the UP position to detect swipes.
     */
    private PointF mStartPosition;

    private void initView() {
        mCameraSurfaceView = (CameraSurfaceView) findViewById(R.id.camera_preview);
        mCameraSurfaceView.setOnTouchListener(this);
        mCameraHeadLayout = (CameraHeadLayout) findViewById(R.id.camera_head_layout);
        mCameraHeadLayout.registerCameraSettingListener(new CameraHeadLayout.CameraSettingListener() {
            @Override
            public void onSwitchCameraFacingPosition() {
                mCameraInstance.switchPosition();
            }

            // Grid changes need no action here.
            @Override
            public void onGridStateChanged() {
            }

            @Override
            public void onFlashlampStateChanged() {
                setFlashlamp();
            }
        });
        mBackIcon = (AutoRotateImageView) findViewById(R.id.back_icon);
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CameraActivity.this.onExitCamera(false, false, false);
            }
        });
        mFillLightIcon = (AutoRotateImageView) findViewById(R.id.fill_light_icon);
        // Mode 259 is the fill-light mode handled in setFlashlamp; only it shows the open icon.
        mFillLightIcon.setImageDrawable(getResources().getDrawable(mCameraState.getFlashlampMode() == 259 ? R.drawable.fill_light_open : R.drawable.fill_light_close));
        mCameraPreviewLayout = (FrameLayout) findViewById(R.id.camera_preview_container);
        mCameraFocusRectView = new ImageView(this);
        mCameraFocusRectView.setImageDrawable(getResources().getDrawable(R.drawable.camera_focus_ing));
        mCameraFocusRectView.setVisibility(View.INVISIBLE);
        mRealTimeDetectedBorderView = new RealTimeDetectedBorderView(this);
        mPutScanTextNotifyTipsView = findViewById(R.id.put_scan_text_notify);

        mStartPosition = new PointF();
        mTakePhoto = (ImageView) findViewById(R.id.take_photo);
        mTakePhoto.setOnClickListener(this);

        // The focus marker is added without an index, and the border view is then inserted at
        // index 1, which fixes their stacking order among the container's children.
        mCameraPreviewLayout.addView(mCameraFocusRectView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mCameraPreviewLayout.addView(mRealTimeDetectedBorderView, 1, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_scantext_guide, null);
        // The guide is anchored to the preview container; its position comes from the centre set
        // later in initCameraState.
        mScanTextGuidePopupWindow = new ScanTextGuidePopupWindow(contentView, mCameraPreviewLayout, new ScanTextGuideOffsetContext(), Gravity.TOP | Gravity.LEFT);
    }

    private void initPosition() {
        // Any mode other than 0 is treated as scan-text.
        if (mCameraState.getCameraMode() == 0) {
            setCommonCamera();
        } else {
            setScanTextCamera();
        }
    }

    private void switchToCommonCamera() {
        // The flash is closed and the state stored while the old mode is still set;
        // setCommonCamera then restores state after the mode value has changed.
        if (!mGenScanNote) {
            mCameraInstance.closeFlashlamp();
            mCameraState.storeCameraState();
            mCameraState.setCameraMode(0);
            setCommonCamera();
        }
    }

    private void switchToScanTextCamera() {
        if (!mGenScanNote) {
            mCameraState.storeCameraState();
            mCameraState.setCameraMode(1);
            setScanTextCamera();
        }
    }

    private void setCommonCamera() {
        mCameraState.restoreCameraState();
        setCommonCameraView();
        setCommonCameraParameter();
    }

    private void setScanTextCamera() {
        mCameraState.restoreCameraState();
        setScanTextCameraView();
        setScanTextCameraParameter();
    }

    private void setCommonCameraView() {
        mCameraHeadLayout.setCommonView();
        mPutScanTextNotifyTipsView.setVisibility(View.GONE);
        mTakePhoto.setImageDrawable(getResources().getDrawable(R.drawable.take_photo_icon_selector));
    }

    private void setScanTextCameraView() {
        mCameraHeadLayout.setScanTextView();
        mPutScanTextNotifyTipsView.setVisibility(View.VISIBLE);
        mTakePhoto.setImageDrawable(getResources().getDrawable(R.drawable.scan_text_icon_selector));
        // The guide check runs 500 ms later on the preview's message queue, not during this call.
        mCameraSurfaceView.postDelayed(new Runnable() {

            @Override
            public void run() {
                tryShowScanTextNotifyTipsView();
            }
        }, 500);
    }

    private void tryShowScanTextNotifyTipsView() {
        L.d(this, "CameraActivity tryShowScanTextNotifyTipsView");
        // The guide appears only while the preference says it has not been shown, only in mode 1,
        // and never twice at once. While it shows, the border overlay and the tip view are hidden
        // until onDismiss restores them.
        if (!mCameraSharedPreferences.hasShowedScanTextGuide()
                && mCameraState.getCameraMode() == 1 && !mScanTextGuidePopupWindow.isShowing()) {
            mScanTextGuidePopupWindow.show();
            mIsShowRealTimeDetectedBorderView = false;
            mPutScanTextNotifyTipsView.setVisibility(View.GONE);
        }
    }

    private void setCommonCameraParameter() {
        setFlashlamp();
    }

    private void setScanTextCameraParameter() {
        // In scan-text mode, facing 512 is switched away from and the state is recorded as 513;
        // any other facing is left unchanged.
        if (mCameraState.getCameraFacingPositon() == 512) {
            mCameraInstance.switchPosition();
            mCameraState.setCameraFacingPositon(513);
        }
        // The flash mode is re-applied 500 ms later rather than immediately.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setFlashlamp();
            }
        }, 500);
    }

    private void setFlashlamp() {
        // The icon is reset to closed first so that only mode 259 ends with the open icon. Values
        // outside 256 to 259 change neither the camera nor the icon further.
        mFillLightIcon.setImageDrawable(getResources().getDrawable(R.drawable.fill_light_close));
        switch (mCameraState.getFlashlampMode()) {
        case 256:
            mCameraInstance.openFlashlamp();
            break;
        case 257:
            mCameraInstance.closeFlashlamp();
            break;
        case 258:
            mCameraInstance.setAutoFlashlamp();
            break;
        case 259:
            mCameraInstance.setFillLightFlashlamp();
            mFillLightIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.fill_light_open));
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the preview reacts, but true is returned for every view, so the whole gesture is
        // consumed and ACTION_UP is always delivered to this listener.
        if (v.getId() == R.id.camera_preview) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("action", "down");
                mMotionEventAction = MotionEvent.ACTION_DOWN;
                setStartPosition(event);
                break;

            case MotionEvent.ACTION_MOVE:
                dispatchOnActionMove(event);
                Log.d("action", "move");
                break;

            case MotionEvent.ACTION_UP:
                dispatchOnActionUp(event);
                Log.d("action", "up");
                break;
            default:
                break;
            }
        }
        return true;
    }

    private void dispatchOnActionMove(MotionEvent event) {
        mMotionEventAction = MotionEvent.ACTION_MOVE;
    }

    private void dispatchOnActionUp(MotionEvent event) {
        // A DOWN directly followed by UP is a plain tap and focuses at the view-relative point.
        if (mMotionEventAction == MotionEvent.ACTION_DOWN) {
            setFocusByArea((int) event.getX(), (int) event.getY());
        } else if (event.getRawX() - mStartPosition.x > getWindowManager().getDefaultDisplay().getWidth() / 4) {
            if (mCameraState.getCameraMode() == 1) {
                switchToCommonCamera();
            }
        } else if (mStartPosition.x - event.getRawX() > getWindowManager().getDefaultDisplay().getWidth() / 4) {
            if (mCameraState.getCameraMode() == 0) {
                switchToScanTextCamera();
            }
        } else if (Math.abs(event.getRawX() - mStartPosition.x) < 20) {
            setFocusByArea((int) event.getX(), (int) event.getY());
        }
        mMotionEventAction = MotionEvent.ACTION_UP;
    }

    private void setStartPosition(MotionEvent event) {
        mStartPosition.x = event.getRawX();
        mStartPosition.y = event.getRawY();
    }

    private void setFocusByArea(int x, int y) {
        // The focus area is 300 units wide and the metering area 450 (1.5 times) in camera
        // coordinates.
        Rect tapRect = calculateTapArea(x, y, 1f);
        Rect meteringRect = calculateTapArea(x, y, 1.5f);
        mCameraInstance.setFocus(tapRect, meteringRect);
    }

    /**
     * Maps a view point to a square in the camera's -1000 to 1000 space. For example, a 1080x1440
     * view tapped at (540, 360) gives centre (0, -500), which rotates to (-500, 0); at size 300
     * the result is left -650, top -150, right -350, bottom 150.
     */
    private Rect calculateTapArea(float x, float y, float coefficient) {
        float focusAreaSize = 300;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        // transform (x, y) from view coordinates to camera focus coordinates [-1000, 1000]
        int centerX = (int) (x / mCameraSurfaceView.getWidth() * 2000 - 1000);
        int centerY = (int) (y / mCameraSurfaceView.getHeight() * 2000 - 1000);
        // rotate 90 clockwise, location changed ((x, y) -> (y, -x))
        int temp = centerX;
        centerX = centerY;
        centerY = -temp;
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        // Right and bottom are derived from the already clamped left and top. Near the upper bound
        // the square shrinks (centre 950 gives 800 to 1000), while near the lower bound it keeps
        // its full size.
        int right = clamp(left + areaSize, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        int bottom = clamp(top + areaSize, -1000, 1000);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Bounds are inclusive and max is tested first, so the caller must pass min <= max.
     */
    private int clamp(int x, int min, int max) {
        if (x > max){
            return max;
        }
        if (x < min){
            return min;
        }
        return x;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.experience_cancel:
            mScanTextGuidePopupWindow.dismiss();
            break;
        case R.id.start_experience:
            mCameraSharedPreferences.setShowScanTextGuide();
            onExitCamera(true, true, false);
            break;
        case R.id.take_photo:
            dispatchOnClickTakePhoto();
            break;
        case R.id.take_photo_text:
            if (mCameraState.getCameraMode() == 1) {
                switchToCommonCamera();
            }
            break;
        case R.id.scan_file_text:
            if (mCameraState.getCameraMode() == 0) {
                switchToScanTextCamera();
            }
            break;
        default:
            break;
        }
    }

    private void dispatchOnClickTakePhoto() {
        // The outcome arrives asynchronously through onPhotoTaken or onTakePhotoFailed.
        mCameraInstance.takePicture();
    }

    private void initCameraState() {
        // If the camera has no preview size yet, the layout keeps its XML size.
        Camera.Size size = mCameraInstance.getPreviewSize();
        if (size != null) {
            // Camera width and height are swapped so that the preview's long side maps to the
            // screen's height.
            int previewHeight = size.width;
            int previewWidth = size.height;
            WindowManager wm = this.getWindowManager();
            int windowWidth = wm.getDefaultDisplay().getWidth();
            int windowHeight = wm.getDefaultDisplay().getHeight();
            // The preview is scaled to full window width. If that would reach the window height,
            // it is shrunk to 85% of the height with the aspect ratio kept. For example, preview
            // 1920x1080 on a 1080x1920 window gives height 1920 >= 1920, so the result is
            // 918x1632.
            int cameraPreviewHeight = previewHeight * windowWidth / previewWidth;
            int cameraPreviewWidth = windowWidth;
            if (cameraPreviewHeight >= windowHeight) {
                cameraPreviewWidth = (int) (cameraPreviewWidth * windowHeight * 0.85 / cameraPreviewHeight);
                cameraPreviewHeight = (int) (windowHeight * 0.85);
            }
            if (mCameraPreviewLayout != null) {
                ViewGroup.LayoutParams layoutParams = mCameraPreviewLayout.getLayoutParams();
                layoutParams.height = cameraPreviewHeight;
                layoutParams.width = cameraPreviewWidth;
                mCameraPreviewLayout.setLayoutParams(layoutParams);

                layoutParams = mCameraSurfaceView.getLayoutParams();
                layoutParams.height = cameraPreviewHeight;
                layoutParams.width = cameraPreviewWidth;
                mCameraSurfaceView.setLayoutParams(layoutParams);
                // The guide is centred horizontally in the window and vertically within the
                // preview.
                mScanTextGuidePopupWindow.setCenter(windowWidth / 2, cameraPreviewHeight / 2);
            }
        }
    }

    @Override
    public void onFocusComplected(int x, int y, boolean isFinished, boolean isSucceed) {
        // Inverts the view-to-camera mapping for display: x 0 on a 1080 px wide view gives 540,
        // and the marker is centred on that point by subtracting half its size.
        int focusRectXOffset = (x + 1000) * mCameraSurfaceView.getWidth() / 2000;// change [-1000, 1000] to [0, 2000]
        int focusRectYOffset =  (y + 1000) * mCameraSurfaceView.getHeight() / 2000;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCameraFocusRectView.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.leftMargin = focusRectXOffset - mCameraFocusRectView.getWidth() / 2;
        lp.topMargin = focusRectYOffset - mCameraFocusRectView.getHeight() / 2;
        mCameraFocusRectView.setLayoutParams(lp);

        // While focusing, the marker appears and scales from 3x down to 1x over 200 ms.
        if (!isFinished) {
            mCameraFocusRectView.setVisibility(View.VISIBLE);
            mCameraFocusRectView.setImageDrawable(getResources().getDrawable(R.drawable.camera_focus_ing));
            Animation animation = new ScaleAnimation(3f, 1f, 3f, 1f);
            animation.setDuration(200);
            mCameraFocusRectView.startAnimation(animation);
        } else {
            // The success drawable is only swapped in if the marker is visible; in either case the
            // marker hides 500 ms later.
            if (mCameraFocusRectView.getVisibility() == View.VISIBLE) {
                mCameraFocusRectView.clearAnimation();
                if (isSucceed) {
                    mCameraFocusRectView.setImageDrawable(getResources().getDrawable(R.drawable.camera_focus_success));
                }
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCameraFocusRectView.setVisibility(View.INVISIBLE);
                }
            }, 500);
            // Any flash mode other than fill-light is closed after focusing, and setFlashlamp then
            // re-applies the mode chosen by the user.
            if (mCameraState.getFlashlampMode() != 259) {
                mCameraInstance.closeFlashlamp();
            }
            // resume flash lamp when finish focusing
            setFlashlamp();
        }
    }

    @Override
    public void onPhotoTaken(final byte[] imageBytes) {
        // hide real time detected border view before actually save photo to file
        mRealTimeDetectedBorderView.setVisibility(View.GONE);
        mIsShowRealTimeDetectedBorderView = false;
        // A full-size black view covers the preview for 200 ms as a shutter flash and is then
        // removed.
        final View mFlickerView = new View(this);
        // briefly cover the preview as a shutter flash
        mFlickerView.setBackgroundColor(getResources().getColor(R.color.black));
        mCameraPreviewLayout.addView(mFlickerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCameraPreviewLayout.removeView(mFlickerView);
            }
        }, 200);

        // Saves on a background thread behind the non-cancelable progress dialog; onPostExecute
        // decides the activity result.
        mSaveImageTask = new AsyncTask<byte[], Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showDialog(DIALOG_ID_SAVE_IMAGE);
            }

            @Override
            protected Boolean doInBackground(byte[]... params) {
                File yournote = new File(mImageUri.getPath());
                // Any existing file at the Uri is removed before the new bytes are written.
                if (yournote.exists()){
                    yournote.delete();
                }
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    bufferedOutputStream = new BufferedOutputStream(
                            new FileOutputStream(yournote));
                    bufferedOutputStream.write(params[0]);
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                } catch (Exception e) {
                    L.e(this, e.toString());
                    if (bufferedOutputStream != null) {
                        try {
                            bufferedOutputStream.close();
                        } catch (IOException closeException) {
                            L.e(this, closeException.toString());
                        }
                    }
                    return false;
                }
                // The EXIF orientation is rewritten so that viewers rotate the saved image to
                // match how the device was held.
                try {
                    ExifInterface exifInterface = new ExifInterface(mImageUri.getPath());
                    if (exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
                        // get camera image orientation
                        int mImageDegree = mCameraOrientationListener.getDegreeByOrientation(Integer.parseInt(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION)));
                        // get current device orientation
                        int mDeviceDegree = mCameraOrientationListener.getRotateOrientationDegree();
                        // calculate dest orientation of picture
                        int mDestPictureOrientation = (mImageDegree + mDeviceDegree - mCameraInstance.getPictureRotate() + 360) % 360;
                        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                                String.valueOf(mCameraOrientationListener.getOrientationByDegree(mDestPictureOrientation)));
                    } else {
                        // set orientation suit to rotateOriention
                        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                                String.valueOf(mCameraOrientationListener.getRotateOriention()));
                    }
                    // If the image has no orientation tag, the listener's current rotate
                    // orientation is written instead.
                    exifInterface.saveAttributes();
                } catch (IOException e) {
                    L.e(this, e.toString());
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                dismissDialog(DIALOG_ID_SAVE_IMAGE);
                if (!result) {
                    UIUtilities.showToast(CameraActivity.this, R.string.take_photo_failed);
                }
                onExitCamera(result, false, true);
            }
        };
        mSaveImageTask.execute(imageBytes);
    }

    @Override
    public void onTakePhotoFailed() {
        UIUtilities.showToast(this, R.string.take_photo_failed);
        onExitCamera(false, false, false);
    }

    @Override
    public void onOpenCameraFailed() {
        UIUtilities.showToast(this, R.string.fail_connect_to_camera);
        onExitCamera(false, false, false);
    }

    @Override
    public void onSetFlashlampFailed() {
        // hide flashlamp icon when flashlamp is not supported
        mCameraState.setIsSupportFlashlamp(false);
        mCameraHeadLayout.hideFlashlampLayout();
    }

    @Override
    public void onGetRealTimeDetectedBorder(List<Point> borderPoints) {
        Camera.Size size = mCameraInstance.getPreviewSize();
        if (borderPoints == null || borderPoints.size() != 4 || size == null
                || !mIsShowRealTimeDetectedBorderView) {
            mRealTimeDetectedBorderView.setVisibility(View.GONE);
        } else {
            int width = mCameraPreviewLayout.getWidth();
            int height = mCameraPreviewLayout.getHeight();
            // scale points from camera preview size to view size
            float ratio = Math.max(size.width, size.height) * 1.0f / Math.max(width, height);
            for (int i = 0; i < borderPoints.size(); ++i) {
                borderPoints.get(i).x /= ratio;
                borderPoints.get(i).y /= ratio;
            }
            mRealTimeDetectedBorderView.setVisibility(View.VISIBLE);
            mRealTimeDetectedBorderView.setPoints(borderPoints);
            mRealTimeDetectedBorderView.invalidate();
        }
    }

    /**
     * The mode is sent back on every exit. A failed or cancelled exit deletes the output file, so
     * the caller never receives a partial photo with RESULT_CANCELED.
     */
    private void onExitCamera(boolean isOk, boolean isExperienceScanText, boolean isWithDetectPoints) {
        Intent intent = new Intent();
        intent.putExtra(CAMERA_MODE, mCameraState.getCameraMode());
        if (isOk) {
            intent.putExtra(IS_EXPERIENCE_SCAN_TEXT, isExperienceScanText);
            if (isWithDetectPoints) {
                intent.putExtra(REALTIME_DETECT_POINTS, mCameraInstance.getRealTimeDetectPoints());
            }
            setResult(RESULT_OK, intent);
        } else {
            FileUtils.deleteFile(mImageUri.getPath());
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        L.d(this, "onBackPressed");
        // Back is treated as a cancel, so the output file is deleted.
        onExitCamera(false, false, false);
    }

    @Override
    protected void onPause() {
        // The state is stored before the camera is released; scan-text mode also closes the flash.
        // The listener is removed and the singleton destroyed, and onResume fetches them again.
        super.onPause();
        mCameraState.storeCameraState();
        if (mCameraState.getCameraMode() == 1) {
            mCameraInstance.closeFlashlamp();
        }
        mCameraInstance.removeCameraListener(this);
        CameraInstance.destroyInstance();
        mCameraSurfaceView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops orientation events and cancels, with interruption, a save that is still running.
        mCameraOrientationListener.disable();
        if (mSaveImageTask != null && !mSaveImageTask.isCancelled()) {
            mSaveImageTask.cancel(true);
        }
        // Only requests a garbage collection; the runtime may ignore it.
        System.gc();
    }

    /**
     * Guide popup that does not take focus. Its buttons route to the activity's onClick:
     * experience_cancel dismisses it, and start_experience marks it shown and exits with OK.
     */
    private class ScanTextGuidePopupWindow extends PopUpWindow<ScanTextGuideOffsetContext> {
        private Point center;
        
        public ScanTextGuidePopupWindow(View contentView, View parent, ScanTextGuideOffsetContext offsetContext, int aGravity) {
            super(contentView, parent, offsetContext, aGravity);
            setFocusable(false);
            center = new Point();
        }
        
        @Override
        protected void initListener(View contentView) {
            View startExperience = contentView.findViewById(R.id.start_experience);
            startExperience.setOnClickListener(CameraActivity.this);
            startExperience = contentView.findViewById(R.id.experience_cancel);
            startExperience.setOnClickListener(CameraActivity.this);
        }

        @Override
        protected int xOffset(ScanTextGuideOffsetContext offsetContext) {
            // Centres the 320 dp wide content on center.x; for example, at density 3 with center.x
            // 540 the offset is 540 - 480 = 60.
            return center.x - ScreenUtils.dip2px(CameraActivity.this, 320) / 2;
        }

        @Override
        protected int yOffset(ScanTextGuideOffsetContext offsetContext) {
            // Centres the 352 dp tall content on center.y in the same way.
            return center.y - ScreenUtils.dip2px(CameraActivity.this, 352) / 2;
        }

        @Override
        protected void onDismiss() {
            mIsShowRealTimeDetectedBorderView = true;
            mPutScanTextNotifyTipsView.setVisibility(View.VISIBLE);
            mCameraSharedPreferences.setShowScanTextGuide();
        }
        
        /**
         * Called from initCameraState; until then the centre is (0, 0).
         */
        public void setCenter(int x, int y) {
            center.x = x;
            center.y = y;
        }
    }
    
    /**
     * Empty type used only as PopUpWindow's offset-context type argument; the offset methods
     * ignore it.
     */
    private class ScanTextGuideOffsetContext{};
}
