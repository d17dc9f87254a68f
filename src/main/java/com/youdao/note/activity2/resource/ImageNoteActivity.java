/*
 * Turns a launch intent into an ImageResourceMeta for the caller, and this activity never shows
 * content of its own. The view, album and camera actions each obtain an input image. That image
 * goes to an edit or scan activity, and the edited file is saved through a loader. mImageUri is
 * the input file, mResultUri is where the editors write, and picFrom records the source (0 for a
 * viewed resource, 1 for the album, 2 for a camera). onActivityResult routes each step: PICKPHOTO
 * and SNAPSHOT lead to IMAGE_TOOL, GET_SCAN_IMAGE leads to SCAN_TEXT_EXPERIENCR, and an edit
 * result goes to the loader and then to backWithResMeta. Dispatch starts only after the permission
 * check.
 */
package com.youdao.note.activity2.resource;

import android.Manifest;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.AlbumListActivity;
import com.youdao.note.activity2.ImageToolActivity;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.camera.CameraActivity;
import com.youdao.note.data.resource.ImageResourceMeta;
import com.youdao.note.scantext.ScanTextExperienceActivity;
import com.youdao.note.task.local.SaveAsImageResourceMetaLoader;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.util.List;

public class ImageNoteActivity extends YNoteActivity implements LoaderManager.LoaderCallbacks<ImageResourceMeta> {
    /**
     * Bundle key that carries the edited image Uri from saveAsImageResMata into onCreateLoader.
     */
    private static final String KEY_RESULT_IMAGE = "result_image";
    /**
     * The %s is filled with System.currentTimeMillis(), so each capture gets a fresh name such as
     * origin_1234.jpg in the temp cache.
     */
    private static final String ORIGIN_TMP_FILE_FORMAT = "origin_%s.jpg";
    private static final String RESULT_TMP_FILE_FORMAT = "result_%s.jpg";
    /**
     * For VIEW_RESOURCE this is the stored resource file, for the album it is the picked file, and
     * for the camera actions it is a temp origin file.
     */
    private Uri mImageUri; // input image uri
    private Uri mResultUri;
    /**
     * Read from the launch intent and passed unchanged to the save loader.
     */
    private String mOwnerId;
    /**
     * Stays 0 for VIEW_RESOURCE, is 1 after an album pick and 2 after a camera capture. When it is
     * 2, backWithResMeta deletes the input file, and cancelling IMAGE_TOOL reopens the camera.
     */
    private int picFrom;
    /**
     * Set before the first dispatch, so a later permission callback on the same instance does not
     * start a second flow.
     */
    private boolean isRecreate = false;

    /**
     * Used with restartLoader, so each save discards any earlier loader under this id and builds a
     * new one from the new bundle.
     */
    private static final int LOADER_ID_SAVE_AS_IMAGE_RES = 409;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent layout leaves the launched picker, camera and editor activities as the
        // only visible UI.
        setContentView(R.layout.activity_transparent);
        getActionBar().hide();

