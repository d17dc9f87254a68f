/*
 * Decodes images from paths, URIs, assets and resources with power-of-two downsampling and
 * optional EXIF rotation, and writes bitmaps as PNG or JPEG. Bitmaps from getBitmapFromUri stay in
 * a static map keyed by URI string until recycleBitmapFromUri removes and recycles them, so each
 * such caller owns that release. saveImage chains the steps: it picks a size cap from the quality
 * level, copies or re-encodes the source into the resource path, then decodes that file to write a
 * JPEG thumbnail. Placeholders, attachment cards, QR codes and size-limited share snapshots are
 * drawn here too.
 */
package com.youdao.note.utils.image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.youdao.note.YNoteApplication;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.ImageResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.IdUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UnitUtils;
import com.youdao.note.utils.io.FileUtils;

/**
 * 图片的解码、旋转、保存与生成
 */
public class ImageUtils {

    /** 解码时长边的默认上限 */
    private static final int MAX_DECODE_SIZE = 2048;

    /** 分享缩略图的边长与大小上限（字节） */
    private static final int SNAPSHOT_SIZE = 150;

    /**
     * getSnapshotBytes keeps lowering JPEG quality until its output fits this many bytes.
     */
    private static final int SNAPSHOT_MAX_BYTES = 32 * 1024;

    /**
     * Target passed to decode for saveImage thumbnails; because decode only samples by powers of
     * two, a thumbnail can come out up to about twice this size.
     */
    private static final int THUMBNAIL_SIZE = 200;

    /** 上传质量 1..4 对应的长边上限，4 为原图 */
    private static final int[] QUALITY_MAX_SIZE = {0, 800, 1280, 1920, 0};

    /** 由 uri 解出的图，供 recycleBitmapFromUri 回收 */
    private static final Map<String, Bitmap> sUriBitmaps = new HashMap<String, Bitmap>();

