/*
 * Gathers plain-Java geometry on PointF corners together with thin wrappers over native image
 * routines that take OpenCV Mat addresses or file paths. The geometry tests build on crossProduct,
 * and sortVertices combines them to reorder four corners into a simple clockwise quadrangle that
 * starts at the first corner. An undefined intersection coordinate is marked with Float.MAX_VALUE,
 * and the tests reject points carrying that marker. Each do-prefixed wrapper rethrows a
 * LinkageError from the native side as ImageToolJniException.
 */
package com.youdao.note.tool.img;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;

import com.youdao.note.tool.exception.ImageToolJniException;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.utils.Converters;

public class ImageProcess {
    /**
     * Set in the static initializer. It is false when the library could not be loaded, and in that
     * case the native methods here throw UnsatisfiedLinkError.
     */
    private static boolean loadLibSuccess = false;



    static {
        try {
            System.loadLibrary("ynote_lib_img");
            loadLibSuccess = true;
        } catch (UnsatisfiedLinkError e) {
            loadLibSuccess = false;
        }
    }

    public static boolean isLoadImageLibSuccess() {
        return loadLibSuccess;
    }

    public static Mat BitmapToMat(Bitmap b) {
        // The native call returns a Mat address that the Java Mat wraps. The callers in this class
        // release it when done.
        return new Mat(nBitmapToMat(b));
    }

    public static boolean MatToBitmap(Mat m, Bitmap b) {
        return nMatToBitmap(m.nativeObj, b);
    }

    /**
     * Gives the z component of (second - first) x (third - first). It is positive when third lies
     * on one side of the line through first and second, negative on the other side, and zero when
     * the three are collinear. For example, (0,0), (1,0), (0,1) gives 1*1 - 0*0 = 1.
     */
    public static float crossProduct(PointF first, PointF second, PointF third) {
        return (third.y - first.y) * (second.x - first.x) - (third.x - first.x) * (second.y - first.y);
    }

    /**
     * Tests whether segment first-second crosses segment third-fourth. Each segment's endpoints
     * must lie on opposite sides of the other segment's line, which makes the product of the two
     * cross products negative. A zero product is accepted on one side only, so an endpoint
     * touching the other segment counts, but collinear segments, where both products are zero,
     * never do.
     */
    public static boolean isIntersect(PointF first, PointF second, PointF third, PointF fourth) {
        if (ImageProcess.containsInfinitePoint(first, second, third, fourth)) {
            return false;
        }
        return (crossProduct(first, second, third) * crossProduct(first, second, fourth) < 0 &&
                crossProduct(third, fourth, first) * crossProduct(third, fourth, second) < 0) ||
                (crossProduct(first, second, third) * crossProduct(first, second, fourth) == 0 &&
                        crossProduct(third, fourth, first) * crossProduct(third, fourth, second) < 0) ||
                (crossProduct(first, second, third) * crossProduct(first, second, fourth) < 0 &&
                        crossProduct(third, fourth, first) * crossProduct(third, fourth, second) == 0);
    }

