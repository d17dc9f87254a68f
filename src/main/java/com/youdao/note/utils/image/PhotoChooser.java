/*
 * Runs a single photo pick for a host activity: it takes a picture with the camera or picks one
 * through the album screen, optionally crops it, and reports the final file path to a
 * PhotoChooseListener. choosePhoto records the mode bits and launches the first activity. The host
 * must pass its results back through onActivityResult and onRequestPermissionsResult. Each result
 * step reads the shared mode and temp paths to decide whether to finish or to launch the crop step
 * next. Call setCropParams before choosePhoto for the crop settings to apply, and call
 * clearTmpFile only after the returned path has been used, since that path may be one of the temp
 * files.
 */
package com.youdao.note.utils.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.AlbumListActivity;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.datasource.localcache.TempFileCache;
import com.youdao.note.systempermission.SystemPermissionChecker;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.util.List;

public class PhotoChooser {
    private Activity mContext;
    private String mTakePhotoTmpPath = null;
    private String mCropPhotoTmpPath = null;
    /**
     * Bit set of MODE flags from the last choosePhoto call, read again by every result handler.
     */
    public int mMode  = MODE.NONE;
    private PhotoChooseListener mListener = null;
    /**
     * Crop settings passed to the crop intent; the defaults give a 1:1 crop scaled to 100 by 100.
     */
    private int mAspectX = 1;
    private int mAspectY = 1;
    private int mOutputX = 100;
    private int mOutputY = 100;
    private SystemPermissionChecker mCameraPermissionChecker = null;

    private static final String TAKE_PHOTO_TMP_FILE_FORMAT = "take_photo_%s.tmp";
    private static final String CROP_PHOTO_TMP_FILE_FORMAT = "crop_photo_%s.tmp";

    public interface PhotoChooseListener {
        void onChoosePhotoSucceed(String photoPath);
        void onChoosePhotoCanceled();
        void onChoosePhotoFailed(int errorType);
    }

    public interface ERROR_TYPE {
        int TAKE_PHOTO_FAILED = 0;
        int SELECT_PHOTO_FAILED = 1;
        int CROP_PHOTO_FAILED = 2;
    }


    /**
     * Flags combine by OR, so TAKE_CROP is 1|4 = 5 and SELECT_CROP is 2|4 = 6.
     */
    public interface MODE {
        int NONE = 0;
        int TAKE = (1<<0);
        int SELECT = (1<<1);
        int CROP = (1<<2);
        int TAKE_CROP = CROP | TAKE;
        int SELECT_CROP = CROP | SELECT;
    }

    public PhotoChooser(Activity context, PhotoChooseListener listener) {
        mContext = context;
        mListener = listener;
        mCameraPermissionChecker = new SystemPermissionChecker();
    }

    /**
     * TAKE is tested first, so a mode with both TAKE and SELECT (3) takes a photo. With 6, 6&1 is
     * 0 and 6&2 is 2, so the album opens. NONE or CROP alone launches nothing but still overwrites
     * mMode.
     */
    public void choosePhoto(int mode) {
        mMode = mode;
        if ((mMode & MODE.TAKE) == MODE.TAKE) {
            mCameraPermissionChecker.clear();
            mCameraPermissionChecker.addPermissionToCheck(Manifest.permission.CAMERA);
            takePhoto();
        } else if ((mMode & MODE.SELECT) == MODE.SELECT) {
            mCameraPermissionChecker.clear();
            selectPhoto();
        }
    }

    public void setCropParams(int aspectX, int aspectY, int outputX, int outputY) {
        mAspectX = aspectX;
        mAspectY = aspectY;
        mOutputX = outputX;
        mOutputY = outputY;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes fall through untouched, so the host can forward every result here.
        if (requestCode == ActivityConsts.REQUEST_CODE.TAKE_PHOTO || requestCode == ActivityConsts.REQUEST_CODE.SELECT_PHOTO || requestCode == ActivityConsts.REQUEST_CODE.CROP_PHOTO) {
            if (resultCode == Activity.RESULT_CANCELED) {
                mListener.onChoosePhotoCanceled();
            }  else if (resultCode != Activity.RESULT_OK) {
                // Any result other than OK or CANCELED becomes a failure, typed by which step
                // returned it.
                mListener.onChoosePhotoFailed(requestCode == ActivityConsts.REQUEST_CODE.TAKE_PHOTO ? ERROR_TYPE.TAKE_PHOTO_FAILED
                        : requestCode == ActivityConsts.REQUEST_CODE.SELECT_PHOTO ? ERROR_TYPE.SELECT_PHOTO_FAILED : ERROR_TYPE.CROP_PHOTO_FAILED);
            } else {
                if (requestCode == ActivityConsts.REQUEST_CODE.TAKE_PHOTO) {
                    handleTakePhoto(data);
                } else if (requestCode == ActivityConsts.REQUEST_CODE.SELECT_PHOTO) {
                    handleSelectPhoto(data);
                } else if (requestCode == ActivityConsts.REQUEST_CODE.CROP_PHOTO) {
                    handleCropPhoto(data);
                }
            }

        }
    }