    /**
     * 适合屏幕显示的解码尺寸
     */
    public static class Size {
        public int width;

        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * The cap is twice the screen's width and height, applied with one factor to both sides
         * and never enlarging. On a 1080x1920 screen (cap 2160x3840), a 4320x3240 image scales by
         * 0.5 to 2160x1620. If the bounds cannot be read, the cap itself is returned.
         */
        public static Size computeSize(String path) throws FileNotFoundException {
            // A null or missing path throws FileNotFoundException before anything is decoded.
            BitmapFactory.Options opt = getBitmapOptionsFromPath(path);
            DisplayMetrics dm = YNoteApplication.getInstance().getResources().getDisplayMetrics();
            int maxW = Math.max(dm.widthPixels, 1) * 2;
            int maxH = Math.max(dm.heightPixels, 1) * 2;
            int w = opt.outWidth;
            int h = opt.outHeight;
            if (w <= 0 || h <= 0) {
                return new Size(maxW, maxH);
            }
            float scale = Math.min(1f, Math.min((float) maxW / w, (float) maxH / h));
            return new Size(Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)));
        }
    }

    private static Context app() {
        return YNoteApplication.getInstance();
    }

    private static BitmapFactory.Options getBitmapOptionsFromPath(String path) throws FileNotFoundException {
        if (path == null || !new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Only the header is read: outWidth and outHeight are filled without allocating pixels;
        // computeSize treats non-positive values as unreadable.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        return opt;
    }

    private static InputStream open(Uri uri) throws FileNotFoundException {
        // A null or file scheme opens the path directly; any other scheme goes through the
        // ContentResolver, and a null stream from it becomes FileNotFoundException.
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new java.io.FileInputStream(uri.getPath());
        }
        InputStream in = app().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }

    public static BitmapFactory.Options getBitmapOptionsFromUri(Uri uri) throws IOException {
        InputStream in = open(uri);
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, opt);
            return opt;
        } finally {
            // The stream is closed even if header decoding throws.
            FileUtils.closeQuietly(in);
        }
    }

    /**
     * Doubles the sample while one more halving would still reach the cap, then keeps doubling
     * while the result exceeds twice the cap. For 4000x3000 under a 1000x1000 cap, this gives 4
     * and a decode of 1000x750.
     */
    private static int sampleSize(int w, int h, int maxW, int maxH) {
        int sample = 1;
        while (w / (sample * 2) >= maxW || h / (sample * 2) >= maxH) {
            sample *= 2;
        }
        while (w / sample > maxW * 2 || h / sample > maxH * 2) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap decode(Uri uri, int maxW, int maxH, boolean rotate) throws FileNotFoundException {
        BitmapFactory.Options opt;
        try {
            opt = getBitmapOptionsFromUri(uri);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            // Other IOExceptions from the header read become FileNotFoundException, so callers
            // deal with one checked type.
            throw new FileNotFoundException(e.getMessage());
        }
        BitmapFactory.Options decodeOpt = new BitmapFactory.Options();
        // When bounds are unknown, no sample is set and the full image is decoded.
        if (opt.outWidth > 0 && opt.outHeight > 0) {
            decodeOpt.inSampleSize = sampleSize(opt.outWidth, opt.outHeight, maxW, maxH);
        }
        // The stream is opened a second time because the header read has already closed the first
        // one.
        InputStream in = open(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, decodeOpt);
        } finally {
            FileUtils.closeQuietly(in);
        }
        // EXIF is read only from file paths; content URIs are never rotated here.
        if (bitmap != null && rotate && (uri.getScheme() == null
                || ContentResolver.SCHEME_FILE.equals(uri.getScheme()))) {
            bitmap = rotate(bitmap, getOrientationDegree(uri.getPath()));
        }
        return bitmap;
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        // Multiples of 360, including 0, return the same bitmap untouched.
        if (degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        // The input is recycled whenever a new bitmap is made, so a caller must not use the
        // original afterwards.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static Bitmap remember(Uri uri, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (sUriBitmaps) {
                // One entry per URI string: decoding the same URI again replaces the entry, and
                // recycleBitmapFromUri then reaches only the newest bitmap.
                sUriBitmaps.put(uri.toString(), bitmap);
            }
        }
        return bitmap;
    }

    /**
     * rotate 为 true 时按照 exif 中的方向转正
     */
    public static Bitmap getBitmapFromUri(Uri uri, int width, int height, boolean rotate)
            throws FileNotFoundException {
        return remember(uri, decode(uri, width, height, rotate));
    }

    public static Bitmap getBitmapFromUri(Uri uri, boolean rotate) throws FileNotFoundException {
        return getBitmapFromUri(uri, MAX_DECODE_SIZE, MAX_DECODE_SIZE, rotate);
    }

    public static Bitmap getBitmapFromUri(String path, int width, int height, boolean rotate)
            throws FileNotFoundException {
        if (path == null) {
            throw new FileNotFoundException();
        }
        // The map key is the File URI, so releasing needs Uri.fromFile of the same file.
        return getBitmapFromUri(Uri.fromFile(new File(path)), width, height, rotate);
    }

    public static Bitmap getBitmapFromUri(String path, boolean rotate) throws FileNotFoundException {
        return getBitmapFromUri(path, MAX_DECODE_SIZE, MAX_DECODE_SIZE, rotate);
    }

    public static void recycleBitmapFromUri(Uri uri) {
        Bitmap bitmap;
        // The entry is removed under the lock and recycled outside it; an unknown or already
        // removed URI does nothing.
        synchronized (sUriBitmaps) {
            bitmap = sUriBitmaps.remove(uri.toString());
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap getBitmapFromAssets(String path, boolean rotate) throws IOException {
        InputStream in = app().getAssets().open(path);
        try {
            // Decoded at full size with no sampling; the stream is closed even if decoding throws.
            return BitmapFactory.decodeStream(in);
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned, not a new one, so recycling it also affects
            // the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as colour fills, are rendered at 64 px.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 64;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 64;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap decodeResourcesBitmap(Context context, int resId) {
        // decodeResource returns null for resources that are not bitmap files, such as XML
        // drawables, which are then rendered through drawableToBitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            bitmap = drawableToBitmap(context.getResources().getDrawable(resId));
        }
        return bitmap;
    }

    public static Bitmap getBitmapFromRes(int resId) {
        return decodeResourcesBitmap(app(), resId);
    }

    private static Bitmap plainBitmap(int size, int color, boolean round) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Round draws a circle on a transparent square; otherwise the whole square is filled.
        if (round) {
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        } else {
            canvas.drawColor(color);
        }
        return bitmap;
    }

    /**
     * 图片读不出时显示的灰色底图
     */
    public static Bitmap getDefaultBitmap() {
        return plainBitmap(64, Color.LTGRAY, false);
    }

    /**
     * 没有头像时的圆形灰色头像
     */
    public static Bitmap getDefaultUserHeadBitmap() {
        return plainBitmap(96, Color.GRAY, true);
    }

    /**
     * exif 中记录的旋转角度：0、90、180、270
     */
    public static int getOrientationDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Flipped or transposed orientations fall to the default and give 0, as does any
            // failure reading EXIF, including a missing file.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getOrientation(String path) {
        return getOrientationDegree(path);
    }

    /**
     * 把角度写入 exif 方向（不改动像素）
     */
    public static void setOrientation(String path, float degree) throws IOException {
        // Normalises into 0..359 even for negatives, then snaps to the nearest quarter turn: -100
        // becomes 260 and maps to ROTATE_270, while 44 and 315 both map to NORMAL.
        int d = ((Math.round(degree) % 360) + 360) % 360;
        int orientation;
        if (d >= 45 && d < 135) {
            orientation = ExifInterface.ORIENTATION_ROTATE_90;
        } else if (d >= 135 && d < 225) {
            orientation = ExifInterface.ORIENTATION_ROTATE_180;
        } else if (d >= 225 && d < 315) {
            orientation = ExifInterface.ORIENTATION_ROTATE_270;
        } else {
            orientation = ExifInterface.ORIENTATION_NORMAL;
        }
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    private static void compress(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality)
            throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap for " + path);
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            // Missing parent directories are created; mkdirs' result is not checked, so a failure
            // there surfaces as the FileOutputStream error.
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            // A false return from compress becomes an IOException; the stream is closed either
            // way.
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("compress failed: " + path);
            }
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    public static void savePNG(String path, Bitmap bitmap) throws IOException {
        compress(path, bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * 以 png 结尾的存为 png，其余存为 jpg
     */
    public static void saveBitmap(String path, Bitmap bitmap) throws IOException {
        // The .png test ignores case; every other name, including one with no extension, is
        // written as JPEG at quality 90.
        if (path.toLowerCase(Locale.US).endsWith(".png")) {
            savePNG(path, bitmap);
        } else {
            compress(path, bitmap, Bitmap.CompressFormat.JPEG, 90);
        }
    }

    public static boolean convertImageToJpg(String srcPath, String dstPath) {
        try {
            // Decoded with the 2048 cap and no rotation, so large images lose resolution by powers
            // of two; any IOException, including a missing source, is logged and returns false.
            Bitmap bitmap = decode(Uri.fromFile(new File(srcPath)), MAX_DECODE_SIZE, MAX_DECODE_SIZE, false);
            if (bitmap == null) {
                return false;
            }
            compress(dstPath, bitmap, Bitmap.CompressFormat.JPEG, 90);
            return true;
        } catch (IOException e) {
            L.e(ImageUtils.class, "convert to jpg failed", e);
            return false;
        }
    }

    /**
     * 分享用的缩略图字节，不超过 32K
     */
    public static byte[] getSnapshotBytes(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The longest side is scaled to at most 150 px and never up, e.g. 600x300 gives 150x75.
        float scale = Math.min(1f, (float) SNAPSHOT_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        int quality = 90;
        byte[] bytes;
        // Quality steps through 90, 70, 50, 30 and 10 while the bytes exceed 32 KiB; after quality
        // 10 the loop stops and returns whatever size that produced.
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 20;
        } while (bytes.length > SNAPSHOT_MAX_BYTES && quality > 0);
        return bytes;
    }

    public static Bitmap createQrcodeImage(String text, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 allows non-ASCII text; a margin of 1 keeps a one-module quiet border.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        // The bitmap takes the matrix's own size, which is not guaranteed to equal the width and
        // height requested.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index: pixel (x, y) lives at y * w + x, matching the stride w given to
                // setPixels.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 把图片登记到系统相册
     */
    public static void addImageToMedia(Context context, String path) {
        try {
            File file = new File(path);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            // MIME type follows the .png suffix, ignoring case; everything else is registered as
            // JPEG.
            values.put(MediaStore.Images.Media.MIME_TYPE,
                    path.toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            L.e(ImageUtils.class, "add image to media failed", e);
        }
        // The media scan runs even when the insert failed, since insert errors are only logged.
        FileUtils.forceScanFile(context, path);
    }

    /**
     * 附件在编辑器里显示的卡片图：文件名与大小
     */
    public static Bitmap generateAttachmentBitmap(BaseResourceMeta meta) {
        // Sizes are in dp scaled by display density: at density 2 the card is 560x112 px.
        float density = app().getResources().getDisplayMetrics().density;
        int width = (int) (280 * density);
        int height = (int) (56 * density);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xf4, 0xf4, 0xf4));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, width - 1, height - 1, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(15 * density);
        String name = meta.getFileName() == null ? "" : meta.getFileName();
        // Each pass drops two chars and appends an ellipsis, a net loss of one, until the name
        // fits the card width minus 24 dp; a single-char name is never trimmed.
        while (name.length() > 1 && paint.measureText(name) > width - 24 * density) {
            name = name.substring(0, name.length() - 2) + "…";
        }
        canvas.drawText(name, 12 * density, 24 * density, paint);
        paint.setColor(Color.GRAY);
        paint.setTextSize(12 * density);
        canvas.drawText(UnitUtils.getSize(meta.getLength(), 100), 12 * density, 44 * density, paint);
        return bitmap;
    }

    /**
     * 把图片存为新的图片资源：按质量缩放后写到资源路径，并生成缩略图。
     * rotate 为 true 时按 exif 转正。
     */
    public static ImageResourceMeta saveImage(Uri uri, String ownerId, int quality, int picFrom,
            boolean rotate) throws IOException {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        ImageResourceMeta meta = new ImageResourceMeta();
        String fileName = FileUtils.getFileNameFromUri(uri);
        // A name that is missing or not recognised as an image is replaced by a timestamp-based
        // .jpg name.
        if (fileName == null || !FileUtils.isImage(fileName)) {
            fileName = System.currentTimeMillis() + ".jpg";
        }
        meta.setFileName(fileName);
        // The id input mixes owner, URI and a nanosecond clock, so saving the same URI twice gives
        // different input.
        meta.setResourceId(IdUtils.genResourceId(ownerId + "/" + uri + "/" + System.nanoTime()));
        meta.setModifyTime(System.currentTimeMillis());
        String path = dataSource.getResourcePath(meta);
        // Quality 1 to 3 picks 800, 1280 or 1920 as the long-side cap; 4, 0, negatives and
        // out-of-range values give 0, meaning no cap.
        int maxSize = quality > 0 && quality < QUALITY_MAX_SIZE.length ? QUALITY_MAX_SIZE[quality] : 0;
        int degree = 0;
        // Rotation is only looked up for file URIs, matching decode.
        if (rotate && (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme()))) {
            degree = getOrientationDegree(uri.getPath());
        }
        // With no cap and no rotation, the source bytes are copied unchanged, keeping their format
        // and EXIF; otherwise the image is decoded and re-encoded by the path's extension.
        if (maxSize == 0 && degree == 0) {
            FileUtils.copyFile(uri, path);
        } else {
            // Integer.MAX_VALUE / 4 acts as no cap while keeping maxW * 2 in sampleSize inside int
            // range.
            Bitmap bitmap = decode(uri, maxSize == 0 ? Integer.MAX_VALUE / 4 : maxSize,
                    maxSize == 0 ? Integer.MAX_VALUE / 4 : maxSize, rotate);
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            // decode samples only by powers of two, so the exact cap is applied here: a 3000x2000
            // source under cap 1280 decodes at sample 2 to 1500x1000, then scales by 0.853 to
            // 1280x853.
            if (maxSize > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSize) {
                float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            }
            saveBitmap(path, bitmap);
        }
        // Length is read from the written file, so it reflects the copied or re-encoded bytes.
        meta.setLength(FileUtils.getFileSize(path));
        // The thumbnail comes from the saved file, not the source, with no EXIF rotation; if that
        // decode yields null, no thumbnail is written and no error is raised.
        Bitmap thumb = decode(Uri.fromFile(new File(path)), THUMBNAIL_SIZE, THUMBNAIL_SIZE, false);
        if (thumb != null) {
            compress(dataSource.getThumbnailPath(meta), thumb, Bitmap.CompressFormat.JPEG, 85);
        }
        return meta;
    }
}
