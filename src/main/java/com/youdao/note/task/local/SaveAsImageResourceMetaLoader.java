/*
 * Saves an image as a new image resource of the owner on the loader's background thread. It builds
 * an empty image meta, copies the uri's content to the resource path, records the copied length,
 * then writes a downsampled JPEG thumbnail. Any exception in these steps is logged and the result
 * is null. The add-from-camera or add-from-photo count is recorded only on success.
 */
package com.youdao.note.task.local;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.resource.ImageResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.L;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.note.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把处理好的图片存成一个新的图片资源: 复制到资源目录并生成缩略图. 失败时结果为 null.
 */
public class SaveAsImageResourceMetaLoader extends AsyncTaskLoader<ImageResourceMeta> {
    /** 图片资源的类型 */
    private static final int TYPE_IMAGE = 0;
    /** 图片来自相机 */
    private static final int PIC_FROM_CAMERA = 2;

    private final Uri mImageUri;
    private final int mPicFrom;
    private final String mOwnerId;

    public SaveAsImageResourceMetaLoader(Context context, Uri imageUri, int picFrom, String ownerId) {
        super(context);
        mImageUri = imageUri;
        mPicFrom = picFrom;
        mOwnerId = ownerId;
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a new load; no earlier result is kept or delivered again.
        forceLoad();
    }

    @Override
    public ImageResourceMeta loadInBackground() {
        if (mImageUri == null) {
            return null;
        }
        YNoteApplication app = YNoteApplication.getInstance();
        DataSource dataSource = app.getDataSource();
        ImageResourceMeta meta = (ImageResourceMeta) ResourceUtils.genEmptyResourceMeta(TYPE_IMAGE, mOwnerId);
        meta.setFileName(meta.getResourceId() + ".jpg");
        try {
            String path = dataSource.getResourcePath(meta);
            FileUtils.copyFile(mImageUri, path);
            meta.setLength(new File(path).length());
            // A thumbnail that cannot be decoded is skipped without an error, so the resource is
            // still returned.
            saveThumbnail(path, dataSource.getThumbnailPath(meta));
        } catch (Exception e) {
            L.e(this, "save image " + mImageUri + " failed", e);
            return null;
        }
        app.getLogRecorder().addTime(mPicFrom == PIC_FROM_CAMERA ? "AddCameraTimes" : "AddPhotoTimes");
        return meta;
    }

    private static void saveThumbnail(String imagePath, String thumbnailPath) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, not its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sample = 1;
        // Doubles the sample while the width divided by twice the sample stays at least half the
        // default screen width. For an image four times that half width, the sample goes 1, 2, 4
        // and stops (4/8 is under 1), so the thumbnail ends up about half a screen wide.
        while (options.outWidth / (sample * 2) >= YNoteApplication.DEFAULT_SCREEN_WIDTH / 2) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return;
        }
        File file = new File(thumbnailPath);
        // The thumbnail folder is created if needed; the stream and the bitmap are released even
        // if compressing fails.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}
