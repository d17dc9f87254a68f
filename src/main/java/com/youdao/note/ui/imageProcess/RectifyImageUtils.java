/*
 * Computes sizes used when rectifying an image. One method gives the scale factor between a
 * full-size source and a bitmap loaded from it. The other gives the width and height of the
 * corrected region, capped to a maximum edge. Both read only the source's header dimensions
 * through ImageUtils.getBitmapOptionsFromUri, without decoding its pixels.
 */
package com.youdao.note.ui.imageProcess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;

import com.youdao.note.tool.img.EdgeDetector;
import com.youdao.note.utils.image.ImageUtils;

import java.io.IOException;

public class RectifyImageUtils {

    private static String TAG = RectifyImageUtils.class.getSimpleName();


    /**
     * @return 源文件长边与当前位图长边之比；源文件为空或无法读取时返回 1
     */
    public static float computeScaleBetweenUriForDataSourceAndCurrentBitmap(Uri mUriForDataSource, Bitmap imageSrc) {
        // The default of 1 is returned when the uri is null or reading the header throws, so
        // coordinates scaled by the result stay unchanged.
        float mRatioBetweenUriForDataSourceAndCurrentBitmap = 1.0f;
        if (mUriForDataSource != null) {
            try {
                BitmapFactory.Options options = ImageUtils.getBitmapOptionsFromUri(mUriForDataSource);
                int bitmapSize = 1;
                if (options.outWidth > options.outHeight) {
                    bitmapSize = options.outWidth;
                } else {
                    bitmapSize = options.outHeight;
                }

                int currentBitmapSize = 1;
                if (imageSrc.getWidth() > imageSrc.getHeight()) {
                    currentBitmapSize = imageSrc.getWidth();
                } else {
                    currentBitmapSize = imageSrc.getHeight();
                }
                // Only the long edges are compared, so it does not matter which way each image is
                // oriented. Example: a source of 4000x3000 and a bitmap of 750x1000 give 4000 /
                // 1000 = 4.0.
                mRatioBetweenUriForDataSourceAndCurrentBitmap = bitmapSize * 1.0f / currentBitmapSize;
            } catch (IOException e) {
            }
        }

        return mRatioBetweenUriForDataSourceAndCurrentBitmap;

    }

    public static int[] getRectifyImageSize(Uri uriSrc, PointF[] originPoints, int maxsize) {
        float rotateInfor = ImageUtils.getOrientation(uriSrc.getPath());
        int oldWidth = 0;
        int oldHeight = 0;
        try {
            BitmapFactory.Options options = ImageUtils.getBitmapOptionsFromUri(uriSrc);
            // For an orientation of 90 or 270 degrees, the stored width and height are swapped so
            // the sizes describe the image as displayed. If the header cannot be read, both stay 0
            // and are still passed to correctRect.
            if (rotateInfor % 180 == 0) {
                oldWidth = options.outWidth;
                oldHeight = options.outHeight;
            } else {
                oldWidth = options.outHeight;
                oldHeight = options.outWidth;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        int[] wh = EdgeDetector.correctRect(oldWidth, oldHeight, originPoints);
        // A maxsize of zero or less disables the cap. Otherwise both sides are divided by the same
        // ratio so the longer side becomes maxsize. Example: 3000x2000 with maxsize 1500 gives a
        // ratio of 2.0 and a result of 1500x1000. The int casts truncate, so a side can lose a
        // pixel.
        if (wh != null && maxsize > 0) {
            if (wh[0] > maxsize || wh[1] > maxsize) {
                double ratio;
                if (wh[0] > wh[1]) {
                    ratio = wh[0] * 1.0 / maxsize;
                } else {
                    ratio = wh[1] * 1.0 / maxsize;
                }
                wh[0] = (int) (wh[0] / ratio);
                wh[1] = (int) (wh[1] / ratio);
            }
        }
        return wh;
    }
}
