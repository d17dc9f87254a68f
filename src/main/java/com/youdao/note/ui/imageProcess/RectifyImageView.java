/*
 * Lets the user mark a quadrilateral on a photo and then warps that region into a rectangular
 * image. On the first draw the view fits the callback's bitmap into 80% of its size, centers it
 * and posts MSG_AUTO_DETECT; AutoDetectTask then runs EdgeDetector on the source file and maps the
 * detected corners into view coordinates in points. Touch events drag the nearest corner on a
 * temporarily 2x magnified image and keep the corners in clockwise order. onDraw paints the image,
 * the quad with a 4x4 grid, a translucent shadow over the image area outside the quad, and corner
 * markers. MSG_COMPLETE starts RectificationTask, which maps the corners back to source-file
 * pixels, undoes the rotation, calls ImageProcess.doRectify and passes the decoded result to
 * FragmentCallback.
 */
package com.youdao.note.ui.imageProcess;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.youdao.note.activity2.BaseImageResoueceNoteActivity;
import com.youdao.note.tool.exception.ImageToolJniException;
import com.youdao.note.tool.img.EdgeDetector;
import com.youdao.note.tool.img.ImageProcess;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能 ： 图片矫正的View
 * 
 */

public class RectifyImageView extends ImageActivityView {

    public final static boolean DEBUG_FLAG_WRITE_IMAGE_FILES_FOR_RECTIFY = false;

    public final static boolean DEBUG_FLAG_PRINT_DEBUG_INFO = false;

    /**
     * Receives the rectified bitmap from RectificationTask.onPostExecute; while it is null, the
     * result is decoded but not delivered.
     */
    private FragmentCallback fragmentCallback;

    /**
     * Top-left corner of the drawn, scaled image inside the view, in view pixels; points and
     * imageVertices use the same coordinate space, so every change here must be matched by those
     * arrays.
     */
    private float areaX, areaY;

    /**
     * Scaled copy of mImageSrc that is actually drawn; rebuilt by onImageChanged whenever
     * imageScale or the source changes, and used as the reference size when converting corners.
     */
    private Bitmap mImage;

    /**
     * Unscaled bitmap taken from callback.getCurrentBitmap(); convertPoints(false, ...) maps
     * corners to its pixel size.
     */
    private Bitmap mImageSrc = null;

    /**
     * The four quad corners in view coordinates, kept clockwise as 0..3 so the edges are 0-1, 1-2,
     * 2-3, 3-0; onDraw and drawShadows assume all four are non-null.
     */
    private PointF points[] = new PointF[4];

    /**
     * Unmagnified copies of the corners taken on ACTION_DOWN and restored on ACTION_UP; every
     * index swap made during a drag is mirrored here so both arrays stay aligned.
     */
    private PointF pointsBakForDrag[] = new PointF[4];

    /**
     * Corners of the drawn image rectangle, clockwise from top-left; onImageChanged fills them and
     * drawShadows clips the quad against them.
     */
    private PointF imageVertices[] = new PointF[4];

    /**
     * True until the first onDraw, which is the first point where getWidth()/getHeight() give the
     * laid-out size; setMRotate only stores the angle while it is still true.
     */
    private boolean firstDraw = true;

    private Paint mPaint = new Paint();

    private Matrix mMatrix = new Matrix();

    /**
     * When true, onDraw shows only the image and skips the quad, grid, shadow and markers.
     */
    private boolean confirmRectify = false;

    /**
     * Factor from mImageSrc to mImage; doubled for the length of a drag and halved again on
     * release.
     */
    private float imageScale;

    /**
     * Rotation in degrees between the data-source file and the shown bitmap; passed to the edge
     * detector, used by both point mappings, and normalized to [0, 360) in RectificationTask.
     */
    private float mRotate = 0;

    /**
     * Chooses detected corners (true) or full-image corners (false) in AutoDetectTask;
     * convertAutoDetectHandler flips it after every run, so repeated MSG_AUTO_DETECT messages
     * alternate between the two modes.
     */
    private boolean autoDetect = true;

    /**
     * Cached detector output in source-file pixel coordinates; null forces a new detection and the
     * progress dialog, so it must be cleared whenever mRotate changes.
     */
    private List<PointF> pointsAutoDetect = null;

    /**
     * File read by both the edge detector and the rectifier; its getPath() must name a local file.
     */
    private Uri mUriForDataSource;

    private Uri mUriForResult;

    private boolean mDeleteDataSource;

    public final static int MSG_AUTO_DETECT = 1;

    public final static int MSG_COMPLETE = 2;

    public final static int MSG_CANCEL_TASK = 3;

    private AutoDetectTask autoDetectTask;

    private RectificationTask rectificationTask;

    /**
     * Called on the main thread with the rectified bitmap, or with null when the output size could
     * not be computed, the rectifier threw, or memory ran out.
     */
    public interface FragmentCallback {
        public void onRectifyComplete(Bitmap image);
    };

    public RectifyImageView(Context context) {
        super(context);
    }