    public static boolean containsInfinitePoint(PointF... points) {
        for (int i = 0; i < points.length; i++) {
            // Float.MAX_VALUE is the marker that getLineIntersectionPoint writes for an undefined
            // coordinate.
            if (points[i].x == Float.MAX_VALUE || points[i].y == Float.MAX_VALUE) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInSameLine(PointF first, PointF second, PointF third) {
        float result = crossProduct(first, second, third);
        // The cross product is twice the triangle's area, so this accepts triangles with an area
        // below 0.25.
        return Math.abs(result) < 0.5f;
    }

    public static boolean coarseEquals(PointF first, PointF second) {
        float distance = getDistance(first, second);
        return distance < 0.5f;
    }

    public static float getDistance(PointF first, PointF second) {
        return (float) Math.sqrt(Math.pow(second.x - first.x, 2) + Math.pow(second.y - first.y, 2));
    }

    private static PointF getMidPoint(PointF first, PointF second) {
        return new PointF((first.x + second.x) / 2, (first.y + second.y) / 2);
    }

    /**
     * True when third lies inside or on the axis-aligned box whose opposite corners are first and
     * second, given in either order. Each product is non-positive only when that coordinate sits
     * between the two bounds.
     */
    public static boolean isInRectangle(PointF first, PointF second, PointF third) {
        boolean result = false;
        if (containsInfinitePoint(first, second, third)) {
            return false;
        }
        result = (third.x - first.x) * (third.x - second.x) <= 0 &&
                (third.y - first.y) * (third.y - second.y) <= 0;
        return result;
    }

    /**
     * Intersects the infinite lines through first-second and third-fourth. For example,
     * (0,0)-(2,2) with (0,2)-(2,0) gives xba=2, yba=2, xdc=2, ydc=-2, so x = 8/8 = 1 and y = -8/-8
     * = 1, which is the point (1,1).
     */
    private static PointF getLineIntersectionPoint(PointF first, PointF second, PointF third, PointF fourth) {
        float xba = 0, yba = 0, xdc = 0, ydc = 0, xca = 0, yca = 0;
        xba = second.x - first.x;
        yba = second.y - first.y;
        xdc = fourth.x - third.x;
        ydc = fourth.y - third.y;
        xca = third.x - first.x;
        yca = third.y - first.y;
        float x = xba * xdc * yca + yba * xdc * first.x - xba * ydc * third.x;
        x /= yba * xdc - xba * ydc;
        // Coinciding lines give 0/0 = NaN here. For example, (0,0)-(1,1) with (2,2)-(3,3) gives
        // NaN, which is replaced by the marker.
        if (Float.isNaN(x)) {
            x = Float.MAX_VALUE;
        }
        float y = yba * ydc * xca + xba * ydc * first.y - yba * xdc * third.y;
        y /= xba * ydc - yba * xdc;
        if (Float.isNaN(y)) {
            y = Float.MAX_VALUE;
        }
        return new PointF(x, y);
    }

    /**
     * @return If two line segment intersect with each other, return intersection point, or return null
     */
    public static PointF getLineSegmentIntersectionPoint(PointF first, PointF second, PointF third, PointF fourth) {
        PointF result = getLineIntersectionPoint(first, second, third, fourth);
        if (result.x == Float.MAX_VALUE || result.y == Float.MAX_VALUE) {
            return null;
        }
        // Result already lies on both lines. The dot product of (result - first) and (second -
        // result) is non-negative only when result lies between first and second, endpoints
        // included. For example, (3,3) on (0,0)-(2,2) gives 3*(-1) + 3*(-1) = -6, so the method
        // returns null.
        if ((result.x - first.x) * (second.x - result.x) + (result.y - first.y) * (second.y - result.y) < 0) {
            return null;
        }
        if ((result.x - third.x) * (fourth.x - result.x) + (result.y - third.y) * (fourth.y - result.y) < 0) {
            return null;
        }
        return result;
    }

    /**
     * Treats the four points as A, B, C, D in perimeter order and checks that they form a simple
     * quadrangle. The opposite sides AB/CD and AD/BC must not cross.
     */
    public static boolean isValidPointsOrder(PointF first, PointF second, PointF third, PointF fourth) {
        boolean result = false;
        if (containsInfinitePoint(first, second, third, fourth)) {
            return false;
        }
        if (isIntersect(first, second, third, fourth) || isIntersect(first, fourth, second, third)) {
            return false;
        }
        // The line through the midpoints of AD and BC must not separate A from B or D from C.
        // Likewise, the line through the midpoints of AB and DC must not separate A from D or B
        // from C. A zero product counts as not separated.
        PointF midAD = getMidPoint(first, fourth);
        PointF midBC = getMidPoint(second, third);
        if (crossProduct(midAD, midBC, first) * crossProduct(midAD, midBC, second) < 0) {
            return false;
        }
        if (crossProduct(midAD, midBC, fourth) * crossProduct(midAD, midBC, third) < 0) {
            return false;
        }
        PointF midAB = getMidPoint(first, second);
        PointF midDC = getMidPoint(fourth, third);
        if (crossProduct(midAB, midDC, first) * crossProduct(midAB, midDC, fourth) < 0) {
            return false;
        }
        if (crossProduct(midAB, midDC, second) * crossProduct(midAB, midDC, third) < 0) {
            return false;
        }
        result = true;
        return result;
    }

    /**
     * Turns the vector from central to point by 90 degrees and scales it by newScale/oldScale, so
     * oldScale must be nonzero. In y-down screen coordinates, (-y, x) appears clockwise. For
     * example, point (2,1) about (1,1) with equal scales becomes (1,2).
     */
    public static PointF rotatePoint(PointF point, PointF central, float oldScale, float newScale, boolean isClockwise) {
        float vectorX = 0, vectorY = 0;
        vectorX = point.x - central.x;
        vectorY = point.y - central.y;
        float rotatedVectorX = 0, rotatedVectorY = 0;
        if (isClockwise) {
            rotatedVectorX = -vectorY;
            rotatedVectorY = vectorX;
        } else {
            rotatedVectorX = vectorY;
            rotatedVectorY = -vectorX;
        }
        return new PointF(rotatedVectorX * newScale / oldScale + central.x, rotatedVectorY * newScale / oldScale + central.y);
    }

    public static List<PointF> convertOpenCVPoint(List<Point> vertices) {
        List<PointF> result = null;
        if (vertices == null) {
            return null;
        }
        result = new ArrayList<>();
        for (Point point : vertices) {
            // Doubles are narrowed to float, and an empty list yields an empty list.
            result.add(new PointF((float) point.x, (float) point.y));
        }
        return result;
    }

    /**
     * Keeps vertex 0 in place and tries the six orders of the other three. The first order that
     * both passes isValidPointsOrder and turns clockwise is written back into the list. A list
     * that is null or not exactly four long, or one where no order passes, is left unchanged.
     */
    public static void sortVertices(List<PointF> vertices) {
        if (vertices == null || vertices.size() != 4) {
            return;
        }
        int[][] arrangements = new int[][]{{0, 1, 2, 3}, {0, 1, 3, 2}, {0, 2, 1, 3}, {0, 2, 3, 1}, {0, 3, 1, 2}, {0, 3, 2, 1}};
        for (int i = 0; i < arrangements.length; i++) {
            int[] arrangement = arrangements[i];
            if (ImageProcess.isValidPointsOrder(vertices.get(arrangement[0]), vertices.get(arrangement[1]),
                    vertices.get(arrangement[2]), vertices.get(arrangement[3]))) {
                if (ImageProcess.isClockwise(vertices.get(arrangement[0]), vertices.get(arrangement[1]),
                        vertices.get(arrangement[2]), vertices.get(arrangement[3]))) {
                    // The points are gathered into a temporary array first, because setting list
                    // entries while still reading them through the arrangement would overwrite
                    // vertices that have not been read yet.
                    PointF[] temp = new PointF[4];
                    for (int j = 0; j < 4; j++) {
                        temp[j] = vertices.get(arrangement[j]);
                    }
                    for (int j = 0; j < 4; j++) {
                        vertices.set(j, temp[j]);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sums the signed turning angle at every vertex of the closed polygon. acos of the normalized
     * dot product of consecutive edges gives each angle, and the sign of their cross product gives
     * its direction. A positive cross product is a clockwise turn on a y-down screen, so a
     * positive sum means clockwise.
     */
    public static boolean isClockwise(PointF... points) {
        if (points == null) {
            return false;
        }
        if (points.length < 3) {
            return true;
        }
        float radiansSum = 0;
        for (int i = 0; i < points.length; i++) {
            PointF first = points[i];
            PointF second = points[(i + 1) % points.length];
            PointF third = points[(i + 2) % points.length];
            float vectorABLength = getDistance(first, second);
            float vectorBCLength = getDistance(second, third);
            float dotProduct = (second.x - first.x) * (third.x - second.x) + (second.y - first.y) * (third.y - second.y);
            // A zero-length edge, as from two equal consecutive points, makes this 0/0 = NaN. The
            // NaN carries into the sum, so the method returns false.
            float radians = (float) Math.acos(dotProduct / (vectorABLength * vectorBCLength));
            boolean isClockwise = (second.x - first.x) * (third.y - second.y) - (second.y - first.y) * (third.x - second.x) > 0;
            if (!isClockwise) {
                radians = -radians;
            }
            radiansSum += radians;
        }
        return radiansSum > 0;
    }

    public static void copyPointF(PointF src, PointF dst) {
        if (src == null || dst == null) {
            return;
        }
        dst.x = src.x;
        dst.y = src.y;
    }

    /**
     * LinkageError includes the UnsatisfiedLinkError thrown when the library is missing or lacks
     * the method, and it is converted into the checked ImageToolJniException.
     */
    public static void doQuadrangleLocation(long nativeObjAddr, long vAddr) throws ImageToolJniException {
        try {
            quadrangleLocation(nativeObjAddr, vAddr);
        } catch (LinkageError e) {
            throw new ImageToolJniException(e);
        }
    }

    public static boolean doRectify(String uriSrc, String uriDst, PointF[] pointFList, int[] borders) throws ImageToolJniException {
        try {
            List<Point> points = new ArrayList<>();
            // Only the first four points are read, truncated to int, so the array must hold at
            // least four.
            for (int i = 0; i < 4; i++) {
                points.add(new Point((int) pointFList[i].x, (int) pointFList[i].y));
            }
            // A temporary Mat carries the points to the native call by address and is released
            // once the call returns.
            Mat vMat = Converters.vector_Point_to_Mat(points);
            boolean isSuccess = rectifyOriginImage(uriSrc, uriDst, vMat.getNativeObjAddr(), borders);
            if (vMat != null) {
                vMat.release();
            }
            return isSuccess;
        } catch (LinkageError e) {
            throw new ImageToolJniException(e);
        }
    }

    /**
     * Works like the file-to-file variant, except that the output goes into the Mat at
     * nativeObjDstAddr.
     */
    public static boolean doRectify(String uriSrc, long nativeObjDstAddr, PointF[] pointFList, int[] borders) throws ImageToolJniException {
        try {
            List<Point> points = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                points.add(new Point((int) pointFList[i].x, (int) pointFList[i].y));
            }
            Mat vMat = Converters.vector_Point_to_Mat(points);
            boolean isSuccess = rectifyImage(uriSrc, nativeObjDstAddr, vMat.getNativeObjAddr(), borders);
            if (vMat != null) {
                vMat.release();
            }
            return isSuccess;
        } catch (LinkageError e) {
            throw new ImageToolJniException(e);
        }
    }

    public static void doRectify(long nativeObjSrcAddr, long vAddr, long nativeObjDstAddr, int[] borders) throws ImageToolJniException {
        try {
            rectify(nativeObjSrcAddr, vAddr, nativeObjDstAddr, borders);
        } catch (LinkageError e) {
            throw new ImageToolJniException(e);
        }
    }

    public static void doGetAnimFrame(long nativeObjAddr, long vAddr, long desPointsAddr, long isDrawMatAddr,
                                      int pointsOffset,int isDrawOffset) throws ImageToolJniException {
        try {
            getAnimFrame(nativeObjAddr, vAddr, desPointsAddr, isDrawMatAddr, pointsOffset, isDrawOffset);
        } catch (LinkageError e) {
            throw new ImageToolJniException(e);
        }
    }

    public static void doBalancing(long srcMapAddr, long dstMapAddr, double blackSide, boolean isUpper) throws ImageToolJniException {
        try {
            balancing(srcMapAddr, dstMapAddr, blackSide, isUpper);
        } catch (LinkageError e) {
            throw new ImageToolJniException(e);
        }
    }

    public static void doBlackEnhancing(long srcMapAddr, long dstMapAddr, double blackSide, boolean isUpper) throws ImageToolJniException {
        try {
            blackEnhancing(srcMapAddr, dstMapAddr, blackSide, isUpper);
        } catch (LinkageError e) {
            throw new ImageToolJniException(e);
        }
    }

    public static void doEdgeEnhancing(long srcMapAddr, long dstMapAddr, double blackSide, boolean isUpper) throws ImageToolJniException {
        try {
            edgeEnhancing(srcMapAddr, dstMapAddr, blackSide, isUpper);
        } catch (LinkageError e) {
            throw new ImageToolJniException(e);
        }
    }

    public static Bitmap toGray(Bitmap bmpOriginal) throws ImageToolJniException {
        try {
            int height = bmpOriginal.getHeight();
            int width = bmpOriginal.getWidth();
            // The image is drawn into a same-sized RGB_565 bitmap, so the gray copy carries no
            // alpha channel.
            Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmpGrayscale);
            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            // zero saturation turns the drawn bitmap into grayscale
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            paint.setColorFilter(filter);
            canvas.drawBitmap(bmpOriginal, 0, 0, paint);
            return bmpGrayscale;
        } catch (LinkageError e) {
            throw new ImageToolJniException(e);
        }
    }

    public static void scale(Bitmap srcBitmap, Bitmap dstBitmap) throws ImageToolJniException {
        try {
            // Both bitmaps are wrapped as Mats. The native call writes dstMat, which is copied
            // back into dstBitmap before both Mats are released.
            Mat srcMat = BitmapToMat(srcBitmap);
            Mat dstMat = BitmapToMat(dstBitmap);
            scale(srcMat.nativeObj, dstMat.nativeObj);
            MatToBitmap(dstMat, dstBitmap);
            srcMat.release();
            dstMat.release();
        } catch (LinkageError e) {
            throw new ImageToolJniException(e);
        }
    }

    public static void smooth(Bitmap srcBitmap, Bitmap dstBitmap) throws ImageToolJniException {
        try {
            Mat srcMat = BitmapToMat(srcBitmap);
            Mat dstMat = BitmapToMat(dstBitmap);
            smooth(srcMat.nativeObj, dstMat.nativeObj);
            MatToBitmap(dstMat, dstBitmap);
            srcMat.release();
            dstMat.release();
        } catch (LinkageError e) {
            throw new ImageToolJniException(e);
        }
    }

    private native static void balancing(long srcMapAddr, long dstMapAddr, double blackSide, boolean isUpper);
    private native static void blackEnhancing(long srcMapAddr, long dstMapAddr, double blackSide, boolean isUpper);
    private native static void edgeEnhancing(long srcMapAddr, long dstMapAddr, double blackSide, boolean isUpper);

    private native static long nBitmapToMat(Bitmap b);

    private native static boolean nMatToBitmap(long nativeObj, Bitmap bitmap);

    private native static void getAnimFrame(long desMapAddr, long desPointsAddr, long vPointAddr, long isDrawAddr, int pointsOffset,int isDrawOffset);

    private native static void quadrangleLocation(long nativeObj, long vAddr);

    private native static boolean rectifyOriginImage(String uriSrc, String uriDst, long vAddr, int[] borderSizes);

    private native static boolean rectifyImage(String uriSrc, long nativeObjDstAddr, long vAddr, int[] borderSizes);

    private native static void rectify(long nativeObjSrcAddr, long vAddr, long nativeObjDstAddr, int[] borderSizes);

    private native static void smooth(long nativeObjSrc, long nativeObjDst);

    private native static boolean rotateImage(String path, int degree);

    public static native void guassianBlur(int[] pixels, int[] pixels1, int width, int height);

    public static native void scale(long nativeObjSrc, long nativeObjDst);

    public static void rotateImageFile(String path, int degree) {
        ImageProcess.rotateImage(path, degree);
    }
}
