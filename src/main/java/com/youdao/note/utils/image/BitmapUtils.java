/*
 * Builds a square ARGB bitmap holding a centred circular crop of a head image, with an optional
 * overlay scaled over the whole square.
 */
package com.youdao.note.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * 头像的加工
 */
public class BitmapUtils {

    /**
     * 把头像裁成圆形，再盖上 mask（可为空）；结果的边长取 mask 的宽，没有 mask 时取头像短边
     */
    public static Bitmap genRoundUserHeadImage(Bitmap head, Bitmap mask) {
        // With no mask and a 300x200 head, size is 200; with neither bitmap, size is 1 and a blank
        // 1x1 bitmap is returned.
        int size = mask != null ? mask.getWidth()
                : (head != null ? Math.min(head.getWidth(), head.getHeight()) : 1);
        size = Math.max(size, 1);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        if (head != null && !head.isRecycled()) {
            BitmapShader shader = new BitmapShader(head, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The short side is scaled to fill the square and the long side is centred: a 300x200
            // head at size 200 gets scale 1 and a shift of -50, cropping 50 px from each side.
            float scale = (float) size / Math.min(head.getWidth(), head.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((size - head.getWidth() * scale) / 2f, (size - head.getHeight() * scale) / 2f);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            // The shader is cleared so the mask is drawn from its own pixels rather than through
            // the head shader; recycled bitmaps are skipped.
            paint.setShader(null);
        }
        if (mask != null && !mask.isRecycled()) {
            canvas.drawBitmap(mask, null, new Rect(0, 0, size, size), paint);
        }
        return output;
    }
}