    public RectifyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectifyImageView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs on the thread that created the view. MSG_CANCEL_TASK cancels both tasks and dismisses
     * both progress dialogs; Activity.dismissDialog throws IllegalArgumentException for a dialog
     * that was never shown, which is why each dismissal is guarded separately.
     */
    public Handler menuHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_DETECT:
                    autoDetectTask = new AutoDetectTask();
                    autoDetectTask.execute();
                    break;
                case MSG_COMPLETE:
                    rectificationTask = new RectificationTask();
                    rectificationTask.execute();
                    break;
                case MSG_CANCEL_TASK:
                    L.d(this, "Event cancel task");
                    if (null != autoDetectTask) {
                        autoDetectTask.cancel(true);
                        autoDetectTask = null;
                    }
                    if (null != rectificationTask) {
                        rectificationTask.cancel(true);
                        rectificationTask = null;
                    }
                    try {
                        // auto-detect progress dialog
                        ((Activity) getContext()).dismissDialog(BaseImageResoueceNoteActivity.DIALOG_ID_AUTO_DETECT);
                    } catch (IllegalArgumentException e) {
                        // ignore.
                    }
                    try {
                        // rectification progress dialog
                        ((Activity) getContext()).dismissDialog(BaseImageResoueceNoteActivity.DIALOG_ID_COMPLETE);
                    } catch (IllegalArgumentException e) {
                        // ignore.
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Before the first draw only the angle is stored, because the view size is not known yet.
     * Afterwards the bitmap is reloaded from the callback, refitted and recentered, and the cached
     * detection is dropped so the detector runs again with the new angle.
     */
    public void setMRotate(float rotate) {
        this.mRotate = rotate;
        if (!firstDraw) {
            mImageSrc = callback.getCurrentBitmap();
            imageScale = determineScale(mImageSrc.getWidth(), mImageSrc.getHeight());
            onImageChanged(true);
            autoDetect = true;
            pointsAutoDetect = null;
            // Forcing autoDetect to true makes this run use detection even if the last toggle left
            // it off.
            menuHandler.sendEmptyMessage(MSG_AUTO_DETECT);
        }
    }

    public void setMUriForDataSource(Uri mUriForDataSource) {
        this.mUriForDataSource = mUriForDataSource;
    }

    public void setMUriForResult(Uri mUriForResult) {
        this.mUriForResult = mUriForResult;
    }

    public void setMDeleteDataSource(boolean mDeleteDataSource) {
        this.mDeleteDataSource = mDeleteDataSource;
    }

    /**
     * Draw order is background, image, quad outline, grid, shadow, then markers, so the markers
     * stay on top of the shadow.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (callback.getCurrentBitmap() == null)
            return;

        // Setup runs here because the view size is only valid once layout has happened;
        // SCREEN_WIDTH and SCREEN_HEIGHT drive both scaling and centering.
        if (firstDraw) {

            SCREEN_WIDTH = getWidth();
            SCREEN_HEIGHT = getHeight();
            mImageSrc = callback.getCurrentBitmap();
            imageScale = determineScale(mImageSrc.getWidth(), mImageSrc.getHeight());

            L.d(this, "First onImageChanged");
            onImageChanged(true);

            // The message is only queued, so setInitialPoints below runs first and points is
            // non-null for this draw and for any draw before detection finishes.
            menuHandler.sendEmptyMessage(MSG_AUTO_DETECT);

            setInitialPoints();
            firstDraw = false;
        }
        if (mImage == null || mImage.isRecycled())
            return;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeWidth(2);
        canvas.drawColor(getResources().getColor(R.color.image_rectify_bg));
        canvas.drawBitmap(mImage, areaX, areaY, mPaint);
        // In confirm mode only the bare image is shown.
        if (confirmRectify)
            return;
        mPaint.setColor(getResources().getColor(R.color.image_rectify_inner_line));
        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);
        path.lineTo(points[1].x, points[1].y);
        path.lineTo(points[2].x, points[2].y);
        path.lineTo(points[3].x, points[3].y);
        path.close();
        canvas.drawPath(path, mPaint);
        // Draws the inner lines at 25%, 50% and 75% along opposite edges, giving a 4x4 grid. For
        // example, with points[0]=(0,0), points[1]=(100,0), points[3]=(0,80) and
        // points[2]=(100,80), i=1 gives the line (25,0)-(25,80) and the line (0,20)-(100,20).
        for (int i = 1; i < 4; i++) {
            float startX, stopX, startY, stopY;
            startX = points[0].x + (points[1].x - points[0].x) * 0.25f * i;
            startY = points[0].y + (points[1].y - points[0].y) * 0.25f * i;
            stopX = points[3].x + (points[2].x - points[3].x) * 0.25f * i;
            stopY = points[3].y + (points[2].y - points[3].y) * 0.25f * i;
            drawDashedLine(startX, startY, stopX, stopY, canvas);
            startX = points[0].x + (points[3].x - points[0].x) * 0.25f * i;
            startY = points[0].y + (points[3].y - points[0].y) * 0.25f * i;
            stopX = points[1].x + (points[2].x - points[1].x) * 0.25f * i;
            stopY = points[1].y + (points[2].y - points[1].y) * 0.25f * i;
            drawDashedLine(startX, startY, stopX, stopY, canvas);
        }

        drawShadows(canvas);

        for (int i = 0; i < points.length; i++) {
            drawVertexLine(points[i], canvas);
        }
    }

    /**
     * Computes corners off the main thread; the progress dialog is shown only when a fresh
     * detection is needed.
     */
    private class AutoDetectTask extends AsyncTask<Void, Void, Void> {

        private boolean showDialog;

        @Override
        protected void onPreExecute() {
            // A cached result or manual mode finishes quickly, so no dialog is shown in those
            // cases.
            if (autoDetect && null == pointsAutoDetect) {
                showDialog = true;
                ((Activity) getContext()).showDialog(BaseImageResoueceNoteActivity.DIALOG_ID_AUTO_DETECT);
            } else {
                showDialog = false;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (showDialog) {
                L.d(this, "AutoDetectTask over");
                try {
                    ((Activity) getContext()).dismissDialog(BaseImageResoueceNoteActivity.DIALOG_ID_AUTO_DETECT);
                } catch (IllegalArgumentException e) {
                    // ignore.
                }
            }
        }

        /**
         * Runs on a worker thread and writes points directly, then uses postInvalidate and a
         * Handler message so the redraw and the toggle happen on the main thread.
         * convertPoints(true, ...) depends on mImage and areaX already being set by the first
         * draw.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                if (autoDetect) {
                    if (pointsAutoDetect == null) {
                        // Got four points.
                        pointsAutoDetect = EdgeDetector.doQuadrangleLocation(
                                mUriForDataSource.getPath(), (int) mRotate);
                    }
                    if (null != pointsAutoDetect) {
                        // Convert points to current bitmap.
                        points = convertPoints(true, pointsAutoDetect.get(0),
                                pointsAutoDetect.get(1), pointsAutoDetect.get(2),
                                pointsAutoDetect.get(3));
                    } else {
                        // The detector found no quadrilateral, so the corners fall back to the
                        // full image.
                        setInitialPoints();
                    }
                } else {
                    setInitialPoints();
                }
                postInvalidate();
                convertAutoDetectHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                L.e(this, e);
                UIUtilities.showToast(getContext(), R.string.load_image_lib_failed);
            }
            return null;
        }
    }

    /**
     * Shows a toast for the mode just used, flips autoDetect for the next run, and updates the
     * toggle icon if the activity has one with that id.
     */
    private Handler convertAutoDetectHandler = new Handler() {
        public void handleMessage(Message msg) {
            int resId = autoDetect ? R.string.whiteboard_auto_detect_on : R.string.whiteboard_auto_detect_off;
            Toast t = Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT);
            t.show();
            autoDetect = !autoDetect;
            ImageView image = (ImageView) ((Activity) getContext()).findViewById(R.id.auto_detect_img);
            if (image != null) {
                int srcId = autoDetect ? R.drawable.image_rectification_auto_detect_on
                        : R.drawable.image_rectification_auto_detect_off;
                image.setImageDrawable(getResources().getDrawable(srcId));
            }
        }
    };

    /**
     * Maps four corners between coordinate spaces and returns a new array; any count other than
     * four returns the argument unchanged. With true, the arguments are source-file pixels and the
     * result is view coordinates on mImage. With false, the arguments are ignored except for their
     * count, and the field points is mapped to mImageSrc pixels.
     */
    private PointF[] convertPoints(boolean convertToCurrentBitmap, PointF... points) {
        PointF[] result;
        if (null != points && points.length == 4) {
            result = new PointF[4];
            if (convertToCurrentBitmap) {
                BitmapFactory.Options opt = null;
                try {
                    // Only the file header is needed here, to read outWidth and outHeight of the
                    // unrotated file.
                    opt = ImageUtils.getBitmapOptionsFromUri(mUriForDataSource);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Matrix matrix = new Matrix();
                // Rotates about the file's center. For 90 and 270 degrees the rotated image has
                // swapped dimensions, so the shift back uses swapped halves. For example, with a
                // 4000x3000 file and mRotate=90, the point (0,0) goes to (-2000,-1500), then to
                // (1500,-2000), then to (3000,0): the top-right of the 3000x4000 rotated image.
                matrix.postTranslate(-opt.outWidth / 2, -opt.outHeight / 2);
                matrix.postRotate(mRotate);
                if (Math.abs(mRotate - 90) < 0.001 || Math.abs(mRotate - 270.0f) < 0.001) {
                    matrix.postTranslate(opt.outHeight / 2, opt.outWidth / 2);
                } else {
                    matrix.postTranslate(opt.outWidth / 2, opt.outHeight / 2);
                }
                float[] tmpArray = new float[points.length * 2];
                for (int i = 0; i < points.length; i++) {
                    tmpArray[i * 2] = points[i].x;
                    tmpArray[i * 2 + 1] = points[i].y;
                }
                matrix.mapPoints(tmpArray);
                PointF[] tmpPoints = new PointF[points.length];
                for (int i = 0; i < points.length; i++) {
                    tmpPoints[i] = new PointF(tmpArray[i * 2], tmpArray[i * 2 + 1]);
                }
                // Shifts the corner order one index down per quarter turn (corner 1 becomes corner
                // 0, and so on). The values are copied in place with set(), so tmpPoints keeps its
                // own objects.
                for (int i = 0; i < Math.round(mRotate / 90); i++) {
                    PointF tmpPoint = new PointF();
                    tmpPoint.set(tmpPoints[0]);
                    tmpPoints[0].set(tmpPoints[1]);
                    tmpPoints[1].set(tmpPoints[2]);
                    tmpPoints[2].set(tmpPoints[3]);
                    tmpPoints[3].set(tmpPoint);
                }
                int bitmapWidth, bitmapHeight;
                if (Math.abs(mRotate - 90) < 0.001 || Math.abs(mRotate - 270.0f) < 0.001) {
                    bitmapWidth = opt.outHeight;
                    bitmapHeight = opt.outWidth;
                } else {
                    bitmapWidth = opt.outWidth;
                    bitmapHeight = opt.outHeight;
                }
                // Converts to fractions of the rotated file size and places them on mImage; in the
                // 90-degree example, (3000,0) becomes fractions (1,0), which is the top-right
                // corner of the drawn image.
                for (int i = 0; i < 4; i++) {
                    float proportionX = tmpPoints[i].x / bitmapWidth;
                    float proportionY = tmpPoints[i].y / bitmapHeight;
                    PointF p = new PointF(areaX + mImage.getWidth() * proportionX, areaY
                            + mImage.getHeight() * proportionY);
                    result[i] = p;
                }
            } else {
                // convert to original bitmap.
                for (int i = 0; i < 4; i++) {
                    // Inverse of the branch above, without rotation: a corner at areaX +
                    // mImage.getWidth()/2 maps to x = mImageSrc.getWidth()/2.
                    float proportionX = (this.points[i].x - areaX) / mImage.getWidth();
                    float proportionY = (this.points[i].y - areaY) / mImage.getHeight();
                    PointF p = new PointF(proportionX * mImageSrc.getWidth(), proportionY
                            * mImageSrc.getHeight());
                    result[i] = p;
                }
            }
        } else {
            result = points;
        }
        return result;
    }

    /**
     * Returns where segment m-n crosses the image rectangle, but only when exactly one endpoint is
     * inside; otherwise it returns null. If several edges report a hit, for example when the
     * segment passes exactly through a corner, the hit nearest the outside endpoint is kept.
     */
    private PointF determineBoundaryPoint(PointF m, PointF n) {
        PointF p = null;
        if (!(isInPicture(m) && isInPicture(n)) && (isInPicture(m) || isInPicture(n))) {
            List<PointF> pl = new ArrayList<PointF>();
            for (int i = 0; i < imageVertices.length; i++) {
                p = ImageProcess.getLineSegmentIntersectionPoint(m, n, imageVertices[i],
                        imageVertices[(i + 1) % imageVertices.length]);
                if (null != p) {
                    pl.add(p);
                }
            }
            p = null;
            for (PointF q : pl) {
                if (null == p) {
                    p = q;
                } else {
                    PointF r;
                    if (isInPicture(m)) {
                        r = n;
                    } else {
                        r = m;
                    }
                    float distPToR = ImageProcess.getDistance(p, r);
                    float distQToR = ImageProcess.getDistance(q, r);
                    if (distQToR < distPToR) {
                        p = q;
                    }
                }
            }
        }
        return p;
    }

    /**
     * Darkens the part of the image outside the quad. It first clips the quad to the image
     * rectangle, walking the quad edges in order and inserting image corners wherever the outline
     * runs along the boundary. It then splits the ring between the rectangle and the clipped
     * polygon into two simple polygons joined by a bridge, and fills both.
     */
    private void drawShadows(Canvas canvas) {
        // Debug description of the points.
        StringBuffer message = new StringBuffer();
        for (int i = 0; i < points.length; i++) {
            message.append("p[" + i + "]:(" + points[i].x + "," + points[i].y + ");");
        }
        for (int i = 0; i < imageVertices.length; i++) {
            message.append("i[" + i + "]:(" + imageVertices[i].x + "," + imageVertices[i].y
                    + ");");
        }

        // The clipped polygon, in the same clockwise order as points. pictureBoundary records
        // whether the walk is currently running along the image border, so the corners passed
        // there must be inserted when the walk re-enters or closes.
        List<PointF> visiblePointList = new ArrayList<PointF>();
        boolean pictureBoundary = false;

        for (int i = 0; i < points.length; i++) {
            if (isInPicture(points[i])) {
                // 在 PictureBox 內的點
                visiblePointList.add(points[i]);
                // The corner is inside but the edge leaves the image, so the exit point is added.
                // It is skipped when it coincides with the corner itself, to avoid duplicate
                // vertices.
                if (!isInPicture(points[(i + 1) % points.length])) { // 只跟下一個點比較即可，其他的由前一點決定
                    for (int j = 0; j < imageVertices.length; j++) {
                        PointF p = determineBoundaryPoint(points[i], points[(i + 1)
                                % points.length]);
                        if ((null != p) && !ImageProcess.containsInfinitePoint(p)) {
                            if (!ImageProcess.coarseEquals(points[i], p)) {
                                visiblePointList.add(p);
                            }
                            pictureBoundary = true;
                            break;
                        }
                    }
                }
            } else { // 在 PictureBox 外的點
                PointF lastPoint = null;
                if (!visiblePointList.isEmpty()) {
                    lastPoint = visiblePointList.get(visiblePointList.size() - 1);
                }
                // The edge enters the image, so the image corners passed along the border since
                // the last visible point come first, then the entry point (unless it equals the
                // next corner, which will be added on its own turn).
                if (isInPicture(points[(i + 1) % points.length])) { // 下個點在 Picture 內
                    for (int j = 0; j < imageVertices.length; j++) {
                        PointF p = determineBoundaryPoint(points[i], points[(i + 1)
                                % points.length]);
                        if ((null != p) && !ImageProcess.containsInfinitePoint(p)) {
                            if (null != lastPoint) {
                                visiblePointList.addAll(findVertexPointsBetween(lastPoint, p));
                            }
                            if (!ImageProcess.coarseEquals(points[(i + 1) % points.length], p)) {
                                visiblePointList.add(p);
                            }
                            pictureBoundary = false;
                            break;
                        }
                    }
                } else {
                    // both points out of picture boundary
                    List<PointF> lp = new ArrayList<PointF>();
                    for (int j = 0; j < imageVertices.length; j++) {
                        PointF p = ImageProcess.getLineSegmentIntersectionPoint(points[i],
                                points[(i + 1) % points.length], imageVertices[j],
                                imageVertices[(j + 1) % imageVertices.length]);
                        if (null != p && !ImageProcess.containsInfinitePoint(p)) {
                            boolean exists = false;
                            for (PointF q : lp) {
                                if (ImageProcess.coarseEquals(q, p)) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) {
                                lp.add(p);
                            }
                        }
                    }
                    if (lp.size() == 2) {
                        PointF t, u, p, q;
                        t = lp.get(0);
                        u = lp.get(1);
                        p = points[i];
                        q = points[(i + 1) % points.length];
                        // A dot product with the edge direction orders the two hits along the
                        // edge. For example, the edge (-10,50) to (110,50) on a 0..100 image
                        // giving t=(100,50) and u=(0,50) yields 120*(-100) < 0, so they are
                        // swapped and (0,50) comes first.
                        float val = (q.x - p.x) * (u.x - t.x) + (q.y - p.y) * (u.y - t.y);
                        if (val < 0) { // keep the intersections in the direction of the edge.
                            lp.set(0, u);
                            lp.set(1, t);
                        }
                    }
                    if (!lp.isEmpty()) {
                        if (null != lastPoint) {
                            visiblePointList.addAll(findVertexPointsBetween(lastPoint, lp.get(0)));
                        }
                        visiblePointList.addAll(lp);
                    }
                    pictureBoundary = true;
                }
            }
        }

        // Closes the polygon: if the walk ended on the border, the image corners between the last
        // and the first visible point are appended.
        if (pictureBoundary && visiblePointList.size() > 1) {
            visiblePointList.addAll(findVertexPointsBetween(
                    visiblePointList.get(visiblePointList.size() - 1), visiblePointList.get(0)));
        }
        // A single point cannot form a polygon, so it is dropped and nothing is shaded.
        if (visiblePointList.size() == 1) {
            visiblePointList.remove(0);
        }
        PointF[] p = visiblePointList.toArray(new PointF[visiblePointList.size()]);

        message = new StringBuffer();
        for (int i = 0; i < p.length; i++) {
            message.append("p[" + i + "]:(" + p[i].x + "," + p[i].y + ");");
        }

        // Searches for a polygon edge p[i]-p[i+1] and an image edge j-(j+1) that can be joined
        // into a simple quadrilateral. The connector segments must not cross each other or any
        // polygon edge, the polygon's next points must lie on the same side of both edges, and the
        // image edge must not coincide with the polygon edge two steps ahead. The first valid pair
        // is used; if none is found, no shadow is drawn.
        pointLoop: for (int i = 0; i < p.length; i++) {
            for (int j = 0; j < imageVertices.length; j++) {
                if (!ImageProcess.isIntersect(p[i], imageVertices[j],
                        imageVertices[(j + 1) % imageVertices.length], p[(i + 1) % p.length])) {
                    boolean validCombination = true;

                    for (int k = 0; k < p.length; k++) {
                        if (ImageProcess.isIntersect(p[i], imageVertices[j], p[k],
                                p[(k + 1) % p.length])
                                || ImageProcess.isIntersect(p[(i + 1) % p.length],
                                        imageVertices[(j + 1) % imageVertices.length], p[k],
                                        p[(k + 1) % p.length])) {
                            validCombination = false;
                            break;
                        }

                        if (ImageProcess.crossProduct(p[i], p[(i + 1) % p.length],
                                p[(i + 2) % p.length])
                                * ImageProcess.crossProduct(imageVertices[j],
                                        imageVertices[(j + 1) % imageVertices.length], p[(i + 2)
                                                % p.length]) < 0) {
                            validCombination = false;
                            break;
                        } else if (ImageProcess.crossProduct(p[i], p[(i + 1) % p.length],
                                p[(i + 3) % p.length])
                                * ImageProcess.crossProduct(imageVertices[j],
                                        imageVertices[(j + 1) % imageVertices.length], p[(i + 3)
                                                % p.length]) < 0) {
                            validCombination = false;
                            break;
                        }

                        if ((ImageProcess.coarseEquals(imageVertices[j], p[(i + 2) % p.length]) && ImageProcess
                                .coarseEquals(imageVertices[(j + 1) % imageVertices.length],
                                        p[(i + 3) % p.length]))
                                || (ImageProcess.coarseEquals(imageVertices[j],
                                        p[(i + 3) % p.length]) && ImageProcess.coarseEquals(
                                        imageVertices[(j + 1) % imageVertices.length],
                                        p[(i + 2) % p.length]))) {
                            validCombination = false;
                            break;
                        }
                    }
                    if (validCombination) {
                        // First piece: the band between the chosen polygon edge and image edge.
                        drawShadow(canvas, p[i], imageVertices[j],
                                imageVertices[(j + 1) % imageVertices.length], p[(i + 1)
                                        % p.length]);

                        // Second piece: from p[i], around the image corners backwards starting at
                        // j, and back along the rest of the polygon. Together with the band, it
                        // covers the rectangle minus the clipped quad.
                        List<PointF> paramPoints = new ArrayList<PointF>();
                        paramPoints.add(p[i]);
                        for (int k = 0; k < imageVertices.length; k++) {
                            paramPoints.add(imageVertices[(j + imageVertices.length - k)
                                    % imageVertices.length]);
                        }
                        for (int k = 1; k < p.length; k++) {
                            paramPoints.add(p[(i + k) % p.length]);
                        }
                        drawShadow(canvas, paramPoints.toArray(new PointF[paramPoints.size()]));
                        break pointLoop;
                    }
                }
            }
        }
    }

    /**
     * Lists the image corners met when walking the rectangle clockwise from border point a to
     * border point b, leaving out corners that coincide with a or b. Each point is assigned to the
     * first edge whose line contains it, so a point on a corner takes the lower index, and a point
     * found on no edge defaults to edge 0. For example, with a on the top edge (0) and b on the
     * bottom edge (2), the result is corner 1 then corner 2.
     */
    private List<PointF> findVertexPointsBetween(PointF a, PointF b) {
        int positionA = 0, positionB = 0;
        for (int i = 0; i < imageVertices.length; i++) {
            if (ImageProcess.isInSameLine(imageVertices[i], imageVertices[(i + 1)
                    % imageVertices.length], a)) {
                positionA = i;
                break;
            }
        }
        for (int i = 0; i < imageVertices.length; i++) {
            if (ImageProcess.isInSameLine(imageVertices[i], imageVertices[(i + 1)
                    % imageVertices.length], b)) {
                positionB = i;
                break;
            }
        }
        // Wraps the index so the walk always goes forward (clockwise).
        if (positionB < positionA) {
            positionB += imageVertices.length;
        }
        if (positionB == positionA) {
            PointF t, u;
            t = imageVertices[positionA];
            u = imageVertices[(positionA + 1) % imageVertices.length];
            float val = (b.x - a.x) * (u.x - t.x) + (b.y - a.y) * (u.y - t.y);
            if (val < 0) { // b lies behind a on the same edge, go all the way around.
                positionB += imageVertices.length;
            }
        }
        List<PointF> result = new ArrayList<PointF>();
        for (int i = positionA; i < positionB; i++) {
            PointF v = imageVertices[(i + 1) % imageVertices.length];
            if (!ImageProcess.coarseEquals(a, v) && !ImageProcess.coarseEquals(b, v)) {
                result.add(v);
            }
        }
        return result;
    }

    /**
     * Fills the closed polygon with black at alpha 150 of 255; fewer than three points draw
     * nothing.
     */
    private void drawShadow(Canvas canvas, PointF... p) {
        if (null != p && p.length >= 3) {
            // Debug description of the polygon.
            StringBuffer message = new StringBuffer();
            for (int i = 0; i < p.length; i++) {
                message.append("p[" + i + "]:(" + p[i].x + "," + p[i].y + ")"
                        + (i == p.length - 1 ? "" : ";"));
            }
            Path path = new Path();
            path.moveTo(p[0].x, p[0].y);
            for (int i = 1; i < p.length; i++) {
                path.lineTo(p[i].x, p[i].y);
            }
            path.close();
            Paint paint = new Paint();
            paint.setStyle(Style.FILL);
            paint.setARGB(150, 0, 0, 0);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Returns the largest factor, at most 1, that fits the image inside SCALE_SIZE of the view, so
     * images are never enlarged. For example, a 2000x1000 image in a 1000x1600 view gives x =
     * 800/2000 = 0.4 and y = 1, so the result is 0.4.
     */
    private float determineScale(int width, int height) {
        float x = 1, y = 1;
        if (width > (SCREEN_WIDTH * SCALE_SIZE))
            x = (SCREEN_WIDTH * SCALE_SIZE) / width;
        if (height > (SCREEN_HEIGHT * SCALE_SIZE))
            y = (SCREEN_HEIGHT * SCALE_SIZE) / height;
        return Math.min(x, y);
    }

    /**
     * Rebuilds mImage from mImageSrc at imageScale and refreshes imageVertices. Passing false
     * keeps areaX/areaY, which a drag needs because ACTION_DOWN has already set them to the
     * magnified position.
     */
    private void onImageChanged(boolean resetAreaXYFlag) {
        System.gc();
        mMatrix.reset();
        mMatrix.postScale(imageScale, imageScale);
        mImageSrc.setHasAlpha(true);
        mImage = Bitmap.createBitmap(mImageSrc, 0, 0, mImageSrc.getWidth(), mImageSrc.getHeight(),
                mMatrix, true);
        if (resetAreaXYFlag) {
            areaX = (SCREEN_WIDTH - mImage.getWidth()) / 2;
            areaY = (SCREEN_HEIGHT - mImage.getHeight()) / 2;
        }
        for (int i = 0; i < imageVertices.length; i++) {
            if (null == imageVertices[i])
                imageVertices[i] = new PointF();
        }
        imageVertices[(imageVertices.length + 0) % imageVertices.length].x = areaX;
        imageVertices[(imageVertices.length + 0) % imageVertices.length].y = areaY;
        imageVertices[(imageVertices.length + 1) % imageVertices.length].x = areaX
                + mImage.getWidth();
        imageVertices[(imageVertices.length + 1) % imageVertices.length].y = areaY;
        imageVertices[(imageVertices.length + 2) % imageVertices.length].x = areaX
                + mImage.getWidth();
        imageVertices[(imageVertices.length + 2) % imageVertices.length].y = areaY
                + mImage.getHeight();
        imageVertices[(imageVertices.length + 3) % imageVertices.length].x = areaX;
        imageVertices[(imageVertices.length + 3) % imageVertices.length].y = areaY
                + mImage.getHeight();
    }

    /**
     * Centers the image and puts the corners on the image corners in clockwise order: top-left,
     * top-right, bottom-right, bottom-left.
     */
    private void setInitialPoints() {
        int x = mImage.getWidth(), y = mImage.getHeight();
        areaX = (SCREEN_WIDTH - mImage.getWidth()) / 2;
        areaY = (SCREEN_HEIGHT - mImage.getHeight()) / 2;
        points[0] = new PointF(areaX + 0, areaY + 0);
        points[1] = new PointF(areaX + x, areaY + 0);
        points[3] = new PointF(areaX + 0, areaY + y);
        points[2] = new PointF(areaX + x, areaY + y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.gc();
        int eAction = event.getAction();
        float eventX = event.getX();
        float eventY = event.getY();

        // Magnifies 2x about the touch point: each coordinate c becomes t + 2(c - t), so the spot
        // under the finger stays put. For example, touch x=500 and areaX=100 give areaX = 500 +
        // (100-500)*2 = -300. The unmagnified corners are saved first.
        if (eAction == MotionEvent.ACTION_DOWN) {
            moving = true;
            touchDownPoint.x = eventX;
            touchDownPoint.y = eventY;
            areaX = touchDownPoint.x + (areaX - touchDownPoint.x) * 2;
            areaY = touchDownPoint.y + (areaY - touchDownPoint.y) * 2;
            for (int i = 0; i < pointsBakForDrag.length; i++) {
                pointsBakForDrag[i] = new PointF(points[i].x, points[i].y);
                points[i].x = touchDownPoint.x + (points[i].x - touchDownPoint.x) * 2;
                points[i].y = touchDownPoint.y + (points[i].y - touchDownPoint.y) * 2;
            }
            imageScale *= 2.0f;
            onImageChanged(false);

            // The nearest corner is always chosen, so any touch starts a drag of some corner.
            movingPointIndex = 0;
            float smallestDistance = Float.MAX_VALUE;
            for (int i = 0; i < points.length; i++) {
                float distance = ImageProcess.getDistance(points[i], touchDownPoint);
                if (distance < smallestDistance) {
                    smallestDistance = distance;
                    movingPointIndex = i;
                }
            }

            movingPointInitial.x = points[movingPointIndex].x;
            movingPointInitial.y = points[movingPointIndex].y;
            touchDownPoint.x = eventX;
            touchDownPoint.y = eventY;
            postInvalidate();
        } else if (movingPointIndex == -1) {
            return super.onTouchEvent(event);
        } else if (eAction == MotionEvent.ACTION_MOVE) {
            // In magnified space the corner follows the finger one to one.
            points[movingPointIndex].x = movingPointInitial.x + (eventX - touchDownPoint.x);
            points[movingPointIndex].y = movingPointInitial.y + (eventY - touchDownPoint.y);

            // If the move breaks the corner order, the dragged corner is swapped with its next or
            // previous neighbour, the backup array is swapped the same way, and movingPointIndex
            // follows the dragged corner to its new slot.
            if (!ImageProcess.isValidPointsOrder(points[0], points[1], points[2], points[3])) {
                // not in order so swap it
                if (ImageProcess.isValidPointsOrder(points[(movingPointIndex + 1) % points.length],
                        points[movingPointIndex], points[(movingPointIndex + 2) % points.length],
                        points[(movingPointIndex + 3) % points.length])) {
                    PointF tp = points[(movingPointIndex + 1) % points.length];
                    points[(movingPointIndex + 1) % points.length] = points[movingPointIndex];
                    points[movingPointIndex] = tp;
                    tp = pointsBakForDrag[(movingPointIndex + 1) % pointsBakForDrag.length];
                    pointsBakForDrag[(movingPointIndex + 1) % pointsBakForDrag.length] = pointsBakForDrag[movingPointIndex];
                    pointsBakForDrag[movingPointIndex] = tp;
                    movingPointIndex = (movingPointIndex + 1) % points.length;
                } else if (ImageProcess.isValidPointsOrder(
                        points[(movingPointIndex + 3) % points.length],
                        points[(movingPointIndex + 1) % points.length],
                        points[(movingPointIndex + 2) % points.length], points[movingPointIndex])) {
                    PointF tp = points[(movingPointIndex + 3) % points.length];
                    points[(movingPointIndex + 3) % points.length] = points[movingPointIndex];
                    points[movingPointIndex] = tp;
                    tp = pointsBakForDrag[(movingPointIndex + 3) % pointsBakForDrag.length];
                    pointsBakForDrag[(movingPointIndex + 3) % pointsBakForDrag.length] = pointsBakForDrag[movingPointIndex];
                    pointsBakForDrag[movingPointIndex] = tp;
                    movingPointIndex = (movingPointIndex + 3) % points.length;
                }
            }
            // Swapping corners 1 and 3 reverses a counter-clockwise quad to clockwise while
            // keeping corner 0 in place.
            if (!ImageProcess.isClockwise(points)) {
                StringBuffer message = new StringBuffer();
                for (int i = 0; i < points.length; i++) {
                    message.append("p[" + i + "]:(" + points[i].x + "," + points[i].y + ");");
                }
                PointF interchange = points[1];
                points[1] = points[3];
                points[3] = interchange;
                interchange = pointsBakForDrag[1];
                pointsBakForDrag[1] = pointsBakForDrag[3];
                pointsBakForDrag[3] = interchange;
                if (movingPointIndex == 3) {
                    movingPointIndex = 1;
                } else if (movingPointIndex == 1) {
                    movingPointIndex = 3;
                }
            }
            postInvalidate();
        } else if (eAction == MotionEvent.ACTION_UP) {
            // Returns to the unmagnified corners and scale. Recentering then gives the same
            // areaX/areaY as before the drag, provided the view size is unchanged.
            for (int i = 0; i < points.length; i++) {
                points[i].x = pointsBakForDrag[i].x;
                points[i].y = pointsBakForDrag[i].y;
                pointsBakForDrag[i] = null;
            }
            imageScale /= 2.0f;
            onImageChanged(true);

            // The drag was made at 2x, so half the finger travel is applied. For example, a 40 px
            // move shifts the corner by 20 px.
            points[movingPointIndex].x += (eventX - touchDownPoint.x) / 2;
            points[movingPointIndex].y += (eventY - touchDownPoint.y) / 2;
            movingPointIndex = -1;
            moving = false;
            // The final order repair only swaps corners 2 and 3, or 1 and 2, followed by the
            // clockwise check; there is no backup array to keep in sync any more.
            if (!ImageProcess.isValidPointsOrder(points[0], points[1], points[2], points[3])) {
                if (ImageProcess.isValidPointsOrder(points[0], points[1], points[3], points[2])) {
                    PointF tp = points[2];
                    points[2] = points[3];
                    points[3] = tp;
                } else {
                    PointF tp = points[2];
                    points[2] = points[1];
                    points[1] = tp;
                }
            }
            if (!ImageProcess.isClockwise(points)) {
                StringBuffer message = new StringBuffer();
                for (int i = 0; i < points.length; i++) {
                    message.append("p[" + i + "]:(" + points[i].x + "," + points[i].y + ");");
                }
                PointF interchange = points[1];
                points[1] = points[3];
                points[3] = interchange;
            }
            postInvalidate();
        } else {
            return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Inside test against the drawn image rectangle, from (areaX, areaY) to the far corner of
     * mImage.
     */
    private boolean isInPicture(PointF p) {
        return ImageProcess.isInRectangle(new PointF(areaX, areaY), new PointF(areaX
                + mImage.getWidth(), areaY + mImage.getHeight()), p);
    }

    /**
     * Draws one straight stroke of WIDTH_LINE width in the inner-line color; no dash effect is set
     * on the paint.
     */
    private void drawDashedLine(float startX, float startY, float stopX, float stopY, Canvas canvas) {
        Paint dashPaint = new Paint();
        dashPaint.setStyle(Style.STROKE);
        dashPaint.setStrokeWidth(WIDTH_LINE);
        dashPaint.setColor(getResources().getColor(R.color.image_rectify_inner_line));
        canvas.drawLine(startX, startY, stopX, stopY, dashPaint);
    }

    /**
     * Draws the corner-marker bitmap centered on p.
     */
    private void drawVertexLine(PointF p, Canvas canvas) {
        Paint dashPaint = new Paint();
        Bitmap vertexPaint = ImageUtils.getBitmapFromRes(R.drawable.rectify_corner);
        canvas.drawBitmap(vertexPaint, (p.x - (vertexPaint.getWidth() / 2)),
                (p.y - (vertexPaint.getHeight() / 2)), dashPaint);
    }

    /**
     * Produces the final image from the current corners and hands it to fragmentCallback on the
     * main thread; destImg stays null on every early return.
     */
    private class RectificationTask extends AsyncTask<Void, Void, Void> {

        private Bitmap destImg;

        @Override
        protected void onPreExecute() {
            ((Activity) getContext()).showDialog(BaseImageResoueceNoteActivity.DIALOG_ID_COMPLETE);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (null != fragmentCallback) {
                fragmentCallback.onRectifyComplete(destImg);
            }
            try {
                ((Activity) getContext()).dismissDialog(BaseImageResoueceNoteActivity.DIALOG_ID_COMPLETE);
            } catch (IllegalArgumentException e) {
                // ignore.
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Corners in mImageSrc pixels, i.e. in the rotated bitmap the user sees.
                PointF src[] = convertPoints(false, points);

                // RotateAngle[0, 360)
                mRotate = (mRotate % 360 + 360) % 360;
                Matrix matrix = new Matrix();
                matrix.reset();
                Bitmap tmpBitmap = callback.getCurrentBitmap();
                // Undoes the rotation about the bitmap's center. For 90 and 270 degrees the
                // unrotated image has swapped dimensions, so the center it shifts back to is
                // (height/2, width/2).
                matrix.postTranslate(-tmpBitmap.getWidth() / 2, -tmpBitmap.getHeight() / 2);
                matrix.postRotate(-mRotate);
                if (Math.abs(mRotate - 90) < 0.001 || Math.abs(mRotate - 270.0f) < 0.001) {
                    matrix.postTranslate(tmpBitmap.getHeight() / 2, tmpBitmap.getWidth() / 2);
                } else {
                    matrix.postTranslate(tmpBitmap.getWidth() / 2, tmpBitmap.getHeight() / 2);
                }
                float[] tmpArray = new float[src.length * 2];
                for (int i = 0; i < src.length; i++) {
                    tmpArray[i * 2] = src[i].x;
                    tmpArray[i * 2 + 1] = src[i].y;
                }
                matrix.mapPoints(tmpArray);
                for (int i = 0; i < src.length; i++) {
                    src[i].x = tmpArray[i * 2];
                    src[i].y = tmpArray[i * 2 + 1];
                }
                // Shifts the corner order one index per quarter turn, the same way convertPoints
                // does; for example, 270 degrees gives three shifts.
                for (int i = 0; i < Math.round(mRotate / 90); i++) {
                    PointF tmpPoint = new PointF();
                    tmpPoint.set(src[0]);
                    src[0].set(src[1]);
                    src[1].set(src[2]);
                    src[2].set(src[3]);
                    src[3].set(tmpPoint);
                }

                // Scales the corners from current-bitmap pixels to data-source pixels, because the
                // rectifier reads the file at mUriForDataSource.
                float ratio = RectifyImageUtils.computeScaleBetweenUriForDataSourceAndCurrentBitmap(
                        mUriForDataSource, callback.getCurrentBitmap());
                for (PointF p : src) {
                    p.x *= ratio;
                    p.y *= ratio;
                }

                // A null size aborts, and the callback then receives null.
                int[] size = RectifyImageUtils.getRectifyImageSize(mUriForDataSource, src,
                        1600);
                if (size == null) {
                    return null;
                }

                try {
                    ImageProcess.doRectify(mUriForDataSource.getPath(), mUriForResult.getPath(),
                            src, size);
                } catch (ImageToolJniException e) {
                    e.printStackTrace();
                    return null;
                }

                try {
                    // Writes mRotate into the result file; a failure here is only logged and the
                    // result is still decoded.
                    ImageUtils.setOrientation(mUriForResult.getPath(), Float.valueOf(mRotate));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    destImg = ImageUtils.getBitmapFromUri(mUriForResult, true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // When mDeleteDataSource is set, the file at mUriForDataSource is deleted after the
                // result has been decoded into destImg.
                if (mDeleteDataSource) {
                    new File(mUriForDataSource.getPath()).delete();
                }
                postInvalidate();
            } catch (OutOfMemoryError e) {
                System.gc();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                String info = getResources().getString(R.string.out_of_memory_tip);
                bundle.putString("message", info);
                msg.setData(bundle);
                toastHandler.sendMessage(msg);
                if (destImg != null) {
                    destImg.recycle();
                    destImg = null;
                }
            }
            return null;
        }

    }

    /**
     * Shows the string stored under "message" in the message bundle; a message without that key
     * would throw on toString().
     */
    private Handler toastHandler = new Handler() {
        public void handleMessage(Message m) {
            Bundle bundle = m.getData();
            String info = bundle.get("message").toString();
            Toast t = Toast.makeText(getContext(), info, Toast.LENGTH_SHORT);
            t.show();
        }
    };

    /**
     * Index of the corner being dragged; -1 means no drag is in progress and touch events go to
     * the superclass.
     */
    private int movingPointIndex = -1;

    /**
     * Position of the dragged corner in magnified space at ACTION_DOWN; ACTION_MOVE adds the
     * finger delta to it.
     */
    private PointF movingPointInitial = new PointF();

    /**
     * Finger position at ACTION_DOWN, used as the magnification center and as the origin of the
     * drag delta.
     */
    private PointF touchDownPoint = new PointF();

    /**
     * True between ACTION_DOWN and ACTION_UP.
     */
    private boolean moving = false;

    /**
     * Fraction of the view size the fitted image may occupy in each dimension.
     */
    private static final float SCALE_SIZE = 0.800f;

    private static final float WIDTH_LINE = 1f;

    public boolean isConfirming() {
        return confirmRectify;
    }

    /**
     * Only stores the flag; it does not request a redraw.
     */
    public void setIsConfirming(boolean b) {
        confirmRectify = b;
    }

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

}