    private void handleTakePhoto(Intent data) {
        // The camera wrote to the path chosen in startTakePhoto, so the returned intent is unused.
        if ((mMode & MODE.CROP) == MODE.NONE) {
            mListener.onChoosePhotoSucceed(mTakePhotoTmpPath);
        } else {
            mCropPhotoTmpPath = genTmpFilePath(CROP_PHOTO_TMP_FILE_FORMAT);
            cropPhoto(mTakePhotoTmpPath, mCropPhotoTmpPath);
        }
    }

    private void handleSelectPhoto(Intent data) {
        String filePath = null;
        try {
            // A null intent, a missing extra, an empty list or a wrong type all throw here and
            // leave filePath null, which is reported as a select failure.
            filePath = ((List<String>)data.getSerializableExtra("com.youdao.note.key.ImageList")).get(0);
        } catch (Exception e) {
        }

        if (filePath == null) {
            mListener.onChoosePhotoFailed(ERROR_TYPE.SELECT_PHOTO_FAILED);
        } else if ((mMode & MODE.CROP) == MODE.NONE) {
            mListener.onChoosePhotoSucceed(filePath);
        } else {
            mCropPhotoTmpPath = genTmpFilePath(CROP_PHOTO_TMP_FILE_FORMAT);
            cropPhoto(filePath, mCropPhotoTmpPath);
        }
    }

    private void handleCropPhoto(Intent data) {
        // Success is judged only by whether the crop activity wrote the file at the path chosen
        // before it started; the intent is ignored.
        File file = new File(mCropPhotoTmpPath);

        if (file.exists()) {
            mListener.onChoosePhotoSucceed(mCropPhotoTmpPath);
        } else {
            mListener.onChoosePhotoFailed(ERROR_TYPE.CROP_PHOTO_FAILED);
        }
    }

    /**
     * With no camera the user gets a toast and the listener gets no callback.
     */
    private void takePhoto() {
        // startCheck returns true while the camera permission is still being requested
        if (hasCarema(mContext) && !mCameraPermissionChecker.startCheck(mContext, ActivityConsts.REQUEST_CODE.REQ_CAMERA_PERMISSION)) {
            startTakePhoto();
        }
    }

    private void startTakePhoto() {
        // A fresh path is stored on each call so handleTakePhoto and clearTmpFile can find the
        // file the camera writes through EXTRA_OUTPUT.
        mTakePhotoTmpPath = genTmpFilePath(TAKE_PHOTO_TMP_FILE_FORMAT);
        File file = new File(mTakePhotoTmpPath);
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        mContext.startActivityForResult(intent, ActivityConsts.REQUEST_CODE.TAKE_PHOTO);
    }

    private void selectPhoto() {
        Intent intent = new Intent(mContext, AlbumListActivity.class);
        intent.putExtra("is_single_choice", true);
        mContext.startActivityForResult(intent, ActivityConsts.REQUEST_CODE.SELECT_PHOTO);
    }

    private void cropPhoto(String srcFilePath, String dstFilePath) {
        File file = new File(srcFilePath);
        Uri uri = Uri.fromFile(file);

        // With return-data false, the cropped image is written as JPEG to dstFilePath rather than
        // returned as a bitmap in the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", mAspectX);
        intent.putExtra("aspectY", mAspectY);
        intent.putExtra("outputX", mOutputX);
        intent.putExtra("outputY", mOutputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dstFilePath)));
        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.CROP_PHOTO);
    }

    private String genTmpFilePath(String format) {
        DataSource ds = YNoteApplication.getInstance().getDataSource();
        TempFileCache cache = ds.getTempFileCache();
        // The name is the format filled with the current time in milliseconds, so 12345 ms gives
        // take_photo_12345.tmp inside the temp cache.
        String fileName = String.format(format, System.currentTimeMillis());
        return cache.getAbsolutePath(fileName);
    }

    private boolean hasCarema(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Either a back or a front camera is enough.
        boolean ok = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        if (!ok) {
            UIUtilities.showToast(context, R.string.camera_not_found);
        }
        return ok;
    }

    private void startActivityForResult(Intent intent, int requestCode) {
        if (mContext instanceof Activity) {
            mContext.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * When no crop was requested, the success path is the camera temp file itself, so this deletes
     * the file the listener just received.
     */
    public void clearTmpFile() {
        if (mCropPhotoTmpPath != null) {
            FileUtils.deleteFile(mCropPhotoTmpPath);
            mCropPhotoTmpPath = null;
        }

        if (mTakePhotoTmpPath != null) {
            FileUtils.deleteFile(mTakePhotoTmpPath);
            mTakePhotoTmpPath = null;
        }
    }

    /**
     * REQ_CAMERA_PERMISSION is the request code passed to startCheck in takePhoto. If the
     * permission is denied, the flow ends with no listener callback.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a pending take step reacts; on a grant the capture starts without checking for a
        // camera again.
        if ((mMode & MODE.TAKE) == MODE.TAKE && requestCode == ActivityConsts.REQUEST_CODE.REQ_CAMERA_PERMISSION) {
            if (mCameraPermissionChecker.isAllPermissionsRequestGranted(mContext, permissions, grantResults, requestCode, null)) {
                startTakePhoto();
            }
        }
    }
}
