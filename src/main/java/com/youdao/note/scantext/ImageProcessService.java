/*
 * Processes a photo through RealTimeDetector on the IntentService worker thread and reports the
 * outcome through a PendingIntent. start packs the pending result, the source and destination Uris
 * and the detected points into an intent. onHandleIntent copies them into fields, checks the
 * pending result and source Uri, then calls startImageProcess. That method passes the source path,
 * its rotation and a corner quadrangle to the detector, saves the returned bytes to the result
 * path and copies the source orientation onto that file. Each outcome ends in sendResult with
 * RESULT_OK on success or 0 otherwise.
 */
package com.youdao.note.scantext;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.youdao.note.tool.img.Quadrangle;
import com.youdao.note.tool.img.RealTimeDetector;
import com.youdao.note.tool.img.RotationUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.io.FileUtils;

import java.io.IOException;

public class ImageProcessService extends IntentService {
    private static final String TAG = ImageProcessService.class.getSimpleName();

    /**
     * start and onHandleIntent both use these extra keys, so the two sides must agree on them.
     */
    public static final String KEY_PENDING_RESULT = "key_pending_result";
    public static final String IMAGE_SOURCE_URI = "image_source_uri";
    public static final String IMAGE_RESULT_URI = "image_result_uri";
    public static final String IMAGE_DETECT_POINTS = "image_detect_points";

    /**
     * This is per-request state that each intent overwrites. IntentService handles intents one at
     * a time, so a request sees only its own values.
     */
    private Uri mImageUri;
    private Uri mImageResultUri;
    private int[] mDetectedPoints;
    private PendingIntent mPendingResult;

    private static Context mContext;

    public static void start(Context context,
            PendingIntent pendingResult, Uri mImageUri, Uri mImageResultUri, int[] mDetectedPoints) {
        mContext = context;
        final Intent intent = new Intent(context, ImageProcessService.class)
                .putExtra(KEY_PENDING_RESULT, pendingResult);
        intent.putExtra(IMAGE_SOURCE_URI, mImageUri);
        intent.putExtra(IMAGE_RESULT_URI, mImageResultUri);
        intent.putExtra(IMAGE_DETECT_POINTS, mDetectedPoints);
        context.startService(intent);
    }

    public ImageProcessService() {
        this(TAG);
    }

    public ImageProcessService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mPendingResult = intent.getParcelableExtra(KEY_PENDING_RESULT);
        // A missing pending result or source Uri ends the request with a 0 result and no
        // processing.
        if (mPendingResult == null) {
            ServiceHelper.sendResult(this, mPendingResult, 0, new Intent());
            return;
        }
        mImageUri = intent.getParcelableExtra(IMAGE_SOURCE_URI);
        mImageResultUri = intent.getParcelableExtra(IMAGE_RESULT_URI);
        mDetectedPoints = intent.getIntArrayExtra(IMAGE_DETECT_POINTS);
        if (mImageUri == null) {
            ServiceHelper.sendResult(this, mPendingResult, 0, new Intent());
            return;
        }

        startImageProcess();
    }

    private void startImageProcess() {
        L.d(this, "Image Process starting...");

        // If the native image library failed to load, processing cannot run and a failure result
        // is sent.
        if (!RealTimeDetector.isLoadImageLibSuccess()) {
            imageProcessFail();
        } else {
            // Rotation comes from the orientation degree read from the source file, and the
            // detected points array is turned into a Quadrangle. A null return counts as a
            // failure.
            byte[] imageByte = RealTimeDetector.process(mImageUri.getPath(), -1,
                    RotationUtils.getRotationByDegree(ImageUtils.getOrientationDegree(mImageUri.getPath())),
                    Quadrangle.getQuadrangle(mDetectedPoints));
            if (imageByte != null) {
                try {
                    FileUtils.saveToFile(mImageResultUri.getPath(), imageByte);
                    // The result file is given the same orientation value as the source image.
                    ImageUtils.setOrientation(mImageResultUri.getPath(), ImageUtils.getOrientation(mImageUri
                            .getPath()));
                } catch (IOException e) {
                    // An IOException while writing is reported here, and a failure result is sent.
                    UIUtilities.checkException(getApplicationContext(), e);
                    imageProcessFail();
                    return;
                }
                imageProcessSuccess();
            } else {
                imageProcessFail();
            }
        }
    }

    private void imageProcessFail() {
        L.d(this, "Image Process failed");
        ServiceHelper.sendResult(this, mPendingResult, 0, new Intent());
    }

    private void imageProcessSuccess() {
        L.d(this, "Image Process successed");
        ServiceHelper.sendResult(this, mPendingResult, Activity.RESULT_OK, new Intent());
    }

}