        mOwnerId = getIntent().getStringExtra("ownerId");

        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

    }

    @Override
    public void onResume() {
        L.d(this, "ImageNoteActivity onResume called.");
        super.onResume();
    }

    /**
     * An unrecognised action only sets mResultUri and starts nothing, so the activity stays open
     * with no result.
     */
    private void dispatchIntent(Intent intent) {
        String action = intent.getAction();
        // Output path for the edit activities, e.g. result_1234.jpg. It is set before the branches,
        // so it is ready before any edit activity starts.
        mResultUri = Uri.fromFile(new File(mDataSource.getTempFileCache().getAbsolutePath(
                String.format(RESULT_TMP_FILE_FORMAT, System.currentTimeMillis()))));
        if ("com.youdao.note.action.VIEW_RESOURCE".equals(action)) {
            // A missing meta ends the activity without setResult, so the caller sees
            // RESULT_CANCELED.
            ImageResourceMeta irm = (ImageResourceMeta) intent.getSerializableExtra("resourceMeta");
            if (irm == null) {
                UIUtilities.showToast(this, R.string.no_image_selected);
                finish();
                return;
            }
            // Edits the stored resource file in place as input; picFrom stays 0, so this file is
            // never deleted afterwards.
            mImageUri = Uri.fromFile(new File(mYNote.getDataSource().getResourcePath(irm)));
            startImageToolActivity();

        } else if (Intent.ACTION_GET_CONTENT.equals(action)) {
            // The album picker's answer comes back under PICKPHOTO.
            Intent aIntent = new Intent(this, AlbumListActivity.class);
            aIntent.setAction(Intent.ACTION_GET_CONTENT);
            aIntent.putExtra("request_code", 6);
            startActivityForResult(aIntent, ActivityConsts.REQUEST_CODE.PICKPHOTO);
        } else if ("com.youdao.note.action.CREATE_SNAPSHOT".equals(action)
                || "com.youdao.note.action.SCAN_TEXT".equals(action)) {
            PackageManager packageManager = getPackageManager();
            // Either a back or a front camera is enough to continue.
            if (!(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                    packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))) {

                UIUtilities.showToast(this, R.string.camera_not_found);

                finish();
                return;
            } else {
                // A new timestamped temp file that the camera writes into and the editors read
                // from.
                mImageUri = Uri.fromFile(new File(mDataSource.getTempFileCache().getAbsolutePath(
                        String.format(ORIGIN_TMP_FILE_FORMAT, System.currentTimeMillis()))));
                // SCAN_TEXT uses the in-app camera in scan mode; CREATE_SNAPSHOT uses the system
                // capture intent.
                takePhoto("com.youdao.note.action.SCAN_TEXT".equals(action));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d(this, "ImageNoteActivity onActivityResult...");
        switch (requestCode) {
            case ActivityConsts.REQUEST_CODE.PICKPHOTO: { // from image sys album
                // picFrom is set before the result is checked, and resultCode is not consulted: a
                // missing image list is what counts as a cancel.
                picFrom = 1;
                if (data == null || data.getSerializableExtra("com.youdao.note.key.ImageList") == null) {
                    UIUtilities.showToast(this, R.string.no_image_selected);
                    finish();
                } else {
                    List<String> imagePaths = (List<String>) data.getSerializableExtra("com.youdao.note.key.ImageList");
                    if (imagePaths.isEmpty()) {
                        UIUtilities.showToast(this, R.string.no_image_selected);
                        finish();
                        break;
                    }

                    // For several picks the picker's intent is returned as RESULT_OK unchanged,
                    // with no editing or loader step; the caller reads the list itself.
                    if (imagePaths.size() > 1) {
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                    }

                    String imagePath = imagePaths.get(0);
                    // The single path is wrapped as a file Uri on the same intent, so the later
                    // checks and mImageUri read it from getData().
                    data.setData(Uri.fromFile(new File(imagePath)));

                    if (data == null || data.getData() == null) {
                        UIUtilities.showToast(this, R.string.no_image_selected);
                        finish();
                    } else {
                        // Guards against a listed path whose file no longer exists, which ends the
                        // activity with a toast.
                        if (!FileUtils.exist(data.getData())) {
                            UIUtilities.showToast(this, R.string.no_image_selected);
                            finish();
                            break;
                        }
                        mImageUri = data.getData();
                        startImageToolActivity();
                    }
                }
                break;
            }
            case ActivityConsts.REQUEST_CODE.SNAPSHOT: {
                if (resultCode != RESULT_OK) {
                    finish();
                    break;
                }
                // Only a successful capture marks the source as camera; the capture intent wrote
                // straight into mImageUri.
                picFrom = 2;
                if (mImageUri != null && FileUtils.exist(mImageUri)) {
                    startImageToolActivity();
                } else {
                    UIUtilities.showToast(this, R.string.no_image_selected);
                    finish();
                }
                break;
            }
            case ActivityConsts.REQUEST_CODE.SCAN_TEXT_EXPERIENCR: {
                if (resultCode != RESULT_OK) {
                    finish();
                    break;
                }
                // A returned intent carries the scanned result Uri; a null intent with RESULT_OK
                // retakes the photo in scan mode.
                if (data != null) {
                    saveAsImageResMata(data.getData());
                } else {
                    // 选择编辑照片之后点击“取消”返回
                    takePhoto(true);
                }
                break;
            }
            case ActivityConsts.REQUEST_CODE.GET_SCAN_IMAGE: {
                if (resultCode != RESULT_OK) {
                    finish();
                    break;
                }

                // In the trial case the file check is skipped by the flag, so the scan page starts
                // even when no capture file exists yet.
                picFrom = 2;
                // The scan-text trial comes back with no photo: the trial page writes its sample
                // image to mImageUri.
                if (mImageUri != null && (FileUtils.exist(mImageUri)
                        || data.getBooleanExtra("is_experience_scan_text", false))) {
                    // The detected points from the camera result are forwarded as they are,
                    // together with the trial flag.
                    startScanTextActivity(data.getIntArrayExtra("realtime_detect_points"),
                            data.getBooleanExtra("is_experience_scan_text", false));
                } else {
                    UIUtilities.showToast(this, R.string.error_scanimage);
                    finish();
                }
                break;
            }
            case ActivityConsts.REQUEST_CODE.IMAGE_TOOL: {
                if (resultCode != RESULT_OK) {
                    finish();
                    break;
                }

                // With data, the edited Uri is saved. Without data, a camera source (2) reopens
                // the system camera, while an album (1) or viewed resource (0) just finishes with
                // no result.
                if (data != null) {
                    saveAsImageResMata(data.getData());
                } else if (picFrom == 2) {
                    // 选择编辑照片之后点击“取消”返回
                    takePhoto(false);
                } else {
                    finish();
                }

                break;
            }

            default: {
                // Request codes not listed above fall back to the base activity's handling.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Sends the input and output Uris plus picFrom, and ImageToolActivity's reply comes back under
     * IMAGE_TOOL.
     */
    private void startImageToolActivity() {
        Intent intent = new Intent(this, ImageToolActivity.class);
        intent.putExtra("com.youdao.note.image.IMAGE_URI", mImageUri);
        intent.putExtra("com.youdao.note.image.RESULT_IMAGE_URI", mResultUri);
        intent.putExtra("com.youdao.note.image.PIC_GORM", picFrom);
        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.IMAGE_TOOL);
    }

    /**
     * Its reply comes back under SCAN_TEXT_EXPERIENCR, the same code the retake path uses.
     */
    private void startScanTextActivity(int[] points, boolean isExperiScanText) {
        Intent intent = new Intent(this, ScanTextExperienceActivity.class);
        intent.putExtra("is_experience_scan_text", isExperiScanText);
        intent.putExtra("com.youdao.note.image.IMAGE_URI", mImageUri);
        intent.putExtra("com.youdao.note.image.RESULT_IMAGE_URI", mResultUri);
        intent.putExtra("com.youdao.note.image.realtime_detect_points",
                points);
        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.SCAN_TEXT_EXPERIENCR);
    }

    /**
     * Reuses the current mImageUri as the capture target and does nothing when it is null.
     * Deleting the old file first means the existence checks on return only pass if the camera
     * wrote a new file.
     */
    private void takePhoto(boolean isScan) {
        if (mImageUri != null) {
            FileUtils.deleteFile(new File(mImageUri.getPath()));

            if (isScan) {
                // 如果是扫描的话去扫描文字界面，如果是拍照则去拍照
                final Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("image-url", mImageUri);
                // The in-app camera is started in scan mode, and its result is handled under
                // GET_SCAN_IMAGE.
                intent.putExtra("camera-mode", 1);
                intent.putExtra("gen-scan-note", true);

                startActivityForResult(intent, ActivityConsts.REQUEST_CODE.GET_SCAN_IMAGE);
            } else {
                // The system camera writes to EXTRA_OUTPUT and returns under SNAPSHOT, where
                // mImageUri is checked for the file.
                Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                startActivityForResult(photoIntent, ActivityConsts.REQUEST_CODE.SNAPSHOT);
            }
        }
    }

    private void saveAsImageResMata(Uri uri) {
        // A null or missing edit result ends the activity with no result instead of starting the
        // loader.
        if (uri == null || !FileUtils.exist(uri)) {
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_RESULT_IMAGE, uri);
        // onCreateLoader builds the loader from this bundle; its result arrives in onLoadFinished.
        getLoaderManager().restartLoader(LOADER_ID_SAVE_AS_IMAGE_RES, bundle, this);
    }

    private void backWithResMeta(ImageResourceMeta irm) {
        // Only camera captures are temp files owned by this activity, so only they are deleted;
        // album and resource files are left alone.
        if (picFrom == 2) {
            FileUtils.deleteFile(mImageUri.getPath());
        }
        /* if irm is null, transmit null with RESULT_CANCELED */
        if (irm != null) {
            Intent intent = new Intent();
            intent.putExtra("resourceMeta", irm);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public Loader<ImageResourceMeta> onCreateLoader(int id, Bundle args) {
        // picFrom and mOwnerId are read when the loader is created, so they must already be set by
        // the result handlers.
        return new SaveAsImageResourceMetaLoader(this, (Uri) args.getParcelable(KEY_RESULT_IMAGE), picFrom, mOwnerId);
    }

    @Override
    public void onLoadFinished(Loader<ImageResourceMeta> loader, ImageResourceMeta data) {
        // Each finished load ends the activity, with or without a result.
        backWithResMeta(data);
    }

    @Override
    public void onLoaderReset(Loader<ImageResourceMeta> loader) {}

    @Override
    protected String[] getRequiredSystemPermissions() {
        String action = getIntent().getAction();
        // Only the two camera actions ask for camera and storage permissions; viewing and album
        // picking use the base set.
        if ("com.youdao.note.action.CREATE_SNAPSHOT".equals(action)
                || "com.youdao.note.action.SCAN_TEXT".equals(action)) {
            return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        }
        return super.getRequiredSystemPermissions();
    }

    @Override
    protected void afterSystemPermissionChecked() {
        // This is the single entry into dispatchIntent, so no picker, camera or editor starts
        // before permissions are settled.
        if (! isRecreate) {
            isRecreate = true;
            dispatchIntent(getIntent());
        }
    }
}
