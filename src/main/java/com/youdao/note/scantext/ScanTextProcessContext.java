/*
 * Holds state shared by the scan-text screens as a process-wide singleton. This covers the source,
 * result, rectified and binary image URIs, the detected points, the in-memory working bitmap, a
 * rotation flag and an untyped recognition result. Temporary file URIs are created on first
 * request with a timestamp in the name and reused until the instance is destroyed. destroyInstance
 * releases bitmaps, deletes the temporary rectify, binary, text and data-pack files, and clears
 * the singleton, so the next getInstance starts empty.
 */
package com.youdao.note.scantext;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.youdao.note.YNoteApplication;
import com.youdao.note.utils.L;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.io.FileUtils;

import java.io.File;

public class ScanTextProcessContext {
    private static final String TAG = "OceImageProcessContext";
    private static final String SCAN_RECTIFY_TMP_FILE_FORMAT = "scan_rectify_%s.jpg";
    private static final String SCAN_BINARY_TMP_FILE_FORMAT = "scan_binary_%s.jpg";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ScanTextProcessContext mInstance;
    private final Context mContext;
    private Object mRecognitionResult;
    private Uri mImageUri;
    private Uri mTextUri;
    private Uri mBinaryImageUri;
    private Bitmap mImage;
    private Uri mRectifyImageUri;
    private Uri mResultImageUri;
    private int[] mDetectedPoints;

    /**
     * Set by the rectify step when the user rotated. Nothing here clears it, so it lasts until
     * destroyInstance.
     */
    private boolean mIsRotate = false;

    /**
     * Package-private path: getZipPath caches it, getNewZipPath refreshes it, and deleteFile
     * removes its file on destroy.
     */
    String mZipPath;


    public void setIsRotate() {
        mIsRotate = true;
    }

    public boolean isRotate() {
        return mIsRotate;
    }

    public String getZipPath() {
        // Queried from the data source only once; call getNewZipPath to query it again.
        if (mZipPath == null) {
            mZipPath = YNoteApplication.getInstance().getDataSource().getOcrDataPackPath();
        }
        return mZipPath;
    }

    public String getNewZipPath() {
        mZipPath = YNoteApplication.getInstance().getDataSource().getOcrDataPackPath();
        return mZipPath;
    }

    public Bitmap getImage() {
        return mImage;
    }


    public void setImage(Bitmap image) {
        // Storing the same bitmap again does nothing, so the bitmap is not recycled just before
        // being kept. Otherwise the previous bitmap is recycled, and callers must not keep using
        // it.
        if (image != null && image.equals(mImage)) return;
        if (mImage != null && !mImage.isRecycled()) mImage.recycle();
        mImage = image;
        System.gc();
    }

    public Uri getRectifyImageUri() {
        // The name is fixed on the first call, for example scan_rectify_<millis>.jpg in the temp
        // cache. Later calls return the same URI, so writer and reader agree.
        if (mRectifyImageUri == null) {
            File pic = new File(YNoteApplication.getInstance()
                    .getDataSource().getTempFileCache()
                    .getAbsolutePath(String.format(SCAN_RECTIFY_TMP_FILE_FORMAT, System.currentTimeMillis())));
            mRectifyImageUri = Uri.fromFile(pic);
        }
        return mRectifyImageUri;
    }

    public Uri getResultImageUri() {
        return mResultImageUri;
    }

    public void setResultImageUri(Uri resultImageUri) {
        this.mResultImageUri = resultImageUri;
    }

    public Uri getBinaryImageUri() {
        // Same lazy scheme as getRectifyImageUri, with its own scan_binary_ timestamped name.
        if (mBinaryImageUri == null) {
            File pic = new File(YNoteApplication.getInstance()
                    .getDataSource().getTempFileCache()
                    .getAbsolutePath(String.format(SCAN_BINARY_TMP_FILE_FORMAT, System.currentTimeMillis())));
            mBinaryImageUri = Uri.fromFile(pic);
        }
        return mBinaryImageUri;
    }

    public Uri getImageUri() {
        return mImageUri;
    }

    public void setImageUri(Uri mImageUri) {
        this.mImageUri = mImageUri;
    }

    public Uri getTextUri() {
        if (mTextUri == null) {
            // Built by string concatenation and Uri.parse, so it holds a bare path with no file
            // scheme.
            mTextUri = Uri.parse(YNoteApplication.getInstance().getStoreDir().getPath() + "/text.note");
        }
        return mTextUri;
    }

    public void setRecognitionResult(Object result) {
        mRecognitionResult = result;
    }

    public Object getRecognitionResult() {
        return mRecognitionResult;
    }

    public int[] getDetectedPoints() {
        return mDetectedPoints;
    }

    public void setDetectedPoints(int[] mDetectedPoints) {
        this.mDetectedPoints = mDetectedPoints;
    }


    public void cleanupResult() {
        mRecognitionResult = null;
    }

    public void cleanupImage() {
        // Each URI is checked for an existing file first. The source image is released here, but
        // deleteFile does not delete its file.
        if (mImageUri != null && FileUtils.exist(mImageUri)) {
            ImageUtils.recycleBitmapFromUri(mImageUri);
        }
        if (mRectifyImageUri != null && FileUtils.exist(mRectifyImageUri)) {
            ImageUtils.recycleBitmapFromUri(mRectifyImageUri);
        }
        if (mBinaryImageUri != null && FileUtils.exist(mBinaryImageUri)) {
            ImageUtils.recycleBitmapFromUri(mBinaryImageUri);
        }
        if (mImage != null && !mImage.isRecycled()) {
            mImage.recycle();
            mImage = null;
        }
        System.gc();
    }

    private ScanTextProcessContext(Context context) {
        mContext = context;
    }

    /**
     * 单例的ScanTextProcessContext
     */
    public static ScanTextProcessContext getInstance() {
        // The outer check skips locking once the instance exists. The inner check inside the lock
        // stops two racing threads from both creating one.
        if (mInstance == null) {
            synchronized (ScanTextProcessContext.class) {
                Context context = YNoteApplication.getInstance();
                if (mInstance == null) {
                    mInstance = new ScanTextProcessContext(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 销毁ScanTextProcessContext单例
     */
    public static void destroyInstance() {
        // An IllegalStateException during cleanup is logged and swallowed; mInstance then stays
        // set.
        try {
            if (mInstance != null) {
                mInstance.cleanupImage();
                mInstance.deleteFile();
                mInstance = null;
            }
        } catch (IllegalStateException e) {
            L.e(TAG, "destroyInstance", e);
        }
    }


    /**
     * Deletes only the temporary rectify, binary, text and data-pack files; the source and result
     * URIs are left alone.
     */
    private void deleteFile() {
        if (mRectifyImageUri != null && FileUtils.exist(mRectifyImageUri)) {
            FileUtils.deleteFile(mRectifyImageUri.getPath());
        }
        if (mBinaryImageUri != null && FileUtils.exist(mBinaryImageUri)) {
            FileUtils.deleteFile(mBinaryImageUri.getPath());
        }
        if (mTextUri != null && FileUtils.exist(mTextUri)) {
            FileUtils.deleteFile(new File(mTextUri.getPath()));
        }
        if (mZipPath != null && FileUtils.exist(mZipPath)) {
            FileUtils.deleteFile(new File(mZipPath));
        }

    }
}
